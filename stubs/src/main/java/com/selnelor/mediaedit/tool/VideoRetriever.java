// Stand-in for the media SDK's VideoRetriever (decodes a video and reports every frame). Decodes
// nothing: it reports the video info (MediaProbe), then one frame per second (MediaProbe.frameAt, at most
// 320 px), the last one flagged, then onFinish. It runs on the caller's thread and returns when done; a
// set exit flag stops it without onFinish. A missing file reports onFrameExtractFailed only.
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;

import com.smit.mediaeditbase.MediaProbe;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoRetriever {

    public interface OnExtractorStateListener {
        void onVideoInfoExtract(String videoPath, long durationUs, int width, int height, int rotation);

        void onFrameExtract(Bitmap frame, long ptsUs, boolean isLastFrame);

        void onFrameExtractFailed(String reason);

        void onFinish();
    }

    public static void extractMedia(String videoPath, boolean withAudio, AtomicBoolean exitFlag,
                                    OnExtractorStateListener listener) {
        if (!MediaProbe.exists(videoPath)) {
            listener.onFrameExtractFailed("视频文件不存在：" + videoPath);
            return;
        }
        long durationUs = MediaProbe.durationUs(videoPath);
        int[] size = MediaProbe.videoSize(videoPath);
        listener.onVideoInfoExtract(videoPath, durationUs, size[0], size[1], size[2]);
        for (long ptsUs = 0; ptsUs < durationUs; ptsUs += 1_000_000L) {
            if (exitFlag != null && exitFlag.get()) {
                return;
            }
            listener.onFrameExtract(MediaProbe.frameAt(videoPath, ptsUs, 320), ptsUs, ptsUs + 1_000_000L >= durationUs);
        }
        if (exitFlag != null && exitFlag.get()) {
            return;
        }
        listener.onFinish();
    }
}
