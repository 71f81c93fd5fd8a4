package com.solverio.spbj.configs;

import com.fh.amap.api.base.FhAmapBuildConfig;
import com.green.mainlibrary.config.HttpConfig;
import com.solverio.spbj.constants.URLConfig;
import com.thl.framework.ConstantConfig;

/**
 * The one setting that points the app's servers at another host: the system property "spbj.server"
 * (e.g. http://127.0.0.1:8080). When it is unset every URL keeps the host the code names.
 */
public class ServerSetting {
    public static final String KEY = "spbj.server";

    /**
     * The url with its scheme://host[:port] replaced by the setting, path kept.
     */
    public static String url(String url) {
        String host = System.getProperty(KEY);
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return host + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Points the base URLs that are read at run time at the setting; called once at start.
     */
    public static void apply() {
        HttpConfig.BASE_URL = url(HttpConfig.BASE_URL);
        HttpConfig.pintu_url = url(HttpConfig.pintu_url);
        HttpConfig.bussi_url = url(HttpConfig.bussi_url);
        HttpConfig.amap_url = url(HttpConfig.amap_url);
        URLConfig.USER_AGREEMENT = url(URLConfig.USER_AGREEMENT);
        URLConfig.PRIVACY_POLICY = url(URLConfig.PRIVACY_POLICY);
        FhAmapBuildConfig.BASE_URL = url(FhAmapBuildConfig.BASE_URL);
        ConstantConfig.GENERAL_HOST = url(ConstantConfig.GENERAL_HOST);
    }
}
