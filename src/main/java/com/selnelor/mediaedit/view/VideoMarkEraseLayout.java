/*
 * Keeps erase rectangles as 0..1 fractions of the preview frame, so they hold for any view size
 * and go to the composer unchanged. pictureArea gives the frame's fit-centre box in the view, and
 * toView maps each stored rectangle into it for drawing and hit tests. Touch deltas are divided by
 * that box to get back to fractions. A gesture's mode and layer are fixed on ACTION_DOWN and kept
 * in fields. ACTION_MOVE edits the layer only past a small slop, and ACTION_UP reports a click
 * only if that slop was never passed.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnelor.mediaedit.tool.VideoMarkComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * Video watermark eraser: shows a frame of the video (fit centre) with the rectangles to erase over it.
 * Each rectangle shows the corner buttons it was given: the right-top one is clicked (to remove it),
 * the right-bottom one drags its size; the inside moves it, and a tap inside it is reported as
 * {@link EMarkClickType#EClickBlank}. A tap outside every rectangle is reported with its point.
 * {@link #startProcess()} hands the rectangles (as fractions of the frame) and the time range to the
 * engine; the listener hears progress, then finish or failure, on the main thread.
 */
public class VideoMarkEraseLayout extends View {

    public enum EMarkClickType {
        EClickButtonTopRight, EClickBlank
    }

    public interface OnLayerButtonClickListener {
        void onLayerButtonClicked(int layerIndex, EMarkClickType clickType);

        /** A tap outside every rectangle, in view pixels. */
        void onBlankClicked(float x, float y);
    }

    public interface OnProcessStateListener {
        void onProgress(String inputVideoPath, String outputVideoPath, int progress);

        void onProcessFailed(String inputVideoPath, String outputVideoPath, String failReason);

        void onProcessFinished(String inputVideoPath, String outputVideoPath);
    }

    /**
     * Gesture modes: Blank for a miss, Move for a body touch, Resize for the right-bottom button,
     * Button for the right-top one, and None between gestures.
     */
    private static final int KTouchNone = 0;
    private static final int KTouchMove = 1;
    private static final int KTouchResize = 2;
    private static final int KTouchButton = 3;
    private static final int KTouchBlank = 4;

    /** Rectangles as fractions of the frame. */
    private final List<RectF> mLayers = new ArrayList<>();
    /**
     * A null slot hides that corner's icon; for slots 1 and 2 it also turns off that touch target.
     */
    private final Bitmap[] mButtonBitmaps = new Bitmap[4];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Button side in pixels. It also sets the hit radius, the drag slop and the corner line length
     * and width.
     */
    private final float mButtonSize;
    private int mMarkBackgroundColor = 0x80F76F61;
    private int mMarkCornerLineColor = 0xFFFFFFFF;
    private Bitmap mPreviewBitmap;
    private String mInputVideoPath;
    private String mOutputVideoPath;
    /**
     * Start 0 and end -1 by default, so without setMarkFrameStartFrame the whole video is
     * processed.
     */
    private long mStartUs;
    private long mEndUs = -1;
    private OnLayerButtonClickListener mOnLayerButtonClickListener;
    private OnProcessStateListener mOnProcessStateListener;

    private int mTouchMode = KTouchNone;
    /**
     * Index into mLayers of the rectangle being handled, or -1 when the touch hit none.
     */
    private int mTouchIndex = -1;
    /**
     * Becomes true once the finger goes more than a quarter button from the down point, and stays
     * true for the rest of the gesture.
     */
    private boolean mTouchMoved;
    /**
     * The down point measures the slop; the last point gives each move's delta.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public VideoMarkEraseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Buttons are 24 dp; at density 2 that is 48 px.
        mButtonSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setMarkBackgroundColor(int color) {
        mMarkBackgroundColor = color;
        invalidate();
    }

    /** Colour of the short lines at each rectangle's corners (0: none). */
    public void setMarkCornerLineColor(int color) {
        mMarkCornerLineColor = color;
        invalidate();
    }

    /** Icons of the corner buttons: left-top, right-top (remove), right-bottom (resize), left-bottom; null for none. */
    public void setLayerButtonBitmap(Bitmap leftTop, Bitmap rightTop, Bitmap rightBottom, Bitmap leftBottom) {
        mButtonBitmaps[0] = leftTop;
        mButtonBitmaps[1] = rightTop;
        mButtonBitmaps[2] = rightBottom;
        mButtonBitmaps[3] = leftBottom;
        invalidate();
    }

    public int getMarkLayerCount() {
        return mLayers.size();
    }

    /** A rectangle in the middle of the frame. */
    public void addEraseLayer() {
        // The rectangle is 0.3 wide and 0.15 high, centred on (0.5, 0.5).
        mLayers.add(new RectF(0.35f, 0.425f, 0.65f, 0.575f));
        invalidate();
    }

