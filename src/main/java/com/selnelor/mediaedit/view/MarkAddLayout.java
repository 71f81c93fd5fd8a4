/*
 * Holds the editable layer list and the touch handling that the image and video editors share. The
 * public setters find a layer by id, change it in place and invalidate. onDraw paints the preview,
 * the non-external layers through drawLayers, and the focused layer's frame and buttons. Each
 * gesture is decided on ACTION_DOWN (corner button, layer body or empty space), applied on
 * ACTION_MOVE against a clone of the layer taken at the down event, and reported as a click on
 * ACTION_UP only when it never passed the move threshold. Subclasses render clones of the same
 * layers into the full-size output through snapshotLayers and drawLayers(Bitmap, List).
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of {@link ImageMarkAddLayout} and {@link VideoMarkAddLayout}: shows a preview picture
 * (fit centre) with watermark layers (text, image, external) over it. The focused layer shows its
 * border and four corner buttons (left-top, right-top, right-bottom, left-bottom); per corner the
 * button rotates and scales the layer, expands its box, or is clicked. A layer is dragged by its
 * inside, and a tap inside it is reported as a click in bounds.
 * <p>
 * Layer geometry is kept relative to the picture (centre as fractions of its width and height, sizes
 * as fractions of its width), so the same layers are drawn on the preview and on the full-size
 * output. External layers have no box: their bitmap is asked for at output time and covers the
 * whole picture.
 */
