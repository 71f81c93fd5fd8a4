/*
 * Carries one feedback entry (app name, user id, version code, email, advice and description),
 * each behind a plain getter and setter with no validation, so any string field may stay null.
 */
package com.thl.waterframe.bean;

public class FeekBackInfo {
    private String F_AppName;

    private String F_UserId;

    /**
     * An int rather than a string, so it reads 0 until set and cannot be null.
     */
    private int F_VersionCode;

    private String F_Email;

    private String F_Advice;

    private String F_Description;

    public int getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(int f_VersionCode) {
        this.F_VersionCode = f_VersionCode;
    }

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        this.F_UserId = f_UserId;
    }

    public String getF_AppName() {
        return F_AppName;
    }

    public void setF_AppName(String f_AppName) {
        this.F_AppName = f_AppName;
    }

    public String getF_Email() {
        return F_Email;
    }

    public void setF_Email(String f_Email) {
        this.F_Email = f_Email;
    }

    public String getF_Advice() {
        return F_Advice;
    }

    public void setF_Advice(String f_Advice) {
        this.F_Advice = f_Advice;
    }

    public String getF_Description() {
        return F_Description;
    }

    public void setF_Description(String f_Description) {
        this.F_Description = f_Description;
    }
}
