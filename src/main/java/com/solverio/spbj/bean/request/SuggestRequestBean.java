/*
 * Feedback request holding the user's message and the mobile number to contact them on, sent along
 * with the user and device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class SuggestRequestBean extends UserRequestBean {

    private String message;
    private String mobile;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
