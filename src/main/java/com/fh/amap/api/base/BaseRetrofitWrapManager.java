/*
 * Builds one RetrofitWrap per manager from a base URL and options supplied by the subclass, then
 * turns that wrap into Retrofit service instances on demand through RetrofitFactory.
 */
package com.fh.amap.api.base;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 封装创建Retrofit接口实例的过程
 */

public abstract class BaseRetrofitWrapManager {

    /**
     * 一个RetrofitWrap代表一个baseUrl,在大多数情况下，这已经够用了
     * 如果有特殊需求，可以自己修改代码
     */
    private final RetrofitWrap retrofitWrap;

    public BaseRetrofitWrapManager() {
        // getBaseUrl and applyOptions are called from this constructor, before any subclass
        // constructor body runs, so overrides must not rely on subclass instance fields.
        RetrofitWrap.Builder builder = new RetrofitWrap.Builder(getBaseUrl());
        // The RxJava 2 adapter is added before anything applyOptions adds.
        builder.addCallAdapter(RxJava2CallAdapterFactory.create());
        applyOptions(builder);
        retrofitWrap = builder.build();
    }

    /**
     * 根据自己业务的需要配置该参数，这个地址是接口的base地址，后续调用为完整地址的子路径
     */
    public abstract String getBaseUrl();

    /**
     * 让子类有一个修改上面默认选项的机会
     */
    public abstract void applyOptions(RetrofitWrap.Builder options);

    /**
     * 创建一个在指定baseUrl中进行网络请求的接口实例
     */
    public <T> T create(Class<T> service) {
        // Each call builds a fresh OkHttpClient and Retrofit from the same wrap, so services
        // created by separate calls do not share a client.
        return RetrofitFactory.getInstance(retrofitWrap).create(service);
    }

}
