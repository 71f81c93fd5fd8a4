/*
 * Turns a RetrofitWrap into a new Retrofit. It first builds an OkHttpClient from the wrap's
 * timeouts and interceptors, then a Retrofit from the wrap's base URL, that client, and the wrap's
 * call adapter and converter factories. Nothing is cached, so every call yields a separate client
 * and Retrofit.
 */
package com.fh.amap.api.base;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 一个创建Retrofit实例的工厂，最终产品是Retrofit
 */
public class RetrofitFactory {

    private RetrofitFactory() {
    }

    public static Retrofit getInstance(RetrofitWrap retrofitWrap) {
        // The three timeout calls below treat the wrap's values as milliseconds.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        //连接超时
        okBuilder.connectTimeout(retrofitWrap.getConnectTimeout(), TimeUnit.MILLISECONDS);
        //读取超时
        okBuilder.readTimeout(retrofitWrap.getReadTimeout(), TimeUnit.MILLISECONDS);
        //写入超时
        okBuilder.writeTimeout(retrofitWrap.getWriteTimeout(), TimeUnit.MILLISECONDS);
        //应用拦截器
        List<Interceptor> interceptorList = retrofitWrap.getInterceptors();
        // A null list adds nothing; otherwise interceptors are added in list order, and these
        // application interceptors run before the network interceptors added below.
        if (interceptorList != null) {
            for (Interceptor interceptor : interceptorList) {
                okBuilder.addInterceptor(interceptor);
            }
        }
        //网络拦截器
        List<Interceptor> networkInterceptors = retrofitWrap.getNetworkInterceptors();
        // OkHttp calls network interceptors only for requests that actually reach the network, so
        // they see redirects and retries but not responses served from cache.
        if (networkInterceptors != null) {
            for (Interceptor interceptor : networkInterceptors) {
                okBuilder.addNetworkInterceptor(interceptor);
            }
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(retrofitWrap.getBaseUrl());
        retrofitBuilder.client(okBuilder.build());
        // 添加 CallAdapter.Factory
        List<CallAdapter.Factory> callAdapters = retrofitWrap.getCallAdapters();
        // Retrofit asks factories in the order they were added and uses the first one that handles
        // a type, so list order sets priority here and for the converters below.
        if (callAdapters != null) {
            for (CallAdapter.Factory factory : callAdapters) {
                retrofitBuilder.addCallAdapterFactory(factory);
            }
        }
        // 添加 Converter.Factory
        List<Converter.Factory> converterAdapters = retrofitWrap.getConverterAdapters();
        if (converterAdapters != null) {
            for (Converter.Factory factory : converterAdapters) {
                retrofitBuilder.addConverterFactory(factory);
            }
        }
        return retrofitBuilder.build();
    }


}
