/*
 * Holds base URLs as mutable public static strings, one of them for the AMap REST service.
 */
package com.green.mainlibrary.config;

public class HttpConfig {
    public static String BASE_URL = "http://api.example/";

    public static String pintu_url = "http://upload.example:8080";
    public static String bussi_url = "http://browser.example:8080";

    public static String amap_url = "https://restapi.amap.com";
}
