/*
 * Supplies the native filter library with bitmaps decoded by name from the app's assets. Each
 * bitmap is recycled once the library reports that it has loaded it.
 */
package org.wysaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.InputStream;

/**
 * Loads the texture images that filter rules name from the app's assets.
 */
public class LoadAssetsImageCallback implements CGENativeLibrary.LoadImageCallback {

    private final Context context;

    public LoadAssetsImageCallback(Context context) {
        // Only the application context is kept, so this callback does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * @return the decoded asset, or null when it is missing or not an image
     */
    @Override
    public Bitmap loadImage(String name, Object arg) {
        // try-with-resources closes the asset stream whether decoding succeeds or throws.
        try (InputStream inputStream = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The native side has copied the image, so the bitmap is freed. */
    @Override
    public void loadImageOK(Bitmap bmp, Object arg) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
