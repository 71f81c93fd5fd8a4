// Stand-in helper for AMap's cloud: fetches map data as JSON from the stub server (see PoiSearch for the contract).
package com.amap.api.services.core;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class StubMapServer {

    /** System property holding the server's base URL, e.g. http://127.0.0.1:8080 */
    public static final String BASE_URL_PROPERTY = "spbj.server";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private StubMapServer() {
    }

    /**
     * GETs path with the non-null params and returns the JSON object answered. Blocking: call it
     * off the main thread. Throws AMapException when the base URL is unset or the request fails.
     */
    public static JSONObject get(String path, Map<String, String> params) throws AMapException {
        String base = System.getProperty(BASE_URL_PROPERTY);
        HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
        if (baseUrl == null) {
            throw new AMapException("map server not configured", AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
        HttpUrl.Builder url = baseUrl.newBuilder().addPathSegments(path.startsWith("/") ? path.substring(1) : path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new AMapException("map server answered " + response.code(), AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
            }
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new AMapException("map server request failed: " + e, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
    }

    /** Straight-line distance in metres. */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
