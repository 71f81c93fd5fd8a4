// Stand-in internals (no class of the media SDK): what the engine stand-ins know about a media file.
// Duration, in µs, is worked out in this order:
//   1. the duration a stand-in recorded when it wrote the file (record(...));
//   2. android.media.MediaMetadataRetriever's METADATA_KEY_DURATION (empty under Robolectric by default);
//   3. from the file size at 1 Mbit/s, at least 10 s.
// A missing or empty file has no duration (-1). Frames come from the retriever; where it gives none,
// a plain frame is drawn whose shade comes from the file and the time, so frames tell apart.
package com.smit.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaProbe {

    private static final Map<String, Long> sRecordedDurations = new ConcurrentHashMap<>();

    private MediaProbe() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static void record(String path, long durationUs) {
        sRecordedDurations.put(new File(path).getAbsolutePath(), durationUs);
    }

    public static long durationUs(String path) {
        if (!exists(path)) {
            return -1;
        }
        Long recorded = sRecordedDurations.get(new File(path).getAbsolutePath());
        if (recorded != null) {
            return recorded;
        }
        String ms = metadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (ms != null) {
            try {
                long value = Long.parseLong(ms.trim());
                if (value > 0) {
                    return value * 1000;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return Math.max(10_000_000L, new File(path).length() * 8);
    }

    /** Width and height of the video picture; 640x360 where the retriever does not say. */
    public static int[] videoSize(String path) {
        int width = parseInt(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 640);
        int height = parseInt(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 360);
        int rotation = parseInt(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
        return new int[]{width, height, rotation};
    }

    /** A file has sound unless the retriever says it has none. */
    public static boolean hasAudio(String path) {
        return exists(path) && !"no".equals(metadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /** The frame at ptsUs, at most maxSide pixels on its longer side. */
    public static Bitmap frameAt(String path, long ptsUs, int maxSide) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime(ptsUs);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        int[] size = videoSize(path);
        if (frame == null) {
            float scale = Math.min(1f, maxSide / (float) Math.max(size[0], size[1]));
            frame = Bitmap.createBitmap(Math.max(1, (int) (size[0] * scale)), Math.max(1, (int) (size[1] * scale)), Bitmap.Config.ARGB_8888);
            int shade = (path.hashCode() + (int) (ptsUs / 1_000_000L) * 16) & 0x7F;
            frame.eraseColor(Color.rgb(64 + shade, 96 + shade / 2, 128));
            return frame;
        }
        float scale = Math.min(1f, maxSide / (float) Math.max(frame.getWidth(), frame.getHeight()));
        if (scale < 1f) {
            frame = Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale), true);
        }
        return frame;
    }

    /** Writes a copy of the file at from to the path to, making its folder. */
    public static void copyFile(String from, String to) throws IOException {
        File parent = new File(to).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    private static String metadata(String path, int key) {
        if (!exists(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
