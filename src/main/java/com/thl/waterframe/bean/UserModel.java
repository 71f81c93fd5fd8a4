/*
 * Stores one user profile as a LitePal-mapped row and makes F_UserId act as a unique key on save.
 * Saving looks up a stored row with the same user id, deletes it if it is a different row, and
 * then inserts or updates this one, so re-saving a user replaces the earlier row instead of adding
 * another.
 */
package com.thl.waterframe.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Inheriting LitePalSupport gives instances save, delete and the base row id that the save
 * override compares.
 */
public class UserModel extends LitePalSupport {
    /**
     * The key that save matches on; through save alone, two instances with the same value do not
     * both stay stored.
     */
    private String F_UserId;//用户ID
    private String F_RealName;//真实姓名
    private String F_Mobile;//手机
    private String F_OICQ;//QQ
    private String F_WeChat;//微信
    private String F_MSN;//MSN
    private String F_FaceBook;//FaceBook
    private String F_Twitter;//Twitter
    private String F_Google;//Google+
    private String F_Unionid;
    private String F_HeadIcon;//头像
    private String F_Gender;//性别
    private String F_Province;//省
    private String F_City;//市
    private String F_Region;//区
    private String F_Language;//语言
    private String F_Info1;
    private String F_Info2;

    @Override
    public boolean save() {
        // Only the first matching row is fetched, so at most one other row with this user id is
        // removed per call.
        UserModel userModel
                = LitePal.where("F_UserId = ?",
                                F_UserId
                ).findFirst(getClass());
        // The row-id check stops a record that is already stored from deleting its own row when it
        // is saved again; without it, saving a stored record would delete the very row it then
        // tries to save.
        if (null != userModel && userModel.getBaseObjId() != getBaseObjId())
            userModel.delete();
        // The delete and the save run as separate steps, and the value returned reflects only the
        // save.
        return super.save();
    }

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        this.F_UserId = f_UserId;
    }

    public String getF_RealName() {
        return F_RealName;
    }

    public void setF_RealName(String f_RealName) {
        this.F_RealName = f_RealName;
    }

    public String getF_Mobile() {
        return F_Mobile;
    }

    public void setF_Mobile(String f_Mobile) {
        this.F_Mobile = f_Mobile;
    }

    public String getF_OICQ() {
        return F_OICQ;
    }

    public void setF_OICQ(String f_OICQ) {
        this.F_OICQ = f_OICQ;
    }

    public String getF_WeChat() {
        return F_WeChat;
    }

    public void setF_WeChat(String f_WeChat) {
        this.F_WeChat = f_WeChat;
    }

    public String getF_MSN() {
        return F_MSN;
    }

    public void setF_MSN(String f_MSN) {
        this.F_MSN = f_MSN;
    }

    public String getF_FaceBook() {
        return F_FaceBook;
    }

    public void setF_FaceBook(String f_FaceBook) {
        this.F_FaceBook = f_FaceBook;
    }

    public String getF_Twitter() {
        return F_Twitter;
    }

    public void setF_Twitter(String f_Twitter) {
        this.F_Twitter = f_Twitter;
    }

    public String getF_Google() {
        return F_Google;
    }

    public void setF_Google(String f_Google) {
        this.F_Google = f_Google;
    }

    public String getF_Unionid() {
        return F_Unionid;
    }

    public void setF_Unionid(String f_Unionid) {
        this.F_Unionid = f_Unionid;
    }

    public String getF_HeadIcon() {
        return F_HeadIcon;
    }

    public void setF_HeadIcon(String f_HeadIcon) {
        this.F_HeadIcon = f_HeadIcon;
    }

    public String getF_Gender() {
        return F_Gender;
    }

    public void setF_Gender(String f_Gender) {
        this.F_Gender = f_Gender;
    }

    public String getF_Province() {
        return F_Province;
    }

    public void setF_Province(String f_Province) {
        this.F_Province = f_Province;
    }

    public String getF_City() {
        return F_City;
    }

    public void setF_City(String f_City) {
        this.F_City = f_City;
    }

    public String getF_Region() {
        return F_Region;
    }

    public void setF_Region(String f_Region) {
        this.F_Region = f_Region;
    }

    public String getF_Language() {
        return F_Language;
    }

    public void setF_Language(String f_Language) {
        this.F_Language = f_Language;
    }

    public String getF_Info1() {
        return F_Info1;
    }

    public void setF_Info1(String f_Info1) {
        this.F_Info1 = f_Info1;
    }

    public String getF_Info2() {
        return F_Info2;
    }

    public void setF_Info2(String f_Info2) {
        this.F_Info2 = f_Info2;
    }
}
