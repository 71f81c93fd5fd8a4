package com.thl.waterframe.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * A locally persisted watermark template. save keeps at most one row for each F_TempletId.
 */
public class WaterModel extends LitePalSupport {

    /**
     * The row id is kept in this field. Each save deletes any other row for the same template
     * and then inserts or updates this one.
     */
    private long id;
    private int F_SortCode;  //排序号
    private int F_Origin;
    private String F_CreateUserId;
    private String F_TempletId;//模版ID
    private String F_ItemId;//商品ID
    private String F_TempletCode;//模版代码
    private String F_TempletName;//模版名称
    private int F_DeleteMark;//删除标签
    private int F_EnabledMark;  //启用标记
    private String F_CreateDate;  //创建时间
    private String F_ModifyDate;  //修改时间
    private String F_DemoFileUrl;  //demo链接
    private String F_MarkFileUrl;  //水印文件链接
    private String F_DemoFileLocalUrl;  //demo本地路径
    private String F_MarkFileLocalUrl;  //水印文件本地路径
    /**
     * Together with F_VersionCodeMax this gives the version range the template applies to. Both
     * are ints and default to zero.
     */
    private int F_VersionCodeMin;  //最低版本
    private int F_VersionCodeMax;  //最高版本
    private int F_NeedPay;  //是否需要付费
    private int F_IsDefault;
    /**
     * A long, so the full range of a millisecond timestamp fits without overflow.
     */
    private long use_time;

    public int getF_IsDefault() {
        return F_IsDefault;
    }

    public void setF_IsDefault(int f_IsDefault) {
        this.F_IsDefault = f_IsDefault;
    }

    /**
     * Deletes any other stored row with the same F_TempletId, then saves this one. Re-saving a
     * template therefore replaces it instead of adding a duplicate. The delete and the insert are
     * not a single step, so a failed insert leaves no row for that template.
     */
    @Override
    public boolean save() {
        // The template ID is passed as a bound argument. When no row matches, findFirst returns
        // null and nothing is deleted.
        WaterModel waterModel
                = LitePal.where("F_TempletId = ?",
                                F_TempletId
                ).findFirst(getClass());
        if (null != waterModel && waterModel.getBaseObjId() != getBaseObjId())
            waterModel.delete();
        // Returns the result of the save alone. A successful delete before a failed insert still
        // leads to false being returned.
        return super.save();
    }

    public int getF_NeedPay() {
        return F_NeedPay;
    }

    public void setF_NeedPay(int f_NeedPay) {
        this.F_NeedPay = f_NeedPay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        this.F_SortCode = f_SortCode;
    }

    public int getF_Origin() {
        return F_Origin;
    }

    public void setF_Origin(int f_Origin) {
        this.F_Origin = f_Origin;
    }

    public String getF_CreateUserId() {
        return F_CreateUserId;
    }

    public void setF_CreateUserId(String f_CreateUserId) {
        this.F_CreateUserId = f_CreateUserId;
    }

    public String getF_TempletId() {
        return F_TempletId;
    }

    public void setF_TempletId(String f_TempletId) {
        this.F_TempletId = f_TempletId;
    }

    public String getF_ItemId() {
        return F_ItemId;
    }

    public void setF_ItemId(String f_ItemId) {
        this.F_ItemId = f_ItemId;
    }

    public String getF_TempletCode() {
        return F_TempletCode;
    }

    public void setF_TempletCode(String f_TempletCode) {
        this.F_TempletCode = f_TempletCode;
    }

    public String getF_TempletName() {
        return F_TempletName;
    }

    public void setF_TempletName(String f_TempletName) {
        this.F_TempletName = f_TempletName;
    }

    public int getF_DeleteMark() {
        return F_DeleteMark;
    }

    public void setF_DeleteMark(int f_DeleteMark) {
        this.F_DeleteMark = f_DeleteMark;
    }

    public int getF_EnabledMark() {
        return F_EnabledMark;
    }

    public void setF_EnabledMark(int f_EnabledMark) {
        this.F_EnabledMark = f_EnabledMark;
    }

    public String getF_CreateDate() {
        return F_CreateDate;
    }

    public void setF_CreateDate(String f_CreateDate) {
        this.F_CreateDate = f_CreateDate;
    }

    public String getF_ModifyDate() {
        return F_ModifyDate;
    }

    public void setF_ModifyDate(String f_ModifyDate) {
        this.F_ModifyDate = f_ModifyDate;
    }

    public String getF_DemoFileUrl() {
        return F_DemoFileUrl;
    }

    public void setF_DemoFileUrl(String f_DemoFileUrl) {
        this.F_DemoFileUrl = f_DemoFileUrl;
    }

    public String getF_MarkFileUrl() {
        return F_MarkFileUrl;
    }

    public void setF_MarkFileUrl(String f_MarkFileUrl) {
        this.F_MarkFileUrl = f_MarkFileUrl;
    }

    public int getF_VersionCodeMin() {
        return F_VersionCodeMin;
    }

    public void setF_VersionCodeMin(int f_VersionCodeMin) {
        this.F_VersionCodeMin = f_VersionCodeMin;
    }

    public int getF_VersionCodeMax() {
        return F_VersionCodeMax;
    }

    public void setF_VersionCodeMax(int f_VersionCodeMax) {
        this.F_VersionCodeMax = f_VersionCodeMax;
    }

    public String getF_DemoFileLocalUrl() {
        return F_DemoFileLocalUrl;
    }

    public void setF_DemoFileLocalUrl(String f_DemoFileLocalUrl) {
        this.F_DemoFileLocalUrl = f_DemoFileLocalUrl;
    }

    public String getF_MarkFileLocalUrl() {
        return F_MarkFileLocalUrl;
    }

    public void setF_MarkFileLocalUrl(String f_MarkFileLocalUrl) {
        this.F_MarkFileLocalUrl = f_MarkFileLocalUrl;
    }

    public long getUse_time() {
        return use_time;
    }

    public void setUse_time(long use_time) {
        this.use_time = use_time;
    }
}
