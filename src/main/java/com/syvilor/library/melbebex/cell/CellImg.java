/*
 * Stores an image cell's picture as PNG bytes and draws it scaled by the inherited deltaScale at
 * the inherited origin point. Bitmaps passed in are compressed and then recycled, and each draw
 * decodes the bytes afresh, so no Bitmap is held between calls.
 */
package com.syvilor.library.melbebex.cell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 描述：图片水印
 */
public class CellImg extends MarkCell implements Cloneable {
    private byte[] resource;

    // Paint is not Serializable; a deep copy (depCopy) gets null, which drawBitmap accepts.
    private transient Paint paint;

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }

    /**
     * Image cells start non-editable, unlike the MarkCell default of true.
     */
    public CellImg() {
        paint = new Paint();
        setEditAble(false);
    }

    public void drawCanvas(Canvas canvas) {
        Bitmap pngBitmap = getPngBitmap();
        if (pngBitmap != null) {
            canvas.save();
            Matrix mx = new Matrix();
            // The image is scaled into a new bitmap; for example, a 200x100 image with deltaScale
            // 1.5 becomes 300x150, and filter=true smooths the resampled pixels.
            mx.postScale(getDeltaScale(), getDeltaScale());
            pngBitmap = Bitmap.createBitmap(pngBitmap, 0, 0, pngBitmap.getWidth(), pngBitmap.getHeight(), mx, true);
            // The origin point must be set before drawing, because its x and y are read directly.
            canvas.drawBitmap(pngBitmap, getOriginPoint().x, getOriginPoint().y, paint);
            canvas.restore();
        }
    }

    public Bitmap getPngBitmap() {
        if (resource == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[1024 * 12];
        options.inPreferredConfig = Bitmap.Config.RGB_565;//RGB_565
        return BitmapFactory.decodeByteArray(resource, 0, resource.length, options);
    }

    public void setPngBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        this.resource = baos.toByteArray();
        // The caller's bitmap is recycled after compression, so it must not be drawn or read
        // afterwards.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    @Override
    public CellImg clone() {
        return (CellImg) super.clone();
    }

    @Override
    public String toString() {
        return "{" +
                "\"resource\":" + Arrays.toString(resource) +
                ",\"paint\":" + paint +
                '}';
    }
}
