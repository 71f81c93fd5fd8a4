/*
 * Reply holding the support contact details, a QQ number and an email, both kept as strings.
 */
package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

public class ConfigCsdSerVo {

    private String qq;
    private String email;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
