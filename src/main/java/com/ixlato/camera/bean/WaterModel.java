/*
 * A record type that LitePal can persist, since it extends LitePalSupport, made of string and int
 * fields with plain getters and setters plus a toString that writes the fields out as JSON-style
 * text. Its int fields default to 0 and its string fields to null until they are set.
 */
package com.ixlato.camera.bean;

import org.litepal.crud.LitePalSupport;

public class WaterModel extends LitePalSupport {

    /**
     * Each field name matches the key that toString writes for it, including the F_ prefix and the
     * underscore.
     */
    private String F_TempletId;
    private String F_ItemId;
    private String F_TempletCode;
    private String F_TempletName;
    /**
     * The mark, code and flag fields are plain ints; this class gives no meaning to their values
     * and checks none of them.
     */
    private int F_DeleteMark;
    private int F_Origin;
    private int F_VersionCodeMin;
    private int F_VersionCodeMax;
    private int F_EnabledMark;
    /**
     * Create and modify dates are stored as raw strings and are never parsed here.
     */
    private String F_CreateDate;
    private String F_CreateUserId;
    private int F_SortCode;
    private String F_ModifyDate;
    private String F_DemoFileUrl;
    private String F_MarkFileUrl;
    private int F_IsDefault;
    private int F_NeedPay;

    public int getF_NeedPay() {
        return F_NeedPay;
    }

    /**
     * Only this setter and setF_IsDefault return this for chaining; every other setter returns
     * void.
     */
    public WaterModel setF_NeedPay(int f_NeedPay) {
        F_NeedPay = f_NeedPay;
        return this;
    }

    public int getF_IsDefault() {
        return F_IsDefault;
    }

    public WaterModel setF_IsDefault(int f_IsDefault) {
        F_IsDefault = f_IsDefault;
        return this;
    }

    public int getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        F_SortCode = f_SortCode;
    }

    public int getF_Origin() {
        return F_Origin;
    }

    public void setF_Origin(int f_Origin) {
        F_Origin = f_Origin;
    }

    public String getF_CreateUserId() {
        return F_CreateUserId;
    }

    public void setF_CreateUserId(String f_CreateUserId) {
        F_CreateUserId = f_CreateUserId;
    }

    public String getF_TempletId() {
        return F_TempletId;
    }

    public void setF_TempletId(String f_TempletId) {
        F_TempletId = f_TempletId;
    }

    public String getF_ItemId() {
        return F_ItemId;
    }

    public void setF_ItemId(String f_ItemId) {
        F_ItemId = f_ItemId;
    }

    public String getF_TempletCode() {
        return F_TempletCode;
    }

    public void setF_TempletCode(String f_TempletCode) {
        F_TempletCode = f_TempletCode;
    }

    public String getF_TempletName() {
        return F_TempletName;
    }

    public void setF_TempletName(String f_TempletName) {
        F_TempletName = f_TempletName;
    }

    public int getF_DeleteMark() {
        return F_DeleteMark;
    }

    public void setF_DeleteMark(int f_DeleteMark) {
        F_DeleteMark = f_DeleteMark;
    }

    public int getF_EnabledMark() {
        return F_EnabledMark;
    }

    public void setF_EnabledMark(int f_EnabledMark) {
        F_EnabledMark = f_EnabledMark;
    }

    public String getF_CreateDate() {
        return F_CreateDate;
    }

    public void setF_CreateDate(String f_CreateDate) {
        F_CreateDate = f_CreateDate;
    }

    public String getF_ModifyDate() {
        return F_ModifyDate;
    }

    public void setF_ModifyDate(String f_ModifyDate) {
        F_ModifyDate = f_ModifyDate;
    }

    public String getF_DemoFileUrl() {
        return F_DemoFileUrl;
    }

    public void setF_DemoFileUrl(String f_DemoFileUrl) {
        F_DemoFileUrl = f_DemoFileUrl;
    }

    public String getF_MarkFileUrl() {
        return F_MarkFileUrl;
    }

    public void setF_MarkFileUrl(String f_MarkFileUrl) {
        F_MarkFileUrl = f_MarkFileUrl;
    }

    public int getF_VersionCodeMin() {
        return F_VersionCodeMin;
    }

    public void setF_VersionCodeMin(int f_VersionCodeMin) {
        F_VersionCodeMin = f_VersionCodeMin;
    }

    public int getF_VersionCodeMax() {
        return F_VersionCodeMax;
    }

    public void setF_VersionCodeMax(int f_VersionCodeMax) {
        F_VersionCodeMax = f_VersionCodeMax;
    }

    /**
     * Builds the text by concatenation in the order the fields are declared. String fields are
     * placed between quotes exactly as they are, so a null one prints as "null" in quotes, while
     * int fields are unquoted. For example, F_TempletId "a1" and F_DeleteMark 0 start the output
     * as {"F_TempletId":"a1",... and include "F_DeleteMark":0.
     */
    @Override
    public String toString() {
        return
                "{\"F_TempletId\":\"" + F_TempletId + "\"" +
                        ",\"F_ItemId\":\"" + F_ItemId + "\"" +
                        ",\"F_TempletCode\":\"" + F_TempletCode + "\"" +
                        ",\"F_TempletName\":\"" + F_TempletName + "\"" +
                        ",\"F_DeleteMark\":" + F_DeleteMark +
                        ",\"F_Origin\":" + F_Origin +
                        ",\"F_VersionCodeMin\":" + F_VersionCodeMin +
                        ",\"F_VersionCodeMax\":" + F_VersionCodeMax +
                        ",\"F_EnabledMark\":" + F_EnabledMark +
                        ",\"F_CreateDate\":\"" + F_CreateDate + "\"" +
                        ",\"F_CreateUserId\":\"" + F_CreateUserId + "\"" +
                        ",\"F_SortCode\":" + F_SortCode +
                        ",\"F_ModifyDate\":\"" + F_ModifyDate + "\"" +
                        ",\"F_DemoFileUrl\":\"" + F_DemoFileUrl + "\"" +
                        ",\"F_MarkFileUrl\":\"" + F_MarkFileUrl + "\"" +
                        ",\"F_IsDefault\":" + F_IsDefault +
                        ",\"F_NeedPay\":" + F_NeedPay +
                        "}";
    }
}
