/*
 * A RelativeLayout whose own touch handling either consumes every touch or, after
 * setInterceptor(true), none, so touches its children leave unhandled pass on to the views behind
 * it.
 */
package com.syvilor.library.photoEdit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PhotoEditorView extends RelativeLayout {

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //是否不接受touch事件
    private boolean isInterceptor = false;

    public void setInterceptor(boolean interceptor) {
        isInterceptor = interceptor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInterceptor) {
            return false;
        } else {
            return true;
        }
    }
}
