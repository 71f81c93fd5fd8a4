/*
 * Static holder filled by init; mPkg and mChannel stay null until init has run.
 */
package com.thl.thl_advertlibrary.utils;

import android.content.Context;

/**
 * The package name and channel the web pages receive with the user id.
 */
public class WebH5Init {
    public static String mPkg;
    public static String mChannel;

    public static void init(Context context, String channel) {
        mPkg = context.getPackageName();
        mChannel = channel;
    }
}
