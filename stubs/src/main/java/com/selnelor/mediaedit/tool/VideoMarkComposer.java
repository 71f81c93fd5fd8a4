// Stand-in for the media SDK's watermark renderer behind VideoMarkAddLayout and VideoMarkEraseLayout:
// it would burn the overlay into (or blur the regions out of) the frames of [startUs, endUs]. Renders
// nothing: the output is a copy of the input with the input's duration. Runs in the background and
// posts the listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.smit.mediaeditbase.MediaProbe;

import java.util.List;

public class VideoMarkComposer {

    public interface OnComposerStateListener {
        void onProgress(String inputPath, String outputPath, int progress);

        void onFinish(String inputPath, String outputPath);

        void onFailed(String inputPath, String outputPath, String error);
    }

    private final ToolJob mJob = new ToolJob();

    /**
     * overlay: the marks drawn at the video's frame size (null when erasing); eraseRegions: the regions
     * to erase as fractions of the frame (null when adding). False when a path or the listener is missing.
     */
    public boolean start(final String inputPath, final String outputPath, Bitmap overlay, List<RectF> eraseRegions,
                         long startUs, long endUs, final OnComposerStateListener listener) {
        if (inputPath == null || outputPath == null || listener == null) {
            return false;
        }
        mJob.run(inputPath, outputPath, null, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                MediaProbe.copyFile(inputPath, outputPath);
                return MediaProbe.durationUs(inputPath);
            }
        }, new ToolJob.Events() {
            @Override
            public void progress(int progress) {
                listener.onProgress(inputPath, outputPath, progress);
            }

            @Override
            public void finish(long durationUs) {
                listener.onFinish(inputPath, outputPath);
            }

            @Override
            public void interrupt(Exception e) {
                listener.onFailed(inputPath, outputPath, e.getMessage());
            }
        });
        return true;
    }
}
