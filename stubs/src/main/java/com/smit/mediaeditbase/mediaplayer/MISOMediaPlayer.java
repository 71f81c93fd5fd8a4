// Stand-in for the media SDK's multi-input player: only its nested types and the media info lookup (see MediaProbe);
// playback itself is kept by the VideoPuzzleView stand-in.
package com.smit.mediaeditbase.mediaplayer;

import com.smit.mediaeditbase.MediaProbe;

public class MISOMediaPlayer {

    public enum EPlayMode {
        EPlayDefault
    }

    public enum EVideoScaleType {
        EFillCrop, EFitCenter
    }

    public static class MediaInfo {
        /** µs */
        public long duration;
    }

    public interface OnPlayStateListener {
        void onPlayStart();

        void onPlaying(long positionUs, long durationUs);

        void onPlayPaused();

        void onPlayResumed();

        void onPlayFinished();

        void onPlayFinished(int trackId);

        void onInterrupt(Exception e);
    }

    /** Null for a missing or empty file. */
    public static MediaInfo getMediaInfo(String path) {
        if (!MediaProbe.exists(path)) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.duration = MediaProbe.durationUs(path);
        return info;
    }
}
