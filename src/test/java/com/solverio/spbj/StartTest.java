/*
 * Runs the real splash and main screens for the first launch and for the main tabs. On the splash
 * the agreement dialog has two links, and agreeing or refusing decides whether is_agree is stored
 * and whether MainActivity is started. The second splash variant goes on as soon as the user
 * agrees and fetches the advert list into LitePal. On the main screen the tab titles and pager are
 * checked against each other, and the test waits for the device user that appStart registers. Back
 * must be pressed twice to leave, and the second press ends the process, which the test catches
 * with a SecurityManager.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.agree;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.idleFor;
import static com.solverio.spbj.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.utils.SPUtils;

import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.constants.URLConfig;
import com.solverio.spbj.view.CommonTabLayout;
import com.solverio.stubserver.StubServer;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

/**
 * J01 (agreement and splash) and J02 (main tabs, app start, back) through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // One server is started for the whole class, so every test's network calls have an answer.
        StubServer.start();
    }

    @Test
    public void j01_agreementLinksAgreeAndMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView text = dialog.findViewById(R.id.fhad_tv_agreement);
        // The agreement text must hold exactly two clickable spans: the first opens the user
        // agreement page and the second the privacy policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(Fhad_WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The URL is only looked for in the extras' string form, so this check does not depend on
        // the extra's key.
        assertTrue(page.getExtras().toString().contains(URLConfig.USER_AGREEMENT));
        links[1].onClick(text);
        assertTrue(shadowOf(splash).getNextStartedActivity().getExtras().toString().contains(URLConfig.PRIVACY_POLICY));

        dialog.findViewById(R.id.fhad_tv_agree).performClick();
        assertTrue((boolean) SPUtils.get(splash, "is_agree", false));
        // Advancing the clock 1.1 s after agreeing is enough for the splash to start MainActivity
        // and finish.
        idleFor(Duration.ofMillis(1100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once agreed, a new launch shows no dialog and goes on by itself.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j01_refusingAsksAgainThenLeaves() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Refusing once opens a confirm dialog; its tv_confirm brings the agreement back instead
        // of leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.fhad_tv_dis_agree).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_confirm).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertNotNull(agreement.findViewById(R.id.fhad_tv_agree));

        agreement.findViewById(R.id.fhad_tv_dis_agree).performClick();
        // Refusing a second time and then pressing tv_cancel finishes the splash. is_agree stays
        // false and no activity is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse((boolean) SPUtils.get(splash, "is_agree", false));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void j01_secondSplashAgreesAndGoesOn() {
        Activity splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.fhad_tv_agreement);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        assertTrue(shadowOf(splash).getNextStartedActivity().getExtras().toString().contains(URLConfig.PRIVACY_POLICY));

        dialog.findViewById(R.id.fhad_tv_agree).performClick();
        // Here a plain idle is enough to start MainActivity, with no clock advance, unlike
        // SplashActivity.
        idle();
        assertTrue((boolean) SPUtils.get(splash, "is_agree", false));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Agreeing fetches the advert list.
        assertTrue(await(() -> !LitePal.findAll(AdvertModel.class).isEmpty()));
    }

    @Test
    public void j02_tabsAppStartAndBack() {
        // Agreement is set beforehand, and userInfo is cleared so that starting the main screen
        // has to register the device user again.
        agree();
        MainApplication.userInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        CommonTabLayout tabs = main.findViewById(R.id.ctl_main);

        String[] titles = {"首页", "卡点相册", "水印", "我的"};
        assertEquals(titles.length, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // The tabs are clicked from the last to the first. The pager starts on page 0, so every
        // click, including the last one on 首页, comes from another page.
        for (int i = titles.length - 1; i >= 0; i--) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            assertEquals(titles[i], title.getText().toString());
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
        }

        // appStart registers the device user and keeps its free-save quota.
        await(() -> MainApplication.userInfo != null);
        assertNotNull(MainApplication.userInfo);
        // The free-save quota stored under video_server_times must match the user returned by
        // appStart.
        assertEquals(MainApplication.userInfo.getVideoFreeSaveTimes(),
                SPUtils.get(main, "video_server_times", -1));

        // The first back press only shows 再按一次退出程序 and leaves the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());

        // The second press within two seconds ends the process; the exit is caught here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is made a no-op so that installing this manager and running the test are
        // not blocked. checkExit throws, so System.exit becomes an exception that carries its
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reaching this line means the second press did not exit, so the test fails.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even when the test fails, so the exit block does
            // not reach later tests.
            System.setSecurityManager(previous);
        }
        // The main screen is marked finishing before the exit call is reached.
        assertTrue(main.isFinishing());
    }
}
