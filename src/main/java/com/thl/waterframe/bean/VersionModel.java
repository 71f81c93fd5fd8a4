/*
 * Holds one app version record; five of its fields have getters only, so this class offers no way
 * to set them and they stay null or 0 unless filled in elsewhere.
 */
package com.thl.waterframe.bean;

public class VersionModel {

    private String AppUrl;
    private String Description;
    private String Version;
    private String VersionTime;
    private int    VersionCode;

    /**
     * These accessors appear before the field they use; Java allows members to refer to fields
     * declared later in the class.
     */
    public String getMarketPackages() {
        return MarketPackages;
    }

    public void setMarketPackages(String marketPackages) {
        MarketPackages = marketPackages;
    }

    private String MarketPackages;
    private int    IsUpdate;
    private int    IsOut;
    private String Md5;

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }


    public String getVersion() {
        return Version;
    }

    public String getDescription() {
        return Description;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public int getIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        IsUpdate = isUpdate;
    }
}
