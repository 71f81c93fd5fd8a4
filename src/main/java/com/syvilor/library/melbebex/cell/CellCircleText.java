/*
 * Holds a text cell's width and height measurements for its text and bitmap, plus an image kept as
 * compressed bytes. Bitmaps are converted to and from those bytes on each get and set rather than
 * stored.
 */
package com.syvilor.library.melbebex.cell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 描述：圆形文字水印
 */
public class CellCircleText extends CellText implements Cloneable {
    public float widthText;
    public float heightText;
    public float widthBit;
    public float heightBit;

    private byte[] resource;


    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }

    public Bitmap getPngBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A 12 KB scratch buffer is given to the decoder, and RGB_565 is requested, a
        // two-byte-per-pixel format with no alpha channel.
        options.inTempStorage = new byte[1024 * 12];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(resource, 0, resource.length, options);
    }

    public void setPngBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes. Unlike CellImg,
        // the caller's bitmap is not recycled here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        this.resource = baos.toByteArray();
    }


    @Override
    public CellCircleText clone() {
        return (CellCircleText) super.clone();
    }

}
