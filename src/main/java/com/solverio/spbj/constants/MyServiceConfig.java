/*
 * Holds the server base address and the address used to extract links for watermark removal, both
 * as constant strings.
 */
package com.solverio.spbj.constants;

public class MyServiceConfig {
    /**
     * 正式域名地址
     */
    public static final String BASE_URL = "http://api.vendor.example/";
    /**
     * 去水印提取地址连接
     */
    public static final String LINK_ERASE_URL = "http://extract.vendor.example";
}
