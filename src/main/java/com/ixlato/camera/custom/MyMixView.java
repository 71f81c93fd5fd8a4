/*
 * Draws a CellGroup's image, text and path cells onto its own canvas and turns raw touches into
 * click, drag and long-press handling for the path cells. initCellGroup has to be called first: it
 * pairs each CellPath, in order, with the next bitmap, and only paired paths join cellPathList,
 * which all touch handling uses. A down starts a 1000 ms long-press timer. Moving past 50, a
 * second finger, a cancel or an up stops that timer, and an up that arrives before it fires
 * toggles selection of the tapped path. The selected path receives every event so it can move
 * itself.
 */
package com.ixlato.camera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellPath;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.utils.DistanceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMixView extends ViewGroup {

    /**
     * The list returned by the group's getChildrenCell. onDraw draws it in order, so later cells
     * paint over earlier ones.
     */
    List<MarkCell> markCellList;
    private int index = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    /**
     * Becomes DRAG once the finger moves more than 50 from down_point; doClick ignores an up while
     * in DRAG.
     */
    private int mode = NONE;
    private PointF down_point = new PointF();
    /**
     * Only path cells that received a bitmap, kept in cell order. The index passed to LongClick2
     * points into this list, not into markCellList.
     */
    List<CellPath> cellPathList;


    public MyMixView(Context context) {
        this(context, null);
    }


    public MyMixView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless drawing is enabled, and the cells are drawn there.
        setWillNotDraw(false);
    }

    /**
     * Affects only the paired paths, so path cells left without a bitmap keep their current
     * setting.
     */
    public void setShowHelpLine(boolean isShowHelpLine) {
        if (cellPathList != null && cellPathList.size() > 0) {
            for (CellPath cellPath : cellPathList) {
                cellPath.setShowHelpLine(isShowHelpLine);
            }
        }
    }

    /**
     * Example: cells [CellImg, CellPath A, CellText, CellPath B, CellPath C] with two bitmaps give
     * A bitmap 0 and B bitmap 1, while C gets none and is left out. With null cells or null
     * bitmaps, cellPathList stays empty. Calling this again replaces both lists.
     */
    public void initCellGroup(CellGroup cellGroup, List<Bitmap> bitmaps) {
        markCellList = cellGroup.getChildrenCell();
        cellPathList = new ArrayList<>();
        if (markCellList != null && bitmaps != null) {
            int bitmapsIndex = 0;
            for (MarkCell cell : markCellList) {
                if (cell instanceof CellPath && bitmaps.size() > bitmapsIndex) {
                    ((CellPath) cell).setBitmap(bitmaps.get(bitmapsIndex));
                    cellPathList.add(((CellPath) cell));
                    bitmapsIndex++;
                }
            }
        }
    }

    /**
     * 长按
     */
    private LongClick longClick;

    /**
     * If both listeners are set, a long press calls both of them.
     */
    public void setLongClick(LongClick longClick) {
        this.longClick = longClick;
    }

    /**
     * 长按
     */
    private LongClick2 longClick2;

    public void setLongClick2(LongClick2 longClick2) {
        this.longClick2 = longClick2;
    }

    /**
     * Empties both lists in place without calling invalidate, so the cells drawn last stay on
     * screen until the next redraw.
     */
    public void clear() {
        if (markCellList != null) {
            markCellList.clear();
        }
        if (cellPathList != null) {
            cellPathList.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells of any other MarkCell kind are skipped.
        if (markCellList != null && markCellList.size() != 0) {
            for (MarkCell markCell : markCellList) {
                if (markCell instanceof CellImg) {
                    ((CellImg) markCell).drawCanvas(canvas);
                } else if (markCell instanceof CellText) {
                    ((CellText) markCell).drawCanvas(canvas);
                } else if (markCell instanceof CellPath) {
                    ((CellPath) markCell).drawCanvas(canvas);
                }
            }
        }
    }

    /**
     * 长按时间
     */
    private static final int LONGPRESSTIME = 1000;
    Timer timer;
    TimerTask timerTask;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask removes the pointer index, so second-finger events match the POINTER cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                down_point.set(event.getX(), event.getY());
                // Each down starts a new Timer thread, and a timer left by a gesture without an up
                // is cancelled first. After 1000 ms the long press fires once on the UI thread,
                // and the task then repeats daily until it is cancelled.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // MotionEvent may be recycled after dispatch, so the long press reads a copy of
                // the down event.
                MotionEvent downEvent = MotionEvent.obtain(event);
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared before the post so that the up which follows is no longer
                        // treated as a click. This runs on the Timer's thread.
                        isSingleClick = false;
                        post(() -> doLongPress(downEvent));
                    }
                };
                isSingleClick = true;
                timer.schedule(timerTask, 1000, 1000 * 3600 * 24);
                break;
            // A second finger ends both the pending long press and the chance of a click.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = NONE;
                down_point.set(event.getX(), event.getY());
                // Assumes ACTION_DOWN came first; otherwise timerTask is null and this throws. The
                // same holds for the move, cancel and up cases.
                timerTask.cancel();
                timer.cancel();
                isSingleClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that comes back within 50 sets mode to NONE again. The timer is already
                // stopped, but isSingleClick stays true, so a later up still counts as a click.
                if (DistanceUtils.distance(event.getX() - down_point.x, event.getY() - down_point.y) > 50) {
                    mode = DRAG;
                    timerTask.cancel();
                    timer.cancel();
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                timerTask.cancel();
                timer.cancel();
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // True only if the long press has not fired and no second finger came down.
                if (isSingleClick)
                    doClick(event);
                timerTask.cancel();
                timer.cancel();
                mode = NONE;
                break;
        }

        //传过去触摸事件，图层识别后告诉我，我再进行移动处理
        if (cellPathList != null) {
            // Only a selected path receives the event. Because doClick runs earlier in this
            // method, a path selected by this up also receives the up itself.
            for (CellPath cellPath : cellPathList) {
                if (cellPath.isClicked()) {
                    cellPath.setTouchEvent(event);
                }
            }
        }
        // The view redraws after every event, because the cells may have moved or changed
        // selection.
        invalidate();
        return true;
    }


    /**
     * When several paths contain the point, each one is toggled in list order and deselects all
     * the others, so the last matching path decides which one ends up selected.
     */
    private void doClick(MotionEvent event) {
        if (mode != DRAG) {
            if (cellPathList != null) {
                for (CellPath cellPath : cellPathList) {
                    if (cellPath.checkClick(event)) {
                        cellPath.setClicked(!cellPath.isClicked());
                        for (CellPath cellPath1 : cellPathList) {
                            if (cellPath != cellPath1)
                                cellPath1.setClicked(false);
                        }
                    }
                }
            }
        }
    }

    //是否能 单击
    boolean isSingleClick = true;


    /**
     * Runs on the UI thread through post and uses the copied down event. Every path that contains
     * the down point fires the listeners, with its position in cellPathList.
     */
    private void doLongPress(MotionEvent event) {
        if (cellPathList != null) {
            for (int i = 0; i < cellPathList.size(); i++) {
                CellPath cellPath = cellPathList.get(i);
                if (cellPath.checkClick(event)) {
                    if (longClick != null) {
                        longClick.longClick(cellPath);
                    }
                    if (longClick2 != null) {
                        longClick2.longClick(cellPath, i);
                    }
                }
            }
        }
    }

    /**
     * The cells are drawn directly rather than added as child views, so there is nothing to lay
     * out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * 自定义长按
     */
    public interface LongClick {
        /**
         * Receives each path under the finger when a long press fires.
         */
        void longClick(CellPath cellPath);
    }

    /**
     * Like LongClick, but also passes the path's index in cellPathList.
     */
    public interface LongClick2 {
        //自定义第二个长按接口，带下标，
        void longClick(CellPath cellPath, int index);
    }
}
