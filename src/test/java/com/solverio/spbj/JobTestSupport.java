/*
 * Gives the job tests one shared way to drive the app under Robolectric. A test points the app at
 * the stub server, marks the agreement as accepted and registers an in-memory MediaStore, in that
 * order, before any screen starts. Screens are then built with start() and reached through
 * follow(), which consumes the intent the previous screen queued. The wait helpers all go through
 * await(), which turns the main looper in real time. Every screen start() builds is kept in a
 * static list, so unregisterAll() must run after each test to detach those screens from the
 * EventBus.
 */
package com.solverio.spbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.configs.ServerSetting;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.stubserver.StubServer;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * What the job tests share: the server replacement, the agreed start, the main looper, the steps
 * many jobs take (tabs, pickers, the preview, toasts, dialogs), and a MediaStore that holds the
 * files a test makes (Robolectric has no media provider).
 */
public final class JobTestSupport {

    /** The screens start() has built, for unregisterAll(). */
    private static final List<Activity> started = new ArrayList<>();

    /**
     * Not instantiable; every member is static.
     */
    private JobTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server replacement and points the app's base URLs at it. */
    public static String server() {
        String url = StubServer.start();
        ServerSetting.apply();
        return url;
    }

    /** The user has agreed to the agreement, as SplashActivity stores it. */
    public static void agree() {
        SPUtils.put(context(), "is_agree", true);
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper; it never advances the
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run for that time. */
    public static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, so work on background threads, such as
        // stub server replies, has real time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets posted callbacks deliver results before each check.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep hands the CPU to background threads between polls; about 500
                // polls fit in the ten seconds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and counts as failure.
                return false;
            }
        }
        // One last idle and check after the deadline, so a result that arrived during the final
        // sleep still counts.
        idle();
        return condition.getAsBoolean();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives the new screen through create, start, resume and visible in one go.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Idles so that work posted during creation, such as adapter updates, has run before the
        // caller inspects views.
        idle();
        // Recorded so unregisterAll() can detach it from the EventBus after the test.
        started.add(controller.get());
        return controller.get();
    }

    /** The activity the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow
        // from the same screen sees the next start, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return start(cls, next);
    }

    /**
     * The agreed app against the server, with the test MediaStore and storage (and the given
     * permissions) granted: MainActivity once the app start has given the device user.
     */
    public static MainActivity startMain(String... permissions) {
        // Order matters: the stub server and the test MediaStore must be in place before
        // MainActivity starts and makes its first requests and media queries.
        agree();
        server();
        mediaStore();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(permissions);
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        // The result of the wait is not checked here, so the screen is returned even if the user
        // never arrives within ten seconds.
        await(() -> MainApplication.userInfo != null);
        return main;
    }

    /** The agreed app against the server as at a fresh start: no device user yet, no tab switch pending. */
    public static void freshStart() {
        // These are static fields; resetting them gives every test the same starting state as a
        // cold launch.
        MainApplication.userInfo = null;
        MainApplication.isShouldSwitchHomeTab = false;
        MainApplication.isShouldSwitchPersonalTab = false;
        agree();
        server();
    }

    /** MainActivity on its 我的 tab, once the app start has given the device user. */
    public static MainActivity personalTab() {
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        // Index 3 of the tab bar; see tab().
        tab(main, 3);
        assertTrue(await(() -> MainApplication.userInfo != null));
        return main;
    }

    /** Clicks a tab of the main screen: 0 首页, 1 卡点相册, 2 水印, 3 我的. */
    public static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.ctl_main)).getChildAt(index).performClick();
        idle();
    }

    public static void grant(String... permissions) {
        // Granted on the application shadow, so every screen started afterwards sees the
        // permissions.
        shadowOf((Application) context()).grantPermissions(permissions);
    }

    /**
     * Unregisters from the EventBus every screen start() has built, and its fragments: the screens of
     * one test stay alive and must not receive the posts of the next.
     */
    public static void unregisterAll() {
        // Only screens built by start() are known here; fragments are taken from each activity's
        // support fragment manager at this moment.
        for (Activity a : started) {
            unregister(a);
            if (a instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                    unregister(f);
                }
            }
        }
        // Cleared so the next test starts with an empty list.
        started.clear();
    }

    public static void unregister(Object o) {
        // The check lets this be called on any object, including screens that never registered.
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    public static String text(Activity activity, int id) {
        // The id must resolve to a TextView or a subclass (Button, EditText) in that screen;
        // otherwise the cast or the lookup fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles until the latest toast says that text. */
    public static boolean awaitToast(String text) {
        // Comparing in this order also works while no toast has been shown yet.
        return await(() -> text.equals(toast()));
    }

    /** The showing dialog of that class, or null. */
    public static <T extends Dialog> T shown(Class<T> cls) {
        // The shadow's list also keeps dialogs that have since been dismissed, so isShowing()
        // filters those out; the first match in shown order wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        return null;
    }

    /** The first view of the tree that matches, depth first, or null. */
    public static View find(View root, Predicate<View> match) {
        // Pre-order: the root is tested before its children, and children left to right.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first count images in the showing picker dialog; one picking several is confirmed (确定). */
    public static void pickImages(int count) {
        // The latest dialog is taken to be the picker; the caller must have opened it just before.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View root = picker.getWindow().getDecorView();
        GridView grid = (GridView) find(root, v -> v instanceof GridView);
        for (int i = 0; i < count; i++) {
            // performItemClick with position and id both equal to i, starting at the first cell.
            grid.performItemClick(null, i, i);
        }
        // A picker that closes on the tap needs no confirmation; one still showing is confirmed
        // through its button.
        if (picker.isShowing()) {
            find(root, v -> v instanceof Button && "确定".contentEquals(((Button) v).getText())).performClick();
        }
        idle();
    }

    /** Taps the list's item at that position once it is laid out. */
    public static void tapItem(RecyclerView list, int position) {
        // A holder exists only once the list has laid that position out, so tapping is delayed
        // until then.
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Clicks the button and answers the video picker it opens, once it lists count videos. */
    public static VideoChooseActivity videoPicker(Activity from, int buttonId, int count) {
        from.findViewById(buttonId).performClick();
        VideoChooseActivity picker = follow(from, VideoChooseActivity.class);
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        // The count must match exactly, so the test MediaStore has to hold exactly count videos at
        // that point.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count));
        return picker;
    }

    /** Taps the first count videos of the picker, confirms and answers the tool it opens. */
    public static <T extends Activity> T chooseVideos(VideoChooseActivity picker, int count, Class<T> tool) {
        for (int i = 0; i < count; i++) {
            // Items are tapped in order from position 0.
            tapItem(picker.findViewById(R.id.rcv_media_for_choose), i);
        }
        // tv_title_action confirms the selection; the tool it starts is then consumed by follow().
        picker.findViewById(R.id.tv_title_action).performClick();
        return follow(picker, tool);
    }

    /** From the button through the video picker (the only count videos picked) to the tool. */
    public static <T extends Activity> T pickVideos(Activity from, int buttonId, int count, Class<T> tool) {
        return chooseVideos(videoPicker(from, buttonId, count), count, tool);
    }

    /**
     * The output the tool hands to the preview: a file with content, whose target lies in the
     * feature's folder under vivo.
     */
    public static File previewOutput(Activity tool, String feature) {
        // Peek, not get, so the intent stays queued for the follow() in openPreview().
        assertTrue(await(() -> shadowOf(tool).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tool).peekNextStartedActivity();
        assertEquals(EditResultPreviewActivity.class.getName(), intent.getComponent().getClassName());
        String target = intent.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath);
        // The message of a failed check is the actual target path.
        assertTrue(target, target.contains("/vivo/" + feature + "/"));
        File output = new File(intent.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath));
        // A length of zero also covers a source file that does not exist.
        assertTrue(output.length() > 0);
        return output;
    }

    /** The preview the tool opens on its output (see previewOutput). */
    public static EditResultPreviewActivity openPreview(Activity tool, String feature) {
        // Checks the queued intent before follow() consumes it.
        previewOutput(tool, feature);
        EditResultPreviewActivity preview = follow(tool, EditResultPreviewActivity.class);
        assertEquals("预览效果", text(preview, R.id.tv_title));
        return preview;
    }

    /** A free save (the rewarded ad watched) copies the output to the target path: answers that file. */
    public static File saveFree(EditResultPreviewActivity preview) {
        File output = new File(preview.getIntent().getStringExtra(EditResultPreviewActivity.KPreviewSourcePath));
        File target = new File(preview.getIntent().getStringExtra(EditResultPreviewActivity.KPreviewTargetPath));
        // Set before the click so the ad helper reports the reward as earned.
        TTAdRewardVideoHelper.setNextRewarded(true);
        preview.findViewById(R.id.tv_action_save_free).performClick();
        assertTrue(await(target::isFile));
        // Equal lengths are the check that the target is a copy of the output.
        assertEquals(output.length(), target.length());
        return target;
    }

    /** The my_mades row of that file, of any kind, or null. */
    public static MyMadesDBManager.MediaData made(String path) {
        // Each triple sets one of the three kind flags of getMediaDataList; a row is found
        // whatever its kind, first match wins.
        for (boolean[] kind : new boolean[][]{{true, false, false}, {false, true, false}, {false, false, true}}) {
            List<MyMadesDBManager.MediaData> rows = MyMadesDBManager.getInstance().getMediaDataList(kind[0], kind[1], kind[2]);
            // The query can answer null when nothing of that kind exists, which is treated as
            // empty.
            if (rows != null) {
                for (MyMadesDBManager.MediaData row : rows) {
                    if (row.filePath.equals(path)) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /** Installs an app whose activity takes ACTION_SEND of that type. */
    public static void shareTarget(String packageName, String activity, String type) {
        ComponentName name = new ComponentName(packageName, activity);
        // The activity must exist in the package manager before a filter can be attached to it.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents passed to startActivity only resolve to activities whose filter has
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A bad MIME type fails the test rather than being declared in the method signature.
            throw new AssertionError(e);
        }
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; Buttons and EditTexts count, since both extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Writes a small file under the app's external files folder and lists it in the MediaStore. A .png
     * is a real 200x120 image: white with a red block (x 140-189, y 90-109) where a watermark would be.
     */
    public static File addMedia(String name, boolean audio) throws IOException {
        // The file is overwritten if a test reuses the name.
        File file = new File(context().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                // 50 columns (140 to 189) by 20 rows (90 to 109) are set to red.
                for (int x = 140; x < 190; x++) {
                    for (int y = 90; y < 110; y++) {
                        bitmap.setPixel(x, y, Color.RED);
                    }
                }
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Any other name gets 4096 bytes cycling through every byte value, content that is
                // not a real video or audio stream.
                byte[] bytes = new byte[4096];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) i;
                }
                out.write(bytes);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Every kind gets a duration of 5000 ms, images included.
        values.put(MediaStore.Video.VideoColumns.DURATION, 5000L);
        // DATE_ADDED is in seconds, as MediaStore uses.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // audio wins over the name; otherwise .mp4 means video, and any other name is listed as a
        // PNG image. For example, addMedia("clip.mp4", false) gives video/mp4 in the video table.
        values.put(MediaStore.MediaColumns.MIME_TYPE, audio ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "image/png");
        Uri uri = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context().getContentResolver().insert(uri, values);
        return file;
    }

    /** Registers the test MediaStore; call before the app queries media. */
    public static void mediaStore() {
        // Registered under the MediaStore authority, so the app's content resolver queries reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A MediaStore for tests: rows per content uri, answering the columns asked for. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each entry pairs the inserting uri's string with its values; an entry's position plus
         * one is its _ID.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[]{uri.toString(), values});
            // The appended number is the new size, the same value query() reports as _ID. A first
            // insert gives .../1, and a video inserted after one image gives .../2.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // projection must not be null; the columns are exactly those asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks from newest to oldest, so newer media come first. selection, selectionArgs and
            // sortOrder are ignored.
            for (int i = rows.size() - 1; i >= 0; i--) {
                // Only exact uri string matches count, so each media table sees only its own
                // inserts.
                if (!rows.get(i)[0].equals(uri.toString())) {
                    continue;
                }
                ContentValues values = (ContentValues) rows.get(i)[1];
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // _ID is the position across all tables, so IDs never repeat between images,
                    // videos and audio; any other column not inserted reads as null.
                    row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : values.get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted or updated; both report zero rows changed.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
