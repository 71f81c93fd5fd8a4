package com.solverio.spbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solverio.spbj.configs.ServerSetting;
import com.solverio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * What the job tests share: the server replacement, the agreed start, the main looper, and a
 * MediaStore that holds the files a test makes (Robolectric has no media provider).
 */
public final class JobTestSupport {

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** The activity the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return start(cls, next);
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Writes a small file under the app's external files folder and lists it in the MediaStore. */
    public static File addMedia(String name, boolean audio) throws IOException {
        File file = new File(context().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[4096];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) i;
            }
            out.write(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Video.VideoColumns.DURATION, 5000L);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, audio ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "image/png");
        Uri uri = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context().getContentResolver().insert(uri, values);
        return file;
    }

    /** Registers the test MediaStore; call before the app queries media. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A MediaStore for tests: rows per content uri, answering the columns asked for. */
    public static class MediaProvider extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[]{uri.toString(), values});
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (!rows.get(i)[0].equals(uri.toString())) {
                    continue;
                }
                ContentValues values = (ContentValues) rows.get(i)[1];
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : values.get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
