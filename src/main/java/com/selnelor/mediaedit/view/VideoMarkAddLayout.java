package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selnelor.mediaedit.tool.VideoMarkComposer;

/**
 * Video watermark editor: shows a frame of the video with text, image (GIF ones animate while GIF play
 * is on) and external (template) layers over it. {@link #startProcess()} draws the layers at the frame's
 * size and hands them to the engine, which burns them into the video from the chosen start time on;
 * the listener hears progress, then finish or failure, on the main thread.
 */
public class VideoMarkAddLayout extends MarkAddLayout {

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
        void onProgress(String inputVideoPath, String outputVideoPath, int progress);

        void onProcessFinished(String inputVideoPath, String outputVideoPath);

        void onProcessFailed(String inputVideoPath, String outputVideoPath, String errorMessage);

        /** The picture of an external layer, drawn over the whole frame. */
        Bitmap onGetExternalLayerCanvasBitmap(String inputVideoPath, String outputVideoPath, int externalLayerId);
    }

    private OnLayerButtonClickListener mOnLayerButtonClickListener;
    private OnProcessStateListener mOnProcessStateListener;
    private String mInputVideoPath;
    private String mOutputVideoPath;
    private long mMarkStartUs;

    public VideoMarkAddLayout(Context context, AttributeSet attrs) {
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

    /** The video frame the layers are placed on. */
    public void setPreviewImageSource(Bitmap frame) {
        setPreviewBitmap(frame);
    }

    public void startGifPlay() {
        mGifPlaying = true;
        invalidate();
    }

    public void stopGifPlay() {
        mGifPlaying = false;
        invalidate();
    }

    public void setInputVideoPath(String inputVideoPath) {
        mInputVideoPath = inputVideoPath;
    }

    public void setOutputVideoPath(String outputVideoPath) {
        mOutputVideoPath = outputVideoPath;
    }

    /** The marks show from this time (µs) to the end. */
    public void setMarkFrameStartFrame(long startUs) {
        mMarkStartUs = startUs;
    }

    /** False when there is no input, output, frame or listener; then no callback follows. */
    public boolean startProcess() {
        final OnProcessStateListener listener = mOnProcessStateListener;
        Bitmap frame = getPreviewBitmap();
        if (mInputVideoPath == null || mOutputVideoPath == null || frame == null || listener == null) {
            return false;
        }
        Bitmap overlay = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(overlay), new RectF(0, 0, overlay.getWidth(), overlay.getHeight()), snapshotLayers());
        return new VideoMarkComposer().start(mInputVideoPath, mOutputVideoPath, overlay, null, mMarkStartUs, -1,
                new VideoMarkComposer.OnComposerStateListener() {
                    @Override
                    public void onProgress(String inputPath, String outputPath, int progress) {
                        listener.onProgress(inputPath, outputPath, progress);
                    }

                    @Override
                    public void onFinish(String inputPath, String outputPath) {
                        listener.onProcessFinished(inputPath, outputPath);
                    }

                    @Override
                    public void onFailed(String inputPath, String outputPath, String error) {
                        listener.onProcessFailed(inputPath, outputPath, error);
                    }
                });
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
        return listener == null ? null : listener.onGetExternalLayerCanvasBitmap(mInputVideoPath, mOutputVideoPath, layerId);
    }
}
