// Stand-in for the WeChat SDK wrapper's response handler: hands a response to the caller's listener.
package apache.rio.kluas_third.wx.net;

import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxResp;

public class WxMgr {

    public static void handlerResp(WxResp resp, WXchatListener listener) {
        if (resp == null || listener == null) return;
        if (resp.errCode != WxResp.ERR_OK) {
            listener.onFailed(new Exception(resp.errStr));
        } else if (resp.userInfo != null) {
            listener.onLoginSuccess(resp.userInfo);
        } else {
            listener.onSuccess(resp.orderId);
        }
    }
}
