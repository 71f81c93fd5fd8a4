/*
 * Walks the app from its launcher activity to every main tab under Robolectric and prints each
 * screen's visible texts. It asserts nothing, so it fails only on an exception. The server starts
 * once for the class, and screens are built with buildActivity. settle advances the main looper in
 * real time so background network replies arrive before each print.
 */
package com.solverio.spbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solverio.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host here, Robolectric, against the stub server: the manifest's launcher,
 * the agreement (agreed), the main screen and each of its tabs, printing every screen reached with
 * its visible texts. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        System.out.println("stub server: " + StubServer.start());
        // Has the server offer the app's tab advert, so the tabs are walked with it enabled.
        StubServer.setAppTabAdvert(true);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is found through the manifest's MAIN/LAUNCHER filter, limited to this
        // package, rather than by naming a class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // resolveActivity gives only the activity's name; setting it makes the intent explicit, so
        // start can load that class.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = start(launch);
        print(splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement is tapped only if its dialog is actually showing.
        if (agreement != null && agreement.isShowing()) {
            print("dialog on " + splash.getClass().getSimpleName(), agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.fhad_tv_agree).performClick();
            System.out.println("-> 同意");
        }
        settle(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = start(next);

        ViewPager pager = main.findViewById(R.id.vp_main);
        ViewGroup tabs = main.findViewById(R.id.ctl_main);
        print(main.getClass().getSimpleName() + " tab bar", tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            tabs.getChildAt(i).performClick();
            settle(Duration.ofSeconds(3));
            // instantiateItem is used to reach the pager's current fragment, because ViewPager has
            // no getter for it.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            print("tab " + title.getText() + " (" + page.getClass().getSimpleName() + ")", page.getView());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loading the class by name lets any launcher or next screen be started. setup takes the
        // activity through create, start and resume and makes it visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(Duration.ofSeconds(3));
        return activity;
    }

    /** Runs the main looper until the screen's network answers have come in (bounded). */
    private static void settle(Duration time) {
        // Bounded by wall-clock time: each pass runs 100 ms of looper time, then sleeps 50 ms of
        // real time so network threads can post their replies. For example, 3 s allows up to about
        // 60 passes.
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing the run.
                return;
            }
        }
    }

    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screen + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped, together with their children, so only texts a
        // user could see are printed.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Empty texts are dropped and line breaks flattened, so each text stays one entry on
            // one printed line.
            if (!text.isEmpty()) texts.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
