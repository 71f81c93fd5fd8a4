/*
 * Renders watermark layers onto a still photo and writes the result to disk. setInputImagePath
 * decodes a preview on the calling thread and setOutputImagePath records the destination.
 * startProcess captures the paths, the listener and a copy of the layers before it starts a worker
 * thread, so edits made in the view afterwards do not change a run already started. The worker
 * decodes a larger version of the photo, draws the layers through the base class, compresses the
 * result to JPEG and posts the outcome to the main looper.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Photo watermark editor: shows the input photo with text, image and external (template) layers over
 * it, and {@link #startProcess()} draws them into the full-size photo and saves it as a JPEG at the
 * output path. The work runs on a background thread; the listener's results come on the main thread,
 * while {@link OnProcessStateListener#onGetExternalLayerCanvasBitmap} is asked on the worker.
 */
public class ImageMarkAddLayout extends MarkAddLayout<ImageMarkAddLayout.EMarkLayerType, ImageMarkAddLayout.EMarkClickType,
        ImageMarkAddLayout.OnProcessStateListener> {

    /**
     * Constant order must match the base class kinds (text 0, image 1, external 2), because kinds
     * are the ordinals.
     */
    public enum EMarkLayerType {
        ETextLayer, EImageLayer, EExternalLayer
    }

    /**
     * Order must match KClickInBounds, KClickButtonLeftTop and KClickButtonBottomLeft, because
     * those ints index this enum's values().
     */
    public enum EMarkClickType {
        EClickInBounds, EClickButtonLeftTop, EClickButtonBottomLeft
    }

    public interface OnLayerButtonClickListener extends LayerButtonClickListener<EMarkLayerType, EMarkClickType> {
    }

    public interface OnProcessStateListener extends ExternalLayerSource {
        void onProcessFailed(String sourceImagePath, String outputImagePath, String errorMessage);

        void onProcessFinished(String sourceImagePath, String outputImagePath);
    }

    /**
     * Tied to the main looper, so results reach the listener on the UI thread whichever thread
     * finishes the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ImageMarkAddLayout(Context context, AttributeSet attrs) {
        // The values() arrays let the base class turn its int kinds and click codes back into
        // these enums by index.
        super(context, attrs, EMarkLayerType.values(), EMarkClickType.values());
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener) {
        mOnLayerButtonClickListener = listener;
    }

    /** Shows the photo (at most 2048 px) as the preview. */
    public void setInputImagePath(String inputImagePath) {
        mInputPath = inputImagePath;
        // A null path clears the preview. Otherwise the file is decoded here, synchronously, with
        // its long side at most 2048 px.
        setPreviewBitmap(inputImagePath == null ? null : decode(inputImagePath, 2048));
    }

    public void setOutputImagePath(String outputImagePath) {
        mOutputPath = outputImagePath;
    }

    /** False when there is no input, output or listener; then no callback follows. */
    public boolean startProcess() {
        if (!canProcess()) {
            return false;
        }
        // The paths, listener and layers are copied into finals, so the worker sees them as they
        // were when startProcess was called.
        final String source = mInputPath;
        final String output = mOutputPath;
        final OnProcessStateListener listener = mOnProcessStateListener;
        // The copies come from Layer.clone, which is shallow: the list is new, but image, movie
        // and typeface objects are still shared with the view.
        final List<Layer> layers = snapshotLayers();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // The output is decoded at up to 4096 px; for example a 6000x4000 photo is
                    // sampled by 2 to 3000x2000.
                    Bitmap photo = decode(source, 4096);
                    // decode gives null when the file cannot be read, and this becomes the failure
                    // message.
                    if (photo == null) {
                        error = "无法读取图片：" + source;
                    } else {
                        // Drawing needs a mutable ARGB_8888 bitmap, so the decoded photo is copied
                        // before the layers are drawn on it.
                        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
                        // External layer bitmaps are requested here, on the worker thread, with
                        // the view's current mInputPath and mOutputPath fields rather than the
                        // captured source and output.
                        drawLayers(result, layers);
                        File parent = new File(output).getParentFile();
                        if (parent != null) {
                            // The result of mkdirs is not checked; if the folder is still missing,
                            // the FileOutputStream below throws, and the catch reports it.
                            parent.mkdirs();
                        }
                        try (FileOutputStream out = new FileOutputStream(output)) {
                            // Quality 95; a false return from compress becomes an error even
                            // though the stream opened.
                            if (!result.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                                error = "图片保存失败";
                            }
                        }
                    }
                } catch (Exception e) {
                    // Some exceptions have no message, so the exception's toString is used
                    // instead.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // An effectively final copy of the error, for the posted Runnable.
                final String failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onProcessFinished(source, output);
                        } else {
                            listener.onProcessFailed(source, output, failure);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /** The image file, sampled down to at most maxSide px (by powers of two). */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer division. For a 5000 px long side and maxSide 2048: 5000 > 2048 gives 2, 2500 >
        // 2048 gives 4, 1250 stops. An unreadable file leaves outWidth at -1, the loop does not
        // run, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
