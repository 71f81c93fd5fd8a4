/*
 * Wraps the Window and decor-view calls that change the status bar: a transparent bar with content
 * drawn beneath it, the bar's background colour, dark or light icons and text, and whether the
 * activity's root view is inset for system windows. Each method checks the API level itself and
 * does nothing below the level its calls need, so callers may call any of them on any version.
 */
package com.lanrevan.tino_statusbar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏底层操作
 */
public class StatusBarUtil {

    /**
     * 根布局是否为状态栏留出空间
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup winContent = activity.findViewById(android.R.id.content);
        // Child 0 of the content frame is the layout given to setContentView; before that the
        // frame has no children and the call does nothing.
        if (winContent != null && winContent.getChildCount() > 0) {
            View rootView = winContent.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(fitSystemWindows);
            }
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the translucent flag is cleared so the window draws the bar itself, and
            // a transparent colour plus the layout flags let the content show beneath it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and 20 have no setStatusBarColor, so the translucent flag is the only way to
            // draw content under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏文字颜色
     *
     * @param dark true:黑色文字 false:白色文字
     * @return 是否设置成功（6.0 以下不支持）
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            // The current flags are read and changed by one bit, so the layout flags set by
            // setTranslucentStatus stay in place.
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
            return true;
        }
        return false;
    }

    /**
     * 状态栏背景色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
