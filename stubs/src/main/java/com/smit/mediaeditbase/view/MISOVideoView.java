// Stand-in for the media SDK's multi-input video view: a plain view that reports ready (on the main
// Looper, once attached) instead of creating a GL surface.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MISOVideoView extends View {

    public interface OnVideoViewReadyListener {
        void onReady();
    }

    public MISOVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnVideoViewReadyListener(final OnVideoViewReadyListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }
}
