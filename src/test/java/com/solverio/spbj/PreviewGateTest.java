/*
 * Robolectric tests drive EditResultPreviewActivity through its save gate: VIP status, the
 * free-save counters kept in SPUtils, rewarded ads and VIPCenterActivity results. The assertions
 * cover the target file, its my_mades row, toasts and the result sent back to the host. Before
 * each test, setUp grants storage permissions, installs a fresh UserVo, zeroes both counters,
 * builds a host Activity and writes a 3000-byte output file. It also fixes the target path on
 * external storage. These steps matter because MainApplication.userInfo and the SPUtils values are
 * static state shared by all tests. Every test opens the preview through the preview helper. Pay
 * results are mostly fed back with receiveResult rather than by running a payment.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.context;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.grant;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.idleFor;
import static com.solverio.spbj.JobTestSupport.made;
import static com.solverio.spbj.JobTestSupport.server;
import static com.solverio.spbj.JobTestSupport.shareTarget;
import static com.solverio.spbj.JobTestSupport.start;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.LoginActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.stubserver.StubServer;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * J29: the preview's save gate (VIP, a remaining free save, a free save by rewarded ad, else the VIP
 * screen), saving to the target path with its my_mades row, sharing, and leaving without saving.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewGateTest {

    /**
     * Host that starts the preview for result and stands in for the calling tool.
     */
    private Activity tool;
    /**
     * Output handed to the preview. The file name includes the current time, and the 3000 bytes
     * let a copy be checked by its length.
     */
    private File output;
    /**
     * Where a save must place the result. Tests check that it exists, its length and its my_mades
     * row through made().
     */
    private String target;

    @Before
    public void setUp() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainApplication.userInfo = new UserVo();
        // With both counters at zero a non-VIP user has no free save, so the save button leads to
        // the VIP screen. Each test that needs a free save raises one of these itself.
        SPUtils.put(context(), "video_local_times_remain", 0);
        SPUtils.put(context(), "video_server_times_use", 0);
        tool = Robolectric.buildActivity(Activity.class).setup().get();
        output = new File(context().getFilesDir(), "temp/" + System.currentTimeMillis() + ".mp4");
        output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(new byte[3000]);
        }
        target = Environment.getExternalStorageDirectory().getPath() + "/vivo/reverse/result.mp4";
    }

    /** Opens the preview the way a tool does when its output is ready. */
    private EditResultPreviewActivity preview(int type) {
        // With type 3 the share button acts as edit-again (last test); with type 2 it shares
        // (share test).
        EditResultPreviewActivity.actionStartForResult(tool, output.getPath(), target, type, true,
                "预览效果", "再次编辑", 56);
        return follow(tool, EditResultPreviewActivity.class);
    }

    /**
     * Builds the intent a VIP screen returns. Only the KPayResult flag is set.
     */
    private static Intent payResult(boolean paid) {
        Intent data = new Intent();
        data.putExtra(VIPCenterActivity.KPayResult, paid);
        return data;
    }

    @Test
    public void unpaidSaveGoesToTheVipScreenAndSavesOncePaid() {
        EditResultPreviewActivity preview = preview(3);
        // The result plays in the preview.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.fl_preview_video).getVisibility());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.iv_review_bitmap).getVisibility());
        preview.findViewById(R.id.iv_video_play_status).performClick();
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.iv_video_play_status).getVisibility());
        idleFor(Duration.ofSeconds(2));
        // After two seconds of idling, the source time label has advanced to 00:02.
        assertEquals("00:02", text(preview, R.id.tv_time_play_source));

        // Without VIP or a free save, the save button offers VIP and the free-save button is
        // hidden.
        assertEquals("开通VIP保存", text(preview, R.id.tv_action_save));
        assertEquals(View.GONE, preview.findViewById(R.id.tv_action_save_free).getVisibility());

        preview.findViewById(R.id.tv_action_save).performClick();
        // The save click copies nothing yet. It only starts VIPCenterActivity, flagged to return
        // after paying.
        Intent vip = shadowOf(preview).getNextStartedActivity();
        assertEquals(VIPCenterActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra(VIPCenterActivity.KIsPayShouldReturn, false));
        assertFalse(new File(target).exists());

        // At the VIP screen a logged-out user logs in first (立即开通, 是, WeChat): the login pays
        // nothing, the screen stays, and leaving it comes back unpaid: nothing is saved.
        server();
        VIPCenterActivity center = start(VIPCenterActivity.class, vip);
        RecyclerView goods = center.findViewById(R.id.rcv_vip_type);
        // await polls until the goods list has items, which must happen before the pay button can
        // be pressed.
        assertTrue(await(() -> goods.getAdapter().getItemCount() > 0));
        center.findViewById(R.id.tv_do_pay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent toLogin = shadowOf(center).getNextStartedActivity();
        LoginActivity login = start(LoginActivity.class, toLogin);
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.ll_login_weixin).performClick();
        assertTrue(await(MyUtils::isLogin));
        // The login result is passed back by hand. The VIP screen must stay open, and StubServer
        // must hold no order.
        shadowOf(center).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertFalse(center.isFinishing());
        assertNull(StubServer.lastOrderId());
        center.onBackPressed();
        // The unpaid result of leaving the VIP screen reaches the preview, which shows the unpaid
        // toast and writes nothing.
        shadowOf(preview).receiveResult(vip, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        assertEquals("您尚未支付，请重新支付！", toast());
        assertFalse(new File(target).exists());
        assertNull(made(target));

        // Paid at the VIP screen: the result is copied to the target path and listed in my_mades.
        preview.findViewById(R.id.tv_action_save).performClick();
        vip = shadowOf(preview).getNextStartedActivity();
        // KPayForReturnCode with KPayResult true counts as paid, and the preview copies the file
        // at once. The target's length therefore equals the output's 3000 bytes.
        shadowOf(preview).receiveResult(vip, VIPCenterActivity.KPayForReturnCode, payResult(true));
        assertEquals("保存成功", toast());
        assertEquals(output.length(), new File(target).length());
        assertTrue(made(target).isVideo);

        // Leaving now keeps the output and tells the tool it was saved.
        preview.onBackPressed();
        // After a save the output is kept. In the last test, leaving without a save deletes it.
        assertTrue(output.exists());
        assertEquals(EditResultPreviewActivity.KPreViewResultSaveClick,
                shadowOf(preview).getResultIntent().getStringExtra(EditResultPreviewActivity.KPreViewResult));
    }

    @Test
    public void vipAndRemainingFreeSaveSaveAtOnce() {
        // A VIP user with three on the server counter sees a plain 保存 button.
        SPUtils.put(context(), "video_server_times_use", 3);
        MainApplication.userInfo.setVip(1);
        EditResultPreviewActivity preview = preview(3);
        assertEquals("保存", text(preview, R.id.tv_action_save));
        assertEquals(View.GONE, preview.findViewById(R.id.tv_action_save_free).getVisibility());

        preview.findViewById(R.id.tv_action_save).performClick();
        // No VIP screen is started. The save finishes the preview at once with the save-click
        // result.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertTrue(new File(target).isFile());
        assertTrue(made(target).isVideo);
        assertTrue(preview.isFinishing());
        assertEquals(EditResultPreviewActivity.KPreViewResultSaveClick,
                shadowOf(preview).getResultIntent().getStringExtra(EditResultPreviewActivity.KPreViewResult));
        // A VIP's save uses none of the free saves.
        assertEquals(3, SPUtils.get(context(), "video_server_times_use", 0));

        // Not VIP, but one free save left (a watched ad): it saves and uses it up.
        MainApplication.userInfo.setVip(0);
        // A non-VIP save with one earned save consumes both counters: the local count goes from 1
        // to 0 and the server count from 3 to 2.
        SPUtils.put(context(), "video_local_times_remain", 1);
        new File(target).delete();
        preview = preview(3);
        assertEquals("保存", text(preview, R.id.tv_action_save));
        preview.findViewById(R.id.tv_action_save).performClick();
        assertTrue(new File(target).isFile());
        assertEquals(0, SPUtils.get(context(), "video_local_times_remain", -1));
        assertEquals(2, SPUtils.get(context(), "video_server_times_use", 0));
    }

    @Test
    public void freeSaveNeedsTheRewardedAdWatched() {
        // With two on the server counter, the free-save button is shown even though no save is
        // left locally.
        SPUtils.put(context(), "video_server_times_use", 2);
        EditResultPreviewActivity preview = preview(3);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_action_save_free).getVisibility());

        // The ad is closed before its end: no save, and no VIP screen either.
        preview.findViewById(R.id.tv_action_save_free).performClick();
        idle();
        assertFalse(new File(target).exists());
        assertNull(shadowOf(preview).getNextStartedActivity());

        // Only after this call does the next ad count as watched. The earlier tap ran without it.
        TTAdRewardVideoHelper.setNextRewarded(true);
        preview.findViewById(R.id.tv_action_save_free).performClick();
        // The rewarded save finishes asynchronously, so the file is awaited. Afterwards the server
        // count drops from 2 to 1 and the earned save is already used.
        assertTrue(await(() -> new File(target).isFile()));
        assertTrue(made(target).isVideo);
        assertEquals("保存成功", toast());
        assertEquals(1, SPUtils.get(context(), "video_server_times_use", 0));
        assertEquals(0, SPUtils.get(context(), "video_local_times_remain", -1));
    }

    @Test
    public void shareSavesAndSendsTheFileToWeChat() {
        shareTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "video/*");

        // Unpaid: sharing passes the same gate.
        EditResultPreviewActivity preview = preview(2);
        // For this type the title share control stays invisible, and the bottom share button is
        // used.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.fl_title_share).getVisibility());
        preview.findViewById(R.id.tv_action_share).performClick();
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        MainApplication.userInfo.setVip(1);
        preview.findViewById(R.id.tv_action_share).performClick();
        // Sharing as VIP saves to the target first and only then shows the share dialog.
        assertTrue(new File(target).isFile());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.ds_iv_wx).performClick();
        Intent sent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("video/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI with the app's provider authority, and it points at
        // the output file, not at the target copy.
        assertEquals("com.solverio.spbj.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(output.getName()));

        preview.findViewById(R.id.tv_action_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ds_iv_qq).performClick();
        assertEquals("尚未安装QQ！", toast());
    }

    @Test
    public void editAgainOrBackWithoutSavingDropsTheOutput() {
        // On an editable result the second button returns to the tool for more editing.
        EditResultPreviewActivity preview = preview(3);
        preview.findViewById(R.id.tv_action_share).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(EditResultPreviewActivity.KPreViewResultEditClick,
                shadowOf(preview).getResultIntent().getStringExtra(EditResultPreviewActivity.KPreViewResult));

        // A save that fails (storage denied) saves nothing: leaving still drops the output.
        MainApplication.userInfo.setVip(1);
        shadowOf((Application) context()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview = preview(3);
        // With write permission denied, this VIP save produces no target file.
        preview.findViewById(R.id.tv_action_save).performClick();
        preview.findViewById(R.id.fl_title_back).performClick();
        assertTrue(preview.isFinishing());
        assertFalse(output.exists());
        // An empty KPreViewResult, rather than the save or edit value, tells the tool that nothing
        // was kept.
        assertEquals("", shadowOf(preview).getResultIntent().getStringExtra(EditResultPreviewActivity.KPreViewResult));
        assertFalse(new File(target).exists());
    }
}
