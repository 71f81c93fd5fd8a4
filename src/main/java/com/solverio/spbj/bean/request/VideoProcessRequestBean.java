/*
 * Request sending a single url along with the device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class VideoProcessRequestBean extends BaseRequestBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
