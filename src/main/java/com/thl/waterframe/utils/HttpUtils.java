/*
 * Fetches a URL's body as UTF-8 text with a blocking GET, or runs the same fetch on a new thread
 * and hands the result to a callback. doGetAsyn only wraps doGet. Both report any exception and
 * any non-200 status as null, so a caller cannot tell the two apart.
 */
package com.thl.waterframe.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET with HttpURLConnection, on a thread of its own.
 */
public class HttpUtils {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_IN_MILLIONS = 5000;

    public interface CallBack {
        /**
         * Called on the request's thread with the body, or null when the request failed.
         */
        void onRequestComplete(String result);
    }

    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        // Each call starts its own thread, and the callback runs on that thread rather than the
        // main thread, so UI work inside it has to be posted back.
        new Thread() {
            @Override
            public void run() {
                String result = doGet(urlStr);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /**
     * The body of a GET of urlStr, or null when the request fails or the answer is not 200.
     */
    public static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // Any other status, even another 2xx, yields null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The whole body is gathered before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            return baos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
