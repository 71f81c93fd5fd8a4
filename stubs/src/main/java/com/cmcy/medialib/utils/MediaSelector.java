// Stand-in for cmcy medialib's MediaSelector: picks media from MediaStore in a dialog and hands the chosen file paths to the listener.
package com.cmcy.medialib.utils;

import android.app.Activity;

import com.rx.img.ui.MediaPickDialog;

import java.util.List;

/**
 * Select mode 0 picks one item, 1 up to nine. Media type 1 lists images, any other value
 * videos. The listener hears only a non-empty choice; the camera entry is not offered.
 */
public class MediaSelector {

    public interface MediaSelectorListener {
        void onMediaResult(List<String> resultList);
    }

    private static final int MULTI_MAX = 9;

    private final Activity activity;
    private boolean showCamera;
    private int selectMode;
    private int mediaType = 1;
    private MediaSelectorListener listener;

    private MediaSelector(Activity activity) {
        this.activity = activity;
    }

    public static MediaSelector get(Activity activity) {
        return new MediaSelector(activity);
    }

    public MediaSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MediaSelector setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public MediaSelector setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaSelector setListener(MediaSelectorListener listener) {
        this.listener = listener;
        return this;
    }

    public void jump() {
        boolean single = selectMode == 0;
        new MediaPickDialog(activity, mediaType != 1, single, 1, single ? 1 : MULTI_MAX, true, null, paths -> {
            if (!paths.isEmpty() && listener != null) {
                listener.onMediaResult(paths);
            }
        }).show();
    }
}
