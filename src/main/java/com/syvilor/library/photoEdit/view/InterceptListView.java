/*
 * A ListView that widens itself during drawing to fit its widest row, capped at its parent's
 * width, and that takes no touch input.
 */
package com.syvilor.library.photoEdit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class InterceptListView extends ListView {
    public InterceptListView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //在listview绘制的时候，重新测量子view，修改listview的宽度
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            // The loop only grows layoutParams.width, so a negative MATCH_PARENT or WRAP_CONTENT
            // value is replaced by the first positive row width.
            final int maxWidth = ((ViewGroup) getParent()).getMeasuredWidth();
            int w = 0;
            View itemView = null;
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            for (int i = 0; i < adapter.getCount(); i++) {
                itemView = adapter.getView(i, null, this);
                // measure(0, 0) is UNSPECIFIED in both directions, which gives each row its
                // natural width; getView with a null convertView builds a fresh row on each draw.
                itemView.measure(0, 0);
                w = itemView.getMeasuredWidth();
                if (w > layoutParams.width) {
                    layoutParams.width = w > maxWidth ? maxWidth : w;
                    setLayoutParams(layoutParams);
                }
            }
        }
        super.onDraw(canvas);
    }
    /**
     * Returning false without calling super means neither the list nor its rows ever see a touch,
     * and the event is left unconsumed for the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
