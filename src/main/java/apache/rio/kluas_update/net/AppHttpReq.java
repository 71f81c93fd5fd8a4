/*
 * Downloads a URL into a file with OkHttp and reports progress, success or failure through an
 * UpdateListener. The request is queued on OkHttp's own threads, and save streams the body to disk
 * there. Every listener call is posted to one main-looper Handler, so calls arrive on the main
 * thread in the order they were posted, with all progress updates before the final onSuccess. One
 * lazily built client is shared by all downloads.
 */
package apache.rio.kluas_update.net;

import android.os.Handler;
import android.os.Looper;

import apache.rio.kluas_update.listener.UpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载（安装包等），进度和结果在主线程回调
 */
public class AppHttpReq {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static OkHttpClient client;

    /**
     * 下载到 dir 目录，文件名取 url 最后一段
     */
    public static void doDownload(String url, String dir, UpdateListener listener) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        doDownloadWithFileName(url, dir, fileName, listener);
    }

    /**
     * 下载到 dir 目录下的 fileName
     */
    public static void doDownloadWithFileName(String url, String dir, String fileName, UpdateListener listener) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final File file = new File(dirFile, fileName);
        Request request;
        try {
            // A malformed URL makes the builder throw, and that is reported to the listener as a
            // failure instead of reaching the caller.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> listener.onFailed(e.getMessage()));
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFailed(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply reports its status code as the error text, such as "404".
                if (!response.isSuccessful() || response.body() == null) {
                    String error = String.valueOf(response.code());
                    response.close();
                    mainHandler.post(() -> listener.onFailed(error));
                    return;
                }
                try {
                    save(response.body(), file, listener);
                    mainHandler.post(() -> listener.onSuccess(file.getAbsolutePath()));
                } catch (IOException e) {
                    // Removes the partly written file, so a failed download does not leave a
                    // truncated file in place.
                    file.delete();
                    mainHandler.post(() -> listener.onFailed(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void save(ResponseBody body, File file, UpdateListener listener) throws IOException {
        // contentLength is -1 when the length is unknown; then no progress is reported, only the
        // final result.
        long total = body.contentLength();
        long current = 0;
        int lastProgress = -1;
        byte[] buf = new byte[2048];
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                current += len;
                if (total > 0) {
                    // Percent done: 500 of 2000 bytes gives 25. Posting only when the value
                    // changes caps the posts at 101, however many reads there are.
                    int progress = (int) (current * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mainHandler.post(() -> listener.inProgress(progress));
                    }
                }
            }
            fos.flush();
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Built once under the class lock, with 15 s to connect and 60 s allowed between
            // reads.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
