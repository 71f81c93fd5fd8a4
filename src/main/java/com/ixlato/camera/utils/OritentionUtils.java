/*
 * Reads a photo's rotation from its EXIF orientation tag and rotates a Bitmap by that angle, so
 * the picture can be shown upright.
 */
package com.ixlato.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 照片方向
 */
public class OritentionUtils {

    /**
     * 照片 EXIF 中记录的旋转角度（0/90/180/270）
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Normal, undefined and the mirrored orientations all give 0, and so does a file
                // whose EXIF cannot be read.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按角度旋转图片，角度为 0 时原样返回
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filter true the rotated pixels are smoothed; at 90 or 270 degrees the width and
        // height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            // createBitmap may return the same object, so the original is recycled only when a new
            // Bitmap was made. After that the caller must use only the returned Bitmap.
            bitmap.recycle();
        }
        return rotated;
    }
}
