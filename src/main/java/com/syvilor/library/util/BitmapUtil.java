/*
 * Decodes, combines, crops, scales and saves Android Bitmaps through static helpers. Decoding uses
 * initOptions; the size-capped reads first decode only the bounds and pass them to
 * calculateInSampleSize. mergeBitmapAsFile chains the private mergeBitmap, drawOnCanvas,
 * cropBitmap and saveBitmapAsFile on a new thread and reports the outcome through OnSaveListener.
 * No method keeps mutable state between calls.
 */
package com.syvilor.library.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String LOG_TAG = BitmapUtil.class.getName();
    /**
     * 两个bitmap合并,主要用于为拍到的照片添加水印
     *
     * @param background 人像
     * @param foreground 水印
     * @return Bitmap
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        // Returns null, rather than throwing, when either bitmap is null or already recycled.
        if (background == null || background.isRecycled() ||
                foreground == null || foreground.isRecycled()) {

            return null;
        }
        // Drawing needs a mutable copy, so the background passed in is left unchanged.
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, background.getWidth(), background.getHeight());
        Rect waterRect = new Rect(0, 0, foreground.getWidth(), foreground.getHeight());
        // The watermark is stretched to the background's full size regardless of aspect ratio; for
        // example, a 200x100 foreground on a 1000x1000 photo is drawn at 1000x1000.
        canvas.drawBitmap(foreground, waterRect, baseRect, null);
        return bitmap;
    }

    /**
     * 两个bitmap合并，并在子线程中保存为文件
     */
    public static void mergeBitmapAsFile(final Bitmap background, final Bitmap foreground,
                                         final String savePath, final OnSaveListener listener) {

        // An existing file at savePath is deleted before the inputs are checked, so even a call
        // that fails below removes the old file.
        final File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        // These early failures call the listener synchronously on the caller's thread, and the
        // bitmaps are not recycled.
        if (background == null || background.isRecycled()) {
            listener.onFailure(new Exception("拍照失败！"));
            return;
        }

        if (foreground == null || foreground.isRecycled()) {
            listener.onFailure(new Exception("保存失败，水印层内容获取失败！"));
            return;
        }
        // The result canvas takes the foreground's size, so the watermark layer decides the output
        // dimensions.
        final int w = foreground.getWidth();
        final int h = foreground.getHeight();
        new Thread() {
            @Override
            public void run() {
                Bitmap finalBitmap = null;
                try {
                    // The background is passed as the mask layer and drawn first; the foreground
                    // is drawn over it.
                    finalBitmap = mergeBitmap(w, h, background, foreground);
                    // saveBitmapAsFile signals failure by returning null, which is turned into an
                    // exception so the catch below handles it.
                    if (saveBitmapAsFile(finalBitmap, file.getAbsolutePath()) == null) {
                        throw new IOException("图片保存出错");
                    }

                    // Once the thread runs, both inputs are recycled on success and on failure, so
                    // the caller must not use them after calling this method.
                    foreground.recycle();
                    background.recycle();
                    finalBitmap.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (foreground != null && !foreground.isRecycled()) {
                        foreground.recycle();
                    }

                    if (background != null && !background.isRecycled()) {
                        background.recycle();
                    }

                    if (finalBitmap != null && !finalBitmap.isRecycled()) {
                        finalBitmap.recycle();
                    }

                    // Any failure, in merging or in saving, is reported.
                    listener.onFailure(new Exception("图片保存出错"));
                    return;
                }

                // Both callbacks on this path run on the worker thread, not the main thread.
                listener.onSuccess(savePath);
            }
        }.start();

    }
    /**
     * Draws maskBitmap and then headBitmap into a w x h RGB_565 canvas, each aspect-fitted and
     * centred, then crops the result to the area the mask covers; RGB_565 has no alpha channel.
     */
    private static Bitmap mergeBitmap(int w, int h, Bitmap maskBitmap, Bitmap headBitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);

        Rect maskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        Rect resultRect = drawOnCanvas(maskRect, w, h);

        int rw = resultRect.width();
        int rh = resultRect.height();
        canvas.drawBitmap(maskBitmap, maskRect, resultRect, null);
        Rect headRect = new Rect(0, 0, headBitmap.getWidth(), headBitmap.getHeight());
        Rect headResultRect = drawOnCanvas(headRect, w, h);
        canvas.drawBitmap(headBitmap, headRect, headResultRect, null);
        // Because the mask's rectangle is centred, a centred crop of rw x rh keeps exactly the
        // mask area. For example, w=1000, h=2000 and a 3000x4000 mask give the rectangle
        // (0,333,1000,1667), so the crop is 1000x1334 taken from y=333.
        Bitmap croppedBitmap = cropBitmap(resultBitmap, rw, rh);

        resultBitmap.recycle();

        return croppedBitmap;
    }


    /**
     * 按原图宽高比计算在目标区域中居中绘制的矩形
     */
    private static Rect drawOnCanvas(Rect maskRect, int dstWidth, int dstHeight) {
        int left = 0;
        int top = 0;
        double bh = (double) dstHeight;
        double bw = (double) dstWidth;

        Rect newRect = null;
        double mBitmapRatio = (double) maskRect.height() / (double) maskRect.width();
        if (mBitmapRatio > (bh / bw)) {
            int bitmapWidth = (int) (bh / mBitmapRatio);
            left = (dstWidth - bitmapWidth) / 2;
            newRect = new Rect(left, top, dstWidth - left, dstHeight - top);

        } else {
            int bitmapHeight = (int) (bw * mBitmapRatio);
            top = (dstHeight - bitmapHeight) / 2;
            newRect = new Rect(left, top, dstWidth - left, dstHeight - top);
        }

        return newRect;
    }


    /**
     * 按比例缩放图片，返回新图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // The same factor is used on both axes, with filtering; for example, 0.5 turns 800x600
        // into 400x300.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null when the crop is larger than the bitmap in either dimension. The size is
     * rebuilt from the integer-halved offset, so an odd difference keeps one extra pixel; for
     * example, a width of 1001 cropped to 1000 gives retX=0 and a width of 1001.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropWidth, int cropHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (cropWidth > w || cropHeight > h) {
            return null;
        }

        int retX = (w - cropWidth) / 2;
        int retY = (h - cropHeight) / 2;
        return Bitmap.createBitmap(bitmap, retX, retY, w - retX * 2, h - retY * 2);
    }

    /**
     * The bitmap's height/width ratio is compared with ratioHeight/ratioWidth. For example, (3, 4)
     * on a 1000x2000 bitmap: 2.0 > 1.33, so bh becomes 1333 and a centred 1000x1333 area is kept.
     */
    public static Bitmap cropBitmap(int ratioWidth, int ratioHeight, Bitmap bitmap) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        double bitmapRatio = (double) bh / (double) bw;
        double cropRatio = (double) ratioHeight / (double) ratioWidth;

        if (bitmapRatio > cropRatio) {
            bh = (int) (bw * cropRatio);
        } else {
            // In the other direction, (3, 4) on a 2000x1000 bitmap gives 0.5 <= 1.33, so bw
            // becomes 750 and a centred 750x1000 area is kept.
            bw = (int) (bh / cropRatio);
        }
        return cropBitmap(bitmap, bw, bh);
    }

    /**
     * 从文件构建bitmap
     */
    public static Bitmap getBitmapFromFile(String path) {
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, initOptions());
    }

    public static Bitmap getBitmapFromFile(final File file) {
        // A missing file returns null without attempting to decode it.
        if (!file.exists()) {
            return null;
        }
        return getBitmapFromFile(file.getAbsolutePath());
    }

    public static Bitmap getBitmapFromFile(Uri uri, Context context) {
        //使用ContentProvider通过URI获取原始图片
        Bitmap bitmap = null;
        try {
            // Any error opening or decoding is printed and swallowed, and null is returned.
            InputStream stream = context.getContentResolver().openInputStream(uri);

            bitmap = BitmapFactory.decodeStream(stream, null, initOptions());

            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 根据已经存在到图片文件，按预设值缩小
     */
    public static Bitmap getBitmapFromFileInMaxSize(final File file, int dstWidth, int dstHeight) {
        return getBitmapFromFileInMaxSize(file.getAbsolutePath(), dstWidth, dstHeight);
    }

    public static Bitmap getBitmapFromFileInMaxSize(String absolutePath, int dstWidth, int dstHeight) {
        //获取原始图片宽高
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
        // decode then uses the computed sample size.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, newOpts);

        //计算scale值
        newOpts.inSampleSize = calculateInSampleSize(newOpts, dstWidth, dstHeight);
        BitmapFactory.Options options = initOptions();
        // Only the sample size is carried over; every other option comes from initOptions.
        options.inSampleSize = newOpts.inSampleSize;
        return BitmapFactory.decodeFile(absolutePath, options);
    }


    public static Bitmap getBitmapFromFileInMaxSize(Uri uri, Context context, int maxWidth, int maxHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap srcBitmap = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            // Uses the same two passes as the path version, but the stream must be reopened
            // between them.
            BitmapFactory.decodeStream(is, null, newOpts);
            BitmapFactory.Options options = initOptions();
            options.inSampleSize = calculateInSampleSize(newOpts, maxWidth, maxHeight);
            //读取宽高后流已被消耗，需重新打开
            is.close();
            is = context.getContentResolver().openInputStream(uri);
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return srcBitmap;
    }

    /**
     * 从asset中读取bitmap
     */
    public static Bitmap getBitmapFromAsset(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            // Uses BitmapFactory's default options, not initOptions, unlike the other decoders
            // here.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将bitmap转换为PNG格式的字节数组
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        byte[] buffer = null;
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            buffer = stream.toByteArray();
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 将图片设置圆角
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // The output must be ARGB_8888 so the cut-off corners can be transparent; pixels is the
        // corner radius.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source bitmap's pixels only where the opaque rounded rectangle was
        // drawn, which clears the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerBitmap;
    }


    /**
     * Takes the larger of the two rounded ratios of raw size to target size. For example, a
     * 4000x3000 source and a 1080x1920 target give round(3.70)=4 and round(1.56)=2, so the sample
     * size is 4. Rounding can leave the image slightly over the target; for example, 1100 against
     * 1000 rounds to 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int dstWidth, int dstHeight) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        if (rawHeight > dstHeight || rawWidth > dstWidth) {
            final int halfHeight = Math.round((float) rawHeight / (float) dstHeight);
            final int halfWidth = Math.round((float) rawWidth / (float) dstWidth);
            inSampleSize = halfHeight > halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize >= 1 ? inSampleSize : 1;

    }

    /**
     * Sets up a full, unsampled ARGB_8888 decode; each call allocates its own 12 KB temporary
     * buffer.
     */
    private static BitmapFactory.Options initOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inScaled = true;
        options.inPreferQualityOverSpeed = false;
        options.inTempStorage = new byte[12 * 1024];

        return options;
    }


    /**
     * Always writes JPEG at quality 100 whatever the file extension, so any alpha is lost. Returns
     * the File on success and null on any failure, including compress returning false.
     */
    public static File saveBitmapAsFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        try {

            // false opens the file to overwrite rather than append.
            out = new FileOutputStream(file, false);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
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

    /**
     * Decodes a downsampled copy capped at maxWidth x maxHeight and writes it in the format
     * FileUtils.getFileCompressFormat picks from srcPath. If decoding yields null, the compress
     * call throws, the exception is caught and null is returned.
     */
    public static File saveBitmapAsFile(String srcPath, String destPath, int maxWidth, int maxHeight) {
        Bitmap dstBitmap = getBitmapFromFileInMaxSize(srcPath, maxWidth, maxHeight);
        FileOutputStream out = null;

        File file = new File(destPath);
        if (file.exists()) {
            file.delete();
        }

        try {
            out = new FileOutputStream(file, false);

            if (!dstBitmap.compress(FileUtils.getFileCompressFormat(srcPath), 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // The downsampled bitmap exists only inside this method, so it is recycled whether or not
        // the write succeeded.
        if (dstBitmap != null && !dstBitmap.isRecycled()) {
            dstBitmap.recycle();
        }

        return file;
    }

    /**
     * Copies the source into dstFolder under a name built from the current time in milliseconds
     * and the source suffix, then asks the media scanner to index the copy. Returns null for a
     * missing source or any I/O error.
     */
    public static File copyFile(Context context, String srcPath, File dstFolder) {
        try {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                return null;
            }
            String suffixName = FileUtils.getFileSuffix(srcPath);
            File dstFile = new File(dstFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + "." + suffixName);
            FileInputStream fis = new FileInputStream(srcPath);
            FileOutputStream fos = new FileOutputStream(dstFile.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((byteCount = fis.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }
            fis.close();
            fos.flush();
            fos.close();

            //刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + dstFile.getAbsolutePath());
            intent.setData(uri);
            context.sendBroadcast(intent);

            return dstFile;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void displayToGallery(Context context, File saveFile) {
        // Null or missing files are ignored, so no broadcast is sent for them.
        if (saveFile == null || !saveFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + saveFile.getAbsolutePath());
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Same PNG encoding as getBytesFromBitmap, but an OutOfMemoryError during compression yields
     * null instead of propagating.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        //根据Bitmap转换成字节数组
        if (bitmap == null) {
            return null;
        }
        byte[] buffer ;
        try {
            //压缩图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            buffer = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * mergeBitmapAsFile calls onSuccess with the savePath it was given, from its worker thread. It
     * calls onFailure either on the caller's thread, for invalid input, or on the worker thread.
     */
    public interface OnSaveListener {

        /*
         * 成功
         */
        void onSuccess(String afterFilePath);

        /*
         * 失败
         */
        void onFailure(Exception e);
    }
}
