/*
 * Response contract read by ApiHelper's checkApiResult transformers: success flag, payload, code,
 * message and request URL.
 */
package com.solverio.spbj.model;

public interface IBaseModel<T> {
    boolean isSuccess();

    //转换为Optional
    default Optional<T> transform(){
        return new Optional<>(getData());
    }

    T getData();
    int getCode();
    String getMsg();
    String getApiUrl();
}
