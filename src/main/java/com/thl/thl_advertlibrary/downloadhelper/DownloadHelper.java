/*
 * Builder-style downloader: set the url, mime type, content disposition and notification flag,
 * then call startDownloadByApp. It derives a file name, resets the progress bar and runs the
 * blocking OkHttp transfer on a new thread. Every UI change, whether progress, toasts or the
 * notification, is posted to the main looper through mainHandler. On a caught failure the partial
 * file is deleted and a failure toast is shown. On success, onFinished hides the bar, shows the
 * path and can post a notification.
 */
package com.thl.thl_advertlibrary.downloadhelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.syvilor.library.util.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file a web page offers into the app's download folder, showing the progress in the
 * given bar and, if asked, a notification when it is done.
 */
public class DownloadHelper {
    private static final String CHANNEL_ID = "fhad_download";

    private final Context context;
    /**
     * Bound to the main looper, so posts from the worker thread update views and show toasts on
     * the UI thread, whichever thread created the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private String mimeType;
    private String contentDisposition;
    private boolean showNotification;

    public DownloadHelper(Context context) {
        // Only the application context is stored, so the helper holds no Activity reference of its
        // own.
        this.context = context.getApplicationContext();
    }

    public DownloadHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadHelper setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadHelper setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
        return this;
    }

    public DownloadHelper setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public void startDownloadByApp(ProgressBar progressBar) {
        // guessFileName takes a name from contentDisposition if there is one, otherwise from the
        // url path, and uses mimeType for a missing extension; for example, a url ending in
        // report.pdf with no disposition gives report.pdf.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // getExternalFilesDir is app-specific storage and needs no storage permission. It returns
        // null when external storage is unavailable, which leaves a bare relative name that fails
        // to open and is reported as a failed download.
        File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // The bar is touched on the calling thread, so startDownloadByApp must run on the main
        // thread whenever a bar is passed.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Each call starts its own thread; nothing is pooled or cancelled.
        new Thread(() -> {
            try {
                download(target, progressBar);
                mainHandler.post(() -> onFinished(target, progressBar));
            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                Lg.e("download,error:" + e.getMessage());
                // Deleting removes any partly written file; if the file was never created, delete
                // just returns false.
                target.delete();
                mainHandler.post(() -> {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void download(File target, ProgressBar progressBar) throws IOException {
        File dir = target.getParentFile();
        // mkdirs reports failure by returning false instead of throwing, so that result is turned
        // into an IOException and reported like any other failure.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Request request = new Request.Builder().url(url).build();
        // execute blocks this worker thread; try-with-resources closes the response and its body
        // on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails before the output file is opened, so no
            // empty file is created.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; then no progress is posted and
            // the bar stays at 0 until the download ends.
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && progressBar != null) {
                        // Multiplying before dividing in long keeps integer precision without
                        // overflow; for example, 3,000,000 of 8,000,000 bytes gives 300,000,000 /
                        // 8,000,000 = 37.
                        int progress = (int) (done * 100 / total);
                        // progress is a new effectively final local on each read, so each post
                        // carries the value for that chunk; one post is made per read call.
                        mainHandler.post(() -> progressBar.setProgress(progress));
                    }
                }
            }
        }
    }

    private void onFinished(File target, ProgressBar progressBar) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // This runs on the main thread through mainHandler, so the toast and view changes are
        // allowed here.
        Toast.makeText(context, "下载完成：" + target.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        if (!showNotification) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Notification channels exist only from API 26. Creating one that already exists only
        // updates its name, so calling it on every finish adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成")
                .setContentText(target.getName())
                .setAutoCancel(true);
        // The id is derived from the file name, so finishing the same file again replaces its
        // earlier notification instead of adding another.
        manager.notify(target.getName().hashCode(), builder.build());
    }
}
