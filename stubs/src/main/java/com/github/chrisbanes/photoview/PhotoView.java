// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that zooms with a pinch and pans while zoomed; taps still click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoom is applied to the view (scale 1 to 3 around the pinch focus); panning moves it within
 * the zoomed bounds.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private boolean zoomable = true;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub scales and moves the whole view, unlike PhotoView, which keeps the view in
        // place and zooms the drawable through its image matrix.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
        // Only drags pan in this stub; PhotoView also zooms on a double tap and keeps moving after
        // a fling, which this stub does not.
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                float maxX = getWidth() * (scale - 1f);
                float maxY = getHeight() * (scale - 1f);
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
            boolean panned = panDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress() || event.getPointerCount() > 1 || (panned && scale > 1f)) {
                cancelPendingClick(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void cancelPendingClick(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
