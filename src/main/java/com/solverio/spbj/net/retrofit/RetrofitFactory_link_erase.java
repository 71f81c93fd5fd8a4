/*
 * Singleton Retrofit for the tool server, built the same way as the business factory. It uses
 * header and log interceptors, 60-second read and write timeouts and RxJava2 adapters. Response
 * decryption is on unless MyUtils.isMyDebug() is true.
 */
package com.solverio.spbj.net.retrofit;

import com.solverio.spbj.configs.ServerSetting;
import com.solverio.spbj.utils.MyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_link_erase {
    
    private static RetrofitFactory_link_erase mRetrofitFactory;
    private final Retrofit mRetrofit;
    private boolean isAes = true;

    private RetrofitFactory_link_erase() {
        // The field's initial true is always overwritten, so only the build mode decides whether
        // responses are decrypted.
        isAes = !MyUtils.isMyDebug();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())//加入头部拦截器
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("http://tool-server.example"))
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static RetrofitFactory_link_erase getInstence() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_link_erase.class) {
                // Only the first thread through the lock constructs the client. Later calls return
                // the cached instance.
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_link_erase();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * Interfaces created here share the client and converter configured in the constructor.
     */
    public <T> T create(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
