// Stand-in for the CGE library's filtered image view: draws the bitmap it was given (stretched to the
// view for DISPLAY_SCALE_TO_FILL, fit centre before a mode is set); the filter rule is kept, not applied, so
// getResultBitmap hands back that same bitmap (on the main Looper). The "surface" counts as created once
// the view is attached.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private Bitmap mBitmap;
    private DisplayMode mDisplayMode;
    private String mFilterConfig;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceCreatedCallback(final OnSurfaceCreatedCallback callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.surfaceCreated();
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void setFilterWithConfig(String config) {
        // Kept but never applied, unlike the library, which renders the image through the filter
        // rule.
        mFilterConfig = config;
    }

    public void getResultBitmap(final QueryResultBitmapCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // Hands back the very bitmap given to setImageBitmap, unfiltered, or null if none
                // was set, whereas the library reads back the filtered result.
                callback.get(mBitmap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        if (mDisplayMode != DisplayMode.DISPLAY_SCALE_TO_FILL) {
            float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
            float width = mBitmap.getWidth() * scale;
            float height = mBitmap.getHeight() * scale;
            target.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        }
        canvas.drawBitmap(mBitmap, null, target, null);
    }
}
