/*
 * Bean with three strings and plain accessors that is turned into the strEntity text of
 * SaveUserTemplet.
 */
package com.thl.waterframe.bean.request;

/**
 * A watermark template the user uploaded: its category (F_ItemId), the stored file and the owner; sent as JSON to SaveUserTemplet.
 */
public class WaterPostModel {

    /**
     * Holds the category id, the same kind of value as WaterClassfyModel.value.
     */
    private String F_ItemId;
    /**
     * Holds the file reference that an uploadFile reply carries in info, so the upload has to
     * finish before this template is saved.
     */
    private String F_MarkFile;
    private String F_CreateUserId;

    public String getF_ItemId() {
        return F_ItemId;
    }

    public void setF_ItemId(String F_ItemId) {
        this.F_ItemId = F_ItemId;
    }

    public String getF_MarkFile() {
        return F_MarkFile;
    }

    public void setF_MarkFile(String F_MarkFile) {
        this.F_MarkFile = F_MarkFile;
    }

    public String getF_CreateUserId() {
        return F_CreateUserId;
    }

    public void setF_CreateUserId(String F_CreateUserId) {
        this.F_CreateUserId = F_CreateUserId;
    }

}
