/*
 * Lets the user place a bitmap inside a path-shaped area, move, scale and rotate it with one or
 * two fingers, and hit-test taps against that area. setPath builds a Region that checkClick and
 * checkDoubleClick test against. setTouchEvent updates the shared matrix, and drawCanvas clips to
 * the path, draws the bitmap through that matrix and outlines the path. setPath must be called
 * before drawing or hit testing, since those methods read path and region directly.
 */
package com.syvilor.library.melbebex.cell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.syvilor.library.melbebex.utils.DistanceUtils;

/**
 * @var: 路径水印<br>
 * <p>
 */

public class CellPath extends MarkCell implements Cloneable {

    private static final String TAG = "CellPath";
    private Path path;
    private Region region;

    private Bitmap bitmap;
    private Paint paint;
    private Paint paint_highlight;
    /**
     * Chooses the thick highlight outline over the thin one in drawCanvas; callers set it, and the
     * hit tests never change it.
     */
    private boolean isClicked = false;

    //触摸事件相关：
    private PointF down_point = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float oldRotation = 0f;
    /**
     * matrix is what gets drawn, matrix1 is scratch space for building its next value, and
     * savedMatrix holds matrix as it was when the current gesture began.
     */
    private Matrix matrix = new Matrix();
    private Matrix matrix1 = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private static final int NONE = 0;// 初始状态
    private static final int DRAG = 1;// 拖动
    private static final int ZOOM = 2;// 缩放
    private int mode = NONE;

    private boolean showHelpLine = true;
    /**
     * True until drawCanvas has fitted a newly set bitmap to the region once; setBitmap sets it
     * again.
     */
    private boolean isFrist = true;

    public boolean isShowHelpLine() {
        return showHelpLine;
    }

    public CellPath setShowHelpLine(boolean showHelpLine) {
        this.showHelpLine = showHelpLine;
        return this;
    }

    public Path getPath() {
        return path;
    }

    public CellPath setPath(Path path) {
        // init also assigns path, creates fresh paints and rebuilds region; a null path leaves any
        // earlier region in place.
        this.init(path);
        this.path = path;
        return this;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.bitmap = mBitmap;
        // Resetting the matrix drops earlier gestures, so the new bitmap is fitted from scratch on
        // the next draw.
        matrix.reset();
        isFrist = true;
    }

    private void init(Path mPath) {
        path = mPath;
        paint = new Paint();
        paint_highlight = new Paint();
        if (path != null) {
            RectF rectF = new RectF();
            path.computeBounds(rectF,true);
            region = new Region();
            Region clip = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            region.setPath(path, clip);
        }
    }

    /**
     * 触摸事件
     * @param event
     */
    public void setTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                down_point.set(event.getX(), event.getY());
                // Each gesture starts from the current matrix, so it continues from where the
                // previous gesture left the image.
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                oldDist = DistanceUtils.spacing(event);
                oldRotation = DistanceUtils.rotation(event);
                savedMatrix.set(matrix);
                DistanceUtils.midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    // Rebuilding from savedMatrix on every move applies the total change since the
                    // gesture began instead of adding per-event steps; for example, fingers moving
                    // from 100 to 150 pixels apart give scale 1.5 about their starting midpoint.
                    matrix1.set(savedMatrix);
                    float rotation = DistanceUtils.rotation(event) - oldRotation;
                    float newDist = DistanceUtils.spacing(event);
                    float scale = newDist / oldDist;
                    matrix1.postScale(scale, scale, mid.x, mid.y);// 縮放
                    matrix1.postRotate(rotation, mid.x, mid.y);// 旋轉
                } else if (mode == DRAG) {
                    matrix1.set(savedMatrix);
                    matrix1.postTranslate(event.getX() - down_point.x, event.getY() - down_point.y);
                }
                matrix.set(matrix1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; later moves leave matrix unchanged until
                // a new ACTION_DOWN.
                mode = NONE;
                break;
        }
    }

    public void drawCanvas(Canvas canvas) {
        if (bitmap != null) {
            /** 图片水印 */
            canvas.save();
            canvas.clipPath(path);
            if (isFrist) {
                /** 图片高度自适应 */
                Rect rect = region.getBounds();
                // Fits the width to the region: with a 400x300 region, an 800x400 bitmap and
                // deltaScale 1, scaleW is 0.5, the scaled height is 200, and the bitmap is shifted
                // down by (300 - 200) / 2 = 50 to center it.
                float scaleW = getDeltaScale() * rect.width() / (float) bitmap.getWidth();
                matrix.postScale(scaleW, scaleW);
                float scaledHeight = bitmap.getHeight() * scaleW;
                float tranlate = 0f;
                if (rect.height() > scaledHeight) {
                    tranlate = (rect.height() - scaledHeight) / 2f;
                }
                matrix.postTranslate(rect.left * getDeltaScale(), rect.top * getDeltaScale() + tranlate);
                isFrist = false;
            }
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }


        if (showHelpLine) {
            // A clicked area gets a 10-pixel highlight stroke; otherwise a 1-pixel guide line
            // follows the same path.
            if (isClicked) {
                /** 点击-高亮 */
                canvas.save();
                paint_highlight.setColor(Color.parseColor("#ff993e"));
                paint_highlight.setStyle(Paint.Style.STROKE);
                paint_highlight.setStrokeWidth(10);
                paint_highlight.setAntiAlias(true);
                canvas.drawPath(path, paint_highlight);
                canvas.restore();
            } else {
                /** 淡化辅助线 */
                canvas.save();
                paint_highlight.setColor(Color.parseColor("#33333333"));
                paint_highlight.setStyle(Paint.Style.STROKE);
                paint_highlight.setStrokeWidth(1);
                paint_highlight.setAntiAlias(true);
                canvas.drawPath(path, paint_highlight);
                canvas.restore();
            }
        }

    }

    public boolean checkClick(MotionEvent event) {
        // Event coordinates are truncated to ints and tested in the path's own coordinates,
        // without applying the drawing matrix or deltaScale.
        return region.contains((int) event.getX(), (int) event.getY());
    }

    private long saveTime = 0;
    private long oldTime = 0;

    private volatile int clickcount = 0;

    public boolean checkDoubleClick(MotionEvent event) {
        // For example, taps inside at 1000 ms and 1300 ms return true on the second tap and clear
        // both times, so a third tap at 1400 ms starts a new pair; a tap outside also clears them.
        if (region.contains((int) event.getX(), (int) event.getY())) {
            saveTime = oldTime;
            oldTime = System.currentTimeMillis();
            if (saveTime != 0) {
                // 两次点击间隔小于500毫秒视为双击
                if ((oldTime - saveTime) < 500L) {
                    oldTime = 0;
                    saveTime = 0;
                    return true;
                }

            }
            return false;
        } else {
            saveTime = 0;
            oldTime = 0;
            return false;
        }
    }


}
