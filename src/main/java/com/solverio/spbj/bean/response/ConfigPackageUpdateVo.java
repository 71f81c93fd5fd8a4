/*
 * Holds the reply to an update check, filled by name from the server's JSON. Beyond the fields
 * explained above, it carries the offered versionSn, the appUrl to download from, the marketNames,
 * an md5 string and a description to show. The class only carries the values; it applies no
 * defaults or checks of its own. Integers left out of the reply read as 0 and strings as null, so
 * a missing isOut is not the value 1.
 */
package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

/**
 * isOut 1: no update offered; channels: the channels the version is out for (e.g. "vivo,oppo"); updateMode 3: update through the app market.
 */
public class ConfigPackageUpdateVo {

    private int isOut;
    private String channels;
    private int versionSn;
    private String appUrl;
    private int updateMode;
    private String marketNames;
    private String md5;
    private String description;

    public int getIsOut() {
        return isOut;
    }

    public void setIsOut(int isOut) {
        this.isOut = isOut;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public int getVersionSn() {
        return versionSn;
    }

    public void setVersionSn(int versionSn) {
        this.versionSn = versionSn;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getMarketNames() {
        return marketNames;
    }

    public void setMarketNames(String marketNames) {
        this.marketNames = marketNames;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
