// Stand-in for the media SDK's VideoBuiltInAudioChanger (mixes a new soundtrack into a video). Mixes
// nothing: when both the video and the new audio exist, the output is a copy of the video with the
// video's duration; a missing audio file takes the error path. Runs in the background and posts the
// listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import com.smit.mediaeditbase.MediaProbe;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoBuiltInAudioChanger {

    public interface OnComposerStateListener {
        void onProgress(String inputPath, String outputPath, int progress);

        void onInterrupt(String inputPath, String outputPath);

        void onFinish(String inputPath, String outputPath, long durationUs);
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String audioPath, final String outputPath,
                         float sourceVolume, float audioVolume, long sourceStartUs, long sourceEndUs,
                         long audioStartUs, long audioEndUs, AtomicBoolean interruptFlag,
                         final OnComposerStateListener listener) {
        if (inputPath == null || outputPath == null || listener == null) {
            return false;
        }
        mJob.run(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                if (!MediaProbe.exists(audioPath)) {
                    throw new IOException("配乐文件不存在：" + audioPath);
                }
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
                listener.onFinish(inputPath, outputPath, durationUs);
            }

            @Override
            public void interrupt(Exception e) {
                listener.onInterrupt(inputPath, outputPath);
            }
        });
        return true;
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
