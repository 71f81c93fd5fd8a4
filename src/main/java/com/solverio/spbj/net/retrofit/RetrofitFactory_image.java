/*
 * Singleton Retrofit for image requests against the business server base URL, built on the first
 * getInstence call. Its OkHttp client has no interceptors, so no headers, tokens or logging are
 * added. Responses are decrypted unless MyUtils.isMyDebug() is true.
 */
package com.solverio.spbj.net.retrofit;

import com.solverio.spbj.configs.ServerSetting;
import com.solverio.spbj.utils.MyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_image {

    private static RetrofitFactory_image mRetrofitFactory;
    private final Retrofit mRetrofit;
    private boolean isAes = true;

    private RetrofitFactory_image() {
        // A debug build turns response decryption off. The field's initial true is always replaced
        // here.
        isAes = !MyUtils.isMyDebug();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("http://api-server.example/"))
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static RetrofitFactory_image getInstence() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_image.class) {
                // Rechecked under the lock so concurrent first calls build only one instance.
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_image();
                }
            }
        }
        return mRetrofitFactory;
    }

    public <T> T create(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
