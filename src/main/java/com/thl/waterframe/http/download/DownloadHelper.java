/*
 * Downloads a URL into a local file with Retrofit and RxJava 2, and reports start, finish and
 * failure to a DownloadListener. The constructor builds an OkHttp client around a
 * DownloadInterceptor that shares the same listener, and binds Retrofit to
 * ConstantConfig.GENERAL_HOST. downloadFile requests on an io thread, writes the body through
 * saveFile on a computation thread, and delivers the outcome on the Android main thread. The
 * disposable field holds the latest subscription. dispose cancels it, and any downloadFile call
 * that actually starts a request calls dispose first.
 */
package com.thl.waterframe.http.download;

import com.thl.framework.ConstantConfig;
import com.thl.waterframe.http.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadHelper {
    /**
     * Seconds, used for both the connect and the read timeout, so a body read that stalls longer
     * than this fails the download.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private Retrofit retrofit;
    /**
     * Assigned in onSubscribe and read by dispose; only the most recent download is tracked.
     */
    private Disposable disposable;
    private DownloadListener mDownloadListener;

    public DownloadHelper(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
        // The interceptor receives the same listener as this class, so callbacks from both reach
        // one object.
        DownloadInterceptor interceptor = new DownloadInterceptor(downloadListener);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ConstantConfig.GENERAL_HOST)
                .build();
    }

    /**
     * An existing file at outputFile counts as finished with no download and no size check; data is
     * only moved to outputFile once the whole body has been written.
     */
    public void downloadFile(final String url, final String outputFile) {
        final File file = new File(outputFile);
        if (file.exists()) {
            mDownloadListener.onFinishDownload(file);
            return;
        }
        // Cancels any running download before starting another; without it an earlier request
        // would keep writing while the field tracked only the new one.
        dispose();
        mDownloadListener.onStartDownload();
        // The second observeOn directly follows the first, so map and saveFile run on the
        // computation scheduler, and the callbacks run on the main thread.
        retrofit.create(ApiService.class)
                .download(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(responseBody -> saveFile(responseBody.byteStream(), outputFile))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDownloadObserver<File>(){

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that dispose can cancel this download; subscribe calls this
                        // before any network work is done.
                        disposable = d;
                    }

                    @Override
                    protected void onDownloadSuccess(File file) {
                        mDownloadListener.onFinishDownload(file);
                    }

                    @Override
                    protected void onDownloadError(Throwable e) {
                        // An IOException thrown by saveFile inside map ends the stream with an
                        // error and reaches the listener here.
                        mDownloadListener.onFail(e);
                    }
                });
    }

    public void dispose() {
        // Does nothing before any download has subscribed or when the subscription is already
        // disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Copies the stream to a temporary file beside outFile in 2048-byte chunks, moves it to outFile
     * once complete, and closes both streams even when the copy throws.
     */
    private File saveFile(InputStream is, String outFile) throws IOException {
        // Despite its name, this is the read buffer that each chunk passes through.
        byte[] fos = new byte[2048];
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(outFile);
            // Writing to a ".part" file keeps partial data away from outFile, so the exists()
            // shortcut in downloadFile never treats an interrupted download as finished.
            File tempFile = new File(outFile + ".part");
            fileOutputStream = new FileOutputStream(tempFile);
            int len;
            while ((len = is.read(fos)) != -1) {
                fileOutputStream.write(fos, 0, len);
            }
            fileOutputStream.flush();
            // Closed before the rename so all bytes are in the file first; the second close in
            // finally has no further effect.
            fileOutputStream.close();
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException that ends up in onFail.
            if (!tempFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tempFile + " to " + file);
            }
            return file;
        } finally {
            // The response stream is closed on success and on failure; an error while closing is
            // only printed and does not change the result.
            if (null != is)  try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != fileOutputStream) try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
