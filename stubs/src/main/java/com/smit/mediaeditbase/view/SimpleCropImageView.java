// Stand-in for the media SDK's crop view: shows the bitmap (fit centre, or centre-crop fill when
// setInitFillMode(true)) with crop rectangles the user drags: a corner resizes, the inside moves.
// A new crop rectangle covers the whole picture. Rects are reported in view pixels.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SimpleCropImageView extends View {

    /** Crop rects as fractions of the display bounds. */
    private final List<RectF> mCropRects = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private boolean mInitFillMode;
    private int mCropRectBackgroundColor;
    private int mCropRectBorderColor;
    private int mCornerColor;
    private RectF mDragRect;
    private int mDragCorner;
    private float mLastX;
    private float mLastY;

    public SimpleCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropRectBackgroundColor(int color) {
        mCropRectBackgroundColor = color;
        invalidate();
    }

    public void setCropRectBorderColor(int color) {
        mCropRectBorderColor = color;
        invalidate();
    }

    public void setCornerColor(int color) {
        mCornerColor = color;
        invalidate();
    }

    public void setInitFillMode(boolean initFillMode) {
        mInitFillMode = initFillMode;
        invalidate();
    }

    public void addCropRect() {
        mCropRects.add(new RectF(0, 0, 1, 1));
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /** Where the picture is shown, in view pixels (empty before a bitmap and a layout). */
    public Rect getDisplayBounds() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || width <= 0 || height <= 0) {
            return new Rect();
        }
        float scale = mInitFillMode
                ? Math.max(width / (float) mBitmap.getWidth(), height / (float) mBitmap.getHeight())
                : Math.min(width / (float) mBitmap.getWidth(), height / (float) mBitmap.getHeight());
        int shownWidth = Math.min(width, Math.round(mBitmap.getWidth() * scale));
        int shownHeight = Math.min(height, Math.round(mBitmap.getHeight() * scale));
        int left = getPaddingLeft() + (width - shownWidth) / 2;
        int top = getPaddingTop() + (height - shownHeight) / 2;
        return new Rect(left, top, left + shownWidth, top + shownHeight);
    }

    public List<Rect> getCropRectList() {
        Rect bounds = getDisplayBounds();
        List<Rect> rects = new ArrayList<>();
        for (RectF f : mCropRects) {
            rects.add(new Rect(bounds.left + Math.round(f.left * bounds.width()), bounds.top + Math.round(f.top * bounds.height()),
                    bounds.left + Math.round(f.right * bounds.width()), bounds.top + Math.round(f.bottom * bounds.height())));
        }
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = getDisplayBounds();
        if (mBitmap == null || bounds.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(bounds);
        float scale = mInitFillMode
                ? Math.max(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight())
                : Math.min(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
        float shownWidth = mBitmap.getWidth() * scale;
        float shownHeight = mBitmap.getHeight() * scale;
        canvas.drawBitmap(mBitmap, null, new RectF(bounds.exactCenterX() - shownWidth / 2, bounds.exactCenterY() - shownHeight / 2,
                bounds.exactCenterX() + shownWidth / 2, bounds.exactCenterY() + shownHeight / 2), null);
        canvas.restore();
        float corner = 12 * getResources().getDisplayMetrics().density;
        for (Rect rect : getCropRectList()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCropRectBackgroundColor);
            canvas.drawRect(rect, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(mCropRectBorderColor);
            canvas.drawRect(rect, mPaint);
            mPaint.setColor(mCornerColor);
            mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            float[] xs = {rect.left, rect.right, rect.right, rect.left};
            float[] ys = {rect.top, rect.top, rect.bottom, rect.bottom};
            for (int i = 0; i < 4; i++) {
                float dx = i == 0 || i == 3 ? corner : -corner;
                float dy = i < 2 ? corner : -corner;
                canvas.drawLine(xs[i], ys[i], xs[i] + dx, ys[i], mPaint);
                canvas.drawLine(xs[i], ys[i], xs[i], ys[i] + dy, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect bounds = getDisplayBounds();
        if (bounds.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragRect = null;
                float slop = 24 * getResources().getDisplayMetrics().density;
                List<Rect> rects = getCropRectList();
                for (int i = rects.size() - 1; i >= 0 && mDragRect == null; i--) {
                    Rect rect = rects.get(i);
                    float[] xs = {rect.left, rect.right, rect.right, rect.left};
                    float[] ys = {rect.top, rect.top, rect.bottom, rect.bottom};
                    for (int c = 0; c < 4; c++) {
                        if (Math.abs(x - xs[c]) <= slop && Math.abs(y - ys[c]) <= slop) {
                            mDragRect = mCropRects.get(i);
                            mDragCorner = c;
                            break;
                        }
                    }
                    if (mDragRect == null && rect.contains((int) x, (int) y)) {
                        mDragRect = mCropRects.get(i);
                        mDragCorner = -1;
                    }
                }
                mLastX = x;
                mLastY = y;
                return mDragRect != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragRect == null) {
                    return false;
                }
                float dx = (x - mLastX) / bounds.width();
                float dy = (y - mLastY) / bounds.height();
                mLastX = x;
                mLastY = y;
                RectF r = mDragRect;
                float min = 0.1f;
                if (mDragCorner < 0) {
                    dx = Math.max(-r.left, Math.min(1 - r.right, dx));
                    dy = Math.max(-r.top, Math.min(1 - r.bottom, dy));
                    r.offset(dx, dy);
                } else {
                    if (mDragCorner == 0 || mDragCorner == 3) {
                        r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
                    } else {
                        r.right = Math.min(1, Math.max(r.left + min, r.right + dx));
                    }
                    if (mDragCorner < 2) {
                        r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
                    } else {
                        r.bottom = Math.min(1, Math.max(r.top + min, r.bottom + dy));
                    }
                }
                invalidate();
                return true;
            default:
                mDragRect = null;
                return true;
        }
    }
}
