package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

public class SuggestVo {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
