/*
 * Holds the settings for building one Retrofit client. It is filled only through its Builder,
 * which starts from a base URL and collects interceptors, call adapters and converter factories in
 * the order they are added. build() moves the builder's values into final fields, but the lists
 * stay the builder's own list objects.
 */
package com.fh.amap.api.base;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * The options of one Retrofit client (one baseUrl): timeouts in milliseconds, interceptors, call
 * adapters and converters. RetrofitFactory builds the client from it.
 */
public class RetrofitWrap {

    /**
     * 15 seconds, applied alike to the connect, read and write timeouts.
     */
    private static final long DEFAULT_TIMEOUT = 15000;

    private final String baseUrl;
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final List<Interceptor> interceptors;
    private final List<Interceptor> networkInterceptors;
    private final List<CallAdapter.Factory> callAdapters;
    private final List<Converter.Factory> converterAdapters;

    private RetrofitWrap(Builder builder) {
        baseUrl = builder.baseUrl;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        // The builder's list is kept by reference, so adding through the same Builder after
        // build() also changes this object's list.
        interceptors = builder.interceptors;
        networkInterceptors = builder.networkInterceptors;
        callAdapters = builder.callAdapters;
        converterAdapters = builder.converterAdapters;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }

    public List<CallAdapter.Factory> getCallAdapters() {
        return callAdapters;
    }

    public List<Converter.Factory> getConverterAdapters() {
        return converterAdapters;
    }

    public static class Builder {
        private final String baseUrl;
        /**
         * The Builder has no setter for the timeouts or the network interceptors, so they always
         * stay at 15000 ms and empty.
         */
        private long connectTimeout = DEFAULT_TIMEOUT;
        private long readTimeout = DEFAULT_TIMEOUT;
        private long writeTimeout = DEFAULT_TIMEOUT;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<Interceptor> networkInterceptors = new ArrayList<>();
        private final List<CallAdapter.Factory> callAdapters = new ArrayList<>();
        private final List<Converter.Factory> converterAdapters = new ArrayList<>();

        public Builder(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        /**
         * Appends, so the list keeps call order, and the same interceptor added twice appears
         * twice.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addCallAdapter(CallAdapter.Factory factory) {
            callAdapters.add(factory);
            return this;
        }

        /**
         * Appended like the interceptors, so a factory added earlier comes first in the list.
         */
        public Builder addConverterAdapter(Converter.Factory factory) {
            converterAdapters.add(factory);
            return this;
        }

        public RetrofitWrap build() {
            return new RetrofitWrap(this);
        }
    }
}
