/*
 * Builds output file paths by joining a directory from VideoConfig, a timestamp and one of the
 * suffix constants below. The directories are static fields that VideoConfig.initTempVideoDir
 * fills in, so it must run first, or string concatenation produces paths that begin with "null".
 * Most builders use a second-resolution yyyy-MM-dd_HH-mm-ss stamp, so two calls in the same second
 * with the same suffix return the same path. Camera recordings use a millisecond stamp instead.
 */
package com.solverio.spbj.configs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSaveConfig {

    /**
     * 录制视频文件名后缀
     */
    public static final String CAMERA_RECORD_NAME = "_camera_record.mp4";

    /**
     * 各功能输出文件名后缀
     */
    public  static String VIDEO_TIME_TRIM_NAME = "_trimmed.mp4";
    public static String VIDEO_ZONE_TRIM_NAME = "_zone_trimmed.mp4";
    public static String VIDEO_SPEED_NAME = "_speed.mp4";
    public static String VIDEO_BACKWORD_NAME = "_backword.mp4";
    public  static String VIDEO_FILTER_NAME = "_filter.mp4";
    public static String VIDEO_EDITED_NAME = "_edited.mp4";
    public static String VIDEO_MIX_NAME = "_mix_camera.mp4";
    public static String VIDEO_LINK_REMOVE_WATER_NAME = "_mix_camera.mp4";
    public static String VIDEO_STITCH_NAME = "_sititch.mp4";
    public static String VIDEO_ADD_TEXT_NAME = "_text.mp4";
    public static String VIDEO_ADD_MUSIC_NAME = "_music_bgm.mp4";
    public static String VIDEO_ADD_WATER_NAME = "_vadd_water.mp4";
    public static String IAMGE_ADD_WATER_NAME = "_add_water.jpeg";
    public static String VIDEO_REMOVE_WATER_NAME = "_vremove_water.mp4";
    public static String IAMGE_REMOVE_WATER_NAME = "_remove_water.jpeg";
    public static String IAMGE_CAMERA_WATER_NAME = "_camera_water.jpeg";
    public static String VIDEO_GET_AUDIO_NAME = "_video_fretch.mp3";
    public static String VIDEO_DUB_NAME = "_dub.mp4";
    public static String IMAGE_PUZZLE_NAME = "_puzzle.jpeg";
    public static String VIDEO_PUZZLE_NAME = "_v_puzzle.mp4";
    public static String VIDEO_AE_NAME = "_ae.mp4";
    public static String VIDEO_TURN_GIF_NAME = "_video_gif.gif";
    public static String IAMGE_TURN_GIF_NAME = "_image_gif.gif";
    public static String VIDEO_TRANSCODE = "_transcoded.mp4";

    public static String VIDEO_TRIMER = "_trimmed.mp4";
    public static String VIDEO_COMPOSE_NAME = "_composed.mp4";

    /**
     * Uses raw epoch milliseconds, so a call at 12345 ms yields CAMERA_RECORD_DIR +
     * "12345_camera_record.mp4".
     */
    public static String getCameraRecordPath(){
        return VideoConfig.CAMERA_RECORD_DIR + System.currentTimeMillis() + FileSaveConfig.CAMERA_RECORD_NAME;
    }

    public static String getTempVideoPath(String name) {
        // A fresh SimpleDateFormat is created on each call, so no formatter instance is shared
        // between threads. The name is appended directly after the stamp, which is why the
        // suffixes start with an underscore.
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.TEMP_VIDEO_STORAGE_DIR + path + name;
    }

    public static String getTempGifPath(String name) {
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.TEMP_GIF_STORAGE_DIR + path + name;
    }

    public static String getTempImagePath(String name) {
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.TEMP_PHOTO_STORAGE_DIR + path + name;
    }

    public static String getSaveVideoPath(String name) {
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.VIDEO_STORAGE_DIR + path + name;
    }

    public static String getSaveImagePath(String name) {
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.PHOTO_STORAGE_DIR + path + name;
    }


    /**
     * Unlike the one-argument overload, this one puts the timestamp in front of the name under
     * GIF_SAVE_DIR.
     */
    public static String getSaveGifPath(String name, int i) {
        String path = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return VideoConfig.GIF_SAVE_DIR + path + name;
    }

    /**
     * No timestamp is added, so passing the same name twice resolves to the same file.
     */
    public static String getSaveGifPath(String name) {
        return VideoConfig.GIF_SAVE_DIR  + name;
    }
}
