package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.SerializedName;

/**
 * A WeChat Pay order as the server creates it; VIPCenterActivity copies it into a WxPayBean.
 */
public class OrderVo {

    private String appid;
    private String nonce_str;
    @SerializedName("package")
    private String packageValue;
    private String mch_id;
    private String sign;
    private String timeStamp;
    private String prepay_id;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
