/*
 * Drives the account screens under Robolectric against StubServer. Each test taps through real
 * views, then checks the toast, the next screen, the in-app user and the server's record. The
 * helpers stack in the order a user would act: logIn opens LoginActivity from the tab's name,
 * ticks the agreement and taps a provider; vipCenter waits for three goods; settingsLoggedIn
 * combines login with opening settings. WxRequest and AlipayUtils hold a flag for whether the next
 * payment is paid, and tearDown resets it.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.awaitToast;
import static com.solverio.spbj.JobTestSupport.context;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.freshStart;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.idleFor;
import static com.solverio.spbj.JobTestSupport.personalTab;
import static com.solverio.spbj.JobTestSupport.shown;
import static com.solverio.spbj.JobTestSupport.start;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.toast;
import static com.solverio.spbj.JobTestSupport.unregister;
import static com.solverio.spbj.JobTestSupport.unregisterAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.activity.LoginActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.SettingActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.PaySuccessDialog;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.stubserver.StubServer;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import apache.rio.kluas_third.alipay.AlipayUtils;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.wx.net.WxRequest;

/**
 * J30 log in, J31 buy VIP, J32 log out, J33 cancel the account and J34 withdraw consent, each
 * from the 我的 tab, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @After
    public void tearDown() {
        unregisterAll();
        // These flags are reset after every test, whatever its outcome, so a paid flag set by one
        // payment test cannot make the next test's payment succeed.
        WxRequest.setNextPayPaid(false);
        AlipayUtils.setNextPayPaid(false);
    }

    /** Ticks the agreement box and taps WeChat. */
    private static void weChat(LoginActivity login) {
        // The box must be ticked before the button, or the login is refused, as the agreement test
        // shows.
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.ll_login_weixin).performClick();
    }

    /** J30's path: the name on the 我的 tab, the agreement box, WeChat. */
    private static LoginActivity logInWithWeChat(MainActivity main) {
        return logIn(main, R.id.ll_login_weixin);
    }

    /** J30's path with that login button (WeChat or QQ). */
    private static LoginActivity logIn(MainActivity main, int buttonId) {
        main.findViewById(R.id.tv_name).performClick();
        // follow returns the LoginActivity that the tap opened from main, so the later clicks act
        // on that screen.
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(buttonId).performClick();
        // Login completes asynchronously. await reports whether MyUtils.isLogin became true, and a
        // false result fails the test here.
        assertTrue(await(MyUtils::isLogin));
        return login;
    }

    /** The VIP screen from the 我的 tab's first banner, once it lists its goods. */
    private static VIPCenterActivity vipCenter(MainActivity main) {
        main.findViewById(R.id.iv_vip_1).performClick();
        VIPCenterActivity vip = follow(main, VIPCenterActivity.class);
        RecyclerView goods = vip.findViewById(R.id.rcv_vip_type);
        // The one-time unlock (goods type 6) is not offered here.
        assertTrue(await(() -> goods.getAdapter().getItemCount() == 3));
        return vip;
    }

    /** Logged in with WeChat, the settings opened from the 我的 tab. */
    private static SettingActivity settingsLoggedIn() {
        MainActivity main = personalTab();
        logInWithWeChat(main);
        main.findViewById(R.id.item_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    private static boolean dataCleared() {
        // Robolectric's ActivityManager shadow records a clearApplicationUserData call rather than
        // wiping anything, which is how a test sees the wipe.
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        return shadowOf(am).isApplicationUserDataCleared();
    }

    @Test
    public void j30_logInWithWeChatFromPersonalTab() {
        MainActivity main = personalTab();
        // A fresh start shows the logged-out label and already has a guest user with an id.
        assertEquals("未登录", text(main, R.id.tv_name));
        // The guest's id is kept to show that login replaces the user instead of relabelling the
        // guest.
        long guestId = MainApplication.userInfo.getId();

        LoginActivity login = logInWithWeChat(main);
        assertEquals("微信登录成功", toast());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server's WeChat user is now the app's user, kept locally and shown on the tab.
        long userId = MainApplication.userInfo.getId();
        assertNotEquals(guestId, userId);
        String serverUser = StubServer.userJson(userId);
        // LOCAL_OPEN_ID is the open id the WeChat login reports. userType 2 marks that user as a
        // WeChat account.
        assertTrue(serverUser.contains(WxRequest.LOCAL_OPEN_ID));
        assertTrue(serverUser.contains("\"userType\":2"));
        // The login is also saved in shared preferences under login_info.
        assertFalse(((String) apache.rio.kluas_base.utils.SPUtils.get(main, "login_info", "")).isEmpty());
        assertEquals("本地用户", text(main, R.id.tv_name));
    }

    @Test
    public void j30_loginNeedsAgreementEitherTickedOrBothPagesRead() {
        LoginActivity login = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        // With the box unticked and no page read, tapping QQ only shows the warning toast.
        login.findViewById(R.id.ll_login_qq).performClick();
        idle();
        assertEquals("请先阅读并同意用户协议与隐私政策！", toast());
        assertFalse(MyUtils.isLogin());

        // Reading one page is not enough; reading both counts as agreeing.
        login.findViewById(R.id.tv_privacy).performClick();
        // Each page tap starts the web page activity. Reading the intent takes it off
        // Robolectric's queue, so later checks see only newer starts.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Fhad_WebPageActivity.class.getName(), page.getComponent().getClassName());
        login.findViewById(R.id.ll_login_weixin).performClick();
        idle();
        assertFalse(MyUtils.isLogin());
        login.findViewById(R.id.tv_user_agreement).performClick();
        shadowOf(login).getNextStartedActivity();

        // Both pages have now been read and the box is still unticked, yet the QQ login goes
        // through.
        login.findViewById(R.id.ll_login_qq).performClick();
        assertTrue(await(MyUtils::isLogin));
        assertEquals("QQ登录成功", toast());
        assertTrue(StubServer.userJson(MainApplication.userInfo.getId()).contains(TencentHelper.LOCAL_OPEN_ID));
        // QQ users get userType 3, compared with 2 for WeChat.
        assertEquals(3, MainApplication.userInfo.getUserType());
    }

    @Test
    public void j30_bindRefusedByServerKeepsTheGuest() {
        // A WeChat user exists on the server; then that user logs out and the device gets a guest.
        LoginActivity first = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        weChat(first);
        assertTrue(await(MyUtils::isLogin));
        unregister(first);
        SettingActivity setting = start(SettingActivity.class, new Intent(context(), SettingActivity.class));
        // Logging out leaves the WeChat user on the server and puts a new guest on the device;
        // that guest's id is kept for the checks below.
        setting.findViewById(R.id.menu_logout).performClick();
        assertTrue(await(() -> !MyUtils.isLogin()));
        long guestId = MainApplication.userInfo.getId();

        // A VIP guest logs in in bind mode with the same WeChat account: the server refuses it.
        MainApplication.userInfo.setVip(1);
        Intent bind = new Intent(context(), LoginActivity.class).putExtra("is_bind_login", true);
        LoginActivity login = start(LoginActivity.class, bind);
        weChat(login);
        // The refusal shows as a toast and keeps the login screen open. The device keeps the same
        // guest, and the server never adds the WeChat id to that guest's record.
        assertTrue(awaitToast("微信登录异常，请换其他方式登录"));
        assertFalse(MyUtils.isLogin());
        assertFalse(login.isFinishing());
        assertEquals(guestId, MainApplication.userInfo.getId());
        assertFalse(StubServer.userJson(guestId).contains(WxRequest.LOCAL_OPEN_ID));
    }

    @Test
    public void j31_buyVipFromPersonalTab() {
        MainActivity main = personalTab();
        logInWithWeChat(main);
        // The new user starts without VIP. before holds the latest order id, so a new order can be
        // detected.
        assertEquals("您还不是VIP会员", text(main, R.id.tv_vip_info));
        String before = StubServer.lastOrderId();

        VIPCenterActivity vip = vipCenter(main);
        // Marks the next WeChat payment as paid; with the flag left false, the payment fails, as
        // in the unpaid-order test.
        WxRequest.setNextPayPaid(true);
        vip.findViewById(R.id.tv_do_pay).performClick();
        // The success dialog appears only after the payment's round trip; await bounds the wait.
        assertTrue(await(() -> shown(PaySuccessDialog.class) != null));

        // The payment's notification reached the server: the order is paid and the user has the
        // first listed goods, the permanent membership.
        String order = StubServer.lastOrderId();
        assertNotNull(order);
        assertNotEquals(before, order);
        assertTrue(StubServer.isOrderPaid(order));
        // 9999-12-31 is how the server records the permanent membership.
        assertTrue(StubServer.userJson(MainApplication.userInfo.getId()).contains("\"vipExpireDate\":\"9999-12-31\""));
        assertEquals(1, MainApplication.userInfo.getVip());
        assertTrue(MyUtils.isLogin());
        // Logged in: the dialog offers no login, and the 我的 tab shows the membership.
        PaySuccessDialog dialog = shown(PaySuccessDialog.class);
        assertFalse(dialog.findViewById(R.id.tv_bind_login).isShown());
        assertEquals("永久会员", text(main, R.id.tv_vip_info));
    }

    @Test
    public void j31_monthlyVipByAlipayShowsItsDate() {
        // A QQ user, whom no other test makes VIP.
        MainActivity main = personalTab();
        logIn(main, R.id.ll_login_qq);
        VIPCenterActivity vip = vipCenter(main);
        RecyclerView goods = vip.findViewById(R.id.rcv_vip_type);
        // Position 2 is the third listed goods, the monthly one in this server's data.
        goods.findViewHolderForAdapterPosition(2).itemView.performClick();
        vip.findViewById(R.id.ll_ali_pay).performClick();
        AlipayUtils.setNextPayPaid(true);
        vip.findViewById(R.id.tv_do_pay).performClick();
        assertTrue(await(() -> shown(PaySuccessDialog.class) != null));

        // The order's trade number reached the server: a month (31 days) from today.
        assertTrue(StubServer.isOrderPaid(StubServer.lastOrderId()));
        // Today plus 31 days, formatted by LocalDate.toString as yyyy-MM-dd to match the server's
        // JSON and the tab's label.
        String expire = LocalDate.now().plusDays(31).toString();
        assertTrue(StubServer.userJson(MainApplication.userInfo.getId()).contains("\"vipExpireDate\":\"" + expire + "\""));
        assertEquals("会员到期日：" + expire, text(main, R.id.tv_vip_info));
    }

    @Test
    public void j31_buyingWhileLoggedOutAsksToLogInFirst() {
        MainActivity main = personalTab();
        // While logged out the order id must stay the same: no order is created before login.
        String before = StubServer.lastOrderId();
        // The second banner leads to the same VIP screen.
        main.findViewById(R.id.iv_vip_2).performClick();
        VIPCenterActivity vip = follow(main, VIPCenterActivity.class);
        RecyclerView goods = vip.findViewById(R.id.rcv_vip_type);
        // Any non-empty list is enough here.
        assertTrue(await(() -> goods.getAdapter().getItemCount() > 0));

        vip.findViewById(R.id.tv_do_pay).performClick();
        // The login prompt is a plain AlertDialog, taken from Robolectric's record of the latest
        // one.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(before, StubServer.lastOrderId());

        // Accepting starts LoginActivity for a result, with the login request code.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(vip).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.KLoginResultRequestCode, shadowOf(vip).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void j31_unpaidOrderStaysUnpaid() {
        MainActivity main = personalTab();
        logInWithWeChat(main);
        VIPCenterActivity vip = vipCenter(main);
        String before = StubServer.lastOrderId();
        String userBefore = StubServer.userJson(MainApplication.userInfo.getId());

        // Alipay is chosen and no paid flag is set, so the payment fails.
        vip.findViewById(R.id.ll_ali_pay).performClick();
        vip.findViewById(R.id.tv_do_pay).performClick();
        assertTrue(awaitToast("付款失败"));

        String order = StubServer.lastOrderId();
        assertNotEquals(before, order);
        assertFalse(StubServer.isOrderPaid(order));
        // The order exists, but the user's server record is unchanged, so no VIP was granted.
        assertEquals(userBefore, StubServer.userJson(MainApplication.userInfo.getId()));
        assertNull(shown(PaySuccessDialog.class));
    }

    @Test
    public void j32_logOutFromSettings() {
        SettingActivity setting = settingsLoggedIn();
        long userId = MainApplication.userInfo.getId();
        // The logout item is visible only while logged in.
        assertTrue(setting.findViewById(R.id.menu_logout).isShown());
        setting.findViewById(R.id.menu_logout).performClick();

        assertTrue(await(() -> !MyUtils.isLogin()));
        assertEquals("已退出登录", toast());
        assertNotEquals(userId, MainApplication.userInfo.getId());
        assertFalse(setting.findViewById(R.id.menu_logout).isShown());
        // Both account items hide once the device is logged out.
        assertFalse(setting.findViewById(R.id.menu_delete_user).isShown());
        // The user's server record stays; only the device left it.
        assertNotNull(StubServer.userJson(userId));
    }

    @Test
    public void j33_cancelAccountFromSettings() {
        SettingActivity setting = settingsLoggedIn();
        long userId = MainApplication.userInfo.getId();
        setting.findViewById(R.id.menu_delete_user).performClick();
        OkCancelDialog confirm = shown(OkCancelDialog.class);
        assertNotNull(confirm);
        // tv_cancel carries the confirm-cancellation text and goes ahead with the cancellation,
        // while tv_confirm keeps the account, as the next test shows.
        assertEquals("确认注销", text(confirm, R.id.tv_cancel));
        confirm.findViewById(R.id.tv_cancel).performClick();

        assertTrue(await(() -> !MyUtils.isLogin()));
        assertEquals("已注销账户", toast());
        // Unlike logout, cancellation deletes the server record, so userJson returns null.
        assertNull(StubServer.userJson(userId));
        assertNotEquals(userId, MainApplication.userInfo.getId());
        assertFalse(setting.findViewById(R.id.menu_delete_user).isShown());
    }

    @Test
    public void j33_keepingTheAccountChangesNothing() {
        SettingActivity setting = settingsLoggedIn();
        long userId = MainApplication.userInfo.getId();
        setting.findViewById(R.id.menu_delete_user).performClick();
        // Taps the keep choice; idle then lets any pending work run before the checks.
        shown(OkCancelDialog.class).findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(MyUtils.isLogin());
        assertNotNull(StubServer.userJson(userId));
    }

    @Test
    public void j34_withdrawConsentWipesAppData() {
        MainActivity main = personalTab();
        // Runs for the guest, with no login before it.
        main.findViewById(R.id.item_cancel_user_data).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        TextView confirm = first.findViewById(R.id.tv_confirm);
        // The first confirmation only works once its ten-second countdown has run.
        assertFalse(confirm.isEnabled());
        // Ten simulated seconds let the countdown finish.
        idleFor(Duration.ofSeconds(10));
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // Confirming opens a second, different dialog, and only its confirm starts the wipe.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotEquals(first, second);
        second.findViewById(R.id.tv_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The progress dialog closes after 1.1 s, but the data is wiped only after a further 1.1
        // s, so the wipe is seen at 2.2 s in total.
        idleFor(Duration.ofMillis(1100));
        assertFalse(progress.isShowing());
        assertFalse(dataCleared());
        idleFor(Duration.ofMillis(1100));
        assertTrue(dataCleared());
    }

    @Test
    public void j34_cancellingTheFirstDialogKeepsData() {
        MainActivity main = personalTab();
        main.findViewById(R.id.item_cancel_user_data).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_cancel).performClick();
        // Waiting past the ten-second countdown shows that no later dialog and no wipe follow the
        // cancel.
        idleFor(Duration.ofSeconds(12));
        assertFalse(first.isShowing());
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertFalse(dataCleared());
    }
}
