/*
 * init must run before any getter, which otherwise returns null. It picks the root folder once and
 * creates the three folders under it.
 */
package com.thl.waterframe.config;

import android.content.Context;

import java.io.File;

/**
 * The folders of the watermark part, under the app's own external files folder (internal files
 * when there is no external storage): cache (watermark files and demos), download, media (made
 * pictures).
 */
public class AppFileConfig {

    private static File cacheFile;
    private static File downloadFile;
    private static File mediaFile;

    public static void init(Context context) {
        // getExternalFilesDir returns null when external storage is not available, which is why
        // internal files are used then.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        cacheFile = dir(root, "cache");
        downloadFile = dir(root, "download");
        mediaFile = dir(root, "media");
    }

    /**
     * Creates any missing parent folders too; a folder that already exists is used as it is.
     */
    private static File dir(File root, String name) {
        File file = new File(root, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCacheFile() {
        return cacheFile;
    }

    public static File getDownloadFile() {
        return downloadFile;
    }

    public static File getMediaFile() {
        return mediaFile;
    }
}
