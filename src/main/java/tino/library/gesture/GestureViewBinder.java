/*
 * Connects a two-finger gesture detector to a touch-capturing view and applies its callbacks to a
 * separate target view. Moves add to the target's translation, rotation deltas accumulate in
 * rotateDeg, and scale deltas accumulate in scaleFactor relative to the target's width. The
 * constructor installs the listener before routing every touch on viewGroup to the detector. bind
 * is a static shortcut for that constructor.
 */
package tino.library.gesture;

import android.view.MotionEvent;
import android.view.View;

public class GestureViewBinder {



    private View targetView;  //需要旋转的子View
    private View viewGroup; //任意一个ViewGroup作为触摸事件的视图

    private TwoFingersGestureDetector twoFingersGestureDetector; //双指手势



    /**
     * -1 means the size has not been captured yet. onDown records the target's width and height
     * once, on the first touch.
     */
    private float tvWidth = -1;
    private float tvHeight = -1;
    /**
     * Rotation and scale are kept here and written as absolute values, so any rotation or scale
     * set on the target elsewhere is overwritten on the next gesture.
     */
    private float rotateDeg = 0; //旋转角度
    private float scaleFactor = 1f; //缩放系数

    public GestureViewBinder(View viewGroup, View targetView) {
        this.targetView = targetView;
        this.viewGroup = viewGroup;
        twoFingersGestureDetector = new TwoFingersGestureDetector();
        doGesture(targetView);
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result decides whether viewGroup consumes the touch
                // stream.
                return twoFingersGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void doGesture(View targetView) {
        twoFingersGestureDetector.setTwoFingersGestureListener(new TwoFingersGestureListener() {
            @Override
            public void onDown(float x, float y, long deltaTime) {
                // A view's width is 0 until it has been laid out, so the size is read at first
                // touch rather than in the constructor.
                if (tvWidth == -1) {
                    tvWidth = targetView.getWidth();
                    tvHeight = targetView.getHeight();
                }
            }

            @Override
            public void onUp(float x, float y, long deltaTime, float velocityX, float velocityY) {

            }

            @Override
            public void onMoved(float deltaX, float deltaY, long deltaTime) {
                float prevTransX = targetView.getTranslationX();
                float prevTransY = targetView.getTranslationY();
                // Deltas are added to the current translation, so offsets applied elsewhere are
                // kept.
                targetView.setTranslationX(prevTransX + deltaX);
                targetView.setTranslationY(prevTransY + deltaY);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRotated(float deltaDegree, long deltaTime) {
                rotateDeg += deltaDegree;
                targetView.setRotation(rotateDeg);
            }

            @Override
            public void onScaled(float pivotX, float pivotY, float deltaDistance, long deltaTime) {
                // Example: with a width of 200, a deltaDistance of 50 raises scaleFactor by 0.25,
                // e.g. from 1 to 1.25. A negative delta shrinks it the same way.
                scaleFactor += deltaDistance / tvWidth;
                targetView.setScaleX(scaleFactor);
                targetView.setScaleY(scaleFactor);
            }
        });
    }

    /**
     * 可进行双指手势的控件绑定
     *
     * @param viewGroup  任意ViewGroup,作为手势触摸的事件的捕获
     * @param targetView 想要做手势动作的控件(targetView必须是viewGroup的直接子类)
     * @return 返回提供外界使用的对象
     */
    public static GestureViewBinder bind(View viewGroup, View targetView) {
        GestureViewBinder twoFingersViewBinder = new GestureViewBinder(viewGroup, targetView);
        return twoFingersViewBinder;
    }

}
