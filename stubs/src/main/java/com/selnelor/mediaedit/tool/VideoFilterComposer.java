// Stand-in for the media SDK's VideoFilterComposer (re-encodes a video through a GPU filter). Decodes and
// encodes nothing: each second's frame (MediaProbe.frameAt) is offered to onFrameBitmapProcess, and the
// output is a copy of the input with the input's duration. Runs in the background; progress, finish and
// interrupt are posted to the main Looper (see ToolJob), onFrameBitmapProcess is called on the worker.
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.smit.mediaeditbase.MediaProbe;
import com.smit.mediaeditbase.RenderFilter;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoFilterComposer {

    public enum EComposeQualityType {
        EQualityNormal
    }

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
        /** Lets the caller draw on each frame; true when it drew. */
        boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long ptsUs, Object userData);
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, RenderFilter filter, final Object userData,
                         EComposeQualityType qualityType, AtomicBoolean interruptFlag,
                         final OnComposerStateListener listener) {
        return mJob.start(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                long durationUs = MediaProbe.durationUs(inputPath);
                for (long ptsUs = 0; ptsUs < durationUs; ptsUs += 1_000_000L) {
                    Bitmap frame = MediaProbe.frameAt(inputPath, ptsUs, 320).copy(Bitmap.Config.ARGB_8888, true);
                    listener.onFrameBitmapProcess(inputPath, outputPath, new Canvas(frame), ptsUs, userData);
                }
                MediaProbe.copyFile(inputPath, outputPath);
                return durationUs;
            }
        }, listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
