package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * The user as the server answers it; vip > 0 means a VIP user. toString() is the JSON kept (encrypted) in "login_info".
 */
public class UserVo implements Serializable {

    private long id;
    private int userType;
    private String nickname;
    private String avatar;
    private String mobile;
    private int vip;
    private String vipExpireDate;
    private int videoFreeSaveTimes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public int getVideoFreeSaveTimes() {
        return videoFreeSaveTimes;
    }

    public void setVideoFreeSaveTimes(int videoFreeSaveTimes) {
        this.videoFreeSaveTimes = videoFreeSaveTimes;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
