/*
 * Retrofit converter factory that serialises request objects to JSON and parses response bodies
 * into typed objects with Gson. The isAes flag given to create is handed to each response
 * converter. When it is set, the converter decrypts the data field of the BaseEntity envelope and
 * merges it back into the JSON before the final parse. Requests are always sent as plain JSON.
 */
package com.solverio.spbj.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.utils.MyUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MGsonConverterFactory extends Converter.Factory {
    private Gson gson;
    private boolean isAes;

    /**
     * @param isAes 数据是否加密
     */
    public static MGsonConverterFactory create(boolean isAes) {
        return new MGsonConverterFactory(isAes);
    }


    private MGsonConverterFactory(boolean isAes) {
        this.isAes = isAes;
        gson = new Gson();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(type, isAes, gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(type, isAes);
    }

    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private boolean isAes;
        private Gson gson;
        private Type type;
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/wxt;charset=UTF-8");
        private static final MediaType MEDIA_TYPE1 = MediaType.parse("application/json;charset=UTF-8");

        RequestBodyConverter(Type type, boolean isAes, Gson gson) {
            this.isAes = isAes;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            gson = new GsonBuilder().disableHtmlEscaping().create();
            //自行处理字符集
            return RequestBody.create(MEDIA_TYPE1, gson.toJson(value));
        }
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to its factory.
     */
    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private boolean isAes;
        private Type type;

        ResponseBodyConverter(Type type, boolean isAes) {
            this.isAes = isAes;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                if (isAes) {
                    // string() reads the whole body once. The finally block closes it whether
                    // parsing succeeds or throws.
                    String result = value.string();
                    MyUtils.getPasswordOfAES();
                    // The response is first parsed as BaseEntity only to reach its data field. The
                    // target type is parsed later from the assembled string.
                    BaseEntity baseEntity = new Gson().fromJson(result, BaseEntity.class);
                    // Null or empty data skips decryption, and the raw JSON is parsed as it came.
                    // Otherwise the decrypted text is merged into the original JSON by
                    // getAssembleResult.
                    if (!TextUtils.isEmpty((CharSequence) baseEntity.getData())) {
                        String data = MyUtils.decryptString((String) baseEntity.getData());
                        result = MyUtils.getAssembleResult(result, data);
                    }
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    return gson.fromJson(result, type);
                } else {
                    // On the unencrypted path the raw text is parsed straight into the target
                    // type.
                    String result = value.string();
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    return gson.fromJson(result, type);
                }
            } finally {
                value.close();
            }
        }
    }
}
