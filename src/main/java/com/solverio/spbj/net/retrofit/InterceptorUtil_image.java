/*
 * Interceptors for image requests: a logger, a header interceptor that forwards the request
 * untouched, and a token interceptor that appends identity fields to the query string. Unlike
 * InterceptorUtil, the package, version and channel values come from DeviceUtils at request time
 * rather than from fixed strings, and noAes=1 is always added.
 */
package com.solverio.spbj.net.retrofit;

import apache.rio.kluas_base.utils.SPUtils;

import com.thl.waterframe.utils.DeviceUtils;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 拦截器
 */
public class InterceptorUtil_image {
    public static String TAG = "InterceptorUtil";
    private static String Token = "";
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 日志拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        // No level is set, so the interceptor keeps OkHttp's default level, which logs nothing.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> {
        });
        return interceptor;
    }

    /**
     * 头部拦截器
     */
    public static Interceptor headerInterceptor() {
        return chain -> {
            Request request = chain.request();
            return chain.proceed(request);
        };
    }

    public static Interceptor tokenInterceptor() {
        return chain -> {
            String user_id = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            // Scheme and host are set to their current values, so only the appended parameters
            // change the URL. The version code is turned into text by concatenation, so 5 becomes
            // "5".
            HttpUrl url =
                    request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host())
                            .addQueryParameter("user_id", user_id)
                            .addQueryParameter("token", token)
                            .addQueryParameter("package_name", DeviceUtils.getInstance().getPackageName())
                            .addQueryParameter("version", DeviceUtils.getInstance().getVersionCode() +
                                    "")
                            .addQueryParameter("channel", DeviceUtils.getInstance().getChannel())
                            .addQueryParameter("noAes","1")
                            .build();
            request = request.newBuilder().method(request.method(),
                    request.body()).url(url).build();
            return chain.proceed(request);
        };
    }
}
