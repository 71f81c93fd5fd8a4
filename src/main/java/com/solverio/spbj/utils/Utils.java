/*
 * Static helpers that turn epoch seconds into a file-name stamp, a play length into a clock text,
 * and dp values into pixels.
 */
package com.solverio.spbj.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the editing screens.
 */
public class Utils {

    /**
     * A time stamp for file names: seconds since the epoch as "yyyyMMddHHmmss" in local time.
     */
    public static String formatDateTime(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds; a new formatter is built
        // on every call, so no state is shared between calls.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A play time in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(long seconds) {
        // Negative input is clamped to zero, so it reads 00:00 instead of showing negative fields.
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 s gives 1 h, 2 min and 5 s, so "01:02:05"; 125 s has no hours and gives
        // "02:05".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // is 27.5, plus 0.5 is 28.0, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
