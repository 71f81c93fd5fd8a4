/*
 * Holds the web page addresses of the user agreement and the privacy policy as non-final static
 * strings.
 */
package com.solverio.spbj.constants;

public class URLConfig {
    /**
     * 用户协议
     */
    public static String USER_AGREEMENT = "http://www.vendor.example/agreement.html";

    /**
     * 隐私政策
     */
    public static String PRIVACY_POLICY = "http://www.vendor.example/privacy.html";


}
