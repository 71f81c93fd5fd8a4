/*
 * Base of every request bean, carrying the package, version, channel and device identity fields.
 * The subclasses add their own fields and keep the same JSON toString. The fields stay null or 0
 * until they are filled, so a bean sent without that step carries empty device data.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Device fields every request carries; MyUtils.setDeviceInfoToBaseRequestBean fills them before the bean is serialised.
 */
public class BaseRequestBean {

    private String packageName;
    private int versionCode;
    private String versionName;
    private String channel;
    private String deviceId;
    private String brand;
    private String model;
    private String osVersion;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        // fastjson serialises this object's runtime class through its getters, so toString on a
        // subclass also includes the subclass's fields. Null strings are left out by fastjson's
        // default settings.
        return JSONObject.toJSON(this).toString();
    }

}