    /** A rectangle centred on the view point (x, y), kept inside the frame. */
    public void addEraseLayer(float x, float y) {
        RectF area = pictureArea();
        // Without a usable picture box the point cannot be mapped, so the middle default is used.
        if (area.width() <= 0 || area.height() <= 0) {
            addEraseLayer();
            return;
        }
        // The centre is clamped half a size from each edge so the 0.3 × 0.15 rectangle fits. A tap
        // at the far left gives centreX 0.15 and so left 0.
        float centerX = Math.max(0.15f, Math.min(0.85f, (x - area.left) / area.width()));
        float centerY = Math.max(0.075f, Math.min(0.925f, (y - area.top) / area.height()));
        mLayers.add(new RectF(centerX - 0.15f, centerY - 0.075f, centerX + 0.15f, centerY + 0.075f));
        invalidate();
    }

    public void removeEraseLayer(int index) {
        if (index >= 0 && index < mLayers.size()) {
            mLayers.remove(index);
            invalidate();
        }
    }

    /** Copies of the rectangles, as fractions of the frame. */
    public List<RectF> getEraseRegions() {
        // A new RectF per entry, so callers cannot move the live rectangles.
        List<RectF> regions = new ArrayList<>();
        for (RectF layer : mLayers) {
            regions.add(new RectF(layer));
        }
        return regions;
    }

    public void setPreviewImageSource(Bitmap frame) {
        mPreviewBitmap = frame;
        invalidate();
    }

    public void setInputVideoPath(String inputVideoPath) {
        mInputVideoPath = inputVideoPath;
    }

    public void setOutputVideoPath(String outputVideoPath) {
        mOutputVideoPath = outputVideoPath;
    }

    /** The time range (µs) to erase in; an end of -1 means the end of the video. */
    public void setMarkFrameStartFrame(long startUs, long endUs) {
        mStartUs = startUs;
        mEndUs = endUs;
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener) {
        mOnLayerButtonClickListener = listener;
    }

    public void setOnProcessStateListener(OnProcessStateListener listener) {
        mOnProcessStateListener = listener;
    }

