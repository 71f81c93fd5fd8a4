/*
 * Lazily built singleton holding the Retrofit instance for the ad server, with Gson conversion and
 * RxJava2 call adapters. Callers get the instance with getAdvInstance and build API interfaces
 * with createAdv. Every interface shares one OkHttp client.
 */
package com.solverio.spbj.net.retrofit;

import com.solverio.spbj.configs.ServerSetting;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 广告服务器
 */
public class RetrofitFactory_Adv {

    private static RetrofitFactory_Adv mAdvRetrofitFactory;
    private final Retrofit mAdvRetrofit;

    private RetrofitFactory_Adv() {
        // Fixed to false, so responses from this server are never decrypted, whatever the build
        // mode.
        boolean isAes = false;
        // The read timeout here is 10 seconds, shorter than the other clients. The header
        // interceptor is added before the logger, so the logger sees requests that already carry
        // the added headers.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())//加入头部拦截器
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();

        mAdvRetrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("http://adv-server.example:8080"))
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static RetrofitFactory_Adv getAdvInstance() {
        if (mAdvRetrofitFactory == null) {
            synchronized (RetrofitFactory_Adv.class) {
                // The second null check inside the lock keeps two threads that both passed the
                // first check from each building a client.
                if (mAdvRetrofitFactory == null) {
                    mAdvRetrofitFactory = new RetrofitFactory_Adv();
                }
            }
        }
        return mAdvRetrofitFactory;
    }


    public <T> T createAdv(Class<T> clazz) {
        return mAdvRetrofit.create(clazz);
    }
}
