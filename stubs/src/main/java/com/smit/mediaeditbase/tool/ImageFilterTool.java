// Stand-in for the media SDK's off-screen GL filter renderer: invalidate() lets the draw listener paint
// a width x height bitmap; the filter is kept but not applied, so getImage returns the drawn picture.
package com.smit.mediaeditbase.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.smit.mediaeditbase.RenderFilter;

public class ImageFilterTool {

    public interface OnDrawListener {
        boolean onDraw(Canvas canvas);
    }

    private final int mWidth;
    private final int mHeight;
    private OnDrawListener mOnDrawListener;
    private RenderFilter mFilter;
    private Bitmap mImage;

    public ImageFilterTool(int width, int height) {
        mWidth = Math.max(1, width);
        mHeight = Math.max(1, height);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public void setFilter(RenderFilter filter) {
        mFilter = filter;
    }

    public void lockCurrentContext() {
    }

    public void unlockCurrentContext() {
    }

    public void invalidate() {
        mImage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        if (mOnDrawListener != null && !mOnDrawListener.onDraw(new Canvas(mImage))) {
            mImage = null;
        }
    }

    /** The last drawn picture, or the part of it inside region (null: all of it). */
    public Bitmap getImage(Rect region) {
        if (mImage == null || region == null) {
            return mImage;
        }
        return Bitmap.createBitmap(mImage, region.left, region.top, region.width(), region.height());
    }

    public void release() {
        mImage = null;
        mFilter = null;
    }
}
