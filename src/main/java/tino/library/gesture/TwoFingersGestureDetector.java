/*
 * Turns a stream of touch events into per-event deltas. One finger reports movement; two fingers
 * report rotation and the change in pinch distance. Each callback also gets the time since the
 * previous event. A VelocityTracker lives from the first event until the final up or cancel.
 * mTwoFingers, set when a second finger lands, decides which kind of delta a move produces until
 * the gesture ends.
 */
package tino.library.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * 双指手势识别：单指移动、双指旋转和缩放，结果交给 TwoFingersGestureListener（均为与上次事件的差值）
 */
public class TwoFingersGestureDetector {

    private TwoFingersGestureListener mListener;
    private VelocityTracker mVelocityTracker;

    private long mLastDownTime;   //上次第一根手指按下的时间
    private long mDownTime;       //本次第一根手指按下的时间
    private long mLastEventTime;  //上次移动事件的时间
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private float mLastDegree;
    private float mLastDistance;
    /**
     * Stays true after the second finger lifts, so a remaining single finger's moves report
     * nothing until the next down.
     */
    private boolean mTwoFingers;

    public void setTwoFingersGestureListener(TwoFingersGestureListener listener) {
        this.mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily because releaseTracker recycles it at the end of every gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        long time = event.getEventTime();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = time;
                mLastEventTime = time;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mTwoFingers = false;
                if (mListener != null) {
                    // The third argument is the gap since the previous gesture's first down. For
                    // example, downs at 1000 ms and 1300 ms give 300. The very first down gives 0.
                    mListener.onDown(mDownX, mDownY, mLastDownTime == 0 ? 0 : time - mLastDownTime);
                }
                mLastDownTime = time;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts two-finger mode; a third finger changes nothing,
                // and rotation and distance always use pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    mTwoFingers = true;
                    mLastDegree = degree(event);
                    mLastDistance = distance(event);
                    // Resetting the time here makes the first two-finger move's deltaTime count
                    // from this down, not from the last one-finger move.
                    mLastEventTime = time;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener == null) {
                    break;
                }
                long deltaTime = time - mLastEventTime;
                if (mTwoFingers && event.getPointerCount() >= 2) {
                    float degree = degree(event);
                    float distance = distance(event);
                    float deltaDegree = degree - mLastDegree;
                    //跨越 ±180° 时取最短的转向
                    if (deltaDegree > 180) {
                        deltaDegree -= 360;
                    } else if (deltaDegree < -180) {
                        // For example, going from 170° to -170° gives a raw delta of -340, and
                        // -340 + 360 = 20°.
                        deltaDegree += 360;
                    }
                    mListener.onRotated(deltaDegree, deltaTime);
                    // The focus is the midpoint of the first two pointers. The value is the change
                    // in their distance in pixels, not a ratio.
                    mListener.onScaled((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2,
                            distance - mLastDistance, deltaTime);
                    mLastDegree = degree;
                    mLastDistance = distance;
                } else if (!mTwoFingers) {
                    float x = event.getX();
                    float y = event.getY();
                    mListener.onMoved(x - mLastX, y - mLastY, deltaTime);
                    mLastX = x;
                    mLastY = y;
                }
                mLastEventTime = time;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of exactly two fingers ends the two-finger gesture for the listener.
                if (mTwoFingers && event.getPointerCount() == 2 && mListener != null) {
                    mListener.onCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A unit of 1000 gives velocities in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mListener != null) {
                    // Reports the first finger's down position and the whole gesture's duration,
                    // not the position of the up.
                    mListener.onUp(mDownX, mDownY, time - mDownTime,
                            mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onCancel();
                }
                releaseTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mTwoFingers = false;
    }

    private static float degree(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        // atan2 gives -180° to 180° for the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
