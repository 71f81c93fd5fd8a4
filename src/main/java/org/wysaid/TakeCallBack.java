/*
 * Callback type for photo capture: subclasses must handle success and failure, while the four
 * state-change hooks do nothing unless overridden.
 */
package org.wysaid;

import android.graphics.Bitmap;

/**
 * Result and state callback of {@link TakePhotoHelper}. Only the photo result must be handled; the
 * switch notifications are optional.
 */
public abstract class TakeCallBack {

    /** The captured photo, cropped to the preview window. */
    public abstract void takeSuccess(Bitmap bitmap);

    /**
     * Also required; it receives the exception that stopped the capture.
     */
    public abstract void takeFailed(Exception e);

    public void onChangeFlash(boolean flashIsOpen) {
    }

    public void onChangeWindow(boolean isFull) {
    }

    public void onChangeVoice(boolean voiceIsOpen) {
    }

    public void onChangeCamera(boolean isFirstCamera) {
    }
}
