// Stand-in for the WeChat SDK wrapper's result listener.
package apache.rio.kluas_third.wx;

import apache.rio.kluas_third.wx.bean.WXUserInfo;

public abstract class WXchatListener {

    public void onLoginSuccess(WXUserInfo user) {
    }

    public void onSuccess(String result) {
    }

    public abstract void onFailed(Exception e);
}
