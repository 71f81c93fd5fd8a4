/*
 * Tests the jobs of the 我的 tab end to end: the user's made files, sharing the app, customer
 * service, suggestions, cache clearing, updates and the about pages. Each test starts from
 * freshStart(), which resets the app's static state and points it at the stub server, and then
 * walks the screens with the shared helpers: a tap, then follow() to the screen it started.
 * Answers come from StubServer and from shadow state that the tests set up themselves: installed
 * packages, share targets, files and my_mades rows. Rows a test adds are removed in a finally
 * block, and every screen is detached from the EventBus after each test.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.context;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.freshStart;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.personalTab;
import static com.solverio.spbj.JobTestSupport.shareTarget;
import static com.solverio.spbj.JobTestSupport.shown;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.toast;
import static com.solverio.spbj.JobTestSupport.unregisterAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.activity.AboutUsActivity;
import com.solverio.spbj.activity.ConsumerActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.MyMadesActivity;
import com.solverio.spbj.activity.SettingActivity;
import com.solverio.spbj.activity.SuggestionActivity;
import com.solverio.spbj.constants.URLConfig;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.dialog.TipsDialog;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.stubserver.StubServer;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * J35 my made files, J36 share the app, J37 customer service, J38 suggestion, J39 clear the cache,
 * J40 update and J41 about us, each from the 我的 tab, and the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    @Before
    public void setUp() {
        // Runs before every test so no static value or server setting carries over from the
        // previous one.
        freshStart();
    }

    @After
    public void tearDown() {
        // Screens from this test stay alive; without this they would still receive the next test's
        // EventBus posts.
        unregisterAll();
    }

    /** The settings opened from the 我的 tab. */
    private static SettingActivity settings() {
        MainActivity main = personalTab();
        main.findViewById(R.id.item_setting).performClick();
        // Consumes the start intent that item_setting queued on the main screen.
        return follow(main, SettingActivity.class);
    }

    /** The suggestion screen opened from the 我的 tab. */
    private static SuggestionActivity suggestion() {
        MainActivity main = personalTab();
        main.findViewById(R.id.item_feedback).performClick();
        return follow(main, SuggestionActivity.class);
    }

    /** The 我的 tab once its share item shows. */
    private static MainActivity shareItemShown() {
        MainActivity main = personalTab();
        // The share item does not show at once, so the test polls until it is shown, within
        // await's limit.
        assertTrue(await(main.findViewById(R.id.item_share)::isShown));
        return main;
    }

    /** A video the app made: the file and its my_mades row. */
    private static MyMadesDBManager.MediaData madeVideo(String name) throws IOException {
        File file = new File(context().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes; only the file's existence and name matter to these tests.
            out.write(new byte[2048]);
        }
        MyMadesDBManager.MediaData data = new MyMadesDBManager.MediaData();
        data.filePath = file.getAbsolutePath();
        // 65000 ms is 65 s, one minute five seconds, which the list shows as 00:01:05.
        data.duration = 65000;
        data.isVideo = true;
        MyMadesDBManager.getInstance().addMedia(data);
        return data;
    }

    private static void removeMade(MyMadesDBManager.MediaData data) {
        // Called from finally blocks, so a failed assertion never leaves a row for later tests.
        MyMadesDBManager.getInstance().deleteMedia(data);
    }

    private static void installApp(String packageName) {
        // Only the package name is set; that is enough for checks that ask whether the package is
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    @Test
    public void j35_myMadeFilesOpenAndShare() throws Exception {
        MyMadesDBManager.MediaData made = madeVideo("made_open.mp4");
        try {
            MainActivity main = personalTab();
            // A single my_mades row makes the count read "1".
            assertEquals("1", text(main, R.id.tv_work_num));
            // The recent strip on 我的 opens the file too.
            RecyclerView recent = main.findViewById(R.id.rv_works);
            assertTrue(await(() -> recent.getChildCount() == 1));
            recent.getChildAt(0).performClick();
            // Consuming this intent here keeps the later follow() from seeing it.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().endsWith("made_open.mp4"));

            main.findViewById(R.id.ll_my_work).performClick();
            MyMadesActivity mades = follow(main, MyMadesActivity.class);
            // The video filter is selected when the list opens.
            assertTrue(mades.findViewById(R.id.ll_video).isSelected());
            RecyclerView list = mades.findViewById(R.id.rcv_my_mades);
            assertTrue(await(() -> list.getChildCount() == 1));
            assertEquals("made_open.mp4", text(list.getChildAt(0), R.id.tv_title));
            assertEquals("00:01:05", text(list.getChildAt(0), R.id.duration_text));

            // Tapping the row itself opens the file; the share button inside it is tested next.
            list.getChildAt(0).performClick();
            view = shadowOf(mades).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video/mp4", view.getType());

            // Sharing to WeChat hands the file to WeChat when it is there.
            shareTarget("com.tencent.mm", "com.tencent.mm.ShareImgUI", "video/*");
            list.getChildAt(0).findViewById(R.id.fl_share).performClick();
            ShareDialog share = shown(ShareDialog.class);
            assertNotNull(share);
            share.findViewById(R.id.ds_iv_wx).performClick();
            Intent sent = shadowOf(mades).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("com.tencent.mm", sent.getPackage());
            assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("made_open.mp4"));
            // Choosing a target also dismisses the share dialog.
            assertFalse(share.isShowing());
        } finally {
            removeMade(made);
        }
    }

    @Test
    public void j35_deletingAMadeFileAfterConfirming() throws IOException {
        MyMadesDBManager.MediaData made = madeVideo("made_delete.mp4");
        try {
            MainActivity main = personalTab();
            main.findViewById(R.id.tv_more_works).performClick();
            MyMadesActivity mades = follow(main, MyMadesActivity.class);
            RecyclerView list = mades.findViewById(R.id.rcv_my_mades);
            assertTrue(await(() -> list.getChildCount() == 1));

            // "我再想想" keeps it.
            list.getChildAt(0).findViewById(R.id.iv_action).performClick();
            OkCancelDialog ask = shown(OkCancelDialog.class);
            assertNotNull(ask);
            // In this dialog tv_confirm is the button that keeps the file; the label checked below
            // shows that tv_cancel is the one that deletes.
            ask.findViewById(R.id.tv_confirm).performClick();
            idle();
            assertTrue(new File(made.filePath).exists());
            assertEquals(1, list.getAdapter().getItemCount());

            list.getChildAt(0).findViewById(R.id.iv_action).performClick();
            ask = shown(OkCancelDialog.class);
            assertEquals("确认删除", text(ask, R.id.tv_cancel));
            ask.findViewById(R.id.tv_cancel).performClick();
            idle();
            assertFalse(new File(made.filePath).exists());
            // With no row of that kind left, the query answers null, not an empty list.
            assertNull(MyMadesDBManager.getInstance().getMediaDataList(false, true, false));
            assertEquals(0, list.getAdapter().getItemCount());
            // The empty note shows once the list has no items.
            assertTrue(mades.findViewById(R.id.ll_empty_note).isShown());
        } finally {
            removeMade(made);
        }
    }

    @Test
    public void j36_shareTheAppToWeibo() {
        MainActivity main = shareItemShown();
        // The share target accepts text/plain, since the app shares text rather than a file.
        shareTarget("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity", "text/plain");

        main.findViewById(R.id.item_share).performClick();
        ShareDialog share = shown(ShareDialog.class);
        assertNotNull(share);
        share.findViewById(R.id.ds_iv_weibo).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The package check shows the intent was aimed at that target, not sent through a chooser.
        assertEquals("com.sina.weibo", sent.getPackage());
        // The text is the server's share record.
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("视频剪辑神器"));
        assertTrue(text.contains("/share.html"));
    }

    @Test
    public void j36_shareToWeChatWithoutWeChat() {
        MainActivity main = shareItemShown();
        main.findViewById(R.id.item_share).performClick();
        // No share target is registered in this test, so the app finds no installed chat app.
        shown(ShareDialog.class).findViewById(R.id.ds_iv_wx).performClick();
        idle();
        assertEquals("未安装微信，无法分享", toast());
        // Nothing is started, only the toast is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void j37_customerServiceFromServer() {
        MainActivity main = personalTab();
        main.findViewById(R.id.item_customer).performClick();
        ConsumerActivity consumer = follow(main, ConsumerActivity.class);
        // Waits for the server's reply to fill the number in.
        assertTrue(await(() -> "800000001".equals(text(consumer, R.id.tv_qq))));
        assertEquals("service@vendor.example", text(consumer, R.id.tv_mail));
        // The number is also stored in SPUtils under consumer_qq.
        assertEquals("800000001", SPUtils.get(consumer, "consumer_qq", ""));

        consumer.findViewById(R.id.ac_btn_submit).performClick();
        // The first tap comes before the chat app is installed.
        assertEquals("请先安装QQ", toast());
        assertNull(shadowOf(consumer).getNextStartedActivity());

        installApp("com.tencent.mobileqq");
        consumer.findViewById(R.id.ac_btn_submit).performClick();
        // After installApp the same tap starts a chat intent carrying the stored number.
        Intent chat = shadowOf(consumer).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", chat.getDataString());
    }

    @Test
    public void j38_submitSuggestion() {
        SuggestionActivity suggestion = suggestion();
        // Waits for the screen's server data to load before typing.
        assertTrue(await(() -> "800000001".equals(text(suggestion, R.id.tv_qq))));
        ((EditText) suggestion.findViewById(R.id.as_et_suggestion)).setText("希望增加更多模板");
        ((EditText) suggestion.findViewById(R.id.as_et_contact)).setText("13800000000");
        suggestion.findViewById(R.id.btn_submit).performClick();

        assertTrue(await(() -> shown(TipsDialog.class) != null));
        // The stub server records the suggestions it received, which shows the request reached it
        // with both fields.
        String received = StubServer.suggestionsJson();
        assertTrue(received.contains("希望增加更多模板"));
        assertTrue(received.contains("13800000000"));
        TipsDialog done = shown(TipsDialog.class);
        assertEquals("反馈成功！谢谢您的宝贵意见！", text(done, R.id.tv_content));
        done.findViewById(R.id.tv_confirm).performClick();
        idle();
        // Confirming the tips dialog closes the suggestion screen.
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void j38_emptySuggestionIsRefused() {
        SuggestionActivity suggestion = suggestion();
        // A snapshot taken before the tap; an unchanged value afterwards shows no request was
        // sent.
        String before = StubServer.suggestionsJson();
        ((EditText) suggestion.findViewById(R.id.as_et_contact)).setText("13800000000");
        suggestion.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("内容不能为空", toast());
        assertEquals(before, StubServer.suggestionsJson());
        assertFalse(suggestion.isFinishing());
    }

    @Test
    public void j39_clearTheCache() throws IOException {
        File cached = new File(context().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes, enough for the cache to have a non-zero size.
            out.write(new byte[4096]);
        }
        // Opening the settings only measures the cache; the tap clears it.
        SettingActivity setting = settings();
        assertTrue(cached.exists());
        setting.findViewById(R.id.menu_clear_cache).performClick();
        assertFalse(cached.exists());
        // After clearing, the cache size shows as 0K.
        assertEquals("0K", text(setting, R.id.tv_cache_size));
    }

    @Test
    public void j40_updateDownloadsAndInstalls() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.menu_update).performClick();
        assertTrue(await(() -> shown(UpdateDialog.class) != null));
        UpdateDialog update = shown(UpdateDialog.class);
        assertTrue(text(update, R.id.tv_content).contains("新增卡点相册模板"));

        update.findViewById(R.id.tv_update).performClick();
        File apk = new File(setting.getExternalCacheDir(), "update.apk");
        // Peek, so the install intent stays queued for getNextStartedActivity below; it matches
        // only once the APK MIME type is set.
        assertTrue(await(() -> {
            Intent next = shadowOf(setting).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        }));
        // The download is written to update.apk in the external cache dir.
        assertTrue(apk.isFile());
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("update.apk"));
    }

    @Test
    public void j40_noUpdateWhenInstalledIsCurrent() throws Exception {
        // Raises the installed versionCode to 133 before the settings screen opens, so the update
        // check treats the installed app as current.
        PackageInfo self = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName());
        self.versionCode = 133;
        SettingActivity setting = settings();
        setting.findViewById(R.id.menu_update).performClick();
        assertTrue(await(() -> shown(TipsDialog.class) != null));
        assertEquals("当前为最新版本哦！", text(shown(TipsDialog.class), R.id.tv_content));
        // Only the tips dialog shows; no update is offered.
        assertNull(shown(UpdateDialog.class));
    }

    @Test
    public void j41_aboutUsAndAgreementPages() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.menu_about_us).performClick();
        AboutUsActivity about = follow(setting, AboutUsActivity.class);
        assertEquals("V4.3.132", text(about, R.id.tv_version));

        about.findViewById(R.id.tv_privacy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Fhad_WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The URL is looked for in the extras' string form, so the test does not depend on the
        // extra's key.
        assertTrue(page.getExtras().toString().contains(URLConfig.PRIVACY_POLICY));
        about.findViewById(R.id.tv_user_agreement).performClick();
        // The second tap's intent is consumed straight away and checked the same way.
        assertTrue(shadowOf(about).getNextStartedActivity().getExtras().toString().contains(URLConfig.USER_AGREEMENT));
    }
}
