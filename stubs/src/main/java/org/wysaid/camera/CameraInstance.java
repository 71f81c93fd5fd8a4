// Stand-in for the CGE library's camera singleton: opens no camera; keeps the preferred preview size
// (landscape: width is the long side) and the focus mode.
package org.wysaid.camera;

public class CameraInstance {

    private static CameraInstance sInstance;

    public int mPreferPreviewWidth = 1280;
    public int mPreferPreviewHeight = 720;
    private String mFocusMode;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance();
        }
        return sInstance;
    }

    public void setFocusMode(String focusMode) {
        mFocusMode = focusMode;
    }

    /**
     * Empty because this stub opens no camera, while the library's stopCamera releases the open
     * camera.
     */
    public void stopCamera() {
    }
}
