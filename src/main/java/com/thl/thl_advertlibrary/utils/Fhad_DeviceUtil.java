/*
 * Returns a stable device id. It prefers the system ANDROID_ID and, when that is empty, falls back
 * to a random id made once and stored through SPUtils.
 */
package com.thl.thl_advertlibrary.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * Device identity for the web pages and adverts.
 */
public class Fhad_DeviceUtil {
    private static final String KEY_CUSTOM_DEVICE_ID = "fhad_custom_device_id";

    /**
     * The device's ANDROID_ID; where there is none, an id made once and kept in preferences.
     */
    public static String getCustomDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        id = (String) SPUtils.get(context, KEY_CUSTOM_DEVICE_ID, "");
        // Only the first call without an ANDROID_ID makes and stores an id; later calls read the
        // stored one back.
        if (TextUtils.isEmpty(id)) {
            // A UUID with its dashes removed is a 32-character hex string.
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.put(context, KEY_CUSTOM_DEVICE_ID, id);
        }
        return id;
    }
}
