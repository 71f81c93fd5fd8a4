// Stand-in for the CGE native library's Java port: no native code; it keeps the image loader that the
// filter rules would use.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback sLoadImageCallback;
    private static Object sLoadImageCallbackArg;

    /**
     * Only stores the loader and its argument, and nothing here ever calls it, whereas the
     * library's native filters load their images through it.
     */
    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sLoadImageCallbackArg = arg;
    }
}
