// Stand-in for the media SDK's ImageManager: decodes image files on one background thread and reports
// to the listener on the main Looper. A thumb load is sampled down to about 256 px. releaseImage drops
// the listener's pending result.
package com.smit.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

    public interface OnImageStateChangeListener {
        void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap originalBitmap, Object userExtra);

        void onDecodeFail(String imagePath, String failInfo, Object userExtra);
    }

    private static ImageManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<OnImageStateChangeListener, Object> mPending = new ConcurrentHashMap<>();

    public static synchronized ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    public void loadImage(final String imagePath, final boolean thumb, final Object userExtra,
                          final OnImageStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        final Object request = new Object();
        mPending.put(listener, request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (thumb) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    int sample = 1;
                    while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 256) {
                        sample *= 2;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                }
                final Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath, options);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPending.remove(listener, request)) {
                            return;
                        }
                        if (bitmap == null) {
                            listener.onDecodeFail(imagePath, "图片解码失败", userExtra);
                        } else {
                            listener.onDecodeSuccess(imagePath, bitmap, bitmap, userExtra);
                        }
                    }
                });
            }
        });
    }

    public void releaseImage(Object imagePath, OnImageStateChangeListener listener) {
        if (listener != null) {
            mPending.remove(listener);
        }
    }
}
