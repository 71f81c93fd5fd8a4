// Stand-in for the CGE library's camera preview view: a plain grey view with no camera. takePicture
// posts a plain grey bitmap in portrait, sized like the preferred preview (long side at most 1280 px),
// to the callback on the main Looper; focusAtPoint reports success the same way.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.camera.CameraInstance;

@SuppressWarnings("deprecation")
public class CameraGLSurfaceView extends View {

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    private boolean mIsCameraBackForward = true;
    private boolean mFitFullView;
    private String mFlashLightMode = "off";
    private String mFilterConfig;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public void presetCameraForward(boolean isBackForward) {
        mIsCameraBackForward = isBackForward;
    }

    /** A portrait recording size; the preview size is kept in landscape. */
    public void presetRecordingSize(int width, int height) {
        cameraInstance().mPreferPreviewWidth = Math.max(width, height);
        cameraInstance().mPreferPreviewHeight = Math.min(width, height);
    }

    public void setFitFullView(boolean fitFullView) {
        mFitFullView = fitFullView;
    }

    public boolean setFlashLightMode(String mode) {
        mFlashLightMode = mode;
        return true;
    }

    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
    }

    /**
     * Empty because no preview runs here, while the library restarts the camera preview.
     */
    public void resumePreview() {
    }

    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
    }

    public void focusAtPoint(float x, float y, final Camera.AutoFocusCallback focusCallback) {
        if (focusCallback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                focusCallback.onAutoFocus(true, null);
            }
        });
    }

    public void takePicture(final TakePictureCallback callback, final Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean isFrontMirror) {
        int longSide = cameraInstance().mPreferPreviewWidth;
        int shortSide = cameraInstance().mPreferPreviewHeight;
        // config, intensity and isFrontMirror are ignored, and the picture is a plain grey
        // portrait bitmap with the long side capped at 1280 px, not a filtered camera frame. For
        // example, a 1920x1080 preview gives a scale of 0.667 and a 720x1280 picture, and 1280x720
        // gives a scale of 1 and 720x1280.
        float scale = Math.min(1f, 1280f / longSide);
        final Bitmap picture = Bitmap.createBitmap(Math.max(1, (int) (shortSide * scale)), Math.max(1, (int) (longSide * scale)),
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        post(new Runnable() {
            @Override
            public void run() {
                if (shutterCallback != null) {
                    shutterCallback.onShutter();
                }
                if (callback != null) {
                    callback.takePictureOK(picture);
                }
            }
        });
    }
}
