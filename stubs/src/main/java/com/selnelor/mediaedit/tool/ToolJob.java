// Stand-in internals (no class of the media SDK): runs one job of a stand-in tool. The job works on a
// background thread and posts every callback to the main Looper (a test idles the main looper to get
// them): progress 0, 20, ... 80, then the output is written, then progress 100 and finish(output
// duration in µs). A missing input, a failed write or a set interrupt flag ends in interrupt instead,
// with the output removed and the error kept for getError(inputPath).
package com.selnelor.mediaedit.tool;

import android.os.Handler;
import android.os.Looper;

import com.smit.mediaeditbase.MediaProbe;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class ToolJob {

    interface Work {
        /** Writes the output file; returns its duration in µs. */
        long write() throws Exception;
    }

    interface Events {
        void progress(int progress);

        void finish(long durationUs);

        void interrupt(Exception e);
    }

    /**
     * The three callbacks the tools' OnComposerStateListener share (the nested interfaces extend it);
     * {@link #start} reports a job to it.
     */
    interface ComposerListener {
        void onProgress(String inputPath, String outputPath, int progress);

        void onInterrupt(String inputPath, String outputPath);

        void onFinish(String inputPath, String outputPath, long durationUs);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Map<String, String> mErrors = new ConcurrentHashMap<>();

    String getError(String inputPath) {
        return mErrors.get(String.valueOf(inputPath));
    }

    /** Length of [startUs, endUs] in the input; an end of -1 (or past the end) means the end of the input. */
    static long rangeUs(String inputPath, long startUs, long endUs) {
        long durationUs = Math.max(0, MediaProbe.durationUs(inputPath));
        long end = endUs <= 0 || endUs > durationUs ? durationUs : endUs;
        return Math.max(0, end - Math.max(0, startUs));
    }

    /** Work that writes a copy of the input, timed to durationUs. */
    static Work copy(final String inputPath, final String outputPath, final long durationUs) {
        return new Work() {
            @Override
            public long write() throws Exception {
                MediaProbe.copyFile(inputPath, outputPath);
                return durationUs;
            }
        };
    }

    /** Runs work, reported to listener; false when a path or the listener is missing, then no callback follows. */
    boolean start(final String inputPath, final String outputPath, AtomicBoolean interruptFlag, Work work,
                  final ComposerListener listener) {
        if (inputPath == null || outputPath == null || listener == null) {
            return false;
        }
        run(inputPath, outputPath, interruptFlag, work, new Events() {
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

    void run(final String inputPath, final String outputPath, final AtomicBoolean interruptFlag,
             final Work work, final Events events) {
        mErrors.remove(String.valueOf(inputPath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MediaProbe.exists(inputPath)) {
                        throw new IOException("源文件不存在：" + inputPath);
                    }
                    for (int progress = 0; progress < 100; progress += 20) {
                        checkInterrupt(interruptFlag);
                        final int value = progress;
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                events.progress(value);
                            }
                        });
                    }
                    File parent = new File(outputPath).getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    final long durationUs = work.write();
                    checkInterrupt(interruptFlag);
                    MediaProbe.record(outputPath, durationUs);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.progress(100);
                            events.finish(durationUs);
                        }
                    });
                } catch (final Exception e) {
                    new File(outputPath).delete();
                    mErrors.put(String.valueOf(inputPath), String.valueOf(e.getMessage()));
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.interrupt(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static void checkInterrupt(AtomicBoolean interruptFlag) throws IOException {
        if (interruptFlag != null && interruptFlag.get()) {
            throw new IOException("制作已中断");
        }
    }
}
