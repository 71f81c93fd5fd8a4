/*
 * Wraps content views in an inner frame and draws four corner handle icons over it, so the whole
 * group can be selected, dragged, pinch-scaled, rotated, widened, edited or deleted. The checked
 * state (initially true) decides whether the handles show and which background the inner frame
 * gets. onTouchEvent and the handle touch listeners share the last-position fields. Taps and
 * handle clicks are reported through MoveLayoutEditCallBack, which expects this layout's tag to be
 * a CellGroup and each content child's tag to be its Integer layer.
 */
package ja.burhanrashid52.photoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ja.burhanrashid52.photoeditor.R;
import ja.burhanrashid52.photoeditor.edit.CellGroup;
import ja.burhanrashid52.photoeditor.edit.MarkCell;

public class MoveLayout extends FrameLayout implements Checkable, View.OnClickListener {
    /**
     * Public and static, so a paddingRadius attribute read in initAttrs changes it for every
     * MoveLayout built afterwards. Handles are twice this size, the content margin equals it, and
     * toggleChildView subtracts it from tap coordinates.
     */
    public static int defaultPaddingRadius = 30;
    /**
     * These ids route clicks in onClick; only the delete and edit views get this class as their
     * click listener.
     */
    private static final int deleteViewId = 1;
    private static final int editViewId = 2;
    private static final int rotateViewId = 3;
    private static final int scaleViewId = 4;
    /**
     * Starts true, so a new layout shows its handles; clearAllLayoutBox acts only while this is
     * true.
     */
    private boolean mChecked = true;
    private boolean isScale = false;
    /**
     * Once set by setIntercept, nothing shown here clears it, and dispatchTouchEvent then drops
     * every touch.
     */
    private boolean isIntercept = false;
    private ImageView deleteView;
    private ImageView scaleView;
    private ImageView editView;
    private ImageView rotateView;
    private FrameLayout contentLayout;

