/*
 * Gives one shared Retrofit for the server at HttpConfig.pintu_url, built on the first call. Gson
 * converts the bodies, and the RxJava2 call adapter lets service methods return Rx types. The
 * OkHttp client has 15-second connect and read timeouts and InterceptorUtil's LogInterceptor.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;
import com.solverio.spbj.net.retrofit.InterceptorUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 拼图/水印模板服务器
 */
public class RetrofitFactory_pintu {

    private static Retrofit mRetrofit;

    private RetrofitFactory_pintu() {
    }

    public static Retrofit getInstance() {
        // The first check skips the lock once the instance is built. The second check, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (mRetrofit == null) {
            synchronized (RetrofitFactory_pintu.class) {
                if (mRetrofit == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(InterceptorUtil.LogInterceptor())
                            .build();

                    mRetrofit = new Retrofit.Builder()
                            .baseUrl(HttpConfig.pintu_url)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return mRetrofit;
    }
}
