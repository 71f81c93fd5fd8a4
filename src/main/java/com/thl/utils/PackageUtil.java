/*
 * Reads the running app's own package data from PackageManager: its name, its version code, and a
 * manifest meta-data value used as the channel. A NameNotFoundException is caught, so a failed
 * lookup gives 0 or an empty string instead of a crash.
 */
package com.thl.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 渠道名：manifest 中 application 的 meta-data
     *
     * @param key meta-data 名，如 "UMENG_CHANNEL"
     */
    public static String getChannelName(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    // toString also covers values the manifest parses as numbers; a channel
                    // written as 1001 comes back as an Integer.
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing metaData bundle, a missing key and a failed lookup all give an empty string,
        // never null.
        return "";
    }
}
