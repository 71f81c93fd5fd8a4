/*
 * Adds userId to the device fields; a long defaults to 0 until a value is set.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Request of a user; MethodsRequest replaces userId by the signed-in user's id.
 */
public class UserRequestBean extends BaseRequestBean {

    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
