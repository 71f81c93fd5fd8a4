// Stand-in for AMap's AMapException: a search failure with its error code (1000 means success).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The map server is not configured or did not answer. */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;
    /** The request failed for a reason the client cannot tell. */
    public static final int CODE_AMAP_CLIENT_UNKNOWN_ERROR = 1900;
    /** The request lacks a value it needs. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
