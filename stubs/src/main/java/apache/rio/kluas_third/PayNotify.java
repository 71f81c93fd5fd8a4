// Stand-in for the payment providers' notification to the business server: on a paid answer the WeChat Pay and Alipay stand-ins tell the server replacement (the "spbj.server" setting) that the order is paid, then hand the app its result.
package apache.rio.kluas_third;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class PayNotify {
    private PayNotify() {
    }

    /** Notifies the server of the paid order (the server's order id) off the main thread, then runs the result on it. */
    public static void orderPaid(String orderId, Runnable result) {
        String server = System.getProperty("spbj.server");
        if (server == null) {
            result.run();
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server + "/stub/pay/notify").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(("out_trade_no=" + URLEncoder.encode(orderId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
                c.getResponseCode();
                c.disconnect();
            } catch (IOException e) {
                Log.w("PayNotify", "notify failed", e);
            }
            new Handler(Looper.getMainLooper()).post(result);
        }).start();
    }
}
