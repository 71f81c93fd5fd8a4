/*
 * Configures the system status bar of an Activity and hands back a shared singleton so calls can
 * be chained. setFullView and setPaddingStatusBar store the Activity in a static field and apply
 * the layout flags. The instance methods setStatusBarColor and setTextBlack then act on that
 * stored Activity, so one of the two static setters must run before them. Every call replaces the
 * Activity for all later calls.
 */
package com.lanrevan.tino_statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import com.lanrevan.tino_statusbar.utils.StatusBarUtil;

/**
 * 设置状态栏颜色
 */
public class StatusBarUtils {

    /**
     * Lazily created singleton returned by getInstance; it holds no state of its own.
     */
    private static StatusBarUtils instance;
    /**
     * The Activity set by the last setFullView or setPaddingStatusBar call; the instance methods
     * act on it.
     */
    private static Activity mContext;

    @Deprecated
    public static void setStatusBarTranslate(Activity activity) {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, true);
        StatusBarUtil.setTranslucentStatus(activity);
        StatusBarUtil.setStatusBarDarkTheme(activity, true);
    }

    @Deprecated
    public static void setStatusBarWhiteText(Activity activity) {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, true);
        StatusBarUtil.setTranslucentStatus(activity);
        StatusBarUtil.setStatusBarDarkTheme(activity, false);
    }

    @Deprecated
    public static void setStatusBarColor(Activity activity, int statusColor) {
        StatusBarUtil.setRootViewFitsSystemWindows(activity, true);
        StatusBarUtil.setTranslucentStatus(activity);
        StatusBarUtil.setStatusBarDarkTheme(activity, false);
    }

    @Deprecated
    public static void setStatusBar(Activity activity, boolean isFullScreen, boolean hasStatusBar) {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; later calls return the
     * same object.
     */
    public synchronized static StatusBarUtils getInstance(){
        if (null == StatusBarUtils.instance){
            StatusBarUtils.instance = new StatusBarUtils();
        }
        return StatusBarUtils.instance;
    }

    /**
     * 设置全屏
     *
     * @param mContext 设置activity
     */
    public static StatusBarUtils setFullView(Activity mContext) {
        StatusBarUtils.mContext = mContext;
        // On API 21 and up, content is laid out behind a transparent status bar. On API 19 to 20
        // only the translucent flag is available. Below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mContext.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content draw under the status bar. LAYOUT_STABLE keeps insets
            // steady when the system bars toggle.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor below has effect only when the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //设置透明状态栏
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return getInstance();
    }

    /**
     * 有padding，状态栏
     *
     * @param mContext 设置activity
     */
    public static StatusBarUtils setPaddingStatusBar(Activity mContext) {
        StatusBarUtils.mContext = mContext;
        // Makes the root view fit system windows, which pads content below the status bar, before
        // the status bar is made translucent.
        StatusBarUtil.setRootViewFitsSystemWindows(mContext, true);
        StatusBarUtil.setTranslucentStatus(mContext);
        return getInstance();
    }


    /**
     * 设置状态栏颜色
     *
     * @param color 颜色
     */
    public StatusBarUtils setStatusBarColor(@ColorInt int color) {
        // Uses the Activity stored by an earlier static setter, not a parameter.
        StatusBarUtil.setStatusBarColor(mContext, color);
        return StatusBarUtils.this;
    }

    /**
     * 状态栏字体设置
     *
     * @param dark true:设置状态栏字体为黑色,false:设置状态栏字体为白色
     */
    public void setTextBlack(boolean dark) {
        StatusBarUtil.setStatusBarDarkTheme(mContext, dark);
    }


}
