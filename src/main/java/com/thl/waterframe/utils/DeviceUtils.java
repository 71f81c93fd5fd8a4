/*
 * Process-wide holder for the app's package name, version name, version code and channel, plus a
 * random device id kept in default SharedPreferences. init must run before getInstance, which
 * throws NullPointerException until then. After the first call, init ignores its arguments.
 */
package com.thl.waterframe.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Objects;
import java.util.UUID;

public class DeviceUtils {
    private static DeviceUtils instance;

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String channel;

    public static DeviceUtils getInstance() {
        if (instance == null) {
            throw new NullPointerException("请先初始化！");
        }
        return instance;
    }

    public static void init(String packageName, String versionName, int versionCode, String channel) {
        if (instance == null) {
            instance = new DeviceUtils(packageName, versionName, versionCode, channel);
        }
    }

    private DeviceUtils(String packageName, String versionName, int versionCode, String channel) {
        // A null argument throws NullPointerException with the given message, and no instance is
        // stored.
        this.packageName = Objects.requireNonNull(packageName, "请指定包名！");
        this.versionName = Objects.requireNonNull(versionName, "请指定版本名！");
        this.channel = Objects.requireNonNull(channel, "请指定应用渠道!");
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }


    /**
     * The id is generated once and saved under "my_device_id". Later calls return the stored
     * value, and a stored empty string is replaced with a new id.
     */
    public String getCustomDeviceID(Context context) {
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("my_device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = getUUIDToIdStr();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", id).apply();
        }
        return id;
    }

    private int getUUIDToId() {
        // The mask clears the sign bit, so the id is a decimal between 0 and 2147483647. Because
        // only 31 bits remain, two installs can get the same id.
        return UUID.randomUUID().hashCode() & 0x7FFFFFFF;
    }

    private String getUUIDToIdStr() {
        return getUUIDToId() + "";
    }
}
