/*
 * Stores every setting as a string in PropertyConfig's app store and turns it back into the
 * requested type on read. init must run first so the context is set. setKeyValue writes
 * String.valueOf(value), and getKeyValue parses according to the class passed in, so a value has
 * to be read back with the type it was written as.
 */
package com.thl.waterframe.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvilor.library.dialog.PropertyConfig;

/**
 * Small settings of the watermark part (texts last typed, camera switches). They are kept in the
 * app's property store, the one PropertyConfig reads, so the watermark screens find them there.
 */
public class PreferenceConfig {

    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context rather than an activity, since it stays in a static field
        // for the life of the process.
        mContext = context.getApplicationContext();
    }

    public static void setKeyValue(String key, Object value) {
        // A null value is stored as an empty string, which reads back as false or 0 for those
        // types.
        PropertyConfig.getAppConfig(mContext).setProperty(key, value == null ? "" : String.valueOf(value));
    }

    /**
     * The value stored under key as the given type (String, boolean, int, long, float); false, 0
     * or null when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getKeyValue(String key, Class<T> type) {
        String value = PropertyConfig.getAppConfig(mContext).getProperty(key);
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean is true only for "true", in any letter case; null or any other text
            // gives false.
            return (T) Boolean.valueOf(Boolean.parseBoolean(value));
        }
        if (type == int.class || type == Integer.class) {
            // An empty value gives 0, but text that is not a number, such as "abc", throws
            // NumberFormatException.
            return (T) Integer.valueOf(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
        }
        if (type == long.class || type == Long.class) {
            return (T) Long.valueOf(TextUtils.isEmpty(value) ? 0L : Long.parseLong(value));
        }
        if (type == float.class || type == Float.class) {
            return (T) Float.valueOf(TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value));
        }
        // Any other type gets the raw string through an unchecked cast; asking for Double.class
        // fails with ClassCastException only where the caller uses the result.
        return (T) value;
    }
}
