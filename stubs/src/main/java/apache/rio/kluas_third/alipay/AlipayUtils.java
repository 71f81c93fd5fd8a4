// Stand-in for the Alipay SDK wrapper: pay answers unpaid (status 6001, cancelled); only a test's own setNextPayPaid(true) makes the next pay answer 9000, and then the server hears of the paid order.
package apache.rio.kluas_third.alipay;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import apache.rio.kluas_third.PayNotify;
import apache.rio.kluas_third.alipay.event.AliPayEvent;

public class AlipayUtils {
    private static boolean sNextPayPaid = false;

    /**
     * For tests only: the next ailiPay answers paid.
     */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    public static void ailiPay(String orderInfo, Activity activity) {
        Map<String, String> result = new HashMap<>();
        if (sNextPayPaid) {
            sNextPayPaid = false;
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
            PayNotify.orderPaid(tradeNo(orderInfo), () -> EventBus.getDefault().post(new AliPayEvent(result)));
            return;
        }
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        EventBus.getDefault().post(new AliPayEvent(result));
    }

    /** The order's trade number (out_trade_no) in the order string. */
    private static String tradeNo(String orderInfo) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                return pair.substring("out_trade_no=".length());
            }
        }
        return "";
    }
}
