/*
 * Small device helpers: the screen width in pixels, whether a package is installed, and opening an
 * app's page in a chosen app store. Each works only from the Context or Activity passed in and
 * keeps no state.
 */
package com.thl.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 设备相关
 */
public class DeviceUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int Width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否安装了某应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that
            // exception is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在应用市场 marketPackage 中打开 appPackage 的详情页
     */
    public static void openMarket(Activity activity, String marketPackage, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        // setPackage limits the intent to that one store app. If it is not installed,
        // startActivity throws ActivityNotFoundException, which is only logged.
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
