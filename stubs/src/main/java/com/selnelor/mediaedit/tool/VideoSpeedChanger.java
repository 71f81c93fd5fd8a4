// Stand-in for the media SDK's VideoSpeedChanger (re-times a video by a speed ratio). Decodes and encodes nothing: the output is a copy of the input, timed to the range divided by the speed (MediaProbe.record); a speed of 0 or less does not start.
// Runs in the background and posts the listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import com.smit.mediaeditbase.MediaProbe;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSpeedChanger {

    public enum EComposeQualityType {
        EQualityNormal
    }

    public interface OnComposerStateListener {
        void onProgress(String inputPath, String outputPath, int progress);

        void onInterrupt(String inputPath, String outputPath);

        void onFinish(String inputPath, String outputPath, long durationUs);
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, long startUs, long endUs, float speed,
                         EComposeQualityType qualityType, AtomicBoolean interruptFlag, OnComposerStateListener listener) {
        if (inputPath == null || outputPath == null || listener == null) {
            return false;
        }
        if (speed <= 0) {
            return false;
        }
        final long durationUs = (long) (ToolJob.rangeUs(inputPath, startUs, endUs) / speed);
        mJob.run(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                MediaProbe.copyFile(inputPath, outputPath);
                return durationUs;
            }
        }, events(inputPath, outputPath, listener));
        return true;
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }

    static ToolJob.Events events(final String inputPath, final String outputPath, final OnComposerStateListener listener) {
        return new ToolJob.Events() {
            @Override
            public void progress(int progress) {
                listener.onProgress(inputPath, outputPath, progress);
            }

            @Override
            public void finish(long durationUs) {
                listener.onFinish(inputPath, outputPath, durationUs);
            }

            @Override
            public void interrupt(Exception e) {
                listener.onInterrupt(inputPath, outputPath);
            }
        };
    }
}
