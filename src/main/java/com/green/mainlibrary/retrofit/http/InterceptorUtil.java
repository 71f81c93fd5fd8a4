/*
 * Builds OkHttp interceptors: one logs each exchange at BASIC level, one rewrites every request
 * into an encrypted POST form, and one appends user and app fields as plain query parameters. The
 * rewriting interceptors read user_id and token through SPUtils with BaseApplication.getContext
 * and app identity from PackageUtil, so the application and PackageUtil.init must both be set up
 * before the first request.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;
import android.util.Log;

import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;
import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.info.PackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil {
    //日志拦截器
    public static String TAG = "InterceptorUtil";
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static HttpLoggingInterceptor LogInterceptor(){
        //log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            //打印retrofit日志
            Log.d(TAG, "LogInterceptor() called :"+message);
        });
        // BASIC logs only the request line and the response status line with timing, no headers or
        // bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return loggingInterceptor;
    }

    public static Interceptor tokenInterceptor(){
        return chain -> {
            // A missing user_id or token defaults to the string "0", so requests always carry both
            // fields.
            String userId = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
            String token = (String) SPUtils.get(BaseApplication.getContext(),"token","0");
            Request request = chain.request();
            HttpUrl originalHttpUrl = request.url();
            Set<String> names = originalHttpUrl.queryParameterNames();
            String json_str = "";
            JSONObject jsob = new JSONObject();
            try {
                jsob.put("user_id",userId);
                jsob.put("token",token);
                jsob.put("package_name",PackageUtil.getInstance().getPackageName());
                jsob.put("version",PackageUtil.getInstance().getVersionCode()+"");
                jsob.put("channel",PackageUtil.getInstance().getChannel());
                //手机设备信息 Android系统版本：Build.VERSION.RELEASE 生产商：Build.BRAND 手机型号：Build.MODEL
                jsob.put("brand", Build.BRAND);
                jsob.put("model", Build.MODEL);
                jsob.put("os_version", Build.VERSION.RELEASE);
                //判断语言:zh中文 en英文
                String country = Locale.getDefault().getCountry();
                // Only a country of "zh" or "CN" yields lang zh; any other value, including an
                // empty one, yields en.
                if (country.equals("zh") || country.equals("CN")) {
                    jsob.put("lang", "zh");
                }else{
                    jsob.put("lang", "en");
                }
                // Query parameters are copied after the fixed fields, so one named like user_id or
                // token overwrites that value, and a repeated parameter contributes only its first
                // value.
                for (String key : names) {
                    String value = originalHttpUrl.queryParameter(key);
                    jsob.put(key, value);
                }
                json_str = jsob.toString();

                FH_CipherUtilWithPHP fh_cipherUtilWithPHP = new FH_CipherUtilWithPHP();
                // The encrypted text replaces the plain JSON; if a JSONException occurs first,
                // json_str stays empty and an empty APIDATA field is sent.
                String aes_str = fh_cipherUtilWithPHP.encrypt(json_str.getBytes());
                json_str = aes_str;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            FormBody.Builder requestBody = new FormBody.Builder();
            requestBody.add("APIDATA",json_str);
            // The new request keeps only the original URL, query string included, and always uses
            // POST with one APIDATA form field, dropping the original method, headers and body.
            Request requestnew = new Request.Builder()
                    .url(request.url())
                    .post(requestBody.build())
                    .build();
            return chain.proceed(requestnew);
        };
    }
    //tokenInterceptor_NoAes//get请求用这个，直接非加密
    public static Interceptor tokenInterceptor_NoAes(){
        return chain -> {
            String userId = (String) SPUtils.get(BaseApplication.getContext(),"user_id","0");
            String token = (String) SPUtils.get(BaseApplication.getContext(),"token","0");
            Request request = chain.request();
            HttpUrl.Builder builder;
            builder = request.url().newBuilder();
            //表单参数转为url参数
            if (request.body() instanceof FormBody) {
                FormBody requestBody = (FormBody) request.body();
                for (int i = 0; i < requestBody.size(); i++) {
                    Log.i("RequestFatory", requestBody.name(i) + "---" + requestBody.value(i));
                    builder.addQueryParameter(requestBody.name(i),requestBody.value(i));
                }
            }
            // addQueryParameter appends, so a parameter already in the URL under the same name,
            // such as token, ends up twice.
            builder.addQueryParameter("user_id",userId)
                    .addQueryParameter("token",token)
                    .addQueryParameter("package_name",PackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version",PackageUtil.getInstance().getVersionCode()+"")
                    .addQueryParameter("channel",PackageUtil.getInstance().getChannel())
                    .addQueryParameter("noAes","1");
            HttpUrl url = builder.build();
            // Method and body are kept, so a form-bodied POST sends its fields both in the URL and
            // in the body.
            Request requestnew = request.newBuilder()
                    .method(request.method(),request.body())
                    .url(url)
                    .build();
            return chain.proceed(requestnew);
        };
    }

    /**
     * Rebuilds the request from an unchanged copy of its URL, method and body.
     */
    private Request addParam(Request request) {
        HttpUrl.Builder builder = request.url().newBuilder();

        HttpUrl url = builder.build();
        Request requestnew = request.newBuilder().
                method(request.method(),request.body()).
                url(url).
                build();
        return requestnew;
    }
}
