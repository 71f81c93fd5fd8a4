/*
 * Formats a millisecond epoch time with a pattern, usually dateFormat or timeFormat, in the
 * device's default locale and time zone.
 */
package com.syvilor.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class StringFormatUtils {

    //日期，如 2021-05-01
    public static final String dateFormat = "yyyy-MM-dd";
    //时间，如 08:30
    public static final String timeFormat = "HH:mm";

    /**
     * 毫秒时间按 format 格式化
     */
    public static String getTimeFromMS(long timeMillis, String format) {
        // Creating the formatter on each call means no instance is shared between threads, since
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
    }
}
