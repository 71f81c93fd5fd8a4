// Stand-in for the media SDK's VideoReverseConverter (writes a video played backwards). Decodes and encodes nothing: the output is a copy of the input, timed to the range (MediaProbe.record).
// Runs in the background and posts the listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoReverseConverter {

    public enum EComposeQualityType {
        EQualityNormal
    }

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, long startUs, long endUs, boolean withAudio, float speed,
                         EComposeQualityType qualityType, AtomicBoolean interruptFlag, OnComposerStateListener listener) {
        return mJob.start(inputPath, outputPath, interruptFlag,
                ToolJob.copy(inputPath, outputPath, ToolJob.rangeUs(inputPath, startUs, endUs)), listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
