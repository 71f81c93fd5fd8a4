/*
 * Supplies OkHttp interceptors: a logging interceptor whose handler discards every message and
 * whose level stays at the default NONE, and one that appends user, app and device fields as plain
 * query parameters while keeping the request's method and body.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;

import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.info.PackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtil_image {
    //日志拦截器
    public static String TAG = "InterceptorUtil";
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static HttpLoggingInterceptor LogInterceptor(){
        //log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
        });
        return loggingInterceptor;
    }

    private static String Token="";
    public static Interceptor tokenInterceptor(){
        return chain -> {
            // user_id and token fall back to "0" when not stored; PackageUtil must already be
            // initialized or getInstance throws.
            String userId = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
            String token = (String) SPUtils.get(BaseApplication.getContext(),"token","0");
            Request request = chain.request();
            // Setting scheme and host from the same URL leaves them unchanged; the builder keeps
            // the existing path and query, and the fields below are appended after them,
            // duplicating any existing parameter of the same name.
            HttpUrl.Builder builder = request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host());

            builder.addQueryParameter("user_id",userId)
                    .addQueryParameter("token",token)
                    .addQueryParameter("package_name",PackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version",PackageUtil.getInstance().getVersionCode()+"")
                    .addQueryParameter("channel",PackageUtil.getInstance().getChannel())
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE)
                    .addQueryParameter("noAes","1");
            HttpUrl url = builder.build();
            Request requestnew = request.newBuilder().
                    method(request.method(),request.body()).
                    url(url).
                    build();
            return chain.proceed(requestnew);
        };
    }
}