@SuppressWarnings("deprecation")
abstract class MarkAddLayout<L extends Enum<L>, C extends Enum<C>, P extends MarkAddLayout.ExternalLayerSource>
        extends View {

    /** The subclasses' OnLayerButtonClickListener extend it: a tap on a layer or on one of its buttons. */
    interface LayerButtonClickListener<L, C> {
        /**
         * layerType and clickType are the subclass enums, looked up by the int kind and click
         * code.
         */
        void onLayerButtonClicked(int layerId, L layerType, C clickType);
    }

    /** The subclasses' OnProcessStateListener extend it. */
    interface ExternalLayerSource {
        /** The picture of an external layer, drawn over the whole output picture. */
        Bitmap onGetExternalLayerCanvasBitmap(String inputPath, String outputPath, int externalLayerId);
    }

    /**
     * Kinds are the ordinals of the subclass layer enum, because addMark passes
     * layerType.ordinal() to addLayer.
     */
    static final int KTextLayer = 0;
    static final int KImageLayer = 1;
    static final int KExternalLayer = 2;

    /**
     * Click codes index mClickTypes; no code exists for the right-hand corners.
     */
    static final int KClickInBounds = 0;
    static final int KClickButtonLeftTop = 1;
    static final int KClickButtonBottomLeft = 2;

    /**
     * Fractions of the picture width: on a 1000 px wide area the text is 60 px, and a new image is
     * 300 px wide.
     */
    private static final float KDefaultTextSize = 0.06f;
    private static final float KDefaultImageWidth = 0.3f;
    /**
     * Floor for both box sides when scaling or expanding, as a fraction of the picture width.
     */
    private static final float KMinLayerSize = 0.03f;

    /**
     * Geometry is relative to the picture, so the preview and the output draw the same layer at
     * different pixel sizes.
     */
    static class Layer implements Cloneable {
        int id;
        int kind;
        /**
         * The centre is a fraction of the picture's width and height, kept in 0..1 by dragging.
         */
        float centerX = 0.5f;
        float centerY = 0.5f;
        /**
         * Width and height are both fractions of the picture width; on a 1000x500 picture, 0.3 x
         * 0.1 gives 300 x 100 px, so the shape does not depend on the aspect ratio.
         */
        float width = 0.3f;
        float height = 0.1f;
        /**
         * In degrees, passed directly to Canvas.rotate about the layer centre.
         */
        float rotation;
        float textSize = KDefaultTextSize;
        String text;
        String hint;
        boolean bold;
        int textColor = Color.WHITE;
        /**
         * "" means the default font, and typeface then stays null.
         */
        String typefaceName = "";
        Typeface typeface;
        Bitmap image;
        Movie movie;

        /**
         * A shallow copy: the typeface, image and movie objects are shared with the source layer.
         */
        @Override
        protected Layer clone() {
            try {
                return (Layer) super.clone();
            } catch (CloneNotSupportedException e) {
                // Layer implements Cloneable, so this path cannot be reached.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The gesture mode is chosen on ACTION_DOWN and kept until the pointer goes up or the gesture
     * is cancelled.
     */
    private static final int KTouchNone = 0;
    private static final int KTouchMove = 1;
    private static final int KTouchRotateScale = 2;
    private static final int KTouchExpand = 3;
    private static final int KTouchButton = 4;

    /** The subclass's layer and click types, in the order of the kinds and clicks above. */
    private final L[] mLayerTypes;
    /**
     * Indexed by the KClick codes.
     */
    private final C[] mClickTypes;
    LayerButtonClickListener<L, C> mOnLayerButtonClickListener;
    P mOnProcessStateListener;
    String mInputPath;
    String mOutputPath;
    /**
     * List order is drawing order: later layers are drawn on top and are hit-tested first.
     */
    private final List<Layer> mLayers = new ArrayList<>();
    /**
     * Indexes 0..3 follow the corner order of cornerPoints: left-top, right-top, right-bottom,
     * left-bottom.
     */
    private final Bitmap[] mButtonBitmaps = new Bitmap[4];
    private final boolean[] mRotateCorners = new boolean[4];
    private final boolean[] mScaleCorners = new boolean[4];
    private final boolean[] mExpandCorners = new boolean[4];
    /**
     * Shared by the preview, the frame and the buttons in onDraw, which sets its style and colour
     * each time.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The 24 dp button size in pixels; the touch radius is three quarters of it (18 dp), and the
     * move threshold is a quarter (6 dp).
     */
    private final float mButtonSize;
    private Bitmap mPreviewBitmap;
    /**
     * Ids start at 1 and are never reused, so 0 can mean no layer.
     */
    private int mNextLayerId = 1;
    private int mFocusLayerId;
    /**
     * Set by subclasses; GIF layers only animate, and keep redrawing, while this is true.
     */
    protected boolean mGifPlaying;

    private int mTouchMode = KTouchNone;
    private int mTouchCorner;
    private boolean mTouchMoved;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * A copy of the touched layer at ACTION_DOWN; rotating, scaling and expanding are computed
     * from it and the down point, so errors do not add up over MOVE events.
     */
    private Layer mTouchStartLayer;

    MarkAddLayout(Context context, AttributeSet attrs, L[] layerTypes, C[] clickTypes) {
        super(context, attrs);
        mLayerTypes = layerTypes;
        mClickTypes = clickTypes;
        // 24 dp converted to pixels with the display density.
        mButtonSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    /** Icons of the four corner buttons: left-top, right-top, right-bottom, left-bottom (null: none). */
    public void setLayerButtonBitmap(Bitmap leftTop, Bitmap rightTop, Bitmap rightBottom, Bitmap leftBottom) {
        mButtonBitmaps[0] = leftTop;
        mButtonBitmaps[1] = rightTop;
        mButtonBitmaps[2] = rightBottom;
        mButtonBitmaps[3] = leftBottom;
        invalidate();
    }

    /** Which corner buttons rotate the layer, in the order left-top, right-top, right-bottom, left-bottom. */
    public void setEdgeRotateMode(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        setCorners(mRotateCorners, leftTop, rightTop, rightBottom, leftBottom);
    }

    /** Which corner buttons scale the layer. */
    public void setEdgeScaleMode(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        setCorners(mScaleCorners, leftTop, rightTop, rightBottom, leftBottom);
    }

    /** Which corner buttons stretch the layer's box. */
    public void setEdgeExpandMode(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        setCorners(mExpandCorners, leftTop, rightTop, rightBottom, leftBottom);
    }

    /** 0 when the layer could not be made. */
    public int addMark(L layerType) {
        // The enum ordinal becomes the layer kind.
        return layerType == null ? 0 : addLayer(layerType.ordinal());
    }

    public void removeMark(int layerId, L layerType) {
        // Only the id is used; layerType is ignored.
        removeLayer(layerId);
    }

    /** null when there is no such layer. */
    public L getLayerType(int layerId) {
        int kind = layerKind(layerId);
        // The kind indexes mLayerTypes, the subclass enum's values().
        return kind < 0 ? null : mLayerTypes[kind];
    }

    public void setOnProcessStateListener(P listener) {
        mOnProcessStateListener = listener;
    }

    public int getMarkLayerCount() {
        return mLayers.size();
    }

    /** 0 when no layer has the focus. */
    public int getCurrentFocusLayerID() {
        return mFocusLayerId;
    }

    /** A copy of the layer with a new id, a little below and right of it; 0 when there is no such layer. */
    public int copyAndAddMark(int layerId) {
        Layer source = findLayer(layerId);
        if (source == null) {
            return 0;
        }
        Layer copy = source.clone();
        // The copy gets a new id and becomes the focused layer.
        copy.id = mNextLayerId++;
        // External layers have no box, so only drawable layers are offset, by 5% each way and
        // capped at 1. For example, a centre at 0.98 moves to 1.
        if (copy.kind != KExternalLayer) {
            copy.centerX = Math.min(1, copy.centerX + 0.05f);
            copy.centerY = Math.min(1, copy.centerY + 0.05f);
        }
        mLayers.add(copy);
        mFocusLayerId = copy.id;
        invalidate();
        return copy.id;
    }

    public String getMarkTextLayerText(int layerId) {
        Layer layer = findLayer(layerId);
        return layer == null ? null : layer.text;
    }

    public void setMarkTextLayerText(int layerId, String text) {
        Layer layer = findTextLayer(layerId);
        if (layer != null) {
            layer.text = text;
            // The box is resized to the new text, and fitTextBox also redraws.
            fitTextBox(layer);
        }
    }

    public void setMarkTextLayerTextHint(int layerId, String hint) {
        Layer layer = findTextLayer(layerId);
        if (layer != null) {
            layer.hint = hint;
            fitTextBox(layer);
        }
    }

    public boolean getMarkTextLayerTextBold(int layerId) {
        Layer layer = findLayer(layerId);
        return layer != null && layer.bold;
    }

    public void setMarkTextLayerTextBold(int layerId, boolean bold) {
        Layer layer = findTextLayer(layerId);
        if (layer != null) {
            layer.bold = bold;
            fitTextBox(layer);
        }
    }

    public void setMarkTextLayerTextColor(int layerId, int color) {
        Layer layer = findTextLayer(layerId);
        if (layer != null) {
            // Colour does not change the text's size, so only a redraw is needed.
            layer.textColor = color;
            invalidate();
        }
    }

    /** The asset path of the layer's font; "" for the default font. */
    public String getMarkTextLayerTextTypeface(int layerId) {
        Layer layer = findLayer(layerId);
        return layer == null ? null : layer.typefaceName;
    }

    /** fontName: a font file in the assets (for example "fonts/x.otf"), or "" for the default font. */
    public void setMarkTextLayerTextTypeface(int layerId, String fontName) {
        Layer layer = findTextLayer(layerId);
        if (layer == null) {
            return;
        }
        // Null is stored as "", and the old typeface is dropped before loading the new one.
        layer.typefaceName = fontName == null ? "" : fontName;
        layer.typeface = null;
        if (!layer.typefaceName.isEmpty()) {
            try {
                // createFromAsset throws when the asset is missing or unreadable; the typeface
                // then stays null and the default font is used.
                layer.typeface = Typeface.createFromAsset(getContext().getAssets(), layer.typefaceName);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        fitTextBox(layer);
    }

    /** Shows the image file in the layer; a GIF also keeps its animation. */
    public void setMarkImageLayerSource(int layerId, String imagePath) {
        Layer layer = findLayer(layerId);
        if (layer == null || layer.kind != KImageLayer || imagePath == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        // Halves only while the next halving keeps the long side at least 1024. For example, 5000
        // gives 2 (2500), then 4 (1250), then stops at 625; a 1500 px image stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        layer.image = BitmapFactory.decodeFile(imagePath, options);
        // The old animation is dropped. A new Movie is only tried when the path ends in .gif and
        // is kept only with a non-zero size.
        layer.movie = null;
        if (imagePath.toLowerCase().endsWith(".gif")) {
            try {
                Movie movie = Movie.decodeFile(imagePath);
                if (movie != null && movie.width() > 0 && movie.height() > 0) {
                    layer.movie = movie;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Movie size comes first, then the bitmap's. If neither decoded, the box keeps its old
        // size.
        int sourceWidth = layer.movie != null ? layer.movie.width() : layer.image != null ? layer.image.getWidth() : 0;
        int sourceHeight = layer.movie != null ? layer.movie.height() : layer.image != null ? layer.image.getHeight() : 0;
        if (sourceWidth > 0 && sourceHeight > 0) {
            layer.width = KDefaultImageWidth;
            // The box is 0.3 of the picture width and keeps the source aspect; for example, a
            // 400x200 source gives 0.3 x 0.15.
            layer.height = KDefaultImageWidth * sourceHeight / sourceWidth;
        }
        invalidate();
    }

    /**
     * Image layers start as a 0.3 square until a source is set. Text boxes are fitted to the hint
     * or text at once.
     */
    int addLayer(int kind) {
        Layer layer = new Layer();
        layer.id = mNextLayerId++;
        layer.kind = kind;
        if (kind == KImageLayer) {
            layer.width = KDefaultImageWidth;
            layer.height = KDefaultImageWidth;
        }
        mLayers.add(layer);
        // External layers never take the focus, because they have no box to show or touch.
        if (kind != KExternalLayer) {
            mFocusLayerId = layer.id;
        }
        if (kind == KTextLayer) {
            fitTextBox(layer);
        }
        invalidate();
        return layer.id;
    }

    void removeLayer(int layerId) {
        Layer layer = findLayer(layerId);
        if (layer == null) {
            return;
        }
        mLayers.remove(layer);
        if (mFocusLayerId == layerId) {
            // Removing the focused layer clears the focus, so no frame or buttons refer to it.
            mFocusLayerId = 0;
        }
        invalidate();
    }

    /** The layer's kind, or -1 when there is no such layer. */
    int layerKind(int layerId) {
        Layer layer = findLayer(layerId);
        return layer == null ? -1 : layer.kind;
    }

    void setPreviewBitmap(Bitmap bitmap) {
        mPreviewBitmap = bitmap;
        invalidate();
    }

    Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    /** Copies of the layers, for drawing them away from the view. */
    List<Layer> snapshotLayers() {
        // Clones, so later edits in the view do not change a list handed to a background render.
        List<Layer> layers = new ArrayList<>();
        for (Layer layer : mLayers) {
            layers.add(layer.clone());
        }
        return layers;
    }

    /** False when there is no input, output or process listener. */
    boolean canProcess() {
        return mInputPath != null && mOutputPath != null && mOnProcessStateListener != null;
    }

    /** A button click or a click inside a layer. */
    private void onLayerClick(int layerId, int kind, int clickType) {
        if (mOnLayerButtonClickListener != null) {
            // kind and clickType index the subclass enums; no call is made without a listener.
            mOnLayerButtonClickListener.onLayerButtonClicked(layerId, mLayerTypes[kind], mClickTypes[clickType]);
        }
    }

    /** The external layer's bitmap for the output, from the caller. */
    private Bitmap externalLayerBitmap(int layerId) {
        P listener = mOnProcessStateListener;
        // Called while drawing each external layer; it reads the listener and paths as they are at
        // that moment.
        return listener == null ? null : listener.onGetExternalLayerCanvasBitmap(mInputPath, mOutputPath, layerId);
    }

    /** Draws the layers over the whole of picture. */
    void drawLayers(Bitmap picture, List<Layer> layers) {
        // The whole bitmap is the picture area, so fractions map to the bitmap's own pixels.
        drawLayers(new Canvas(picture), new RectF(0, 0, picture.getWidth(), picture.getHeight()), layers);
    }

    /**
     * Draws the layers into area, the rectangle the picture takes on the canvas. External layers get
     * their bitmap from {@link #externalLayerBitmap}.
     */
    void drawLayers(Canvas canvas, RectF area, List<Layer> layers) {
        // Uses its own paint rather than mPaint, so an output render shares no paint state with
        // onDraw.
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (Layer layer : layers) {
            if (layer.kind == KExternalLayer) {
                Bitmap bitmap = externalLayerBitmap(layer.id);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The external bitmap is stretched over the whole area, whatever its aspect
                    // ratio.
                    canvas.drawBitmap(bitmap, null, area, bitmapPaint);
                }
                continue;
            }
            float width = layer.width * area.width();
            // Height is scaled by the area width as well, matching how Layer stores it.
            float height = layer.height * area.width();
            canvas.save();
            // Moves the origin to the layer centre and rotates about it, so each branch below
            // draws centred on (0, 0).
            canvas.translate(area.left + layer.centerX * area.width(), area.top + layer.centerY * area.height());
            canvas.rotate(layer.rotation);
            if (layer.kind == KTextLayer) {
                Paint paint = textPaint(layer, area.width());
                boolean empty = TextUtils.isEmpty(layer.text);
                // The hint stands in for empty text and is drawn at half alpha.
                String text = empty ? layer.hint : layer.text;
                if (!TextUtils.isEmpty(text)) {
                    if (empty) {
                        paint.setAlpha(0x80);
                    }
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    // Moves the baseline so the glyphs are centred on 0. For example, ascent -56
                    // and descent 14 give y = 21.
                    canvas.drawText(text, 0, -(metrics.ascent + metrics.descent) / 2, paint);
                }
            } else if (layer.movie != null && mGifPlaying) {
                // A duration of 0 becomes 1, so the modulo cannot divide by zero; the frame
                // follows uptime, looping.
                int duration = Math.max(1, layer.movie.duration());
                layer.movie.setTime((int) (SystemClock.uptimeMillis() % duration));
                // Scales the movie's own pixel size to the box, so it fills the box like the
                // bitmap branch.
                canvas.scale(width / layer.movie.width(), height / layer.movie.height());
                layer.movie.draw(canvas, -layer.movie.width() / 2f, -layer.movie.height() / 2f);
            } else if (layer.image != null) {
                canvas.drawBitmap(layer.image, null, new RectF(-width / 2, -height / 2, width / 2, height / 2), bitmapPaint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = pictureArea();
        if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
            canvas.drawBitmap(mPreviewBitmap, null, area, mPaint);
        }
        // External layers are left out of the preview; they appear only in the output, where their
        // bitmap is requested.
        List<Layer> visible = new ArrayList<>();
        boolean animated = false;
        for (Layer layer : mLayers) {
            if (layer.kind != KExternalLayer) {
                visible.add(layer);
                animated |= layer.movie != null;
            }
        }
        drawLayers(canvas, area, visible);
        Layer focus = findLayer(mFocusLayerId);
        if (focus != null && focus.kind != KExternalLayer) {
            float[][] corners = cornerPoints(focus, area);
            mPaint.setStyle(Paint.Style.STROKE);
            // Stroke width is a twelfth of the button size, that is 2 dp.
            mPaint.setStrokeWidth(mButtonSize / 12);
            mPaint.setColor(Color.WHITE);
            for (int i = 0; i < 4; i++) {
                float[] from = corners[i];
                // Corner i is joined to i+1, and the last to the first, closing the frame.
                float[] to = corners[(i + 1) % 4];
                canvas.drawLine(from[0], from[1], to[0], to[1], mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                Bitmap button = mButtonBitmaps[i];
                if (button != null && !button.isRecycled()) {
                    float half = mButtonSize / 2;
                    // Each button is a square of mButtonSize centred on its corner.
                    canvas.drawBitmap(button, null, new RectF(corners[i][0] - half, corners[i][1] - half,
                            corners[i][0] + half, corners[i][1] + half), mPaint);
                }
            }
        }
        if (animated && mGifPlaying) {
            // Redraws every 50 ms to advance the GIF frames for as long as a movie layer exists
            // and playback is on.
            postInvalidateDelayed(50);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF area = pictureArea();
        // With no area the fractions cannot be computed, so the touch is not handled.
        if (area.width() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mTouchMoved = false;
                mTouchMode = KTouchNone;
                Layer focus = findLayer(mFocusLayerId);
                if (focus != null && focus.kind != KExternalLayer) {
                    float[][] corners = cornerPoints(focus, area);
                    // Corners are checked in order and the first one in reach with a role wins.
                    // Rotate or scale comes before expand, and expand before a plain button. A
                    // corner with none of these leaves the mode at none and the search goes on.
                    for (int i = 0; i < 4 && mTouchMode == KTouchNone; i++) {
                        if (Math.hypot(x - corners[i][0], y - corners[i][1]) > mButtonSize * 0.75f) {
                            continue;
                        }
                        if (mRotateCorners[i] || mScaleCorners[i]) {
                            mTouchMode = KTouchRotateScale;
                        } else if (mExpandCorners[i]) {
                            mTouchMode = KTouchExpand;
                        } else if (mButtonBitmaps[i] != null) {
                            mTouchMode = KTouchButton;
                        }
                        mTouchCorner = i;
                    }
                    // A corner hit keeps the current focus and skips the layer hit test below.
                    if (mTouchMode != KTouchNone) {
                        mTouchStartLayer = focus.clone();
                        return true;
                    }
                }
                Layer hit = null;
                // Searches from the top of the drawing order, so the visible layer wins where
                // layers overlap.
                for (int i = mLayers.size() - 1; i >= 0 && hit == null; i--) {
                    Layer layer = mLayers.get(i);
                    if (layer.kind != KExternalLayer && contains(layer, area, x, y)) {
                        hit = layer;
                    }
                }
                // A tap on empty space clears the focus.
                mFocusLayerId = hit == null ? 0 : hit.id;
                if (hit != null) {
                    mTouchMode = KTouchMove;
                    mTouchStartLayer = hit.clone();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Nothing moves until the pointer travels more than 6 dp from the down point.
                // After that the gesture counts as moved until the next ACTION_DOWN.
                if (Math.hypot(x - mDownX, y - mDownY) > mButtonSize / 4) {
                    mTouchMoved = true;
                }
                Layer layer = findLayer(mFocusLayerId);
                if (layer != null && mTouchMoved) {
                    dragLayer(layer, area, x, y);
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                Layer target = findLayer(mFocusLayerId);
                // Only unmoved gestures click: a tap in a layer body, or the left-top or
                // left-bottom button. Rotate, scale and expand corners and the right-hand buttons
                // never report a click.
                if (target != null && !mTouchMoved) {
                    if (mTouchMode == KTouchMove) {
                        onLayerClick(target.id, target.kind, KClickInBounds);
                    } else if (mTouchMode == KTouchButton && mTouchCorner == 0) {
                        onLayerClick(target.id, target.kind, KClickButtonLeftTop);
                    } else if (mTouchMode == KTouchButton && mTouchCorner == 3) {
                        onLayerClick(target.id, target.kind, KClickButtonBottomLeft);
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

    /** The rectangle the preview picture takes in the view (fit centre); the whole view without one. */
    RectF pictureArea() {
        return pictureArea(this, mPreviewBitmap);
    }

    /** The rectangle picture takes in view (fit centre, inside the padding); the whole inside without one. */
    static RectF pictureArea(View view, Bitmap picture) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (picture == null || width <= 0 || height <= 0) {
            return new RectF(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingLeft() + Math.max(0, width),
                    view.getPaddingTop() + Math.max(0, height));
        }
        // Fit centre: a 2000x1000 picture in a 1000x800 inside area scales by min(0.5, 0.8) = 0.5
        // to 1000x500, with 150 px above and below.
        float scale = Math.min(width / picture.getWidth(), height / picture.getHeight());
        float shownWidth = picture.getWidth() * scale;
        float shownHeight = picture.getHeight() * scale;
        float left = view.getPaddingLeft() + (width - shownWidth) / 2;
        float top = view.getPaddingTop() + (height - shownHeight) / 2;
        return new RectF(left, top, left + shownWidth, top + shownHeight);
    }

    private void dragLayer(Layer layer, RectF area, float x, float y) {
        float centerX = area.left + layer.centerX * area.width();
        float centerY = area.top + layer.centerY * area.height();
        Layer start = mTouchStartLayer;
        if (mTouchMode == KTouchMove) {
            // Moves by the change since the last event, as a fraction of the area, and clamps the
            // centre to the picture.
            layer.centerX = clamp(layer.centerX + (x - mLastX) / area.width(), 0, 1);
            layer.centerY = clamp(layer.centerY + (y - mLastY) / area.height(), 0, 1);
        } else if (mTouchMode == KTouchRotateScale) {
            // Both angles are measured about the current centre, and the change is added to the
            // rotation at touch down.
            double startAngle = Math.atan2(mDownY - centerY, mDownX - centerX);
            double angle = Math.atan2(y - centerY, x - centerX);
            if (mRotateCorners[mTouchCorner]) {
                layer.rotation = start.rotation + (float) Math.toDegrees(angle - startAngle);
            }
            if (mScaleCorners[mTouchCorner]) {
                // At least 1 px, so a down point on the centre cannot divide by zero.
                double startDistance = Math.max(1, Math.hypot(mDownX - centerX, mDownY - centerY));
                float scale = (float) (Math.hypot(x - centerX, y - centerY) / startDistance);
                // Keeps the smaller side at least 0.03. For example, a 0.3 x 0.1 box cannot scale
                // below 0.3.
                scale = Math.max(scale, KMinLayerSize / Math.min(start.width, start.height));
                layer.width = start.width * scale;
                layer.height = start.height * scale;
                // Text size scales with the box, so the text keeps fitting it.
                layer.textSize = start.textSize * scale;
            }
        } else if (mTouchMode == KTouchExpand) {
            // The drag is measured along the layer's own axes, and the box grows on both sides.
            double radians = Math.toRadians(-layer.rotation);
            float dx = x - mDownX;
            float dy = y - mDownY;
            // The drag since the down point is rotated by -rotation into the layer's own axes.
            float localX = (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
            float localY = (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
            // The right-hand corners (1, 2) grow in +x and the bottom ones (2, 3) in +y; the
            // others grow the opposite way.
            float signX = mTouchCorner == 1 || mTouchCorner == 2 ? 1 : -1;
            float signY = mTouchCorner >= 2 ? 1 : -1;
            // The box grows by twice the drag because it stays centred. Dragging the right-bottom
            // corner 50 px right on a 1000 px area adds 0.1 to width. Text size is not changed.
            layer.width = Math.max(KMinLayerSize, start.width + 2 * signX * localX / area.width());
            layer.height = Math.max(KMinLayerSize, start.height + 2 * signY * localY / area.width());
        }
        invalidate();
    }

    private boolean contains(Layer layer, RectF area, float x, float y) {
        double radians = Math.toRadians(-layer.rotation);
        float dx = x - (area.left + layer.centerX * area.width());
        float dy = y - (area.top + layer.centerY * area.height());
        // The touch is rotated by -rotation into the layer frame, then compared with the half
        // sizes, which are scaled by the area width like the box.
        double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
        double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
        return Math.abs(localX) <= layer.width * area.width() / 2 && Math.abs(localY) <= layer.height * area.width() / 2;
    }

    /** View points of the corners: left-top, right-top, right-bottom, left-bottom. */
    private float[][] cornerPoints(Layer layer, RectF area) {
        float centerX = area.left + layer.centerX * area.width();
        float centerY = area.top + layer.centerY * area.height();
        float halfWidth = layer.width * area.width() / 2;
        float halfHeight = layer.height * area.width() / 2;
        // Unrotated offsets in button order, then rotated by the layer's rotation about its
        // centre.
        float[][] local = {{-halfWidth, -halfHeight}, {halfWidth, -halfHeight}, {halfWidth, halfHeight}, {-halfWidth, halfHeight}};
        double radians = Math.toRadians(layer.rotation);
        float[][] points = new float[4][];
        for (int i = 0; i < 4; i++) {
            points[i] = new float[]{
                    (float) (centerX + local[i][0] * Math.cos(radians) - local[i][1] * Math.sin(radians)),
                    (float) (centerY + local[i][0] * Math.sin(radians) + local[i][1] * Math.cos(radians))};
        }
        return points;
    }

    /** Sizes a text layer's box to its text (or hint) with a small margin. */
    private void fitTextBox(Layer layer) {
        // Measured on a 1000 px wide picture, as sizes are kept as fractions of the picture width.
        Paint paint = textPaint(layer, 1000);
        String text = TextUtils.isEmpty(layer.text) ? layer.hint : layer.text;
        // Empty text and hint give a box four text sizes wide. For example, textSize 0.06 and 300
        // px measured give width 0.3 + 0.036 = 0.336 and height 0.096.
        float textWidth = TextUtils.isEmpty(text) ? layer.textSize * 4 : paint.measureText(text) / 1000;
        layer.width = textWidth + layer.textSize * 0.6f;
        layer.height = layer.textSize * 1.6f;
        invalidate();
    }

    private Paint textPaint(Layer layer, float areaWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(layer.textColor);
        // Text size in pixels is the stored fraction times the area width.
        paint.setTextSize(layer.textSize * areaWidth);
        paint.setTypeface(layer.typeface);
        paint.setFakeBoldText(layer.bold);
        return paint;
    }

    /**
     * Linear search by id; null when the id is 0 or was removed.
     */
    private Layer findLayer(int layerId) {
        for (Layer layer : mLayers) {
            if (layer.id == layerId) {
                return layer;
            }
        }
        return null;
    }

    private Layer findTextLayer(int layerId) {
        Layer layer = findLayer(layerId);
        // Null for other kinds, so the text setters ignore non-text layers.
        return layer != null && layer.kind == KTextLayer ? layer : null;
    }

    private void setCorners(boolean[] corners, boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        corners[0] = leftTop;
        corners[1] = rightTop;
        corners[2] = rightBottom;
        corners[3] = leftBottom;
    }

    private static float clamp(float value, float min, float max) {
        // Bounds the value between min and max, inclusive.
        return Math.max(min, Math.min(max, value));
    }
}
