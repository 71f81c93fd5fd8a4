package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class UserCollectionlBean extends UserRequestBean {

    private int pageNum;
    private int pageSize;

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

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
