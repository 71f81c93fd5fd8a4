// Stand-in for the WeChat SDK's response (BaseResp) as the wrapper passes it on: error code, and the signed-in user or the paid order.
package apache.rio.kluas_third.wx.bean;

public class WxResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public WXUserInfo userInfo;
    public String orderId;
}
