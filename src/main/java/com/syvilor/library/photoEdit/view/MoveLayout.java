/*
 * Wraps content views in a selectable box that the user drags, pinch-zooms and rotates, with
 * delete, edit and resize handles at its corners. Construction reads styled attributes, builds the
 * content frame and the handles, then binds images and listeners. applyCheckState turns the
 * mChecked, isScale and isShowEdit flags into handle visibility and the box background. Child
 * views are added with size, scale, rotation, offset, enabled state and tag taken from a MarkCell.
 * onTouchEvent moves, scales and rotates the whole layout and turns short taps into child clicks
 * or toggles, reported through MoveLayoutEditCallBack; the resize handle's listener shares the
 * lastX1 and lastY1 fields with it.
 */
package com.syvilor.library.photoEdit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.syvilor.library.R;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.utils.DistanceUtils;

public class MoveLayout extends FrameLayout implements Checkable, View.OnClickListener {
    /**
     * Static, so a paddingRadius attribute read by one layout becomes the handle radius and
     * content margin for every MoveLayout built after it.
     */
    public static int defaultPaddingRadius = 50;
    /**
     * View ids given to the handles; onClick tells the delete handle apart by deleteViewId.
     */
    private static final int deleteViewId = 1;
    private static final int editViewId = 2;
    private static final int rotateViewId = 3;
    private static final int scaleViewId = 4;
    /**
     * Layouts start selected, so their handles show until the first toggle or clearAllLayoutBox.
     */
    private boolean mChecked = true;
    /**
     * Pinch baseline: finger spacing and angle from the previous two-finger event; each move
     * scales and rotates by the change against these, then replaces them.
     */
    private float oldDist = 1f;
    private float oldRotation = 0;
    private PointF mid = new PointF();
    private FrameLayout contentLayout;
    private ImageView deleteView;
    private ImageView editView;
    private ImageView scaleView;
    private MoveLayoutEditCallBack moveLayoutEditCallBack;
    /**
     * While false the resize handle stays hidden; setScale(true) shows it whenever the layout is
     * checked.
     */
    private boolean isScale = false;//禁止缩放
    /**
     * Once set by setIntercept, dispatchTouchEvent refuses every event; nothing here sets it back
     * to false.
     */
    private boolean isIntercept = false;//拦截触摸事件
    /**
     * Defaults, each replaced by the matching styled attribute in initAttrs when present.
     */
    private int editImageRes = R.drawable.ic_edit;
    private int deleteImageRes = R.drawable.ic_remove;
    private int scaleImageRes = R.drawable.ic_scale_1;
    private int defaultLayoutBackgroundRes = R.drawable.ic_bg_unchecked;
    private int checkedLayoutBackgroundRes = R.drawable.ic_bg_checked;

    public void setMoveLayoutEditCallBack(MoveLayoutEditCallBack moveLayoutEditCallBack) {
        this.moveLayoutEditCallBack = moveLayoutEditCallBack;

    }

