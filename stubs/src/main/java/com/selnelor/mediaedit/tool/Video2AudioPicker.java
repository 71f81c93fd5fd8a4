// Stand-in for the media SDK's Video2AudioPicker (extracts the sound of [startUs, endUs] to an MP3).
// Decodes nothing: it writes a real MP3 of silence (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz frames with
// empty granules) as long as the range. Runs in the background and posts the listener to the main
// Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class Video2AudioPicker {

    /** 1152 samples at 44.1 kHz. */
    private static final long KFrameUs = 26_122L;
    /** 144 * 128000 / 44100 bytes, no padding. */
    private static final int KFrameBytes = 417;

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, final long startUs, final long endUs,
                         AtomicBoolean interruptFlag, final OnComposerStateListener listener) {
        return mJob.start(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                long rangeUs = ToolJob.rangeUs(inputPath, startUs, endUs);
                long frameCount = Math.max(1, rangeUs / KFrameUs);
                byte[] frame = new byte[KFrameBytes];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
                    for (long i = 0; i < frameCount; i++) {
                        out.write(frame);
                    }
                }
                return frameCount * KFrameUs;
            }
        }, listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }
}
