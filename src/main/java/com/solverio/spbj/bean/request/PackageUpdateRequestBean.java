/*
 * Request with one extra integer field, code, serialised together with the device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class PackageUpdateRequestBean extends BaseRequestBean {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
