// Stand-in for the media SDK's Video2GifConverter. Decodes no video: it takes one frame every 0.5 s of
// [startUs, endUs] (at most 20, from MediaProbe.frameAt, at most 240 px), offers each to
// onFrameBitmapProcess, and writes them as a real looping GIF (256-colour 3-3-2 palette, LZW codes kept
// at 9 bits). Runs in the background; progress, finish and interrupt are posted to the main Looper
// (see ToolJob), onFrameBitmapProcess is called on the worker.
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.smit.mediaeditbase.MediaProbe;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Video2GifConverter {

    private static final long KFrameStepUs = 500_000L;

    public enum EComposeQualityType {
        EQualityLow
    }

    public interface OnComposerStateListener extends ToolJob.ComposerListener {
        /** Lets the caller draw on each frame; true when it drew. */
        boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long ptsUs, Object paint);
    }

    private final ToolJob mJob = new ToolJob();

    /** False when the job cannot start (no path or listener); then no callback follows. */
    public boolean start(final String inputPath, final String outputPath, final long startUs, final long endUs,
                         EComposeQualityType qualityType, AtomicBoolean interruptFlag,
                         final OnComposerStateListener listener) {
        return mJob.start(inputPath, outputPath, interruptFlag, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                long rangeUs = ToolJob.rangeUs(inputPath, startUs, endUs);
                long firstUs = Math.max(0, startUs);
                List<Bitmap> frames = new ArrayList<>();
                for (long ptsUs = firstUs; frames.isEmpty() || (ptsUs < firstUs + rangeUs && frames.size() < 20); ptsUs += KFrameStepUs) {
                    Bitmap frame = MediaProbe.frameAt(inputPath, ptsUs, 240).copy(Bitmap.Config.ARGB_8888, true);
                    if (!frames.isEmpty()) {
                        frame = Bitmap.createScaledBitmap(frame, frames.get(0).getWidth(), frames.get(0).getHeight(), true);
                    }
                    listener.onFrameBitmapProcess(inputPath, outputPath, new Canvas(frame), ptsUs, null);
                    frames.add(frame);
                }
                try (OutputStream out = new FileOutputStream(outputPath)) {
                    writeGif(frames, (int) (KFrameStepUs / 10_000L), out);
                }
                return rangeUs;
            }
        }, listener);
    }

    public String getError(String inputPath) {
        return mJob.getError(inputPath);
    }

    private static void writeGif(List<Bitmap> frames, int delayCs, OutputStream out) throws IOException {
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(new byte[]{(byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
        int[] pixels = new int[width * height];
        for (Bitmap frame : frames) {
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(out, delayCs);
            out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});
            writeShort(out, width);
            writeShort(out, height);
            out.write(new byte[]{0, 8});
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            // Codes are written 9 bits wide, with a clear code before every 250 pixels, so the
            // decoder's table never grows past 9-bit codes.
            LzwCodes codes = new LzwCodes();
            for (int k = 0; k < pixels.length; k++) {
                if (k % 250 == 0) {
                    codes.write(256);
                }
                int p = pixels[k];
                codes.write(((p >> 16) & 0xE0) | (((p >> 8) & 0xE0) >> 3) | ((p & 0xC0) >> 6));
            }
            codes.write(257);
            byte[] bytes = codes.toByteArray();
            for (int offset = 0; offset < bytes.length; offset += 255) {
                int length = Math.min(255, bytes.length - offset);
                out.write(length);
                out.write(bytes, offset, length);
            }
            out.write(0);
        }
        out.write(0x3B);
    }

    /** Packs 9-bit codes, lowest bit first. */
    private static class LzwCodes {
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
        private int mBits;
        private int mBitCount;

        void write(int code) {
            mBits |= code << mBitCount;
            mBitCount += 9;
            while (mBitCount >= 8) {
                mBytes.write(mBits & 0xFF);
                mBits >>>= 8;
                mBitCount -= 8;
            }
        }

        byte[] toByteArray() {
            if (mBitCount > 0) {
                mBytes.write(mBits & 0xFF);
                mBits = 0;
                mBitCount = 0;
            }
            return mBytes.toByteArray();
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
