/*
 * Draws a track with a filled span between two thumbs, and a touch drags whichever thumb is nearer
 * while mLow stays at or below mHigh within 0..1. The setters and touch handling both write mLow
 * and mHigh. onDraw turns those fractions into pixels through xOf, whose span is the padded width
 * less half a thumb at each end. A drag calls onProgressBefore, then onProgressChanged on every
 * event, then onProgressAfter on up or cancel.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider that picks a range. The ends are set in percent (0..100) and reported to the
 * listener as fractions (0..1), low never above high. The thumb nearer the touch is dragged.
 */
public class RangeSeekBar extends View {

    public interface OnSeekBarChangeListener {
        /** low and high are fractions 0..1 of the bar. */
        void onProgressChanged(RangeSeekBar bar, double low, double high);

        /** A drag begins. */
        void onProgressBefore();

        /** A drag ends. */
        void onProgressAfter();
    }

    /**
     * Any of the four may be null; draw() then skips that piece.
     */
    private Drawable mTrackDrawable;
    private Drawable mRangeDrawable;
    private Drawable mLowThumbDrawable;
    private Drawable mHighThumbDrawable;
    /**
     * Pixel sizes. The constructor sets them from density, but the setters take raw pixels, not
     * dp.
     */
    private int mTrackThickness;
    private int mThumbWidth;
    private int mThumbHeight;
    /** Fractions 0..1. */
    private double mLow = 0;
    private double mHigh = 1;
    /**
     * Chosen once on ACTION_DOWN and kept for the whole gesture, so a drag never switches thumbs
     * even when it reaches the other one.
     */
    private boolean mDraggingLow;
    private OnSeekBarChangeListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are a 2 dp track and a 10×20 dp thumb. At density 3 these become 6, 30 and
        // 60 px; the cast truncates, so density 1.25 gives a 2 px track.
        float density = context.getResources().getDisplayMetrics().density;
        mTrackThickness = (int) (2 * density);
        mThumbWidth = (int) (10 * density);
        mThumbHeight = (int) (20 * density);
    }

    /** The whole track, the part between the thumbs, and the two thumbs. */
    public void setDrawable(Drawable track, Drawable range, Drawable lowThumb, Drawable highThumb) {
        mTrackDrawable = track;
        mRangeDrawable = range;
        mLowThumbDrawable = lowThumb;
        mHighThumbDrawable = highThumb;
        invalidate();
    }

    public void setTrackThickness(int thickness) {
        mTrackThickness = thickness;
        requestLayout();
        invalidate();
    }

    public void setThumbSize(int width, int height) {
        mThumbWidth = width;
        mThumbHeight = height;
        requestLayout();
        invalidate();
    }

    /** percent: 0..100 */
    public void setProgressLow(double percent) {
        // Clamped to [0, mHigh], so a low above high is pinned to high. With high at 0.4,
        // setProgressLow(70) leaves mLow at 0.4, so set high first when raising both.
        mLow = Math.max(0, Math.min(mHigh, percent / 100));
        invalidate();
    }

    /** percent: 0..100 */
    public void setProgressHigh(double percent) {
        // Clamped to [mLow, 1], so 150 percent gives 1. No listener call is made here; only
        // touches notify.
        mHigh = Math.max(mLow, Math.min(1, percent / 100));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for the taller of thumb and track plus vertical padding, and resolveSize
        // lets an exact or smaller at-most spec win. Width takes what the parent offers.
        int height = Math.max(mThumbHeight, mTrackThickness) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = trackLeft();
        int right = trackRight();
        // Track and thumbs are centred on this line; integer halving drops a pixel for odd sizes.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int trackTop = centerY - mTrackThickness / 2;
        draw(canvas, mTrackDrawable, left, trackTop, right, trackTop + mTrackThickness);
        int lowX = xOf(mLow);
        int highX = xOf(mHigh);
        // The span runs between the two thumb centres; when they meet, draw() skips it because
        // right <= left.
        draw(canvas, mRangeDrawable, lowX, trackTop, highX, trackTop + mTrackThickness);
        int thumbTop = centerY - mThumbHeight / 2;
        draw(canvas, mLowThumbDrawable, lowX - mThumbWidth / 2, thumbTop, lowX + mThumbWidth / 2, thumbTop + mThumbHeight);
        draw(canvas, mHighThumbDrawable, highX - mThumbWidth / 2, thumbTop, highX + mThumbWidth / 2, thumbTop + mThumbHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is too narrow to leave any track span, the division below would be by zero
        // or a negative, so the touch is not taken.
        if (!isEnabled() || trackRight() <= trackLeft()) {
            return false;
        }
        // Touch x becomes a clamped fraction of the track, so touches in the padding pin to 0 or
        // 1. For example, left 15, right 315 and x 90 give 0.25.
        double value = Math.max(0, Math.min(1, (event.getX() - trackLeft()) / (double) (trackRight() - trackLeft())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; it is released again on up
                // or cancel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // On equal distance the low thumb is taken when the touch is left of it.
                mDraggingLow = Math.abs(value - mLow) < Math.abs(value - mHigh)
                        || (mLow == mHigh && value < mLow);
                if (mListener != null) {
                    mListener.onProgressBefore();
                }
                // The down point already moves the chosen thumb, so a tap makes the thumb jump
                // there.
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both apply the last position before the drag ends.
                moveThumb(value);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mListener != null) {
                    mListener.onProgressAfter();
                }
                return true;
            // Other actions, such as extra pointers, are consumed without moving a thumb.
            default:
                return true;
        }
    }

    /**
     * Clamping against the other thumb keeps low ≤ high: dragging low past high stops it at high.
     * The listener hears both values after every event, changed or not.
     */
    private void moveThumb(double value) {
        if (mDraggingLow) {
            mLow = Math.min(value, mHigh);
        } else {
            mHigh = Math.max(value, mLow);
        }
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mLow, mHigh);
        }
    }

    private int trackLeft() {
        // The half-thumb inset keeps a thumb centred at either end fully inside the padding box.
        return getPaddingLeft() + mThumbWidth / 2;
    }

    private int trackRight() {
        return getWidth() - getPaddingRight() - mThumbWidth / 2;
    }

    private int xOf(double fraction) {
        // For a 300 px span and fraction 0.333, this gives 100 px past trackLeft; the value is
        // rounded, not truncated.
        return trackLeft() + (int) Math.round((trackRight() - trackLeft()) * fraction);
    }

    private static void draw(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        // Null drawables and empty or inverted widths draw nothing.
        if (drawable == null || right <= left) {
            return;
        }
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }
}
