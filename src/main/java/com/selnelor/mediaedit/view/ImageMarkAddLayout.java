package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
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
public class ImageMarkAddLayout extends MarkAddLayout {

    public enum EMarkLayerType {
        ETextLayer, EImageLayer, EExternalLayer
    }

    public enum EMarkClickType {
        EClickInBounds, EClickButtonLeftTop, EClickButtonBottomLeft
    }

    public interface OnLayerButtonClickListener {
        void onLayerButtonClicked(int layerId, EMarkLayerType layerType, EMarkClickType clickType);
    }

    public interface OnProcessStateListener {
        void onProcessFailed(String sourceImagePath, String outputImagePath, String errorMessage);

        /** The picture of an external layer, drawn over the whole photo. */
        Bitmap onGetExternalLayerCanvasBitmap(String sourceImagePath, String outputImagePath, int externalLayerId);

        void onProcessFinished(String sourceImagePath, String outputImagePath);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnLayerButtonClickListener mOnLayerButtonClickListener;
    private OnProcessStateListener mOnProcessStateListener;
    private String mInputImagePath;
    private String mOutputImagePath;

    public ImageMarkAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 when the layer could not be made. */
    public int addMark(EMarkLayerType layerType) {
        return layerType == null ? 0 : addLayer(layerType.ordinal());
    }

    public void removeMark(int layerId, EMarkLayerType layerType) {
        removeLayer(layerId);
    }

    /** null when there is no such layer. */
    public EMarkLayerType getLayerType(int layerId) {
        int kind = layerKind(layerId);
        return kind < 0 ? null : EMarkLayerType.values()[kind];
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener) {
        mOnLayerButtonClickListener = listener;
    }

    public void setOnProcessStateListener(OnProcessStateListener listener) {
        mOnProcessStateListener = listener;
    }

    /** Shows the photo (at most 2048 px) as the preview. */
    public void setInputImagePath(String inputImagePath) {
        mInputImagePath = inputImagePath;
        setPreviewBitmap(inputImagePath == null ? null : decode(inputImagePath, 2048));
    }

    public void setOutputImagePath(String outputImagePath) {
        mOutputImagePath = outputImagePath;
    }

    /** False when there is no input, output or listener; then no callback follows. */
    public boolean startProcess() {
        final String source = mInputImagePath;
        final String output = mOutputImagePath;
        final OnProcessStateListener listener = mOnProcessStateListener;
        if (source == null || output == null || listener == null) {
            return false;
        }
        final List<Layer> layers = snapshotLayers();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    Bitmap photo = decode(source, 4096);
                    if (photo == null) {
                        error = "无法读取图片：" + source;
                    } else {
                        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
                        drawLayers(new Canvas(result), new RectF(0, 0, result.getWidth(), result.getHeight()), layers);
                        File parent = new File(output).getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        try (FileOutputStream out = new FileOutputStream(output)) {
                            if (!result.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                                error = "图片保存失败";
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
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

    @Override
    void onLayerClick(int layerId, int kind, int clickType) {
        if (mOnLayerButtonClickListener != null) {
            mOnLayerButtonClickListener.onLayerButtonClicked(layerId, EMarkLayerType.values()[kind], EMarkClickType.values()[clickType]);
        }
    }

    @Override
    Bitmap externalLayerBitmap(int layerId) {
        OnProcessStateListener listener = mOnProcessStateListener;
        return listener == null ? null : listener.onGetExternalLayerCanvasBitmap(mInputImagePath, mOutputImagePath, layerId);
    }

    /** The image file, sampled down to at most maxSide px (by powers of two). */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
