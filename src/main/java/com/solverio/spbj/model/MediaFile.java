package com.solverio.spbj.model;

/**
 * A local media file from MediaStore. type: 0 video, 1 image, 2 audio; duration in milliseconds.
 * Two MediaFile objects of the same path are equal, so a reloaded list still finds the chosen ones.
 */
public class MediaFile {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;

    private String path;
    private String displayName;
    private int type;
    private long duration;
    private long dateAdded;

    public MediaFile(String path, String displayName, int type, long duration, long dateAdded) {
        this.path = path;
        this.displayName = displayName;
        this.type = type;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFile)) {
            return false;
        }
        MediaFile other = (MediaFile) o;
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
