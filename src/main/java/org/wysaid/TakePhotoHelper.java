/*
 * Captures still photos from a GL camera preview view and crops them to the visible window. A
 * click on the shutter view runs takePhoto, which may mute the music stream and then asks the view
 * for a picture. It centre-crops the result first to the camera's preferred preview ratio and then
 * to the view's ratio. Unless full-window mode is on, it also trims scaled top and bottom margins,
 * then hands the bitmap to the TakeCallBack. Flags come from PhotoBuilder and each later toggle is
 * reported through the callback, so setCallBack must come before the switch methods or
 * setCameraConfig. setWindowSize supplies the screen width used for margin scaling, onResume
 * records the view size used for the second crop, and onDestroy stops the camera.
 */
package org.wysaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

@SuppressWarnings("deprecation")
public class TakePhotoHelper implements View.OnClickListener {
    private Activity activity;
    private View btTakePhoto;
    private CameraRecordGLSurfaceView cameraView;
    private boolean flash;
    private boolean isFull;
    private boolean voice;

    public TakePhotoHelper(Activity activity, PhotoBuilder builder) {
        this.activity = activity;
        this.btTakePhoto = builder.btTakePhoto;
        this.cameraView = builder.cameraView;
        this.flash =builder.flash;
        this.isFull = builder.isFull;
        this.voice = builder.voice;
        // The builder's btTakePhoto must be non-null; every click on it runs takePhoto.
        btTakePhoto.setOnClickListener(this);
    }

    public boolean isFull() {
        return isFull;
    }

