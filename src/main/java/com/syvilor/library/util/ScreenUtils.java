/*
 * Reads display and system bar sizes in pixels from the context's resources. Width and height come
 * from DisplayMetrics. The bar heights look up the platform's dimen resources by name and fall
 * back to 0 when no such resource exists.
 */
package com.syvilor.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（px）
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DisplayMetrics reflects the current configuration, so width and height swap when the
        // orientation changes.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, hence the check; a missing dimen reports 0
        // instead of throwing.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
