// Stand-in for the media SDK's VideoSpeedChanger (re-times a video by a speed ratio). Decodes and encodes nothing: the output is a copy of the input, timed to the range divided by the speed (MediaProbe.record); a speed of 0 or less does not start.
// Runs in the background and posts the listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSpeedChanger {

    public enum EComposeQualityType {
        EQualityNormal
    }

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, long startUs, long endUs, float speed,
                         EComposeQualityType qualityType, AtomicBoolean interruptFlag, OnComposerStateListener listener) {
        if (speed <= 0) {
            return false;
        }
        return mJob.start(inputPath, outputPath, interruptFlag,
                ToolJob.copy(inputPath, outputPath, (long) (ToolJob.rangeUs(inputPath, startUs, endUs) / speed)), listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
