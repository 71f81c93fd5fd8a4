// Stand-in for the WeChat SDK wrapper's EventBus message carrying a pay response.
package apache.rio.kluas_third.wx.event;

import apache.rio.kluas_third.wx.bean.WxResp;

public class WxPayMsg {
    private final WxResp resp;

    public WxPayMsg(WxResp resp) {
        this.resp = resp;
    }

    public WxResp getResp() {
        return resp;
    }
}
