/*
 * Converts Retrofit bodies with Gson. Each reply is read whole as a string and passed through the
 * subclass's decryptIfNeed. The text that comes back is parsed with the adapter for the method's
 * declared type. Request objects are written straight to JSON, with no such hook.
 */
package com.fh.amap.api.base;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter whose subclass may decrypt each reply body before it is parsed.
 */
public abstract class BaseGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    public BaseGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * The plain JSON of a reply body as it arrived.
     */
    protected abstract String decryptIfNeed(String json);

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up when the converter is created and reused for every body that
        // converter handles.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // value.string() reads the whole body into memory before decryptIfNeed sees
                    // it.
                    return adapter.fromJson(decryptIfNeed(value.string()));
                } finally {
                    // Closes the body even when decrypting or parsing throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(MEDIA_TYPE, gson.toJson(value));
            }
        };
    }
}
