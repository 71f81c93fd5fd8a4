/*
 * Third-party sign-in request, carrying the platform's openid, nickname and avatar together with
 * the user and device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * userType: 2 = WeChat, 3 = QQ.
 */
public class LoginRequestBean extends UserRequestBean {

    /**
     * Defaults to 0, which is neither of the values listed above, when it is never set.
     */
    private int userType;
    private String openid;
    private String nickname;
    private String avatar;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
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

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
