/*
 * Helpers for the update flow. They check a downloaded package against an MD5 through FileUtil,
 * hand the package to the system installer, or open this app's page in the first installed market
 * from a list.
 */
package apache.rio.kluas_update.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixlato.camera.utils.FileUtil;

import java.io.File;

/**
 * 应用更新：安装包校验、安装、跳转应用市场
 */
public class ApplicationUtil {

    public static boolean checkFileMd5(String filePath, String md5) {
        return FileUtil.checkFileMd5(filePath, md5);
    }

    public static boolean checkFileMd5(File file, String md5) {
        // A null file throws NullPointerException here rather than returning false.
        return FileUtil.checkFileMd5(file.getAbsolutePath(), md5);
    }

    /**
     * 安装 apk（7.0 以上通过 "包名.provider" 授权）
     */
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag lets a non-Activity context start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 打开第一个已安装的应用市场的本应用详情页
     *
     * @param marketNames 逗号分隔的应用市场包名
     */
    public static void downloadFromMarket(Context context, String marketNames) {
        if (TextUtils.isEmpty(marketNames)) {
            return;
        }
        // The input "a, b" yields "a" and then "b" after trimming. Only the first installed market
        // is tried, and if none is installed nothing happens.
        for (String marketPackage : marketNames.split(",")) {
            marketPackage = marketPackage.trim();
            if (isAppInstalled(context, marketPackage)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                intent.setPackage(marketPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns even when the start failed, so a later market in the list is not tried.
                return;
            }
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is absent, and the catch turns that
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
