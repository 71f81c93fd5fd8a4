// Stand-in for the ad library's Bytedance splash ad helper: no ad shows; the listener hears at once that the splash ad was skipped/closed.
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAdvHelper {

    public static void showSplashAdv(Activity activity, ViewGroup container, TextView skipView, TTSplashAdvListener listener) {
        listener.onSkip();
    }

    public interface TTSplashAdvListener {
        void onSkip();
    }
}
