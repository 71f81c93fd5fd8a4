// Stand-in for the media SDK's VideoBuiltInAudioChanger (mixes a new soundtrack into a video). Mixes
// nothing: when both the video and the new audio exist, the output is a copy of the video with the
// video's duration; a missing audio file takes the error path. Runs in the background and posts the
// listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import com.smit.mediaeditbase.MediaProbe;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoBuiltInAudioChanger {

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String audioPath, final String outputPath,
                         float sourceVolume, float audioVolume, long sourceStartUs, long sourceEndUs,
                         long audioStartUs, long audioEndUs, AtomicBoolean interruptFlag,
                         final OnComposerStateListener listener) {
        return mJob.start(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                if (!MediaProbe.exists(audioPath)) {
                    throw new IOException("配乐文件不存在：" + audioPath);
                }
                MediaProbe.copyFile(inputPath, outputPath);
                return MediaProbe.durationUs(inputPath);
            }
        }, listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
