package com.solverio.spbj.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solverio.spbj.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the device's media through MediaStore.
 */
public class MediaUtils {

    public enum EMediaType {
        EVideo,
        EAudioAndVideo
    }

    /**
     * The local files of the given kind whose file exists, newest first. Runs a query; call it off
     * the main thread.
     */
    public static List<MediaFile> getLocalMedia(Context context, EMediaType mediaType) {
        List<MediaFile> list = new ArrayList<>();
        if (mediaType == EMediaType.EAudioAndVideo) {
            query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_AUDIO, list);
        }
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_VIDEO, list);
        Collections.sort(list, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
            }
        });
        return list;
    }

    private static void query(Context context, Uri uri, int type, List<MediaFile> out) {
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.DATE_ADDED
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                out.add(new MediaFile(path, cursor.getString(1), type, cursor.getLong(2), cursor.getLong(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
