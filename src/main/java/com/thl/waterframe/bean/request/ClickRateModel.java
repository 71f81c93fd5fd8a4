/*
 * Holds the values of one click report with plain getters and setters. Gson, the converter
 * RetrofitHelper installs, names JSON keys after fields, so renaming a field changes the key the
 * server receives when the entity is written that way.
 */
package com.thl.waterframe.bean.request;

/**
 * A click on an info item, sent as JSON to InfoView.
 */
public class ClickRateModel {

    private String F_CreateUserId;
    private String F_AppName;
    /**
     * The only int field; PackageUtil.getVersionCode gives a value of this kind, and 0 when its
     * lookup fails.
     */
    private int F_VersionCode;
    private String F_InfoId;
    private String F_Info1;
    /**
     * A value such as PackageUtil.getChannelName's result, which is an empty string when no
     * channel is set.
     */
    private String F_Channel;

    public String getF_CreateUserId() {
        return F_CreateUserId;
    }

    public void setF_CreateUserId(String F_CreateUserId) {
        this.F_CreateUserId = F_CreateUserId;
    }

    public String getF_AppName() {
        return F_AppName;
    }

    public void setF_AppName(String F_AppName) {
        this.F_AppName = F_AppName;
    }

    public int getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(int F_VersionCode) {
        this.F_VersionCode = F_VersionCode;
    }

    public String getF_InfoId() {
        return F_InfoId;
    }

    public void setF_InfoId(String F_InfoId) {
        this.F_InfoId = F_InfoId;
    }

    public String getF_Info1() {
        return F_Info1;
    }

    public void setF_Info1(String F_Info1) {
        this.F_Info1 = F_Info1;
    }

    public String getF_Channel() {
        return F_Channel;
    }

    public void setF_Channel(String F_Channel) {
        this.F_Channel = F_Channel;
    }

}