    /**
     * Stores the screen size used to scale margins, registers the asset image loader with the
     * native library, and presets the view: presetCameraForward(true), recording size equal to the
     * screen, fit-full-view, and flash mode "auto" when flash is on, else "off".
     */
    public void setWindowSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(activity), null);
        cameraView.presetCameraForward(true);
        // 相机预览的大小
        cameraView.presetRecordingSize(screenWidth,screenHeight);
        cameraView.setFitFullView(true);
        cameraView.setFlashLightMode(flash?"auto":"off");

        // takePhoto rebuilds shutterSound from the voice flag on every capture, so this value only
        // holds until the first capture.
        if (voice){
            shutterSound = new ShutterSound();
        }else{
            shutterSound = null;
        }
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Heights in screen pixels cut from the top and bottom of the result when full-window mode is
     * off; takePhoto scales them to bitmap pixels.
     */
    private int topMargin;
    private int heightMargin;

    /**
     * Each flag is reported through callBack at once, so this throws NullPointerException if
     * setCallBack has not been called.
     */
    public void setCameraConfig(boolean flash, boolean isFull, boolean voice) {
        this.flash = flash;
        callBack.onChangeFlash(flash);
        this.isFull = isFull;
        callBack.onChangeWindow(isFull);
        this.voice = voice;
        callBack.onChangeVoice(voice);
    }

    public void switchFlash() {
        flash = !flash;
        cameraView.setFlashLightMode(flash ? "auto" : "off");
        callBack.onChangeFlash(flash);
    }

    public void switchCamera() {
        isFistCamera = !isFistCamera;
        cameraView.switchCamera();
        callBack.onChangeCamera(isFistCamera);
    }

    /**
     * Only the flag changes; the next takePhoto reads it to decide whether to mute the music
     * stream and whether to pass a shutter callback.
     */
    public void switchVoice() {
        voice = !voice;
        callBack.onChangeVoice(voice);
    }

    /**
     * Read only when a captured picture is cropped, so it changes the next result, not the
     * preview.
     */
    public void switchWindow() {
        isFull = !isFull;
        callBack.onChangeWindow(isFull);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onResume() {
        cameraView.resumePreview();
        // Runs after layout, when the view size is known; the values are stored swapped because
        // cropBitmap(w, h, ...) compares w/h with height/width, so the second crop keeps the
        // view's own height-to-width ratio.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                windowWidth = cameraView.getHeight();
                windowHeight = cameraView.getWidth();
            }
        });
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tap position is normalised to 0..1 of the view; a tap at (540, 960) on a
                        // 1080x1920 view focuses at (0.5, 0.5).
                        float x = event.getX() / cameraView.getWidth();
                        float y = event.getY() / cameraView.getHeight();
                        cameraView.focusAtPoint(x, y, new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // A failed tap focus falls back to continuous-video focus mode.
                                if (!success) {
                                    cameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }
                            }
                        });
                }
                // Every event is consumed; only ACTION_DOWN triggers focusing.
                return true;
            }
        });
    }

    public void onDestroy() {
        // 关闭相机
        try {
            // Stops the shared camera instance; exceptions are only printed so teardown continues,
            // and cameraView is nulled, so no other method of this helper may run afterwards.
            CameraInstance.getInstance().stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraView = null;
    }

    /**
     * Passed unchanged to takePicture on each capture; null until set.
     */
    public void setCameraFilter(String cameraFilter) {
        this.cameraFilter = cameraFilter;
    }

    private String cameraFilter;
    /**
     * Starts true and flips on each switchCamera so the callback learns which camera is active.
     */
    private boolean isFistCamera = true;

    public void setCallBack(TakeCallBack callBack) {
        this.callBack = callBack;
    }

    TakeCallBack callBack;

    public void setMargin(int topMargin, int heightMargin) {
        this.topMargin = topMargin;
        this.heightMargin = heightMargin;
    }

    /**
     * Collects the views and initial flags; unset flags default to false.
     */
    public static class PhotoBuilder {
        View btTakePhoto;
        CameraRecordGLSurfaceView cameraView;
        boolean flash;
        boolean isFull;
        boolean voice;

        public PhotoBuilder(CameraRecordGLSurfaceView cameraView) {
            this.cameraView = cameraView;
        }

        public PhotoBuilder setBtTakePhoto(View btTakePhoto) {
            this.btTakePhoto = btTakePhoto;
            return this;
        }

        public PhotoBuilder setCameraView(CameraRecordGLSurfaceView cameraView) {
            this.cameraView = cameraView;
            return this;
        }

        public PhotoBuilder setFlash(boolean flash) {
            this.flash = flash;
            return this;
        }

        public PhotoBuilder setFull(boolean full) {
            isFull = full;
            return this;
        }

        public PhotoBuilder setVoice(boolean voice) {
            this.voice = voice;
            return this;
        }
    }

    @Override
    public void onClick(View v) {
        takePhoto();
    }

    /**
     * Saved only while volumeSaved is false, and the delayed restore clears it, so a second tap
     * within the delay does not save the already muted volume of 0.
     */
    int currentMUSICVolume;//记录当前的MUSIC音量
    private boolean volumeSaved;
    ShutterSound shutterSound;

    protected void takePhoto() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (!volumeSaved) {
            currentMUSICVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSaved = true;
        }
        // Voice off mutes the music stream and passes no shutter callback; voice on passes a fresh
        // ShutterSound and leaves the volume alone.
        if (!voice) {
            shutterSound = null;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            shutterSound = new ShutterSound();
        }

        // Created on the clicking thread so the Timer thread below can post the volume restore
        // back to it.
        Handler soundHandler = new Handler();
        //拍照
        cameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {


            @Override
            public void takePictureOK(final Bitmap bmp) {
                // Restores the saved music volume 1000 ms after the picture arrives, whether or
                // not it succeeded.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        soundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMUSICVolume, 0);
                                volumeSaved = false;
                            }
                        });
                    }
                }, 1000);
                if (bmp == null) {
                    callBack.takeFailed(new NullPointerException("拍照失败"));
                    return;
                }
                Bitmap cropBitmap = null;
                Bitmap windowBitmap = null;
                Bitmap resultBitmap = null;
                // 裁剪图片

                try {
                    // Preview-ratio crop first; if it returns null, the next cropBitmap call
                    // throws and the catch reports it through takeFailed.
                    cropBitmap = cropBitmap(cameraView.cameraInstance().mPreferPreviewWidth, cameraView.cameraInstance().mPreferPreviewHeight, bmp);
                    windowBitmap = cropBitmap(windowWidth, windowHeight, cropBitmap);
                    if (isFull) {
                        resultBitmap = windowBitmap;
                    } else {
                        // Margins are scaled by bitmap width over screen width: a 1080-wide,
                        // 1920-high bitmap with screenWidth 720, topMargin 100 and heightMargin
                        // 200 gives ratio 1.5 and keeps 1470 rows starting at row 150.
                        double ratio = (double) windowBitmap.getWidth() / screenWidth;
                        int topMar = (int) (topMargin * ratio);
                        int HeightMar = (int) (heightMargin * ratio);
                        resultBitmap = Bitmap.createBitmap(windowBitmap, 0, topMar, windowBitmap.getWidth(), (windowBitmap.getHeight() - topMar - HeightMar));
                    }
                    callBack.takeSuccess(resultBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.takeFailed(e);
                }
                // Bitmap.createBitmap can return its source when the region covers all of it, so
                // each intermediate is recycled only if it is not the bitmap built from it; the
                // one given to takeSuccess is never recycled here.
                if (windowBitmap != null && !windowBitmap.isRecycled() && windowBitmap != resultBitmap){
                    windowBitmap.recycle();
                }
                if (cropBitmap != null && !cropBitmap.isRecycled() && windowBitmap != cropBitmap){
                    cropBitmap.recycle();
                }
                if (!bmp.isRecycled() && cropBitmap != bmp){
                    bmp.recycle();
                }
            }
        }, shutterSound, cameraFilter, 1.0f, true);
    }
    private int windowWidth;
    private int windowHeight;

    /**
     * Centre-crops so the output's height/width equals w/h. A relatively taller bitmap has its
     * height cut to width*w/h; otherwise its width is cut to height*h/w. With w=2, h=1 on a
     * 1000x2500 bitmap, 2.5 > 2.0, so the result is 1000 wide and 2000 high.
     */
    public static Bitmap cropBitmap(int w, int h, Bitmap oldBitmap) {
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        double targetRatio = (double) w / h;
        double currentRatio = (double) oldHeight / oldWidth;

        int targetWidth;
        int targetHeight;
        if (currentRatio > targetRatio) {
            targetHeight = (int) (oldWidth * targetRatio);
            targetWidth = oldWidth;
        } else {
            targetWidth = (int) (oldHeight / targetRatio);
            targetHeight = oldHeight;
        }
        //取出图片
        Bitmap outBitmap = cropBitmap(oldBitmap, targetWidth, targetHeight);
        return outBitmap;
    }

    /**
     * Returns null when either target dimension exceeds the source. The offset is half the excess,
     * rounded down, and the size is the source minus twice the offset. An odd excess therefore
     * keeps one extra pixel: a 1081-wide source cropped to 1080 gives posX 0 and width 1081.
     */
    public static Bitmap cropBitmap(Bitmap oldBitmap, int targetWidth, int targetHeight) {
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        Bitmap outBitmap;
        if (targetWidth > oldWidth || targetHeight > oldHeight) {
            return null;
        }
        //计算裁剪宽高
        int posX = (oldWidth - targetWidth) / 2;
        int posY = (oldHeight - targetHeight) / 2;
        //取出图片
        outBitmap = Bitmap.createBitmap(oldBitmap, posX, posY, oldWidth - 2 * posX, oldHeight - 2 * posY);
        return outBitmap;
    }

    /**
     * Empty shutter callback; takePhoto passes an instance when voice is on and null otherwise, so
     * only its presence differs between the two cases.
     */
    class ShutterSound implements Camera.ShutterCallback {
        @Override
        public void onShutter() {}
    }


}
