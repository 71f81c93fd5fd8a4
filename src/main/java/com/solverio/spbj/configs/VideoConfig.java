/*
 * Holds app-wide storage constants and the directory paths for saved and temporary video, photo
 * and GIF files, plus AE model asset names. The directory fields start as null until
 * initTempVideoDir fills them. It puts saved output under the external storage root (the sqmvideo
 * folder and DCIM) and temporary files in directories supplied by PathConfig, then logs every
 * path. FileSaveConfig reads these fields, so initialization must happen before any path is built.
 */
package com.solverio.spbj.configs;

import android.content.Context;
import android.os.Environment;

import com.syvilor.library.util.Lg;

import java.io.File;

public class VideoConfig {
    public static final String VIDEO_SAVE_DIR = "/sqmvideo/";
    public static final String DB_NAME = "sqmvideo";
    public static final String KAE_VIDOE_MODEL = "ae_video_model";
    public static final String VIDEO_ADV_FILE = "sqmvideo_adv";
    public static      int VIDEO_ADV_FREE_NUM = 3;
    public static final int VIDEO_REMOVE_MARK_MAX = 4;


    /**
     * Left at the default int value 0, unlike the other level positions.
     */
    public static int ENCODING_MODE_LEVEL_POS;
    public static int ENCODING_BITRATE_LEVEL_POS = 6;
    public static int ENCODING_SIZE_LEVEL_POS = 14;
    public static int PREVIEW_SIZE_RATIO_POS = 1;
    public static int PREVIEW_SIZE_LEVEL_POS = 3;
    public static final String AE_MODEL_JSON = "data.json";
    public static final String AE_MODEL_IMAGES = "images/";
    public static final String AE_MODEL_PREVIEW_MP4 = "preview.mp4";
    public static final String AE_MODEL_MP3 = "music.mp3";

    /**
     * Computed once when the class loads, by concatenating the external storage File's string form
     * with the fixed subfolders.
     */
    public static final String AE_ARR_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/sqmAe/ARA/";
    public static final String AE_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/sqmAe/model/";

    /**
     * 各个模块保存缓存的路径
     */
    public static String CAMERA_RECORD_DIR;
    public static String TEMP_VIDEO_STORAGE_DIR;
    public static String TEMP_PHOTO_STORAGE_DIR;

    public static String VIDEO_STORAGE_DIR;
    //临时生成视频的名字
    public static String TEMP_VIDEO_NAME = "generated.mp4";
    public static String TEMP_GIF_STORAGE_DIR;
    public static String PHOTO_STORAGE_DIR;
    public static String GIF_SAVE_DIR;


    /**
     * 初始化视频存储路径
     */
    public static void initTempVideoDir(Context context) {
        // VIDEO_SAVE_DIR begins and ends with a slash, so the result already ends in a separator
        // ready for a file name.
        VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory() + VIDEO_SAVE_DIR;
        // Photo, camera recording and GIF output all share the same DCIM directory.
        PHOTO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/";
        CAMERA_RECORD_DIR = Environment.getExternalStorageDirectory() + "/DCIM/";
        GIF_SAVE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/";

        // File.separator is appended because FileSaveConfig concatenates file names straight onto
        // these directories.
        TEMP_GIF_STORAGE_DIR = PathConfig.getTempGifDirPath(context) + File.separator;
        TEMP_VIDEO_STORAGE_DIR = PathConfig.getTempVideoDirPath(context) + File.separator;
        TEMP_PHOTO_STORAGE_DIR = PathConfig.getTempImageDir(context) + File.separator;

        Lg.e("VideoConfig", "initgifDir,path = " + GIF_SAVE_DIR);
        Lg.e("VideoConfig", "initVideoDir,path = " + VIDEO_STORAGE_DIR);
        Lg.e("VideoConfig", "initImageDir,path = " + PHOTO_STORAGE_DIR);
        Lg.e("VideoConfig", "initTempVideoDir, path = " + TEMP_VIDEO_STORAGE_DIR);
        Lg.e("VideoConfig", "initTempGifDir,path = " + TEMP_GIF_STORAGE_DIR);
        Lg.e("VideoConfig", "initTempImageDir,path = " + TEMP_PHOTO_STORAGE_DIR);
    }
}
