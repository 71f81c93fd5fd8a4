package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.addMedia;
import static com.solverio.spbj.JobTestSupport.agree;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.context;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.mediaStore;
import static com.solverio.spbj.JobTestSupport.server;
import static com.solverio.spbj.JobTestSupport.start;
import static com.solverio.spbj.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.ImageAddWaterActivity;
import com.solverio.spbj.activity.ImageCameraAddWaterActivity;
import com.solverio.spbj.activity.ImageWaterMarkEraseActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;
import com.solverio.spbj.activity.VideoWaterMarkAddActivity;
import com.solverio.spbj.activity.VideoWaterMarkEraseActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.WaterMarkListDialog;
import com.solverio.spbj.view.CommonTabLayout;
import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.config.AppConfig;
import com.fh.amap.map.utils.FhAmapLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * J17-J22, the watermark jobs of the 水印 and 首页 tabs, each from its tab button to its result, and
 * the rules they rest on: template lists by category, the paid-template branch, a pasted link.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkJobsTest {

    /** 黄鹤楼 in the server's map data; its street is what the location cells show. */
    private static final double LAT = 30.5446;
    private static final double LNG = 114.3022;

    private MainActivity main;

    @Before
    public void setUp() {
        agree();
        server();
        mediaStore();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocation = shadowOf(locationManager);
        shadowLocation.setLocationEnabled(true);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowLocation.simulateLocation(fix);
        // The location goes through the AMap part (its stand-in reads the fix above); the manager
        // and the location and weather texts are kept once per process, so each test starts afresh.
        FhAmapLocationManager.getInstance(context()).destory();
        AppConfig.locationStr = null;
        AppConfig.weatherStr = null;
        AppConfig.temp = null;
        // A fresh install has no synced templates.
        LitePal.deleteAll(WaterModel.class);
        LitePal.deleteAll(WaterClassfyModel.class);
        main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        await(() -> MainApplication.userInfo != null);
    }

    private void markTab() {
        CommonTabLayout tabs = main.findViewById(R.id.ctl_main);
        tabs.getChildAt(2).performClick();
        idle();
    }

    /** A real PNG listed in the MediaStore: white with a red block where a watermark would be. */
    private static File photo(String name) throws Exception {
        File file = addMedia(name, false);
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 140; x < 190; x++) {
            for (int y = 90; y < 110; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the first file in the image picker that is showing. */
    private static void pickFirstImage() {
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        assertNotNull(grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the first video in the video picker and goes on to the tool. */
    private <T extends Activity> T pickVideo(int markButtonId, Class<T> tool) {
        main.findViewById(markButtonId).performClick();
        VideoChooseActivity picker = follow(main, VideoChooseActivity.class);
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        picker.findViewById(R.id.tv_title_action).performClick();
        return follow(picker, tool);
    }

    /** Lets the clock run for a few frames, so lists changed in a dialog are laid out again. */
    private static boolean frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /**
     * Taps a category of the template dialog. The dialog fills the template list while the category
     * list is being laid out; Robolectric drops that nested layout request, so it is asked again.
     */
    private static void chooseCategory(RecyclerView classes, RecyclerView templates, int position) {
        classes.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        templates.requestLayout();
        frames();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The result the tool hands to the preview: a file with content and its target under water_mark. */
    private static File previewSource(Activity tool) {
        assertTrue(await(() -> shadowOf(tool).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tool).peekNextStartedActivity();
        assertEquals(EditResultPreviewActivity.class.getName(), intent.getComponent().getClassName());
        String target = intent.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath);
        assertTrue(target, target.contains("/vivo/water_mark/"));
        File output = new File(intent.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath));
        assertTrue(output.length() > 0);
        return output;
    }

    /** Opens the 水印 list of the editor, waits for the pages and returns the first page's templates. */
    private static RecyclerView openWaterMarkList(FragmentActivity editor) {
        editor.findViewById(R.id.tv_wm).performClick();
        idle();
        WaterMarkListDialog dialog = (WaterMarkListDialog) editor.getSupportFragmentManager().findFragmentByTag("waterMark");
        assertNotNull(dialog);
        assertTrue(await(() -> dialog.getView() != null
                && ((ViewPager) dialog.getView().findViewById(R.id.viewpager)).getAdapter() != null));
        ViewPager pager = dialog.getView().findViewById(R.id.viewpager);
        // 我的 and the jigsaw category are left out; 位置 and 微商 remain, in the server's order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("位置", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("微商", pager.getAdapter().getPageTitle(1).toString());
        RecyclerView list = dialog.getView().findViewById(R.id.fw_rv_watermark);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null));
        return list;
    }

    /** The location text from the server, as the location cells show it. */
    private static String located() {
        assertTrue(await(() -> AppConfig.locationStr != null && !AppConfig.locationStr.isEmpty()));
        assertTrue(AppConfig.locationStr, AppConfig.locationStr.contains("蛇山西路"));
        return AppConfig.locationStr;
    }

    @Test
    public void j20_photoGetsTheLocationWatermarkAndIsSaved() throws Exception {
        photo("photo.png");
        markTab();
        main.findViewById(R.id.cl_image_mark_add).performClick();
        idle();
        pickFirstImage();
        ImageAddWaterActivity editor = follow(main, ImageAddWaterActivity.class);
        String location = located();

        RecyclerView list = openWaterMarkList(editor);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditorView overlay = editor.findViewById(R.id.vv_preview);
        assertTrue(await(() -> texts(overlay).contains(location)));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("waterMark"));

        editor.findViewById(R.id.tv_text).performClick();
        idle();
        editor.findViewById(R.id.iv_save).performClick();
        previewSource(editor);
    }

    @Test
    public void j20_paidTemplateSendsANonVipUserToTheVipScreen() throws Exception {
        photo("photo.png");
        markTab();
        main.findViewById(R.id.cl_image_mark_add).performClick();
        idle();
        pickFirstImage();
        ImageAddWaterActivity editor = follow(main, ImageAddWaterActivity.class);
        assertFalse(MainApplication.isVipUser());

        RecyclerView list = openWaterMarkList(editor);
        // The second 位置 template (天气定位) is paid: it shows the lock and opens the VIP screen.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ij_rl_view).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ij_rl_view).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(VIPCenterActivity.class.getName(), next.getComponent().getClassName());
        PhotoEditorView overlay = editor.findViewById(R.id.vv_preview);
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void j21_cameraShootsWithTheLocationWatermark() {
        main.findViewById(R.id.ll_watermark_camera).performClick();
        ImageCameraAddWaterActivity camera = follow(main, ImageCameraAddWaterActivity.class);
        String location = located();

        RecyclerView list = openWaterMarkList(camera);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditorView overlay = camera.findViewById(R.id.vv_preview);
        assertTrue(await(() -> texts(overlay).contains(location)));

        camera.findViewById(R.id.iv_take_picture).performClick();
        previewSource(camera);
    }

    @Test
    public void j22_photoRegionIsErased() throws Exception {
        photo("marked.png");
        markTab();
        main.findViewById(R.id.cl_image_mark_erase).performClick();
        idle();
        pickFirstImage();
        ImageWaterMarkEraseActivity eraser = follow(main, ImageWaterMarkEraseActivity.class);

        eraser.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未选取任何水印区域！", ShadowToast.getTextOfLatestToast());

        ViewGroup preview = eraser.findViewById(R.id.fl_mark_erase_preview);
        View marks = preview.getChildAt(0);
        // A tap on the red block of the 200x120 photo, shown fit-centre, marks a region over it.
        float scale = Math.min(marks.getWidth() / 200f, marks.getHeight() / 120f);
        tap(marks, (marks.getWidth() - 200 * scale) / 2 + 165 * scale, (marks.getHeight() - 120 * scale) / 2 + 100 * scale);
        eraser.findViewById(R.id.tv_title_action).performClick();
        File output = previewSource(eraser);
        assertTrue(output.getName().endsWith("_remove_water.jpeg"));
    }

    @Test
    public void j18_videoRegionIsErased() throws Exception {
        addMedia("logo.mp4", false);
        markTab();
        VideoWaterMarkEraseActivity eraser = pickVideo(R.id.fl_video_mark_erase, VideoWaterMarkEraseActivity.class);
        TextView total = eraser.findViewById(R.id.tv_mark_erase_time_total);
        assertTrue(await(() -> "00:00:10".equals(total.getText().toString())));

        eraser.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未选取任何水印区域！", ShadowToast.getTextOfLatestToast());

        View layout = eraser.findViewById(R.id.vmel_mark_erase_preview);
        tap(layout, layout.getWidth() / 2f, layout.getHeight() / 2f);
        eraser.findViewById(R.id.tv_title_action).performClick();
        previewSource(eraser);
    }

    @Test
    public void j17_videoGetsADownloadedTemplate() throws Exception {
        addMedia("trip.mp4", false);
        markTab();
        VideoWaterMarkAddActivity editor = pickVideo(R.id.fl_video_mark_add, VideoWaterMarkAddActivity.class);
        // On open the templates and categories are synced into the local tables.
        assertTrue(await(() -> LitePal.findAll(WaterClassfyModel.class).size() == 4 && LitePal.findAll(WaterModel.class).size() == 3));

        editor.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未添加任何水印！", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.ll_mark_template).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.rv_water_classify);
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);
        assertTrue(await(() -> classes.findViewHolderForAdapterPosition(1) != null));
        assertEquals("位置", ((TextView) classes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        chooseCategory(classes, templates, 1);
        assertTrue(await(() -> frames() && templates.getAdapter().getItemCount() == 2 && templates.findViewHolderForAdapterPosition(0) != null));

        // The first tap downloads the template file, the second uses it.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(await(() -> {
            List<WaterModel> models = LitePal.where("F_TempletId = ?", "t-loc-1").find(WaterModel.class);
            return models.size() == 1 && models.get(0).getF_MarkFileLocalUrl() != null
                    && new File(models.get(0).getF_MarkFileLocalUrl()).isFile();
        }));
        assertTrue(await(() -> frames() && templates.findViewHolderForAdapterPosition(0) != null));
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditorView overlay = editor.findViewById(R.id.photoEditorView);
        assertTrue(await(() -> overlay.getChildCount() > 0));
        assertFalse(dialog.isShowing());

        editor.findViewById(R.id.tv_title_action).performClick();
        previewSource(editor);
    }

    @Test
    public void j17_paidTemplateOfTheListOpensTheVipScreen() throws Exception {
        addMedia("trip.mp4", false);
        markTab();
        VideoWaterMarkAddActivity editor = pickVideo(R.id.fl_video_mark_add, VideoWaterMarkAddActivity.class);
        assertTrue(await(() -> LitePal.findAll(WaterModel.class).size() == 3));
        editor.findViewById(R.id.ll_mark_template).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.rv_water_classify);
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);
        assertTrue(await(() -> classes.findViewHolderForAdapterPosition(1) != null));
        chooseCategory(classes, templates, 1);
        assertTrue(await(() -> frames() && templates.getAdapter().getItemCount() == 2 && templates.findViewHolderForAdapterPosition(1) != null));
        View paid = templates.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.iv_lock).getVisibility());
        paid.performClick();
        idle();
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // 微商 lists only its own template.
        chooseCategory(classes, templates, 2);
        assertTrue(await(() -> templates.getAdapter().getItemCount() == 1));
    }

    @Test
    public void j19_pastedShareLinkIsCleanedAndDownloaded() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "海边日落 https://v.share.example/s/Ab3dEf 复制此链接"));
        main.findViewById(R.id.ll_link_remove_watermark).performClick();
        VideoLinkMarkEraseActivity eraser = follow(main, VideoLinkMarkEraseActivity.class);

        // The link on the clipboard is offered; confirming puts it into the input.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.tv_confirm).performClick();
        idle();
        EditText input = eraser.findViewById(R.id.et_input);
        assertEquals("https://v.share.example/s/Ab3dEf", input.getText().toString());
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.tv_title_action).getVisibility());

        eraser.findViewById(R.id.tv_title_action).performClick();
        File output = previewSource(eraser);
        assertTrue(output.getPath().contains("/temp/"));
    }

    @Test
    public void j19_emptyOrMalformedLinkIsRefused() {
        main.findViewById(R.id.ll_link_remove_watermark).performClick();
        VideoLinkMarkEraseActivity eraser = follow(main, VideoLinkMarkEraseActivity.class);
        EditText input = eraser.findViewById(R.id.et_input);
        View action = eraser.findViewById(R.id.tv_title_action);

        action.performClick();
        assertEquals("请先粘贴视频文件链接再去水印！", ShadowToast.getTextOfLatestToast());

        input.setText("这是一段没有链接的分享文字");
        action.performClick();
        assertEquals("请粘贴合法的视频文件链接再去水印！", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(shadowOf(eraser).peekNextStartedActivity());

        // A well-formed link the server does not know fails at the processing step.
        input.setText("https://unknown.example/v/1");
        action.performClick();
        assertTrue(await(() -> "去水印失败，请重试！".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(eraser).peekNextStartedActivity());
    }
}
