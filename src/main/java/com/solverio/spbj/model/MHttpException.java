/*
 * Unchecked exception for a failed API response, holding the server code, its message and the
 * request URL, which stays null with the two-argument constructor. getMessage joins only code and
 * message, so code 500 with "busy" reads "code:500 errorMsg:busy".
 */
package com.solverio.spbj.model;

public class MHttpException extends RuntimeException {
    private int code;
    private String errorMsg;
    private String apiUrl;

    public MHttpException(int code, String errorMsg) {
        this(code, errorMsg, null);
    }

    public MHttpException(int code, String errorMsg, String apiUrl){
        this.code = code;
        this.errorMsg = errorMsg;
        this.apiUrl = apiUrl;
    }

    public int getCode(){
        return code;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    public String getApiUrl(){
        return apiUrl;
    }

    @Override
    public String getMessage() {
        return "code:"+code+" errorMsg:"+errorMsg;
    }
}
