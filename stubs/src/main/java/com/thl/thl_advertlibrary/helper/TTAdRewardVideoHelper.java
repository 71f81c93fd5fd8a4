// Stand-in for the ad library's Bytedance rewarded-video helper: no ad shows and the ad ends unrewarded (closed at once); only a test's own setNextRewarded(true) makes the next one rewarded.
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;

public class TTAdRewardVideoHelper {
    private static boolean sNextRewarded = false;

    /**
     * For tests only: the next rewarded video plays to its end before it closes.
     */
    public static void setNextRewarded(boolean rewarded) {
        sNextRewarded = rewarded;
    }

    public TTAdRewardVideoHelper(Activity activity) {
    }

    public void showWaterModel(TTAdVideoListener listener) {
        if (sNextRewarded) {
            sNextRewarded = false;
            listener.onPlayComplete();
        }
        listener.onSkip();
    }

    public interface TTAdVideoListener {
        void onPlayComplete();

        void onSkip();

        void onNetworkError();
    }
}
