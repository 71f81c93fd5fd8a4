// Stand-in for the ad library's Bytedance express (interstitial) ad helper: no ad shows.
package com.thl.thl_advertlibrary.helper;

public class NewTTExpressAdvHelper {

    public interface TTExpressAdvListener {
        void onSkip();

        void onNetworkError();
    }
}
