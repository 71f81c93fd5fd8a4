// Stand-in for RxImagePicker (com.rx.img): picks images from MediaStore in a dialog and emits them as a List<Image>.
package com.rx.img;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.rx.img.bean.Image;
import com.rx.img.display.RxImagePickerLoader;
import com.rx.img.ui.MediaPickDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Builder: single or multiple choice (min..max images, default 1..9). start emits the picked
 * images once, or an empty list when the picker is closed without a choice, then completes.
 * The camera entry is not offered; showCamera is accepted for the callers' chains.
 */
public class RxImagePicker {

    private static RxImagePickerLoader imageLoader;

    private boolean single = true;
    private boolean showCamera;
    private boolean showMaxNumber;
    private int min = 1;
    private int max = 9;

    private RxImagePicker() {
    }

    public static void init(RxImagePickerLoader loader) {
        imageLoader = loader;
    }

    public static RxImagePicker with() {
        return new RxImagePicker();
    }

    public RxImagePicker single(boolean single) {
        this.single = single;
        return this;
    }

    public RxImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public RxImagePicker showMaxNumber(boolean showMaxNumber) {
        this.showMaxNumber = showMaxNumber;
        return this;
    }

    public RxImagePicker minAndMax(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public Observable<List<Image>> start(Fragment fragment) {
        return Observable.defer(() -> start(fragment.requireActivity()));
    }

    public Observable<List<Image>> start(Context context) {
        return Observable.<List<Image>>create(emitter -> {
            MediaPickDialog dialog = new MediaPickDialog(MediaPickDialog.activityOf(context), false, single, min, max,
                    showMaxNumber || !single, imageLoader, paths -> {
                List<Image> images = new ArrayList<>();
                for (String path : paths) {
                    images.add(new Image(path));
                }
                emitter.onNext(images);
                emitter.onComplete();
            });
            emitter.setCancellable(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
