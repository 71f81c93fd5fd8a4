/*
 * Scans the package list the system returns and answers true at the first package with either of
 * the two listed names; a null list or no match gives false.
 */
package com.green.mainlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 检查第三方客户端是否安装
 */
public class CheckAppInstall {

    /**
     * 是否安装了QQ（QQ或QQ轻聊版）
     */
    public static boolean isQQClientAvailable(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (PackageInfo info : packageInfos) {
                String pn = info.packageName;
                if ("com.tencent.mobileqq".equals(pn) || "com.tencent.qqlite".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
