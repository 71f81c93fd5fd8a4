/*
 * Holds the fixed storage folders, each built once at class load by appending a subfolder to the
 * external storage root path.
 */
package com.solverio.spbj.constants;

import android.os.Environment;

public class Config {
    /**
     * 视频文件存储路径
     */
    public static final String VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/videoedit/";
    /**
     * 照片存储路径
     */
    public static final String PHOTO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/";

}
