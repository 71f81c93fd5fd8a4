package com.thl.framework;

/**
 * 框架公共配置
 */
public class ConstantConfig {

    /**
     * 水印模板服务器（接口、模板文件、示例图），启动时可由服务器设置改写
     */
    public static String GENERAL_HOST = "http://waterframe.example/";

    /**
     * 高德天气 web 服务 key
     */
    public static String AmapWeatherId = "YOUR_AMAP_WEB_KEY";
}
