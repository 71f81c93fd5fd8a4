/*
 * Gives MarkAddLayout its video types through the two enums and stores the frame, paths, GIF flag
 * and start time, most of them in inherited fields. startProcess renders every layer onto a
 * transparent bitmap the size of the frame. It then passes that overlay, with no erase regions, to
 * VideoMarkComposer and relays the composer's three callbacks to this view's listener.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.selnelor.mediaedit.tool.VideoMarkComposer;

/**
 * Video watermark editor: shows a frame of the video with text, image (GIF ones animate while GIF play
 * is on) and external (template) layers over it. {@link #startProcess()} draws the layers at the frame's
 * size and hands them to the engine, which burns them into the video from the chosen start time on;
 * the listener hears progress, then finish or failure, on the main thread.
 */
public class VideoMarkAddLayout extends MarkAddLayout<VideoMarkAddLayout.EMarkLayerType, VideoMarkAddLayout.EMarkClickType,
        VideoMarkAddLayout.OnProcessStateListener> {

    public enum EMarkLayerType {
        ETextLayer, EImageLayer, EExternalLayer
    }

    public enum EMarkClickType {
        EClickInBounds, EClickButtonLeftTop, EClickButtonBottomLeft
    }

    public interface OnLayerButtonClickListener extends LayerButtonClickListener<EMarkLayerType, EMarkClickType> {
    }

    public interface OnProcessStateListener extends ExternalLayerSource {
        void onProgress(String inputVideoPath, String outputVideoPath, int progress);

        void onProcessFinished(String inputVideoPath, String outputVideoPath);

        void onProcessFailed(String inputVideoPath, String outputVideoPath, String errorMessage);
    }

    private long mMarkStartUs;

    public VideoMarkAddLayout(Context context, AttributeSet attrs) {
        // The base class gets every constant of both enums.
        super(context, attrs, EMarkLayerType.values(), EMarkClickType.values());
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener) {
        mOnLayerButtonClickListener = listener;
    }

    /** The video frame the layers are placed on. */
    public void setPreviewImageSource(Bitmap frame) {
        setPreviewBitmap(frame);
    }

    public void startGifPlay() {
        // Only sets the shared flag and redraws; stopGifPlay clears it the same way.
        mGifPlaying = true;
        invalidate();
    }

    public void stopGifPlay() {
        mGifPlaying = false;
        invalidate();
    }

    public void setInputVideoPath(String inputVideoPath) {
        mInputPath = inputVideoPath;
    }

    public void setOutputVideoPath(String outputVideoPath) {
        mOutputPath = outputVideoPath;
    }

    /** The marks show from this time (µs) to the end. */
    public void setMarkFrameStartFrame(long startUs) {
        // startProcess always passes an end of -1, so the marks run to the end of the video.
        mMarkStartUs = startUs;
    }

    /** False when there is no input, output, frame or listener; then no callback follows. */
    public boolean startProcess() {
        // Held in a final local so the callbacks use the listener present at start, even if
        // another is set later.
        final OnProcessStateListener listener = mOnProcessStateListener;
        Bitmap frame = getPreviewBitmap();
        if (!canProcess() || frame == null) {
            return false;
        }
        // The overlay takes the frame's pixel size, not the view's, so layers are drawn in frame
        // coordinates. ARGB_8888 leaves the uncovered parts transparent.
        Bitmap overlay = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Layers are drawn here once; the composer only ever receives this bitmap.
        drawLayers(overlay, snapshotLayers());
        // Null regions and an end of -1 ask for the overlay only, from mMarkStartUs on. The
        // composer's own boolean is returned.
        return new VideoMarkComposer().start(mInputPath, mOutputPath, overlay, null, mMarkStartUs, -1,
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
}
