/*
 * A ListView that widens itself to fit its widest row, up to the width of its parent, and takes no
 * touch input. Before each draw it measures every adapter row and grows its layout width.
 * dispatchTouchEvent returns false, so touches are not consumed here, and onInterceptTouchEvent
 * returns true.
 */
package ja.burhanrashid52.photoeditor.view;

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
        ListAdapter adapter = this.getAdapter();
        if (adapter != null) {
            // The parent's measured width is the upper limit for the list's width.
            int pWidth = ((ViewGroup) this.getParent()).getMeasuredWidth();
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for every item on every
                // draw.
                View view = adapter.getView(i, null, this);
                // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
                // width.
                view.measure(0, 0);
                int w = view.getMeasuredWidth();
                // The width only grows. A WRAP_CONTENT or MATCH_PARENT value is negative, so the
                // first row replaces it. E.g. lp.width 300, a row of 500 and a parent of 400 give
                // a width of 400.
                if (w > lp.width) {
                    int aw = w > pWidth ? pWidth : w;
                    lp.width = aw;
                    this.setLayoutParams(lp);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
