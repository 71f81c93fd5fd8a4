/*
 * Holds app identity values (package name, version name and code, channel) in a singleton that
 * init must create before getInstance is used, and provides a per-install device id kept in
 * default shared preferences. Only the first init builds the instance; later calls are ignored, so
 * the values cannot change afterward.
 */
package com.green.mainlibrary.info;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Objects;
import java.util.UUID;

public class PackageUtil {

    private static PackageUtil instance;
    public static PackageUtil getInstance(){
        if (instance == null){
            // Thrown whenever init has not run; the interceptors call getInstance on every
            // request, so init must come first.
            throw new NullPointerException("请先初始化！");
        }
        return instance;
    }

    /**
     * 初始化
     * @param packageName
     * @param versionName
     * @param versionCode
     * @param channel
     */
    public static void init(String packageName, String versionName, int versionCode,
                            String channel){
        if (instance == null) {
            instance = new PackageUtil(packageName, versionName, versionCode, channel);
        }
    }

    private PackageUtil(String packageName, String versionName, int versionCode,
                        String channel){
        // A null package name, version name or channel throws NullPointerException; versionCode is
        // a primitive and needs no check.
        Objects.requireNonNull(packageName, "请指定包名！");
        Objects.requireNonNull(versionName, "请指定版本名！");
        Objects.requireNonNull(channel, "请指定应用渠道!");
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
    }



    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String channel;

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
    public int getVersionCode() {return versionCode;}
    public String getChannel(){
        return channel;
    }
    /**
     * 读取设备id，没有则生成并保存
     * @param context
     * @return
     */
    public String getCustomDeviceID(Context context) {
        String deviceID = PreferenceManager.getDefaultSharedPreferences(context).getString("my_device_id", null);
        // A missing or empty stored id is replaced by a new random one and saved, so later calls
        // return that same value.
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getUUIDToIdStr();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", deviceID).apply();
        }
        return deviceID;
    }

    /**
     * 生成随机的非负id
     * @return
     */
    private int getUUIDToId() {
        // Masking with 0x7FFFFFFF clears the sign bit, so a hash of -5 (0xFFFFFFFB) becomes
        // 2147483643 and the id is never negative.
        return (int) (UUID.randomUUID().hashCode() & 0x7FFFFFFF);
    }
    private String getUUIDToIdStr(){
        return getUUIDToId()+"";
    }
}
