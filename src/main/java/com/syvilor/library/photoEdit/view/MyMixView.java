/*
 * Draws the MarkCells of a CellGroup on its own canvas and turns touches into clicks, long presses
 * and drags on its path cells. initCellGroup takes the group's cells and gives bitmaps to the path
 * cells in order; only paths that got a bitmap take part in touch handling. onTouchEvent times a
 * long press with a Timer, tells a tap from a drag by distance from the down point, selects the
 * tapped path and forwards every event to selected paths before redrawing.
 */
package com.syvilor.library.photoEdit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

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

    private static final int NONE = 0;
    private static final int DRAG = 1;
    /**
     * Cells are drawn in list order, so later cells paint over earlier ones.
     */
    List<MarkCell> markCellList = new ArrayList<>();
    /**
     * Only the path cells that received a bitmap; null until initCellGroup, which the touch, click
     * and help-line code check for.
     */
    List<CellPath> cellPathList;
    /**
     * Long-press timer and task, made on each down; the later events of the gesture cancel them.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Long-press delay in milliseconds.
     */
    private static final int LONGPRESSTIME = 1000;


    public MyMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MyMixView(Context context) {
        this(context, null);
    }

    private int mode = NONE;// 当前操作模式
    private PointF down_point = new PointF();

    /**
     * True from the down until a long press fires or a second finger lands; read on the up to
     * decide whether the gesture was a click.
     */
    boolean isSingleClick = true;

    /**
     * Counts logged draw calls only.
     */
    private int index = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        // ViewGroup skips onDraw unless drawing is enabled, which the constructor does.
        for (MarkCell markCell : markCellList) {
            // Each cell type draws itself; a MarkCell of any other type is not drawn.
            if (markCell instanceof CellImg) {
                ((CellImg) markCell).drawCanvas(canvas);
                Log.d("-------", "onDraw() called with: CellImg = [" + (++index) + "]");
            } else if (markCell instanceof CellText) {
                ((CellText) markCell).drawCanvas(canvas);
            } else if (markCell instanceof CellPath) {
                ((CellPath) markCell).drawCanvas(canvas);
                Log.d("-------", "onDraw() called with: CellPath = [" + (++index) + "]");
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as NONE, and the DRAG distance is measured from this point.
                mode = NONE;
                down_point.set(event.getX(), event.getY());
                // A new timer is created on each down, after the one of a gesture without an up
                // is cancelled; the long press fires after one second unless a second finger, a
                // move past 50 pixels, a lift or a cancel stops it.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                MotionEvent downEvent = MotionEvent.obtain(event);
                timerTask = new TimerTask() {
                    public void run() {
                        isSingleClick = false;
                        // A copy of the down event, read on the UI thread: the event itself may
                        // be recycled by then.
                        post(() -> doLongPress(downEvent));
                    }
                };
                isSingleClick = true;
                // Runs first after LONGPRESSTIME; the up or cancel stops any later runs.
                timer.schedule(timerTask, LONGPRESSTIME, 86400000); // delay
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the click and long press for this gesture and restarts the
                // distance origin.
                mode = NONE;
                down_point.set(event.getX(), event.getY());
                timerTask.cancel();
                timer.cancel();
                isSingleClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dis_x = event.getX() - down_point.x;
                float dis_y = event.getY() - down_point.y;
                // Moving back within 50 sets NONE again while the timer stays cancelled, so a drag
                // that returns near its start still counts as a click on the up.
                if (DistanceUtils.distance(dis_x, dis_y) > 50) {
                    mode = DRAG;
                    timerTask.cancel();
                    timer.cancel();
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                timerTask.cancel();
                timer.cancel();
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // isSingleClick covers timing and finger count; doClick then checks mode for
                // distance.
                if (isSingleClick) {
                    doClick(event);
                }
                timerTask.cancel();
                timer.cancel();
                mode = NONE;
                break;
        }
        // Every event, including the down, is passed to each selected path.
        if (cellPathList != null) {
            for (CellPath cellPath : cellPathList) {
                if (cellPath.isClicked()) {
                    cellPath.setTouchEvent(event);
                }
            }
        }
        // Redraws after every event so changes to the paths show.
        invalidate();
        return true;
    }

    private void doClick(MotionEvent event) {
        // Example: if paths A and B both contain the point and both start unselected, A is
        // selected and B cleared, then B is selected and A cleared, so the last hit in the list
        // wins; tapping the one selected path alone deselects it.
        if (mode != DRAG) {
            if (cellPathList != null) {
                for (CellPath cellPath : cellPathList) {
                    if (cellPath.checkClick(event)) {
                        cellPath.setClicked(!cellPath.isClicked());
                        for (CellPath cellPath1 : cellPathList) {
                            if (cellPath != cellPath1) {
                                cellPath1.setClicked(false);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setShowHelpLine(boolean isShow) {
        // Has no effect before initCellGroup.
        if (cellPathList != null && cellPathList.size() > 0) {
            for (CellPath cellPath : cellPathList) {
                cellPath.setShowHelpLine(isShow);
            }
        }
    }

    public void initCellGroup(CellGroup cellGroup, List<Bitmap> bitmapFiles) {
        // cellPathList is rebuilt on each call. With three path cells and two bitmaps, the first
        // two paths get bitmaps 0 and 1 and join cellPathList; the third is still drawn but takes
        // no touches.
        this.markCellList = cellGroup.getChildrenCell();
        cellPathList = new ArrayList<>();
        int index = 0;
        if (markCellList != null && bitmapFiles != null) {
            for (MarkCell markCell : markCellList) {
                if (markCell instanceof CellPath && bitmapFiles.size() > index) {
                    ((CellPath) markCell).setBitmap(bitmapFiles.get(index));
                    cellPathList.add(((CellPath) markCell));
                    index += 1;
                }
            }
        }
    }

    /**
     * 长按事件
     */
    private void doLongPress(MotionEvent event) {
        // Runs on the UI thread with the saved down event; each path containing it goes to both
        // listeners, and position is its index in cellPathList, not in the cell group.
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
     * Optional; either or both long-press listeners may be set.
     */
    private LongClick longClick;

    public void setLongClick(LongClick longClick) {
        this.longClick = longClick;
    }

    public interface LongClick {
        public void longClick(CellPath cellPath);
    }

    private LongClick2 longClick2;

    public void setLongClick2(LongClick2 longClick2) {
        this.longClick2 = longClick2;
    }

    public interface LongClick2 {
        public void longClick(CellPath cellPath, int position);
    }
}
