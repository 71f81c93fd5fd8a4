/*
 * Supplies OkHttp interceptors for the map API: a logger, and interceptors that stamp requests
 * with app and device details plus an AES-encrypted signature built from package name, version
 * code and today's date. getParamsInterceptor hands out the variant that adds these as query
 * parameters. The other variants either add device details without a signature or pack all query
 * parameters into one encrypted POST form field. Every variant reads FhAmapBuildConfig per
 * request, so init must have run first.
 */
package com.fh.amap.api.interceptor;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.fh.amap.api.aes.FH_CipherUtilWithPHP;
import com.fh.amap.api.base.FhAmapBuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil_fhamap {

    public static String TAG = "地图";

    /**
     * 获取日志拦截器
     */
    public static HttpLoggingInterceptor getLogInterceptor() {

        // Each log line goes through GsonUtils.toJson, so it is written as a quoted, escaped JSON
        // string; level BASIC logs one line per request and per response.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.d(TAG, "地图请求参数:" + GsonUtils.toJson(message)));
        //BODY包含header与body；HEADERS仅打印头部；BASIC仅仅打印一行数据
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    /**
     * 添加Get请求公共参数
     */
    public static Interceptor getParamsInterceptor(String aes) {
        // Returns the variant that keeps the original method and body and adds the signature and
        // device details to the query string.
        return tokenInterceptor_other(aes);
    }

    public static String Encrypt(String sSrc, String sKey) {
        // A null key, or one that is not exactly 16 characters, returns null after printing to
        // standard output rather than throwing.
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        try {
            // The length check counts characters, not bytes; 16 single-byte characters give a
            // 16-byte AES-128 key.
            byte[] raw = sKey.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES" + "/ECB/" + "PKCS5Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Any failure here, including a null sSrc, is caught below and gives a null result;
            // Base64.DEFAULT output ends with a line break.
            byte[] encrypted = cipher.doFinal(sSrc.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Interceptor tokenInterceptor(String key) {
        return chain -> {
            Request request = chain.request();
            //获取请求的url
            HttpUrl httpUrl = request.url();
            Set<String> encodedParameterNames = httpUrl.queryParameterNames();
            JSONObject jsonObject = new JSONObject();
            String paramsStr = null;
            try {
                // The plain signature joins package name, version code and date with commas, for
                // example "pkg,12,yyyy-MM-dd" for version code 12.
                String sig = FhAmapBuildConfig.getInstance().getPackageName() + "," + FhAmapBuildConfig.getInstance().getVersionCode() + "," + FhAmapBuildConfig.getNowTimes();
                jsonObject.put("sig", Encrypt(sig, key));
                // queryParameter returns only the first value for a name, so a repeated parameter
                // becomes a single JSON entry.
                for (String str : encodedParameterNames) {
                    jsonObject.put(str, httpUrl.queryParameter(str));
                }
                // The whole JSON object, signature included, is encrypted with
                // FH_CipherUtilWithPHP under the same key.
                paramsStr = new FH_CipherUtilWithPHP(key).encrypt(jsonObject.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("APIDATA", paramsStr);

            // The new request keeps only the URL, query string included; the original method,
            // headers and body are replaced by a POST carrying just the APIDATA form field.
            request = new Request.Builder()
                    .url(request.url())
                    .post(formBuilder.build())
                    .build();

            return chain.proceed(request);
        };
    }

    /**
     * 设备信息
     */
    private static Interceptor tokenInterceptor_NoAes() {
        return chain -> {
            Request request = chain.request();
            //获取request的创建者builder
            HttpUrl httpUrl = request.url();
            HttpUrl.Builder builderNew = httpUrl.newBuilder();

            Set<String> encodedParameterNames = httpUrl.queryParameterNames();
            for (String str : encodedParameterNames) {
                builderNew.addQueryParameter(str, httpUrl.queryParameter(str));
            }
            // Package, channel, device brand, model and Android release are appended on every
            // request, with no signature.
            builderNew.addQueryParameter("package", FhAmapBuildConfig.getInstance().getPackageName())
                    .addQueryParameter("channel", FhAmapBuildConfig.getInstance().getChannel())
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE);

            // The original method and body are kept and headers carry over through newBuilder;
            // only the URL changes.
            request = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(builderNew.build()).build();

            return chain.proceed(request);
        };
    }

    private static Interceptor tokenInterceptor_other(String key) {
        return chain -> {
            Request request = chain.request();
            //获取request的创建者builder
            HttpUrl httpUrl = request.url();
            HttpUrl.Builder builderNew = httpUrl.newBuilder();

            Set<String> encodedParameterNames = httpUrl.queryParameterNames();
            for (String str : encodedParameterNames) {
                builderNew.addQueryParameter(str, httpUrl.queryParameter(str));
            }

            // Built the same way as in tokenInterceptor, so the signature changes once a day with
            // getNowTimes.
            String sig = FhAmapBuildConfig.getInstance().getPackageName() + "," + FhAmapBuildConfig.getInstance().getVersionCode() + "," + FhAmapBuildConfig.getNowTimes();


            // The Base64 output of Encrypt is sent as a query value, and the URL builder
            // percent-encodes it.
            builderNew.addQueryParameter("sig", Encrypt(sig, key))
                    .addQueryParameter("channel", FhAmapBuildConfig.getInstance().getChannel())
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE);

            request = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(builderNew.build()).build();

            return chain.proceed(request);
        };
    }
}
