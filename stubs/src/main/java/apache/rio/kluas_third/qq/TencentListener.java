// Stand-in for the QQ (Tencent) SDK wrapper's result listener.
package apache.rio.kluas_third.qq;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

public abstract class TencentListener {

    public void onLoginSuccess(QQUserInfo userInfo, String openId) {
    }

    public void onSuccess(String token) {
    }

    public abstract void onFailed(Exception e);
}
