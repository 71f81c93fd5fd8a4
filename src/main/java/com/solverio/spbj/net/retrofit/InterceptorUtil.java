/*
 * Static factories for OkHttp interceptors that stamp app identity onto requests and, for some
 * endpoints, move all parameters into one encrypted form field. The header interceptors add the
 * package name plus fixed version and channel values, and headerInterceptor2 also adds the stored
 * token. The token interceptors read the user id and token from SPUtils on every call, so a new
 * login takes effect without rebuilding the client. tokenInterceptor turns the query string into
 * an AES-encrypted APIDATA POST body. tokenInterceptor_NoAes keeps the request and appends the
 * same fields as query parameters with noAes=1.
 */
package com.solverio.spbj.net.retrofit;

import android.os.Build;

import apache.rio.kluas_base.utils.SPUtils;

import com.fh.amap.api.aes.FH_CipherUtilWithPHP;
import com.fh.amap.api.base.FhAmapBuildConfig;
import com.solverio.spbj.app.MainApplication;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 日志拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        // The logger lambda discards every message. BASIC covers only request and response lines,
        // never headers or bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> {
        }).setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    public static Interceptor RetrofitLgInterceptor() {
        return chain -> {
            Request request = chain.request();
            System.currentTimeMillis();
            if ("POST".equals(request.method())) {
                StringBuilder sb = new StringBuilder();
                // Only POST requests with a FormBody are walked. Pairs stay URL-encoded, so fields
                // name=a and age=3 join as name=a,age=3,.
                if (request.body() instanceof FormBody) {
                    FormBody body = (FormBody) request.body();
                    for (int i = 0; i < body.size(); i++) {
                        sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                    }
                    if (sb.length() > 0) {
                        // Drops the trailing comma. The length check keeps an empty form from
                        // deleting at index -1.
                        sb.delete(sb.length() - 1, sb.length());
                    }
                }
            }
            // The request is always forwarded unchanged, whatever its method.
            return chain.proceed(request);
        };
    }

    public static Interceptor headerInterceptor() {
        return chain -> {
            Request request = chain.request();
            String packageName = MainApplication.getInstance().getPackageName();
            // addHeader appends rather than replaces, so any existing header with the same name is
            // sent alongside the new one.
            request = request.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("package", packageName)
                    .addHeader("version", "132")
                    .addHeader("channel", "vivo")
                    .build();
            return chain.proceed(request);
        };
    }

    public static Interceptor headerInterceptor2() {
        return chain -> {
            Request request = chain.request();
            String packageName = MainApplication.getInstance().getPackageName();
            // The token is read per request rather than captured when the interceptor is built.
            String token = SPUtils.getToken();
            request = request.newBuilder()
                    .addHeader("package", packageName)
                    .addHeader("version", "132")
                    .addHeader("channel", "vivo")
                    .addHeader("token", token)
                    .build();
            return chain.proceed(request);
        };
    }

    /**
     * 有加密的添加token
     */
    public static Interceptor tokenInterceptor() {
        return chain -> {
            String user_id = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            HttpUrl url = request.url();
            Set<String> names = url.queryParameterNames();
            JSONObject params = new JSONObject();
            String encrypt = null;
            try {
                params.put("user_id", user_id);
                params.put("token", token);
                params.put("package_name", MainApplication.getInstance().getPackageName());
                params.put("version", "132");
                params.put("channel", "vivo");
                params.put("brand", Build.BRAND);
                params.put("model", Build.MODEL);
                params.put("os_version", Build.VERSION.RELEASE);
                // Query parameters are copied after the fixed fields, so a query key such as
                // version overwrites the fixed value. For a repeated key, queryParameter gives
                // only its first value.
                Iterator<String> iterator = names.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, url.queryParameter(key));
                }
                // The whole JSON object is encrypted with the configured AES key and becomes the
                // single APIDATA form field.
                encrypt = new FH_CipherUtilWithPHP(FhAmapBuildConfig.AES_KEY.getBytes()).encrypt(params.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("APIDATA", encrypt);
            // The new request keeps only the URL, with its query string still attached. The method
            // becomes POST, and the original headers and body are not carried over.
            return chain.proceed(new Request.Builder().url(request.url())
                    .post(builder.build()).build());
        };
    }
    /**
     * 没加密的添加token
     */
    public static Interceptor tokenInterceptor_NoAes() {
        return chain -> {
            String user_id = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            HttpUrl.Builder newUrl = request.url().newBuilder();
            HttpUrl url = request.url();
            Set<String> names = url.queryParameterNames();
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                newUrl.addQueryParameter(key, url.queryParameter(key));
            }
            // The identity fields go after the existing query. The method, body and headers are
            // copied unchanged into the rebuilt request.
            newUrl.addQueryParameter("user_id", user_id)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", MainApplication.getInstance().getPackageName())
                    .addQueryParameter("version", "132")
                    .addQueryParameter("channel", "vivo")
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE)
                    .addQueryParameter("noAes","1");
            request = request.newBuilder().method(request.method(),
                    request.body()).url(newUrl.build()).build();
            return chain.proceed(request);
        };
    }
    private void printParams(RequestBody body) {
    }

    private Request addParam(Request request) {
        Request.Builder builder = request.newBuilder();
        HttpUrl.Builder newUrl = request.url().newBuilder();
        request = builder.method(request.method(), request.body()).url(newUrl.build()).build();
        return request;
    }

}
