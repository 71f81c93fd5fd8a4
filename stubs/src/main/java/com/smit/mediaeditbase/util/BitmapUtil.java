// Stand-in for the media SDK's BitmapUtil: saveBitmap writes the bitmap as a JPEG file.
package com.smit.mediaeditbase.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
