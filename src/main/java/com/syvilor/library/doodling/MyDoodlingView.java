/*
 * Image view that records finger strokes as paths and draws them over its image. When touch is
 * enabled, each down starts a DrawPath bound to the shader current at that moment, and each move
 * extends it with a quadratic segment. On up, a tap with no movement becomes a dot. onDraw replays
 * every path in order. A path with a shader paints that tiled pattern through the shared stroke
 * paint, while a path with a null shader clears pixels along its stroke. undo drops the newest
 * path and clear drops all of them.
 */
package com.syvilor.library.doodling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvilor.library.R;
import com.syvilor.library.util.BitmapUtil;

import java.util.ArrayList;

public class MyDoodlingView extends AppCompatImageView {

    private Paint mPaint;
    private ArrayList<DrawPath> mPaths;
    private DrawPath mLastPath;
    private float tempX;
    private float tempY;
    /**
     * Off by default, so touches are not consumed until setCanTouch(true) is called.
     */
    private boolean canTouch = false;
    private boolean isChange;

    private BitmapShader bitmapShader;

    public MyDoodlingView(Context context) {
        super(context);
        init();
    }

    public MyDoodlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDoodlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Gives the view its own layer, so the CLEAR mode used by null-shader strokes acts on this
        // view's pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 32 px round stroke, the same width the erasing paint in DrawPath.draw uses.
        mPaint.setStrokeWidth(32);
        mPaths = new ArrayList<DrawPath>();
    }


    public void clear() {
        mPaths.clear();
        invalidate();
    }

    public void undo() {
        int size = mPaths.size();
        if (size > 0) {
            // Removes only the newest stroke; does nothing when there are no strokes.
            mPaths.remove(size - 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the strokes land on top, oldest stroke first.
        super.onDraw(canvas);
        if (!mPaths.isEmpty()) {
            for (DrawPath fp : mPaths) {
                fp.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    // The shader is captured here, so later setBitmapShader or setDoodling calls
                    // affect only strokes that start afterwards.
                    mLastPath = new DrawPath(getBitmapShader());
                    mLastPath.moveTo(x, y);
                    mPaths.add(mLastPath);
                    invalidate();
                    tempX = x;
                    tempY = y;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX();
                    float y = event.getY();
                    // Moves of 5 px or less on both axes draw nothing and keep the anchor, so a
                    // slow drag adds its segment once it has gone far enough.
                    if (Math.abs(x - tempX) > 5f
                            || Math.abs(y - tempY) > 5f) {
                        // The previous anchor is the control point and the new touch point is the
                        // end. For example, from anchor (10,10), a move to (18,10) adds
                        // quadTo(10,10,18,10).
                        mLastPath.quadTo(tempX, tempY, x, y);
                        invalidate();
                        tempX = x;
                        tempY = y;
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // A stroke that never moved is closed into a dot.
                    mLastPath.up();
                }
                break;
                default:
                    break;
            }
            // Consuming events while enabled keeps the rest of the gesture coming to this view.
            return true;
        } else {
            return false;
        }
    }

    public boolean isCanTouch() {
        return canTouch;
    }

    public MyDoodlingView setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
        return this;
    }

    /**
     * 设置涂鸦的图案
     */
    public void setDoodling() {
        // The assignment inside the test flips isChange before it is read, so calls alternate: the
        // first uses image_v_02, the second image_v_01, and so on.
        if (isChange = !isChange) {
            bitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.image_v_02), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            bitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.image_v_01), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * 获取BitmapShader
     */
    public BitmapShader getBitmapShader() {
        return bitmapShader;
    }

    /**
     * 设置涂鸦的图形
     */
    public void setBitmapShader(Bitmap bitmap) {
        if(bitmap == null) {
            // With a null shader, strokes started afterwards erase instead of painting.
            bitmapShader = null;
        } else {
            // The bitmap is rescaled by BitmapUtil with factor 0.1 before being tiled in both
            // directions.
            Bitmap bitmap_new = BitmapUtil.scaleBitmap(bitmap,0.1f);
            bitmapShader = new BitmapShader(bitmap_new, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * One stroke: its path, the shader fixed when it was created, its start point, and whether any
     * curve was added.
     */
    public class DrawPath {

        private BitmapShader d_bitmapShader;
        private float downX;
        private float downY;
        private boolean quaded;
        private Path path;

        DrawPath(BitmapShader bitmapShader){
            path = new Path();
            d_bitmapShader = bitmapShader;
        }

        void moveTo(float x, float y) {
            downX = x;
            downY = y;
            path.moveTo(x, y);
        }

        void quadTo(float x0, float y0, float x1, float y1) {
            quaded = true;
            path.quadTo(x0, y0, x1, y1);
        }

        void up() {
            if (!quaded) {
                // A path with only a moveTo draws nothing, so a tap adds a 0.1 px line; the round
                // cap turns it into a dot as wide as the stroke. For example, a tap at (40,60)
                // draws to (40,60.1).
                path.lineTo(downX, downY + 0.1f);
                // Redraws the outer view so the dot appears.
                invalidate();
            }
        }

        void draw(Canvas canvas) {
            if (path != null) {
                if (d_bitmapShader == null) {
                    // Built on each draw with the same stroke settings plus CLEAR mode, so this
                    // stroke erases what lies under it.
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeWidth(32);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPath(path, paint);
                } else {
                    // The shared paint is reused, so setting the shader on every draw keeps each
                    // path's own pattern.
                    mPaint.setShader(d_bitmapShader);
                    canvas.drawPath(path,mPaint);
                }
            }
        }
    }
}
