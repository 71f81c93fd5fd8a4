package com.solverio.spbj.configs;

import android.content.Context;

import java.io.File;

/**
 * The app's folders for temporary results (gif, video, image), under its external cache folder
 * (internal cache when there is none). Each getter makes its folder.
 */
public class PathConfig {

    public static String getTempGifDirPath(Context context) {
        return tempDir(context, "temp_gif");
    }

    public static String getTempVideoDirPath(Context context) {
        return tempDir(context, "temp_video");
    }

    public static String getTempImageDir(Context context) {
        return tempDir(context, "temp_image");
    }

    private static String tempDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
