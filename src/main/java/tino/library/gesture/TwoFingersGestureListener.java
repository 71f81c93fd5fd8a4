package tino.library.gesture;

/**
 * Callbacks from the two-finger detector; the move, rotate and scale callbacks carry changes since
 * the previous event, not totals.
 */
public interface TwoFingersGestureListener {
    /**
     * 第一根手指按下
     *
     * @param x         第一根手指按下时候的x坐标
     * @param y         第一根手指按下时候的y坐标
     * @param deltaTime 按下下间隔的时间，可以用来判断双击等
     */
    void onDown(float x, float y, long deltaTime);

    /**
     * 最后一根都手抬起之后回调
     *
     * @param x        第一根手指按下时候的x坐标
     * @param y        第一根手指按下时候的y坐标
     * @param duration 手指落下到抬起的时间
     */
    void onUp(float x, float y, long duration, float velocityX, float velocityY);

    /**
     * 单指在屏幕上移动，可以根据单指的坐标来实现拖动、下拉刷新等操作
     *
     * @param deltaX   与上一次单指坐标偏差距离的x坐标
     * @param deltaY   与上一次单指坐标偏差距离的y坐标
     * @param deltaTime 与上次移动事件相差的时间
     */
    void onMoved(float deltaX, float deltaY, long deltaTime);

    /**
     * 当两根手指手势被取消
     */
    void onCancel();

    /**
     * 当双指旋转时候回调
     *
     * @param deltaDegree 此次旋转事件与上次事件的角度差值
     * @param deltaTime   与上次旋转事件相差的时间
     */
    void onRotated(float deltaDegree, long deltaTime);

    /**
     * 当双指按下移动到某个位置的时候回调
     *
     * @param pivotX        中心轴X坐标
     * @param pivotY        中心轴Y坐标
     * @param deltaDistance 与上次移动事件相差的距离
     * @param deltaTime     与上次移动事件相差的时间
     */
    void onScaled(float pivotX, float pivotY, float deltaDistance, long deltaTime);
}
