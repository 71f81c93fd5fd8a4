/*
 * Generic reply wrapper whose data type is chosen per call. Callers check isSuccess() before
 * reading data.
 */
package com.solverio.spbj.bean;

/**
 * Reply of the business API: {"code", "msg", "data"}. code 200 is a success; in release mode data
 * arrives encrypted and MGsonConverterFactory splices the decrypted JSON back in before parsing.
 */
public class BaseEntity<T> {

    public static final int CODE_SUCCESS = 200;
    /** The user's token is no longer valid ("Token 过期"). */
    public static final int CODE_INVALID = 401;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Only code 200 counts; a reply with no code field keeps the default 0 and therefore
        // fails.
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
