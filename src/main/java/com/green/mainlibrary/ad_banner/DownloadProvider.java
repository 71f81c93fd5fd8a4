/*
 * A FileProvider whose authority is built as the app's package name followed directly by
 * downloadProvider.
 */
package com.green.mainlibrary.ad_banner;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 下载安装配置
 **/
public class DownloadProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + "downloadProvider";
    }
}
