package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class VideoModelBean extends UserRequestBean {

    private int pageNum;
    private int pageSize;
    private int templateTypeId;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTemplateTypeId() {
        return templateTypeId;
    }

    public void setTemplateTypeId(int templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
