/*
 * Combines a watermark layer with photos and saves each result as a JPEG, then asks the media
 * scanner to index it. saveAllBitmap decodes every path, corrects its EXIF rotation, merges it
 * with the layer and saves it. mergeBitmapAsFile does a single merge of two bitmaps already in
 * memory. Both run on a new background thread, report through OnSaveListener from that thread, and
 * recycle the bitmaps they are given when finished, so callers must not reuse them. mergeBitmap
 * fits both layers into the layer's size with drawOnCanvas and then center-crops with cropBitmap.
 */
package com.thl.waterframe.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.thl.waterframe.FrameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {
    /**
     * @description bitmap 文件工具
     */

    public static void saveAllBitmap(final List<String> images, final Bitmap bitmap, final File outDir, final OnSaveListener listener) {
        // A missing or recycled layer is reported at once on the caller's thread, and no thread is
        // started.
        if (bitmap != null && !bitmap.isRecycled()) {
            final ArrayList<String> imageOuts = new ArrayList<>();
            // The layer's own size becomes the canvas size for every output image.
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // One timestamp prefix serves the whole batch, so files come out as
            // IMG_<millis>_0.jpg, IMG_<millis>_1.jpg and so on, in input order.
            final String imageName = "IMG_" + System.currentTimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < images.size(); i++) {
                        Bitmap bit = null;
                        Bitmap result = null;
                        try {
                            bit = getBitmapFromFile(images.get(i));
                            // The EXIF angle is 0, 90, 180 or 270. Rotation replaces bit and
                            // recycles the unrotated copy.
                            int degree = readPictureDegree(images.get(i));
                            if (degree != 0) {
                                bit = rotaingImageView(degree, bit);
                            }
                            result = mergeBitmap(width, height, bit, bitmap);
                            String fileName = imageName + "_" + i + ".jpg";
                            String filePath = outDir.getAbsolutePath() + File.separator + fileName;
                            saveBitmapAsFile(result, filePath);
                            // saveBitmapAsFile swallows write errors, so the scan runs only when a
                            // file is really there.
                            if (new File(filePath).exists()) {
                                scanFile(FrameApplication.mContext, filePath);
                            }
                            imageOuts.add(filePath);
                            result.recycle();
                            bit.recycle();
                        } catch (Exception e) {
                            // The index in the message counts from 0, and the loop goes on with
                            // the next image. onFailure can therefore fire several times while
                            // onSuccess still fires for the images that did succeed.
                            listener.onFailure(new Exception("第" + i + "张图片保存出错"));
                            if (result != null && !result.isRecycled()) {
                                result.recycle();
                            }
                            if (bit != null && !bit.isRecycled()) {
                                bit.recycle();
                            }
                        }
                    }
                    bitmap.recycle();
                    // If every image fails, only the per-image onFailure calls are made; an empty
                    // list produces no callback at all.
                    if (imageOuts.size() > 0) {
                        listener.onSuccess(imageOuts);
                    }
                }
            }).start();
        } else {
            listener.onFailure(new Exception("水印层获取的bitmap为空"));
        }
    }

    /**
     * isDisplay decides whether the saved file is handed to the media scanner.
     */
    public static void mergeBitmapAsFile(final Bitmap background, final Bitmap bitmap, final File outFile, boolean isDisplay, final OnSaveListener listener) {
        // The checks run in order, and the first one that fails is reported synchronously before
        // any thread starts.
        if (background == null || background.isRecycled()) {
            listener.onFailure(new Exception("拍照失败！"));
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onFailure(new Exception("保存失败，水印层内容获取失败！"));
            return;
        }
        if (outFile == null) {
            listener.onFailure(new Exception("保存路径为空！"));
            return;
        }
        final ArrayList<String> imageOuts = new ArrayList<>();
        // The output size comes from the watermark layer, not from the photo in background.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    result = mergeBitmap(width, height, background, bitmap);
                    saveBitmapAsFile(result, outFile.getAbsolutePath());
                    if (isDisplay && outFile.exists()) {
                        scanFile(FrameApplication.mContext, outFile.getAbsolutePath());
                    }
                    imageOuts.add(outFile.getAbsolutePath());
                    // On success the caller's two bitmaps and the merged one are all recycled.
                    bitmap.recycle();
                    background.recycle();
                    result.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (background != null && !background.isRecycled()) {
                        background.recycle();
                    }
                    // Failure is reported only when the merge produced no bitmap; otherwise
                    // control falls through to onSuccess.
                    if (result == null) {
                        listener.onFailure(new Exception("图片保存出错"));
                        return;
                    }
                }
                listener.onSuccess(imageOuts);

            }
        }).start();

    }
    /**
     * 合并两张bitmap为一张
     */
    private static Bitmap mergeBitmap(int outWidth, int outHeight, Bitmap background, Bitmap foreground) {
        // RGB_565 stores no alpha, so the output has no transparency, and canvas areas the
        // background does not cover stay black.
        Bitmap bitmapOut = Bitmap.createBitmap(outWidth, outHeight,
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmapOut);
        Rect backRect = new Rect(0, 0, background.getWidth(), background.getHeight());
        // The background is fitted inside the canvas with its aspect ratio kept. The size of its
        // fitted rect is later used to crop away the empty bands.
        Rect backRect2 = drawOnCanvas(backRect, outWidth, outHeight);
        int tempWidth = backRect2.width();
        int tempHeight = backRect2.height();
        canvas.drawBitmap(background, backRect, backRect2, null);
        Rect foreRect = new Rect(0, 0, foreground.getWidth(), foreground.getHeight());
        // Both callers pass the foreground's own size as the output size, so the foreground fills
        // the whole canvas.
        Rect foreRect2 = drawOnCanvas(foreRect, outWidth, outHeight);
        canvas.drawBitmap(foreground, foreRect, foreRect2, null);
        // For example, a 4000x3000 photo on a 1000x1000 canvas fits to 1000x750, and the crop
        // keeps the middle 1000x750, cutting off the parts of the layer outside the photo.
        Bitmap bitmap = cropBitmap(bitmapOut, tempWidth, tempHeight);
        bitmapOut.recycle();
        return bitmap;
    }

    /**
     * Returns the centered rect that fits rect inside mWidth x mHeight with its aspect ratio kept.
     * For example, a 3000x4000 rect in 1000x1000 has ratio 1.333, which is greater than 1. It
     * therefore gets the full height and a width of 750, giving (125, 0, 875, 1000).
     */
    private static Rect drawOnCanvas(Rect rect, int mWidth, int mHeight) {
        // dst rect
        int dstLeft, dstTop, dstRight, dstBottom;
        double whRatio = rect.height()*1.0 / rect.width();
        double wh2Ratio = mHeight*1.0 / mWidth;
        if (whRatio > wh2Ratio) {
            dstLeft = (mWidth - (int) (mHeight / whRatio)) / 2;
            dstTop = 0;
            dstRight = mWidth - dstLeft;
            dstBottom = mHeight - dstTop;
        } else {
            dstLeft = 0;
            dstTop = (mHeight - (int) (mWidth * whRatio)) / 2;
            dstRight = mWidth - dstLeft;
            dstBottom = mHeight - dstTop;
        }
        return new Rect(dstLeft, dstTop, dstRight, dstBottom);
    }

    /**
     * 从中心截取指定大小的bitmap
     * @param bm    原始bitamp文件
     * @param newWidth  想要的新的宽度
     * @param newHeight  想要的新的高度
     * @return 截取后的bitmap，新尺寸大于原图时为null
     */
    public static Bitmap cropBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if(newWidth > width || newHeight > height) {
            return null;
        }
        // The size is computed as width - w*2 rather than newWidth, so when the difference is odd
        // the result keeps one extra pixel. For example, 1001 cropped to 750 gives an offset of
        // 125 and a width of 751.
        int w = (width - newWidth)/2;
        int h = (height - newHeight)/2;
        Bitmap bitmap = Bitmap.createBitmap(bm, w ,h , width - w*2, height - h*2);
        return bitmap;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file can't be decoded.
     */
    public static Bitmap getBitmapFromFile(String filePath) {
        return BitmapFactory.decodeFile(filePath, initOptions());
    }


    public interface OnSaveListener {
        void onSuccess(ArrayList<String> filePath);

        void onFailure(Exception e);
    }

    /**
     * 通知相册刷新
     *
     * @param context
     * @param filePath
     */
    public static void scanFile(Context context, String filePath) {
        //获取系统版本
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                    null);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + filePath));
            context.sendBroadcast(intent);
        }
    }

    /**
     * With inSampleSize 1 and ARGB_8888, photos are decoded at full resolution with 4 bytes per
     * pixel, and each decode gets its own 12 KB temp buffer.
     */
    private static BitmapFactory.Options initOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inDither = false;
        opt.inSampleSize = 1;
        opt.inJustDecodeBounds = false;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        opt.inScaled = true;
        opt.inPreferQualityOverSpeed = false;
        opt.inTempStorage = new byte[12 * 1024];
        return opt;
    }

    /**
     * 保存Bitmap为文件
     *
     * @param bitmap 源图像
     * @param path   生成文件路径
     */
    public static File saveBitmapAsFile(Bitmap bitmap, String path) {
        // Any existing file is deleted first. Errors are printed rather than thrown, so the
        // returned File may be missing or incomplete.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    public static int readPictureDegree(String filePaht) {
        // Any other orientation value, including flips, gives 0, and so does a file whose EXIF
        // can't be read, since the IOException is only printed.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePaht);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.e("TAG", "原图被旋转角度： ========== " + orientation);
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /*
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Log.e("TAG", "angle===" + angle);
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // Positive angles rotate clockwise in Android's screen coordinates.
        matrix.postRotate(angle);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // If memory runs out, the original bitmap is returned unrotated.
        if (returnBm == null) {
            returnBm = bitmap;
        }
        // The source is recycled only when a new bitmap was produced, so callers must keep using
        // the return value and not the argument.
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }
}
