/*
 * Request that looks up a processing result by its orderId, sent along with the device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class VideoProcessResultRequestBean extends BaseRequestBean {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
