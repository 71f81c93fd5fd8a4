/*
 * Process-wide static state for the screens: any screen writes a field, all of them read the same
 * value, and nothing locks it. week is a stored copy, so initWeek must run again each time
 * currentDate changes.
 */
package com.thl.waterframe.config;

import java.util.Calendar;

/**
 * What the watermarks show at run time: the place, the weather and the date, filled by the screens
 * as they learn them.
 */
public class AppConfig {

    /** The place of the last location fix; set once per process. */
    public static String locationStr;
    /** The weather text and temperature of the current city. */
    public static String weatherStr;
    public static String temp;
    /** The weather names the user can pick from (R.array.weather_list). */
    public static String[] weathers;
    /** The date the watermarks show, and its day of the week ("星期一"...). */
    public static Calendar currentDate = Calendar.getInstance();
    public static String week;

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Sets week from currentDate.
     */
    public static void initWeek() {
        // A date that was set to null is reset to now instead of throwing.
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEKS
        // from 0; a Monday gives 2, so WEEKS[1], 星期一.
        week = WEEKS[currentDate.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
