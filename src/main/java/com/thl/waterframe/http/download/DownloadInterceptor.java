/*
 * Wraps each response body so that reading it also reports progress. intercept swaps in a
 * DownloadResponseBody, whose source sends every read through a ForwardingSource. That source adds
 * up the bytes, turns them into a percentage of Content-Length and posts each new value to the
 * main thread. Progress moves only as the body is read, so it follows the reader, not the network.
 */
package com.thl.waterframe.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载进度拦截器：读取响应体时把进度（0-100）在主线程报给 DownloadListener.onProgress
 */
public class DownloadInterceptor implements Interceptor {

    private final DownloadListener downloadListener;

    public DownloadInterceptor(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // A response with no body passes through unchanged.
        if (response.body() == null) {
            return response;
        }
        return response.newBuilder()
                .body(new DownloadResponseBody(response.body(), downloadListener))
                .build();
    }

    private static class DownloadResponseBody extends ResponseBody {

        /**
         * One main-thread Handler shared by all bodies, so onProgress always runs on the UI
         * thread, whichever thread reads the body.
         */
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        private final ResponseBody responseBody;
        private final DownloadListener downloadListener;
        private BufferedSource bufferedSource;

        DownloadResponseBody(ResponseBody responseBody, DownloadListener downloadListener) {
            this.responseBody = responseBody;
            this.downloadListener = downloadListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so calling source() again returns the
            // same buffer and the byte count does not restart.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;
                // Starting at -1 makes the first read with a known length report a value, even 0.
                int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks the end of the body and adds nothing.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength is -1 when the length is unknown, as for chunked replies; in
                    // that case no progress is reported at all.
                    long length = responseBody.contentLength();
                    if (downloadListener != null && length > 0) {
                        // Multiplying before dividing keeps whole percentages: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25. Long arithmetic keeps large files from
                        // overflowing.
                        int progress = (int) (totalBytesRead * 100 / length);
                        // A post happens only when the whole percentage changes, so one body sends
                        // at most 101 messages, 0 through 100.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // progress is effectively final, so each posted lambda carries the
                            // value from its own read.
                            mainHandler.post(() -> downloadListener.onProgress(progress));
                        }
                    }
                    return bytesRead;
                }
            };
        }
    }
}
