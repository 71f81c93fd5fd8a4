/*
 * Shows a one-off short toast for the given context and message; nothing is kept between calls.
 */
package com.solverio.spbj.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * A short toast.
     */
    public static void s(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
