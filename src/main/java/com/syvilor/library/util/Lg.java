/*
 * Thin wrappers over android.util.Log at debug, warn and error levels. The one-argument forms use
 * the fixed tag "------", so call sites need not supply one.
 */
package com.syvilor.library.util;

import android.util.Log;

public class Lg {

    private static final String TAG = "------";


    public static void d(String msg){

        d(TAG, msg);
    }



    public static void w(String msg){

        w(TAG, msg);
    }

    public static void e(String msg){

        e(TAG, msg);

    }

    public static void d(String tag, String msg){

        Log.d(tag, msg);
    }



    public static void w(String tag, String msg){

        Log.w(tag, msg);
    }

    public static void e(String tag, String msg){

        Log.e(tag, msg);
    }
}
