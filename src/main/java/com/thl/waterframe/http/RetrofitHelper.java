/*
 * Builds the ApiService lazily on first use and returns the same one after that: a 15-second
 * OkHttp client, Gson for bodies and RxJava 2 call adapters. The synchronized getter stops two
 * threads from building two instances.
 */
package com.thl.waterframe.http;

import com.thl.framework.ConstantConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one client of the watermark-template API, on ConstantConfig.GENERAL_HOST.
 */
public class RetrofitHelper {

    /**
     * Seconds, applied to connect, read and write separately, so one slow call can take longer
     * than 15 s in total.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private static ApiService apiService;

    public static synchronized ApiService getInstance() {
        if (apiService == null) {
            // retryOnConnectionFailure(true) quietly retries a failed connection attempt, which is
            // also OkHttp's default.
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // GENERAL_HOST must end with a slash, or Retrofit's builder throws
            // IllegalArgumentException.
            apiService = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(ConstantConfig.GENERAL_HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
