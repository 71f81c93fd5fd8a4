/*
 * Gson fills code, info and data from a reply. isSuccess compares code with CODE_SUCCESS, and
 * BaseObserver uses that result to send a reply either to success or to onFailed with info as the
 * message.
 */
package com.thl.waterframe.bean.base;

/**
 * Reply of the watermark-template API: {"code", "info", "data"}; code 200 is a success. For an
 * upload, info is the reference of the stored file.
 */
public class BaseModel<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String info;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
