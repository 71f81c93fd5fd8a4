// Stand-in for the media SDK's MediaComposer: only the mode/quality types and the media info lookup (see MediaProbe).
package com.smit.mediaeditbase;

public class MediaComposer {

    public enum EComposeMode {
        EComposeDefault
    }

    public enum EComposeQualityType {
        EQualityHigh
    }

    public static class MediaInfo {
        /** µs */
        public long duration;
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
