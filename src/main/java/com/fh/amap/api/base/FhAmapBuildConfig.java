/*
 * Holds build-wide settings: environment constants, an API base URL chosen once in a static block,
 * shared date formats, and a singleton with package name, version, channel and debug flag. init
 * must run before getInstance, which throws otherwise, and later init calls are ignored. The
 * singleton also hands out a random device ID that is kept in the default shared preferences.
 */
package com.fh.amap.api.base;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.fh.amap.map.utils.MLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class FhAmapBuildConfig {
    public static final int ENVIRONMENT_TYPE_LOCAL = 0; // 本地调试环境
    public static final int ENVIRONMENT_TYPE_TEST = 1; // 内测环境
    public static final int ENVIRONMENT_TYPE_RELEASE = 2; // 正式环境

    public static boolean API_ENCRYPTION = true; // 接口是否加密

    /**
     * The condition 1 != 0 is constant and true, so this is always ENVIRONMENT_TYPE_RELEASE and
     * the static block below always takes its final else branch.
     */
    public static final int CURRENT_ENVIRONMENT = 1 != 0 ? ENVIRONMENT_TYPE_RELEASE : ENVIRONMENT_TYPE_TEST;
    public static final String AES_KEY = "YOUR_AES_KEY_16B";
    public static String BASE_URL;

    static {
        if (CURRENT_ENVIRONMENT == ENVIRONMENT_TYPE_LOCAL) {
            BASE_URL = "http://browser.local.example:8080";
        } else if (CURRENT_ENVIRONMENT == ENVIRONMENT_TYPE_TEST) {
            BASE_URL = "http://browser.test.example";
        } else {
            BASE_URL = "http://browser.local.example:8080";
        }
    }

    // 固定格式的时间
    public static SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Uses the date-only pattern in the device's default time zone, so the returned value changes
     * once per day.
     */
    public static String getNowTimes() {
        return yyyy_MM_dd.format(new Date()).toString();
    }

    private static FhAmapBuildConfig instance;

    public static FhAmapBuildConfig getInstance() {
        if (null == instance) {
            // Thrown whenever init has not run yet; the request interceptors call getInstance on
            // every request, so they fail here if a request goes out before initialization.
            throw new NullPointerException("请先初始化！");
        }
        return instance;
    }

    /**
     * 初始化配置信息
     */
    public static void init(String packageName, String versionName, int versionCode, String channel, boolean isDebug) {
        // Only the first call creates the instance and initializes MLogger; later calls with other
        // values change nothing.
        if (null == instance) {
            instance = new FhAmapBuildConfig(packageName, versionName, versionCode, channel, isDebug);

            MLogger.init(isDebug, Utils.getApp());

        }
    }

    private FhAmapBuildConfig(String packageName, String versionName, int versionCode, String channel, boolean isDebug) {
        // Only the three strings are checked, because versionCode and isDebug are primitives; a
        // null string throws with the given message.
        Objects.requireNonNull(packageName, "请指定包名！");
        Objects.requireNonNull(versionName, "请指定版本名！");
        Objects.requireNonNull(channel, "请指定应用渠道!");
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
        this.isDebug = isDebug;
    }

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String channel;
    private final boolean isDebug;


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

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 获取设备ID
     */
    public String getCustomDeviceID(Context context) {

        // Returns the stored ID when there is one, so after the first call every later call gives
        // the same value.
        String result = PreferenceManager.getDefaultSharedPreferences(context).getString("my_custom_device_id", null);

        if (TextUtils.isEmpty(result)) {
            // Masking with 0x7fffffff clears the sign bit, giving a decimal string from 0 to
            // 2147483647; for example, a hash of -5 becomes 2147483643.
            result = String.valueOf((UUID.randomUUID().hashCode() & 0x7fffffff));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_custom_device_id", result).apply();
        }
        return result;
    }
}
