// Stand-in for the WeChat SDK wrapper: sign-in answers a signed-in local user, pay answers unpaid (only a test's own setNextPayPaid(true) makes the next pay succeed, and then the server hears of the paid order), sharing is unavailable.
package apache.rio.kluas_third.wx.net;

import android.content.Context;
import android.graphics.Bitmap;

import org.greenrobot.eventbus.EventBus;

import apache.rio.kluas_third.PayNotify;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.bean.WxResp;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.event.WxPayMsg;

public class WxRequest {
    public static final String LOCAL_OPEN_ID = "local_wx_user";

    private static boolean sNextPayPaid = false;

    /**
     * For tests only: the next goPay answers paid.
     */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    public static void goLogin(Context context, WXchatListener listener) {
        WXUserInfo user = new WXUserInfo();
        user.setOpenid(LOCAL_OPEN_ID);
        user.setNickname("本地用户");
        user.setHeadimgurl("");
        WxResp resp = new WxResp();
        resp.errCode = WxResp.ERR_OK;
        resp.userInfo = user;
        EventBus.getDefault().post(new WxMsg(resp));
    }

    public static void goPay(Context context, WxPayBean payBean, WXchatListener listener) {
        WxResp resp = new WxResp();
        if (sNextPayPaid) {
            sNextPayPaid = false;
            resp.errCode = WxResp.ERR_OK;
            resp.orderId = payBean.getPrepayid();
            PayNotify.orderPaid(resp.orderId, () -> EventBus.getDefault().post(new WxPayMsg(resp)));
            return;
        }
        resp.errCode = WxResp.ERR_USER_CANCEL;
        resp.errStr = "支付已取消";
        EventBus.getDefault().post(new WxPayMsg(resp));
    }

    public static void goShare(Context context, int scene, String title, String url, String description,
                               Bitmap thumb, WXchatListener listener) {
        listener.onFailed(new Exception("未安装微信，无法分享"));
    }
}