    public MoveLayout(Context context) {
        super(context, null);
        initAttrs(context, null, 0, 0);
    }

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }


    /**
     * Both constructors pass 0 for defStyleAttr and defStyleRes, so only XML attributes override
     * the defaults. Order matters: initLayoutView must create the handles before applyResources
     * gives them images and listeners, and both need defaultPaddingRadius already read.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoveLayout, defStyleAttr, defStyleRes);
            editImageRes = a.getResourceId(R.styleable.MoveLayout_editImageRes, editImageRes);
            deleteImageRes = a.getResourceId(R.styleable.MoveLayout_deleteImageRes, deleteImageRes);
            scaleImageRes = a.getResourceId(R.styleable.MoveLayout_scaleImageRes, scaleImageRes);
            defaultLayoutBackgroundRes = a.getResourceId(R.styleable.MoveLayout_defaultLayoutBackgroundRes, defaultLayoutBackgroundRes);
            checkedLayoutBackgroundRes = a.getResourceId(R.styleable.MoveLayout_checkedLayoutBackgroundRes, checkedLayoutBackgroundRes);
            defaultPaddingRadius = a.getDimensionPixelSize(R.styleable.MoveLayout_paddingRadius, defaultPaddingRadius);
            a.recycle();
        }
        initLayoutView();
        applyResources();
    }

    /**
     * 允许滑动穿透
     */
    public void setIntercept() {
        // Unchecking through clearAllLayoutBox also fires onChecked on any callback; from then on
        // touches are not dispatched here, so they reach views behind the layout.
        this.isIntercept = true;
        clearAllLayoutBox();
    }


    /**
     * 是否为缩放模式
     */
    public boolean isScale() {
        return isScale;
    }

    /**
     * 设置为缩放模式
     */
    public void setScale(boolean scale) {
        // Re-applied at once, so the resize handle appears or hides immediately if the layout is
        // checked.
        isScale = scale;
        applyCheckState();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super means neither this layout, its content nor its
        // handles see the event, and for a down the parent offers it to other views.
        if (isIntercept) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 添加可移动的view
     */
    public void addMoveChildView(View view, MarkCell markCell) {
        // The layer becomes the insert index, so layer 0 appends on top; a layer above the current
        // child count makes addView throw.
        addChildViewByIndex(view, markCell, markCell.getLayer(), true);
    }

    /**
     * 添加可移动的view
     */
    public void addMoveChildView2(View view, MarkCell markCell) {
        // Unlike addMoveChildView, layer 0 here inserts at the front instead of appending.
        addChildViewByIndex2(view, markCell, markCell.getLayer(), true);
    }

    /**
     * 重放替换的可移动view
     *
     * @param viewBefore 原有的view
     * @param view       新的view
     * @param markCell   数据
     */
    public void rePlaceMoveChildView(View viewBefore, View view, MarkCell markCell) {
        // viewBefore is expected to be a child of contentLayout, since its index is reused as the
        // insert position.
        int index = contentLayout.indexOfChild(viewBefore);
        contentLayout.removeViewAt(index);
        // The replacement goes back into the same slot; addChildViewByIndex2 uses the index
        // directly, so replacing the first child keeps it first.
        addChildViewByIndex2(view, markCell, index, false);
    }

    /**
     * 添加view，index 为 0 时添加到末尾
     */
    private void addChildViewByIndex(View view, MarkCell markCell, int index, boolean isAdd) {
        // 宽高 0 表示 wrap_content，1 表示 match_parent
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (markCell.getWidth() == 0 ? LayoutParams.WRAP_CONTENT : (markCell.getWidth() == 1 ? LayoutParams.MATCH_PARENT : markCell.getWidth()),
                        markCell.getHeight() == 0 ? LayoutParams.WRAP_CONTENT : (markCell.getHeight() == 1 ? LayoutParams.MATCH_PARENT : markCell.getHeight()));
        // Centred in the content box, so the cell's deltaX and deltaY act as offsets from the
        // centre through the translation set below.
        layoutParams.gravity = Gravity.CENTER;
        // Example: with 3 children, layer 0 becomes index 3 and the view goes on top; layer 2
        // places it between the second and third children.
        if (index == 0) {
            index = contentLayout.getChildCount();
        }
        // The tag marks the view as a cell child: clearAllLayoutBox and toggleChildView act only
        // on children whose tag is an Integer, and toggleChildView passes it to onChildClick.
        view.setTag(markCell.getLayer());
        // Disabled children are skipped by toggleChildView, so a tap on them falls through to
        // toggling the layout.
        view.setEnabled(markCell.isEditAble());
        view.setLayoutParams(layoutParams);
        // These transforms belong to the child alone, apart from the whole layout's scale,
        // rotation and translation that onTouchEvent changes.
        view.setScaleX(markCell.getDeltaScale());
        view.setScaleY(markCell.getDeltaScale());
        view.setRotation(markCell.getDeltaAngle());
        view.setTranslationX(markCell.getDeltaX());
        view.setTranslationY(markCell.getDeltaY());
        contentLayout.addView(view, index);
    }


    /**
     * 添加view
     */
    private void addChildViewByIndex2(View view, MarkCell markCell, int index, boolean isAdd) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (markCell.getWidth() == 0 ? LayoutParams.WRAP_CONTENT : (markCell.getWidth() == 1 ? LayoutParams.MATCH_PARENT : markCell.getWidth()),
                        markCell.getHeight() == 0 ? LayoutParams.WRAP_CONTENT : (markCell.getHeight() == 1 ? LayoutParams.MATCH_PARENT : markCell.getHeight()));
        layoutParams.gravity = Gravity.CENTER;
        view.setTag(markCell.getLayer());
        view.setEnabled(markCell.isEditAble());
        view.setLayoutParams(layoutParams);
        view.setScaleX(markCell.getDeltaScale());
        view.setScaleY(markCell.getDeltaScale());
        view.setRotation(markCell.getDeltaAngle());
        view.setTranslationX(markCell.getDeltaX());
        view.setTranslationY(markCell.getDeltaY());
        contentLayout.addView(view, index);
    }

    public void clearAllLayoutBox() {
        // An unchecked layout is left alone; otherwise toggle reports onChecked(true) before
        // unchecking, then each Integer-tagged child gets the unchecked border.
        if (mChecked) {
            toggle();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i).getTag() instanceof Integer) {
                    contentLayout.getChildAt(i).setBackgroundResource(R.drawable.border_unchecked);
                }
            }
        }
    }


    /**
     * Each handle is a square twice defaultPaddingRadius wide and the content is inset by the
     * radius on every side, so handle centres sit on the content corners; e.g. radius 50 gives
     * 100-pixel handles centred 50 pixels in from each edge.
     */
    private void initLayoutView() {
        deleteView = new ImageView(getContext());
        editView = new ImageView(getContext());
        scaleView = new ImageView(getContext());
        contentLayout = new FrameLayout(getContext());

        deleteView.setId(deleteViewId);
        editView.setId(editViewId);
        scaleView.setId(scaleViewId);

        FrameLayout.LayoutParams deleteLayoutParams = new FrameLayout.LayoutParams
                (defaultPaddingRadius * 2, defaultPaddingRadius * 2);
        deleteLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        FrameLayout.LayoutParams scaleLayoutParams = new FrameLayout.LayoutParams
                (defaultPaddingRadius * 2, defaultPaddingRadius * 2);
        scaleLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        FrameLayout.LayoutParams editLayoutParams = new FrameLayout.LayoutParams
                (defaultPaddingRadius * 2, defaultPaddingRadius * 2);
        editLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        FrameLayout.LayoutParams rotateLayoutParams = new FrameLayout.LayoutParams
                (defaultPaddingRadius * 2, defaultPaddingRadius * 2);
        rotateLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // The content fills the group's box (layout size less the margins), so each child's
        // translation, taken from the mark centre, stays inside it instead of being clipped.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.CENTER;
        contentParams.setMargins(defaultPaddingRadius, defaultPaddingRadius, defaultPaddingRadius, defaultPaddingRadius);
        // Added before the handles, so the handles draw above the content.
        this.addView(contentLayout, contentParams);
        this.addView(deleteView, deleteLayoutParams);
        this.addView(scaleView, scaleLayoutParams);
        this.addView(editView, editLayoutParams);
    }

    /**
     * Delete shows whenever checked, resize only when checked and isScale, edit only when checked
     * and isShowEdit; e.g. checked with isScale false shows delete and edit but no resize handle.
     */
    private void applyCheckState() {
        deleteView.setVisibility(mChecked ? VISIBLE : GONE);
        scaleView.setVisibility(mChecked && isScale ? VISIBLE : GONE);
        editView.setVisibility(mChecked && isShowEdit ? VISIBLE : GONE);
        contentLayout.setBackgroundResource(mChecked ? checkedLayoutBackgroundRes : defaultLayoutBackgroundRes);
    }

    private void applyResources() {
        applyResourcesIdToView(editView, editImageRes);
        applyResourcesIdToView(deleteView, deleteImageRes);
        applyResourcesIdToView(scaleView, scaleImageRes);
        // The edit handle calls onEdit without a null check, so it expects a callback to be set
        // and the layout's tag to hold its CellGroup or null.
        editView.setOnClickListener(v -> {
            moveLayoutEditCallBack.onEdit(MoveLayout.this, (CellGroup) MoveLayout.this.getTag());
        });
        // Only the delete handle is routed to onClick.
        deleteView.setOnClickListener(this);

        // The resize handle drives its own touch listener instead of a click.
        scaleView.setOnTouchListener(new OnScaleXTouchListener());
        // Final handle visibility comes from the flags, applied after the images are set.
        applyCheckState();
    }

    private void applyResourcesIdToView(ImageView imageView, int id) {
        // -1 means no image: the handle is hidden instead of loading a drawable.
        if (id != -1) {
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
        } else {
            imageView.setVisibility(GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state returns early with nothing reapplied; toggle, not this method, is
        // what notifies the callback.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        applyCheckState();
    }


    /**
     * Last pointer positions: raw screen coordinates after a one-finger event, view-local
     * coordinates of the first two fingers after a multi-finger one. OnScaleXTouchListener also
     * reads and writes lastX1 and lastY1.
     */
    float lastX1 = 0;
    float lastY1 = 0;
    float lastX2 = 0;
    float lastY2 = 0;
    /**
     * Pointer count seen at the previous event; a move is applied only when the count is
     * unchanged, so the first move after a finger lands or lifts just resets the baseline.
     */
    int pointNum = 0;
    /**
     * Down and up times of a one-finger gesture, compared on ACTION_UP.
     */
    long[] timeClock = new long[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking keeps a second finger's down and up apart from the first finger's.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                /**
                 * 单指触碰屏幕记时
                 */
                timeClock[0] = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the pinch baseline, so the next two-finger move measures
                // change from this point.
                oldDist = DistanceUtils.spacing(event);
                oldRotation = DistanceUtils.rotation(event);
                DistanceUtils.midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // An unchecked layout is never moved, scaled or rotated.
                if (!mChecked) {
                    return false;
                }
                if (event.getPointerCount() == pointNum) {
                    if (event.getPointerCount() > 1) {

                        float newDist = DistanceUtils.spacing(event);
                        // Multiplies the current scale by the spacing ratio; e.g. scale 1.0 with
                        // spacing going from 200 to 300 gives 1.5. A result of 0.5 or less, or
                        // NaN, is ignored: 0.6 with spacing 200 to 150 gives 0.45, so the scale
                        // stays 0.6 while the baseline below still moves.
                        float scale = getScaleX() * (newDist / oldDist);
                        if (!Float.isNaN(scale) && scale > 0.5f) {
                            setScaleX(scale);
                            setScaleY(scale);
                        }
                        float newRotation = DistanceUtils.rotation(event);
                        float rotation = newRotation - oldRotation;
                        // Rotation accumulates the angle change since the previous event.
                        setRotation(getRotation() + rotation);
                        oldDist = newDist;
                        oldRotation = newRotation;
                        // Returns before the bottom block; the baselines were already replaced
                        // above and the pointer count is unchanged.
                        return true;
                    }

                    // One-finger drag adds the raw screen movement since the last event; raw
                    // coordinates keep the delta free of the layout's own translation, scale and
                    // rotation, which change as it moves.
                    setTranslationX(getTranslationX() + event.getRawX() - lastX1);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY1);

                }

                break;
            case MotionEvent.ACTION_UP:
                /**
                 * 单指抬起时记时，小于 150ms 算点击
                 */
                timeClock[1] = System.currentTimeMillis();
                // Only the duration counts, so a quick drag also counts as a tap; e.g. down at
                // 1000 ms and up at 1120 ms is a tap, up at 1200 ms is not.
                if (timeClock[1] - timeClock[0] < 150) {
                    // On a checked layout a tap on an editable child goes to onChildClick when
                    // the callback takes it; any other tap toggles.
                    if (!mChecked || !toggleChildView(event)) {
                        toggle();
                    }
                }

                // Clears the drag baseline so the next gesture starts fresh; returning skips the
                // bottom block, which would record it again.
                lastX1 = 0;
                lastY1 = 0;
                lastX2 = 0;
                lastY2 = 0;
                pointNum = 0;

                return true;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        // Every event that reaches here records the pointer count and baseline that the next move
        // compares against.
        pointNum = event.getPointerCount();
        if (event.getPointerCount() > 1) {
            lastX1 = event.getX(0);
            lastY1 = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
            oldDist = DistanceUtils.spacing(event);
            oldRotation = DistanceUtils.rotation(event);
        } else {
            lastX1 = event.getRawX();
            lastY1 = event.getRawY();
            lastX2 = 0;
            lastY2 = 0;
        }
        return true;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }


    /**
     * onChecked receives the state before the flip, so true means the layout is being unchecked.
     */
    @Override
    public void toggle() {
        // onThisClick fires only when going from unchecked to checked and a callback is set.
        if (!mChecked && moveLayoutEditCallBack != null) {
            moveLayoutEditCallBack.onThisClick(MoveLayout.this);
        }
        // A layout shown without a callback (e.g. an intercepting preview) just flips its state.
        if (moveLayoutEditCallBack != null) {
            moveLayoutEditCallBack.onChecked(mChecked);
        }

        setChecked(!mChecked);
    }

    /**
     * Reports the tagged, enabled child under the tap; the touch point is shifted by the content
     * margin (defaultPaddingRadius) into contentLayout coordinates.
     */
    private boolean toggleChildView(MotionEvent event) {
        // Every child under the point is offered, with no early stop, so overlapping children can
        // each handle it; the result is true if any callback returned true. Example: a tap at
        // (120, 80) with radius 50 is tested at (70, 30).
        boolean flag = false;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View v = contentLayout.getChildAt(i);
            if (v.getTag() instanceof Integer && v.isEnabled()) {
                Rect itemRect = new Rect();
                v.getHitRect(itemRect);
                if (itemRect.contains((int) event.getX() - defaultPaddingRadius, (int) event.getY() - defaultPaddingRadius)
                        && moveLayoutEditCallBack != null
                        && moveLayoutEditCallBack.onChildClick(this, v, (CellGroup) getTag(), (Integer) v.getTag())) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Deleting reports onChecked(true) after onDelete; any other view routed here toggles, and
        // without a callback nothing happens.
        if (moveLayoutEditCallBack != null) {
            if (v.getId() == deleteViewId) {
                moveLayoutEditCallBack.onDelete(MoveLayout.this);
                moveLayoutEditCallBack.onChecked(true);
            } else {
                toggle();


            }
        }
    }


    /**
     * Receives the layout's events; the layout passes itself as thisView and its tag as the
     * CellGroup.
     */
    public interface MoveLayoutEditCallBack {
        void onDelete(View thisView);

        void onChecked(boolean isChecked);

        void onThisClick(View thisView);

        void onEdit(View thisView, CellGroup cellGroup);

        /**
         * A tap on child childView (index in cellGroup) of a checked layout; true when handled.
         */
        boolean onChildClick(View thisView, View childView, CellGroup cellGroup, int index);
    }

    /**
     * Resizes the whole MoveLayout by the finger's raw movement, width by horizontal and height by
     * vertical change, with a floor of 200 by 150 pixels; e.g. width 300 dragged 150 pixels left
     * becomes 200.
     */
    public class OnScaleXTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaW = (int) (event.getRawX() - lastX1);
                    int deltaH = (int) (event.getRawY() - lastY1);
                    // The delta is added to width and height directly, so the layout is expected
                    // to carry pixel sizes in its params.
                    ViewGroup.LayoutParams layoutParams = MoveLayout.this.getLayoutParams();
                    layoutParams.width += deltaW;
                    layoutParams.height += deltaH;
                    layoutParams.width = layoutParams.width < 200 ? 200 : layoutParams.width;
                    layoutParams.height = layoutParams.height < 150 ? 150 : layoutParams.height;
                    MoveLayout.this.setLayoutParams(layoutParams);
                    break;
                // Up clears the shared baseline and returns before it is recorded again.
                case MotionEvent.ACTION_UP:
                    lastX1 = 0;
                    lastY1 = 0;
                    return true;
            }
            // Down and move record the raw position, so each move adds only the change since the
            // previous event.
            lastX1 = event.getRawX();
            lastY1 = event.getRawY();
            return true;
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already true when initAttrs
     * first applies the check state.
     */
    private boolean isShowEdit = true;

    /**
     * Hides the edit handle at once and keeps it hidden through later check changes.
     */
    public void setOnlyImg() {
        isShowEdit = false;
        applyCheckState();
    }
}