    /**
     * A value of -1 means no drawable for that handle; see applyResourcesIdToView.
     */
    private int copyImageRes = R.drawable.ic_copy;
    private int deleteImageRes = R.drawable.ic_remove;
    private int rotateImageRes = R.drawable.ic_rotate;
    private int scaleImageRes = R.drawable.ic_scale_1;
    private int defaultLayoutBackgroundRes = R.drawable.ic_bg_unchecked;
    private int checkedLayoutBackgroundRes = R.drawable.ic_bg_checked;
    private MoveLayoutEditCallBack moveLayoutEditCallBack;

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged state avoids reapplying visibility and background.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        applyCheckState();
    }

    public boolean isScale() {
        return isScale;
    }

    /**
     * Reapplies visibility even when the value is unchanged, since the scale handle shows only
     * when both checked and isScale are true.
     */
    public void setScale(boolean scale) {
        isScale = scale;
        applyCheckState();
    }

    @Override
    public void toggle() {
        // The callback fires only on the unchecked-to-checked transition and before the flag
        // flips; it is used here without a null check, so it must be set before an unchecked
        // layout can be toggled.
        if (!mChecked) {
            moveLayoutEditCallBack.onThisClick(this);
        }
        setChecked(!mChecked);
    }

    public void setMoveLayoutEditCallBack(MoveLayoutEditCallBack moveLayoutEditCallBack) {
        this.moveLayoutEditCallBack = moveLayoutEditCallBack;
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    public MoveLayout(Context context) {
        // With null attributes, initAttrs skips the styled-attribute read and keeps the field
        // defaults.
        super(context, null);
        initAttrs(context, null, 0, 0);
    }


    //初始化属性
    private void initAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The radius must be read before initLayoutView, which sizes handles and margins from it,
        // and applyResources must follow because it uses the views created there.
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MoveLayout, defStyleAttr, defStyleRes);
            copyImageRes = array.getResourceId(R.styleable.MoveLayout_editImageRes, copyImageRes);
            deleteImageRes = array.getResourceId(R.styleable.MoveLayout_deleteImageRes, deleteImageRes);
            rotateImageRes = array.getResourceId(R.styleable.MoveLayout_rotateImageRes, rotateImageRes);
            scaleImageRes = array.getResourceId(R.styleable.MoveLayout_scaleImageRes, scaleImageRes);
            defaultLayoutBackgroundRes = array.getResourceId(R.styleable.MoveLayout_defaultLayoutBackgroundRes, defaultLayoutBackgroundRes);
            checkedLayoutBackgroundRes = array.getResourceId(R.styleable.MoveLayout_checkedLayoutBackgroundRes, checkedLayoutBackgroundRes);
            defaultPaddingRadius = array.getDimensionPixelSize(R.styleable.MoveLayout_paddingRadius, defaultPaddingRadius);
            array.recycle();
        }

        initLayoutView();
        applyResources();
    }
    /**
     * Deselecting first clears the handles and child borders, because after this no touch reaches
     * the layout to change them.
     */
    public void setIntercept() {
        isIntercept = true;

        clearAllLayoutBox();
    }
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false reports the event as unhandled, so neither this layout nor its children
        // react.
        if(isIntercept){
            return false;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    public void addMoveChildView(View childView, MarkCell MarkView) {
        // Index 0 means append, and true lets an editable child get the checked border.
        addChildViewByIndex(childView, MarkView, 0, true);
    }

    public void rePlaceMoveChildView(View oldView, View newView, MarkCell MarkView) {
        // The replacement goes into the old child's slot, but a slot of 0 is read as append by
        // addChildViewByIndex.
        int index = contentLayout.indexOfChild(oldView);
        contentLayout.removeViewAt(index);
        addChildViewByIndex(newView, MarkView, index, false);
    }

    private void addChildViewByIndex(View childView, MarkCell MarkView, int index, boolean canFocuse) {
        // Width and height 0 map to WRAP_CONTENT and 1 to MATCH_PARENT; any other value is used as
        // a size, e.g. 240 gives 240.
        int childWidth = MarkView.getWidth() == 0 ? LayoutParams.WRAP_CONTENT : MarkView.getWidth() == 1 ? LayoutParams.MATCH_PARENT : MarkView.getWidth();
        int childHeight = MarkView.getHeight() == 0 ? LayoutParams.WRAP_CONTENT : MarkView.getHeight() == 1 ? LayoutParams.MATCH_PARENT : MarkView.getHeight();
        FrameLayout.LayoutParams layoutParams = new LayoutParams(childWidth, childHeight);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 stands for the end: with three children, 0 gives position 3, while 2 stays 2.
        int position = index == 0 ? contentLayout.getChildCount() : index;
        // The tag is what clearAllLayoutBox and toggleChildView test with instanceof Integer to
        // tell content children apart, and it is passed back as the layer in onChildClick.
        childView.setTag(MarkView.getLayer());
        // The enabled flag carries editability; toggleChildView ignores disabled children.
        childView.setEnabled(MarkView.isEditAble());
        childView.setLayoutParams(layoutParams);
        childView.setScaleX(MarkView.getDeltaScale());
        childView.setScaleY(MarkView.getDeltaScale());
        childView.setRotation(MarkView.getDeltaAngle());
        childView.setTranslationX(MarkView.getDeltaX());
        childView.setTranslationY(MarkView.getDeltaY());
        // Only newly added editable children get the checked border; replacements keep whatever
        // background they have.
        if (canFocuse && MarkView.isEditAble()) {
            childView.setBackgroundResource(R.drawable.border_checked);
        }

        contentLayout.addView(childView, position);

    }

    public void clearAllLayoutBox() {
        // toggle runs while checked, so it just unchecks without calling onThisClick, then every
        // tagged child's border is reset.
        if (mChecked) {
            toggle();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i).getTag() instanceof Integer) {
                    contentLayout.getChildAt(i).setBackgroundResource(R.drawable.border_unchecked);
                }
            }
        }

    }

    private void initLayoutView() {
        deleteView = new ImageView(getContext());
        editView = new ImageView(getContext());
        rotateView = new ImageView(getContext());
        scaleView = new ImageView(getContext());
        // The inner frame holds the content views, and its background follows the checked state.
        contentLayout = new FrameLayout(getContext());

        deleteView.setId(deleteViewId);
        editView.setId(editViewId);
        rotateView.setId(rotateViewId);
        scaleView.setId(scaleViewId);

        // Each handle is a square of 2 × radius pinned to a corner, and the content is inset by
        // radius, so each handle's centre sits on a content corner: with radius 30, handles are 60
        // px wide and centred 30 px in.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(2 * defaultPaddingRadius, 2 * defaultPaddingRadius);
        params1.gravity = Gravity.TOP | Gravity.LEFT;

        FrameLayout.LayoutParams params1x = new FrameLayout.LayoutParams(2 * defaultPaddingRadius, 2 * defaultPaddingRadius);
        params1x.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2 * defaultPaddingRadius, 2 * defaultPaddingRadius);
        params2.gravity = Gravity.BOTTOM | Gravity.LEFT;

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(2 * defaultPaddingRadius, 2 * defaultPaddingRadius);
        params3.gravity = Gravity.RIGHT | Gravity.TOP;

        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.CENTER;
        //边框和背景，图片之间间隔
        params4.setMargins(defaultPaddingRadius, defaultPaddingRadius, defaultPaddingRadius, defaultPaddingRadius);

        // The content is added first so the handles, added later, draw on top of it.
        addView(contentLayout, params4);
        addView(deleteView, params1);
        addView(scaleView, params1x);

        addView(editView, params2);
        addView(rotateView, params3);

    }

    /**
     * Delete, edit and rotate follow the checked flag alone, while scale also needs isScale.
     */
    private void applyCheckState() {
        deleteView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
        scaleView.setVisibility(mChecked && isScale ? View.VISIBLE : View.GONE);
        editView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
        rotateView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
        contentLayout.setBackgroundResource(mChecked ? checkedLayoutBackgroundRes : defaultLayoutBackgroundRes);
    }

    private void applyResources() {
        applyResourcesIdToView(editView, copyImageRes);
        applyResourcesIdToView(deleteView, deleteImageRes);
        applyResourcesIdToView(scaleView, scaleImageRes);
        applyResourcesIdToView(rotateView, rotateImageRes);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Scale and rotate react to drags through touch listeners rather than clicks, so they
        // never reach onClick.
        scaleView.setOnTouchListener(new OnScaleXTouchListener());
        rotateView.setOnTouchListener(new OnRotateTouchListener());
        // Syncs the handles with the initial checked state of true.
        applyCheckState();
    }

    private void applyResourcesIdToView(ImageView image, int resource) {
        // -1 skips loading and hides the view here; applyCheckState later sets visibility again.
        if (resource != -1) {
            image.setImageDrawable(ContextCompat.getDrawable(getContext(), resource));
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * With one pointer these hold raw screen coordinates in X1/Y1; with two, view-local
     * coordinates of pointers 0 and 1. The handle listeners reuse X1/Y1 for their own drags.
     */
    float lastX1 = 0, lastY1 = 0, lastX2 = 0, lastY2 = 0;
    int pointNum = 0;

    /**
     * Holds the down time in slot 0 and the up time in slot 1, used to detect a tap.
     */
    long[] timeClock = new long[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so a second finger's down or up event matches no case
        // and only updates pointNum and the last positions below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                timeClock[0] = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move is applied only if the pointer count matches the previous event, so the
                // first move after a finger is added or lifted just re-baselines instead of
                // jumping.
                if (event.getPointerCount() == pointNum) {
                    if (event.getPointerCount() > 1) {

                        // New scale is current scale times new pointer distance over old: old
                        // distance 100, new 120, scale 1.0 gives 1.2. Two coincident pointers give
                        // 0/0 = NaN, and results of 0.5 or below are ignored.
                        float scale = (float) (getScaleX() * getIn_Scale(lastX1, lastY1, lastX2, lastY2, event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                        if (!Float.isNaN(scale)) {
                            if (scale > 0.5f) {
                                setScaleX(scale);
                                setScaleY(scale);
                            }

                        }
                        break;
                    } else {
                        // Raw coordinates are used because the view moves under the finger and
                        // local coordinates would shift with it: last raw x 200, now 215 adds 15
                        // to the translation.
                        setTranslationX(getTranslationX() + event.getRawX() - lastX1);
                        setTranslationY(getTranslationY() + event.getRawY() - lastY1);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                timeClock[1] = System.currentTimeMillis();
                // A press shorter than 150 ms is a tap. An unchecked layout gets selected; a
                // checked one is deselected unless the tap landed on a content child.
                if (timeClock[1] - timeClock[0] < 150) {

                    if (!mChecked) {
                        toggle();
                    } else if (!toggleChildView(event)) {
                        toggle();
                    }
                }
                lastX1 = 0;
                lastY1 = 0;
                lastX2 = 0;
                lastY2 = 0;
                pointNum = 0;
                // Returning here keeps the reset values from being overwritten by the up event's
                // position below.
                return true;
        }
        // Every down and move ends by recording the pointer count and positions as the baseline
        // for the next move.
        pointNum = event.getPointerCount();
        if (event.getPointerCount() > 1) {
            lastX1 = event.getX(0);
            lastY1 = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
        } else {
            lastX1 = event.getRawX();
            lastY1 = event.getRawY();
            lastX2 = 0;
            lastY2 = 0;
        }
        return true;
    }


    /**
     * Each enabled content child whose hit rectangle contains the tap fires onChildClick, so
     * overlapping children all report; the result is true if any was hit.
     */
    private boolean toggleChildView(MotionEvent event) {
        boolean flag = false;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            final View v = contentLayout.getChildAt(i);
            if (v.getTag() instanceof Integer && v.isEnabled()) {
                Rect getItemRect = new Rect();
                v.getHitRect(getItemRect);
                // Tap coordinates are local to this layout, and subtracting the radius converts
                // them to the inner frame, assuming it starts at (radius, radius): a tap at (130,
                // 90) with radius 30 tests (100, 60).
                if (getItemRect.contains((int) event.getX() - defaultPaddingRadius, (int) event.getY() - defaultPaddingRadius)) {
                    if (moveLayoutEditCallBack != null && v != null && v.getParent() != null && v.getParent().getParent() != null) {
                        // The layout's own tag is cast to CellGroup here, so it must hold one.
                        moveLayoutEditCallBack.onChildClick(this, v, (CellGroup) getTag(), (Integer) v.getTag());
                    }
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        // Without a callback, clicks on the handles do nothing.
        if (moveLayoutEditCallBack != null) {
            int viewId = view.getId();
            switch (viewId) {
                case deleteViewId:
                    moveLayoutEditCallBack.onDelete(this);
                    break;
                case editViewId:
                    moveLayoutEditCallBack.onEdit(this, (CellGroup) getTag());
                    break;
                default:
                    toggle();

            }
        }
    }

    /**
     * Ratio of distance centre-to-current over centre-to-previous: centre (0,0), previous (30,40)
     * at 50, current (60,80) at 100 gives 2.0.
     */
    private double getIn_Scale(float p0x, float p0y, float p1x, float p1y, float p2x, float p2y) {
        float x1 = p0x - p1x;
        float y1 = p0y - p1y;
        float x2 = p0x - p2x;
        float y2 = p0y - p2y;
        //扩大倍数
        return Math.sqrt(Math.abs(x2 * x2 + y2 * y2)) / Math.sqrt(Math.abs(x1 * x1 + y1 * y1));

    }

    /**
     * Ratio of the distance between p3 and p2 to the distance between p0 and p1; onTouchEvent
     * passes the old pair first, so this is new pinch width over old.
     */
    private double getIn_Scale(float p0x, float p0y, float p1x, float p1y, float p3x, float p3y, float p2x, float p2y) {
        float x1 = p0x - p1x;
        float y1 = p0y - p1y;
        float x2 = p3x - p2x;
        float y2 = p3y - p2y;
        //扩大倍数
        return Math.sqrt(Math.abs(x2 * x2 + y2 * y2)) / Math.sqrt(Math.abs(x1 * x1 + y1 * y1));

    }

    /**
     * The law of cosines gives the unsigned angle at centre p0 between p1 and p2 in degrees, and
     * the quadrant tests pick the sign. Example: p0 (0,0), p1 (10,-10), p2 (-10,-10): cos =
     * (200+200-400)/400 = 0, so 90°; both points lie above p0 with p1 to the right, so -90 is
     * returned. Rounding can push the cosine just past ±1, making acos NaN, which the rotate
     * listener filters.
     */
    private float getIn_angle(float p0x, float p0y, float p1x, float p1y, float p2x, float p2y) {
        float a = p1x - p2x;
        float b = p1y - p2y;
        double cc = Math.sqrt(a * a + b * b);
        float a1 = p0x - p2x;
        float b1 = p0y - p2y;
        double c1 = Math.sqrt(a1 * a1 + b1 * b1);

        float a2 = p1x - p0x;
        float b2 = p1y - p0y;
        double c2 = Math.sqrt(a2 * a2 + b2 * b2);

        // Either point on the centre gives no angle.
        if ((c1 * c2) == 0) {
            return 0;
        }
        double cosA1 = ((c1 * c1) + (c2 * c2) - (cc * cc)) / (2 * c1 * c2);
        double a_1 = Math.acos(cosA1);
        a_1 = a_1 * 180.0 / Math.PI;

        //对边是否在中心点同一侧
        if (p1y < p0y && p2y < p0y) {
            if (p1x < p0x && p2x > p0x) {
                return (float) (a_1);
            } else if (p1x >= p0x && p2x <= p0x) {
                return (float) (-a_1);
            }
        } else if (p1y > p0y && p2y > p0y) {
            if (p1x < p0x && p2x > p0x) {
                return (float) (-a_1);
            } else if (p1x > p0x && p2x < p0x) {
                return (float) (a_1);
            }
        }

        if (p1x < p0x && p2x < p0x) {
            if (p1y < p0y && p2y > p0y) {
                return (float) (-a_1);
            }
            else if (p1y > p0y && p2y < p0y) {
                return (float) (a_1);
            }
        }

        if (p1x > p0x && p2x > p0x) {
            if (p1y > p0y && p2y < p0y) {
                return (float) (-a_1);
            }
            else if (p1y < p0y && p2y > p0y) {
                return (float) (a_1);
            }
        }

        // both points in the same quadrant: compare the slopes of the lines from the center
        if (a2 == 0) {
            return 0;
        } else if (a1 == 0) {
            return 0;
        }
        // ck1 is the slope from p0 to p1 and ck2 the slope from p0 to p2; the zero checks above
        // avoid dividing by zero for vertical lines.
        float ck1 = b2 / a2;
        float ck2 = b1 / a1;
        if (p1x > p0x && p1y > p0y && p2x > p0x && p2y > p0y && ck1 > ck2) {
            return (float) (-a_1);
        }
        if (p1x > p0x && p1y < p0y && p2x > p0x && p2y < p0y && ck1 > ck2) {
            return (float) (-a_1);
        }
        if (p1x < p0x && p1y < p0y && p2x < p0x && p2y < p0y && ck1 > ck2) {
            return (float) (-a_1);
        }
        if (p1x < p0x && p1y > p0y && p2x < p0x && p2y > p0y && ck1 > ck2) {
            return (float) (-a_1);
        }
        return (float) a_1;
    }

    /**
     * Scales the layout by how far the finger moved from the centre, taken as the pivot offset by
     * the view's position.
     */
    class OnScaleTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:

                    float scale = (float) (getScaleX() * getIn_Scale(getPivotX() + getX(), getPivotY() + getY(), lastX1, lastY1, motionEvent.getRawX(), motionEvent.getRawY()));
                    if (!Float.isNaN(scale)) {
                        if (scale > 0.5f) {
                            setScaleX(scale);
                            setScaleY(scale);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    lastX1 = 0;
                    lastY1 = 0;
                    return true;
            }
            lastX1 = motionEvent.getRawX();
            lastY1 = motionEvent.getRawY();
            return true;
        }
    }

    /**
     * Attached to the rotate handle: each move adds the signed angle swept around the centre and
     * also rescales by the distance ratio, so one drag both rotates and resizes; % 360 keeps
     * rotation within (-360, 360).
     */
    class OnRotateTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    float a = getRotation() + getIn_angle(getPivotX() + getX(), getPivotY() + getY(), lastX1, lastY1, motionEvent.getRawX(), motionEvent.getRawY());
                    float scale = (float) (getScaleX() * getIn_Scale(getPivotX() + getX(), getPivotY() + getY(), lastX1, lastY1, motionEvent.getRawX(), motionEvent.getRawY()));
                    if (!Float.isNaN(a)) {
                        setRotation(a % 360);
                    }
                    if (!Float.isNaN(scale)) {
                        if (scale > 0.5f) {
                            setScaleX(scale);
                            setScaleY(scale);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    lastX1 = 0;
                    lastY1 = 0;
                    return true;

            }
            lastX1 = motionEvent.getRawX();
            lastY1 = motionEvent.getRawY();

            return true;
        }
    }

    /**
     * Attached to the scale handle: only the layout width changes, by the horizontal drag delta;
     * last raw x 400, now 412 widens it by 12.
     */
    class OnScaleXTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    float scaleX = motionEvent.getRawX() - lastX1;
                    float scaleY = motionEvent.getRawY() - lastY1;

                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width += (int) scaleX;

                    setLayoutParams(params);

                    break;
                case MotionEvent.ACTION_UP:
                    lastX1 = 0;
                    lastY1 = 0;
                    return true;
            }
            lastX1 = motionEvent.getRawX();
            lastY1 = motionEvent.getRawY();
            return true;
        }
    }


    /**
     * onThisClick reports selection of an unchecked layout, onChildClick a tapped content child
     * with its layer tag, and onEdit and onDelete the edit and delete handles.
     */
    public interface MoveLayoutEditCallBack {
        void onChildClick(View view, View childView, CellGroup MarkGroupView, int index);

        void onEdit(View view, CellGroup MarkGroupView);

        void onDelete(View view);

        void onThisClick(View view);
    }

}