    /** False when there is no input, output, rectangle or listener; then no callback follows. */
    public boolean startProcess() {
        final OnProcessStateListener listener = mOnProcessStateListener;
        // Returns before any composer is made. The preview frame is not needed, because the
        // regions are already fractions.
        if (mInputVideoPath == null || mOutputVideoPath == null || mLayers.isEmpty() || listener == null) {
            return false;
        }
        // No overlay bitmap is passed, only the regions and the stored time range. The composer's
        // own result is returned.
        return new VideoMarkComposer().start(mInputVideoPath, mOutputVideoPath, null, getEraseRegions(), mStartUs, mEndUs,
                new VideoMarkComposer.OnComposerStateListener() {
                    @Override
                    public void onProgress(String inputPath, String outputPath, int progress) {
                        listener.onProgress(inputPath, outputPath, progress);
                    }

                    @Override
                    public void onFinish(String inputPath, String outputPath) {
                        listener.onProcessFinished(inputPath, outputPath);
                    }

                    @Override
                    public void onFailed(String inputPath, String outputPath, String error) {
                        listener.onProcessFailed(inputPath, outputPath, error);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = pictureArea();
        // A missing or recycled frame is skipped, but the rectangles still draw, inside a
        // pictureArea that is then the whole view.
        if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
            canvas.drawBitmap(mPreviewBitmap, null, area, mPaint);
        }
        // Corner lines are half a button long and an eighth of a button wide.
        float line = mButtonSize / 2;
        for (RectF layer : mLayers) {
            RectF rect = toView(layer, area);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mMarkBackgroundColor);
            canvas.drawRect(rect, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mButtonSize / 8);
            mPaint.setColor(mMarkCornerLineColor);
            float[][] corners = corners(rect);
            for (int i = 0; i < 4; i++) {
                // The signs point both lines inward along the edges: the left corners (0, 3) go
                // right and the top corners (0, 1) go down.
                float dx = i == 0 || i == 3 ? line : -line;
                float dy = i < 2 ? line : -line;
                canvas.drawLine(corners[i][0], corners[i][1], corners[i][0] + dx, corners[i][1], mPaint);
                canvas.drawLine(corners[i][0], corners[i][1], corners[i][0], corners[i][1] + dy, mPaint);
            }
            // A full-alpha paint, so the translucent fill's alpha does not fade the icons.
            mPaint.setColor(0xFFFFFFFF);
            for (int i = 0; i < 4; i++) {
                Bitmap button = mButtonBitmaps[i];
                if (button != null && !button.isRecycled()) {
                    float half = mButtonSize / 2;
                    canvas.drawBitmap(button, null, new RectF(corners[i][0] - half, corners[i][1] - half,
                            corners[i][0] + half, corners[i][1] + half), mPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF area = pictureArea();
        // Without a picture box, a touch cannot become fractions and the deltas would divide by
        // zero, so the touch is not taken.
        if (area.width() <= 0 || area.height() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mTouchMoved = false;
                mTouchMode = KTouchBlank;
                mTouchIndex = -1;
                // Searched from last to first because later rectangles are drawn on top, and the
                // loop stops at the first hit. Within one rectangle, the remove button beats
                // resize, which beats the body.
                for (int i = mLayers.size() - 1; i >= 0 && mTouchIndex < 0; i--) {
                    RectF rect = toView(mLayers.get(i), area);
                    float[][] corners = corners(rect);
                    // A button catches touches within 0.75 of a button from its corner, a circle
                    // larger than the icon that reaches outside the rectangle.
                    if (mButtonBitmaps[1] != null && Math.hypot(x - corners[1][0], y - corners[1][1]) <= mButtonSize * 0.75f) {
                        mTouchMode = KTouchButton;
                        mTouchIndex = i;
                    } else if (mButtonBitmaps[2] != null && Math.hypot(x - corners[2][0], y - corners[2][1]) <= mButtonSize * 0.75f) {
                        mTouchMode = KTouchResize;
                        mTouchIndex = i;
                    } else if (rect.contains(x, y)) {
                        mTouchMode = KTouchMove;
                        mTouchIndex = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is a quarter button: with 48 px buttons, a drift of 12 px or less still
                // counts as a tap.
                if (Math.hypot(x - mDownX, y - mDownY) > mButtonSize / 4) {
                    mTouchMoved = true;
                }
                // The index is checked against the size in case a layer was removed during the
                // gesture.
                if (mTouchMoved && mTouchIndex >= 0 && mTouchIndex < mLayers.size()) {
                    RectF layer = mLayers.get(mTouchIndex);
                    // Delta since the last event, as a fraction of the frame: 60 px across a 600
                    // px box is 0.1.
                    float dx = (x - mLastX) / area.width();
                    float dy = (y - mLastY) / area.height();
                    if (mTouchMode == KTouchMove) {
                        // Each offset is clamped so the rectangle stops at the frame edge without
                        // changing size.
                        layer.offset(Math.max(-layer.left, Math.min(1 - layer.right, dx)),
                                Math.max(-layer.top, Math.min(1 - layer.bottom, dy)));
                    } else if (mTouchMode == KTouchResize) {
                        // Only right and bottom move. The size never goes below 0.05 of the frame
                        // or past its edge.
                        layer.right = Math.max(layer.left + 0.05f, Math.min(1, layer.right + dx));
                        layer.bottom = Math.max(layer.top + 0.05f, Math.min(1, layer.bottom + dy));
                    }
                    invalidate();
                }
                // Updated even before the slop is passed, so the movement made inside the slop is
                // never applied.
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Any gesture past the slop gives no click, and Resize mode never gives one.
                if (!mTouchMoved && mOnLayerButtonClickListener != null) {
                    if (mTouchMode == KTouchButton) {
                        mOnLayerButtonClickListener.onLayerButtonClicked(mTouchIndex, EMarkClickType.EClickButtonTopRight);
                    } else if (mTouchMode == KTouchMove) {
                        mOnLayerButtonClickListener.onLayerButtonClicked(mTouchIndex, EMarkClickType.EClickBlank);
                    } else if (mTouchMode == KTouchBlank) {
                        mOnLayerButtonClickListener.onBlankClicked(x, y);
                    }
                }
                mTouchMode = KTouchNone;
                return true;
            // Cancel and other actions end the gesture without a click.
            default:
                mTouchMode = KTouchNone;
                return true;
        }
    }

    /** The rectangle the frame takes in the view (fit centre); the whole view without a frame. */
    private RectF pictureArea() {
        return MarkAddLayout.pictureArea(this, mPreviewBitmap);
    }

    /**
     * With area left 0 and width 1000, a layer left of 0.35 maps to 350 px.
     */
    private static RectF toView(RectF layer, RectF area) {
        return new RectF(area.left + layer.left * area.width(), area.top + layer.top * area.height(),
                area.left + layer.right * area.width(), area.top + layer.bottom * area.height());
    }

    /** Left-top, right-top, right-bottom, left-bottom. */
    private static float[][] corners(RectF rect) {
        return new float[][]{{rect.left, rect.top}, {rect.right, rect.top}, {rect.right, rect.bottom}, {rect.left, rect.bottom}};
    }
}
