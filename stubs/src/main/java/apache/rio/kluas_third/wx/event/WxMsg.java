// Stand-in for the WeChat SDK wrapper's EventBus message carrying a sign-in response.
package apache.rio.kluas_third.wx.event;

import apache.rio.kluas_third.wx.bean.WxResp;

public class WxMsg {
    private final WxResp resp;

    public WxMsg(WxResp resp) {
        this.resp = resp;
    }

    public WxResp getResp() {
        return resp;
    }
}
