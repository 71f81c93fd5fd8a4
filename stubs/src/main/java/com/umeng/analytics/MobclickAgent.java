// Stand-in for Umeng analytics' MobclickAgent: accepts every call and records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    /**
     * Empty here, while Umeng's real onEvent counts the event.
     */
    public static void onEvent(Context context, String eventId) {
    }
}
