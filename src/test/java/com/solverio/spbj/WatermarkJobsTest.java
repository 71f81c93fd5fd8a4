/*
 * Runs the watermark flows under Robolectric with a simulated GPS fix and seeded template tables.
 * setUp hands the location manager a fix and resets the location and weather state kept per
 * process. It then waits for the seed and starts the Home screen with camera and location
 * permissions. Helpers open a photo or video from the watermark tab, open the template dialog or
 * the watermark list and wait until their lists are laid out, and tap views with synthetic touch
 * events. layOut and chooseCategory push layout passes through by hand. The tests then add, style
 * and save marks, erase regions, check the paid-template branch and validate pasted links.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.addMedia;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.awaitToast;
import static com.solverio.spbj.JobTestSupport.context;
import static com.solverio.spbj.JobTestSupport.find;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.idleFor;
import static com.solverio.spbj.JobTestSupport.pickImages;
import static com.solverio.spbj.JobTestSupport.pickVideos;
import static com.solverio.spbj.JobTestSupport.previewOutput;
import static com.solverio.spbj.JobTestSupport.startMain;
import static com.solverio.spbj.JobTestSupport.tab;
import static com.solverio.spbj.JobTestSupport.tapItem;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.texts;
import static com.solverio.spbj.JobTestSupport.toast;
import static com.solverio.spbj.JobTestSupport.videoPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solverio.spbj.activity.ImageAddWaterActivity;
import com.solverio.spbj.activity.ImageCameraAddWaterActivity;
import com.solverio.spbj.activity.ImageWaterMarkEraseActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;
import com.solverio.spbj.activity.VideoWaterMarkAddActivity;
import com.solverio.spbj.activity.VideoWaterMarkEraseActivity;
import com.solverio.spbj.activity.fragment.BaseBottomSheetDialogFragment;
import com.solverio.spbj.activity.fragment.CellTextEditorDialogFragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.WaterMarkListDialog;
import com.selnelor.mediaedit.view.VideoMarkAddLayout;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.photoEdit.view.MoveLayout;
import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.thl.waterframe.ColorConfig;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.config.AppConfig;
import com.fh.amap.map.utils.FhAmapLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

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
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocation = shadowOf(locationManager);
        // Location must be enabled both globally and for GPS before the simulated fix is handed
        // out.
        shadowLocation.setLocationEnabled(true);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // Stamped with the current time, since a new Location carries time 0.
        fix.setTime(System.currentTimeMillis());
        shadowLocation.simulateLocation(fix);
        // The location goes through the AMap part (its stand-in reads the fix above); the manager
        // and the location and weather texts are kept once per process, so each test starts afresh.
        FhAmapLocationManager.getInstance(context()).destory();
        AppConfig.locationStr = null;
        AppConfig.weatherStr = null;
        AppConfig.temp = null;
        // A fresh install has the seed of the assets before any sync.
        assertTrue(await(WatermarkJobsTest::seeded));
        // The camera screen and the location cells need these three grants, so they are given at
        // start and no prompt interrupts the flows.
        main = startMain(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The assets' seed is in the local tables: four categories and two templates with their mark files. */
    private static boolean seeded() {
        List<WaterModel> models = LitePal.findAll(WaterModel.class);
        // Exactly four categories and two templates, and every template's mark file must exist on
        // disk, so a half-written seed keeps the await going.
        return LitePal.findAll(WaterClassfyModel.class).size() == 4 && models.size() == 2 && models.stream()
                .allMatch(m -> m.getF_MarkFileLocalUrl() != null && new File(m.getF_MarkFileLocalUrl()).isFile());
    }

    /**
     * Lays the template dialog out now, without running the main looper, so that no server answer
     * lands. The template list is filled while the categories are laid out, so it is asked again
     * (see chooseCategory) and laid out in a second pass.
     */
    private static void layOut(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) {
            // Width is fixed at 480 and height capped at 800, giving the dialog's lists a real
            // size without relying on a window pass.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            // Requested at the end of each pass so the second pass lays out the template list the
            // first pass filled.
            dialog.findViewById(R.id.rv_water_select).requestLayout();
        }
    }

    /** Taps each font of a style list (the default is at 0); each is then the one set. */
    private static void pickEachStyle(RecyclerView styles, Supplier<String> current) {
        // Positions run from 1 to the size of textStyles because position 0 is the default entry,
        // so position p maps to textStyles[p - 1]. With three styles, positions 1, 2 and 3 are
        // checked against entries 0, 1 and 2.
        for (int i = 1; i <= ColorConfig.textStyles.size(); i++) {
            int position = i;
            // Scrolled first so the item at that position is laid out before it is tapped.
            styles.scrollToPosition(position);
            tapItem(styles, position);
            // frames runs the clock and yields true, so each retry of the await also lets the list
            // relayout.
            assertTrue(await(() -> frames() && ColorConfig.textStyles.get(position - 1).equals(current.get())));
        }
    }

    /** The watermark (its MoveLayout) on the editor's overlay, checked (by a tap if it is not). */
    private static MoveLayout checkedMark(View overlay) {
        MoveLayout mark = (MoveLayout) find(overlay, v -> v instanceof MoveLayout);
        // A centre tap is sent only when the mark is unchecked, and the assert after it proves the
        // mark ended up checked.
        if (!mark.isChecked()) {
            tap(mark, mark.getWidth() / 2f, mark.getHeight() / 2f);
        }
        assertTrue(mark.isChecked());
        return mark;
    }

    /** A photo (addMedia's PNG) picked from that button of the 水印 tab, in the screen it opens. */
    private <T extends Activity> T pickPhoto(String name, int markButtonId, Class<T> screen) throws IOException {
        addMedia(name, false);
        // Tab index 2 is the 水印 tab whose buttons these helpers use.
        tab(main, 2);
        main.findViewById(markButtonId).performClick();
        // Lets the button's posted work run before the image picker is driven.
        idle();
        pickImages(1);
        return follow(main, screen);
    }

    /** A video picked from that button of the 水印 tab, in the tool it opens. */
    private <T extends Activity> T pickVideo(String name, int markButtonId, Class<T> tool) throws IOException {
        addMedia(name, false);
        tab(main, 2);
        return pickVideos(main, markButtonId, 1, tool);
    }

    /** Lets the clock run for a few frames, so lists changed in a dialog are laid out again. */
    private static boolean frames() {
        // Always true, so it can sit inside await conditions joined with &&.
        idleFor(Duration.ofMillis(50));
        return true;
    }

    /**
     * Taps a category of the template dialog. The dialog fills the template list while the category
     * list is being laid out; Robolectric drops that nested layout request, so it is asked again.
     */
    private static void chooseCategory(Dialog dialog, int position) {
        tapItem(dialog.findViewById(R.id.rv_water_classify), position);
        // Without this second request the template list keeps its old layout and its holders stay
        // missing.
        dialog.findViewById(R.id.rv_water_select).requestLayout();
        frames();
    }

    /** Opens the template dialog of the video editor on its 位置 category, once its two templates are listed. */
    private static Dialog locationTemplates(Activity editor) {
        editor.findViewById(R.id.ll_mark_template).performClick();
        idle();
        // The template dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.rv_water_classify);
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);
        // Category holders exist only after layout, so position 1 is awaited before its name is
        // checked.
        assertTrue(await(() -> classes.findViewHolderForAdapterPosition(1) != null));
        assertEquals("位置", text(classes.findViewHolderForAdapterPosition(1).itemView, R.id.tv_name));
        chooseCategory(dialog, 1);
        // Both templates of 位置 must be listed and the second laid out, since tests tap positions 0
        // and 1.
        assertTrue(await(() -> frames() && templates.getAdapter().getItemCount() == 2 && templates.findViewHolderForAdapterPosition(1) != null));
        return dialog;
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart make a tap, not a drag; idle then runs
        // whatever the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens the 水印 list of the editor, waits for the pages and returns the first page's templates. */
    private static RecyclerView openWaterMarkList(FragmentActivity editor) {
        editor.findViewById(R.id.tv_wm).performClick();
        idle();
        // The list is a fragment found by the tag it was shown under.
        WaterMarkListDialog dialog = (WaterMarkListDialog) editor.getSupportFragmentManager().findFragmentByTag("waterMark");
        assertNotNull(dialog);
        // The pager's adapter is set after the dialog's view exists, so both are awaited.
        assertTrue(await(() -> dialog.getView() != null
                && ((ViewPager) dialog.getView().findViewById(R.id.viewpager)).getAdapter() != null));
        ViewPager pager = dialog.getView().findViewById(R.id.viewpager);
        // 我的 and the jigsaw category are left out; 位置 and 微商 remain, in the server's order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("位置", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("微商", pager.getAdapter().getPageTitle(1).toString());
        RecyclerView list = dialog.getView().findViewById(R.id.fw_rv_watermark);
        // Both templates of the first page must be listed and laid out before the caller taps.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null));
        return list;
    }

    /** The location text from the server, as the location cells show it. */
    private static String located() {
        // The location text arrives asynchronously; null and empty both count as not yet arrived.
        assertTrue(await(() -> AppConfig.locationStr != null && !AppConfig.locationStr.isEmpty()));
        // The actual text is the failure message if the expected street is absent.
        assertTrue(AppConfig.locationStr, AppConfig.locationStr.contains("蛇山西路"));
        return AppConfig.locationStr;
    }

    /** Taps the first 位置 template of the editor's 水印 list: the location shows on the photo. */
    private static void addLocationMark(FragmentActivity editor) {
        // The location is read first so the overlay's texts can be compared against it once the
        // mark is added.
        String location = located();
        RecyclerView list = openWaterMarkList(editor);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditorView overlay = editor.findViewById(R.id.vv_preview);
        // The mark is in place once the location appears among the overlay's texts.
        assertTrue(await(() -> texts(overlay).contains(location)));
    }

    @Test
    public void j20_photoGetsTheLocationWatermarkAndIsSaved() throws Exception {
        ImageAddWaterActivity editor = pickPhoto("photo.png", R.id.cl_image_mark_add, ImageAddWaterActivity.class);
        addLocationMark(editor);
        // Choosing a template dismisses the watermark list fragment.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("waterMark"));

        // The mark's edit handle (top right) opens its cell editors; each 字体 tab lists the fonts,
        // and the last one tapped is on every text of the mark once confirmed.
        MoveLayout mark = checkedMark(editor.findViewById(R.id.vv_preview));
        // The edit handle sits at the top-right corner, inset by defaultPaddingRadius in both
        // directions.
        tap(mark, mark.getWidth() - MoveLayout.defaultPaddingRadius, MoveLayout.defaultPaddingRadius);
        Dialog cells = ShadowDialog.getLatestDialog();
        ViewGroup editors = cells.findViewById(R.id.dwm_ll_group);
        assertTrue(editors.getChildCount() > 0);
        for (int i = 0; i < editors.getChildCount(); i++) {
            View cellEditor = editors.getChildAt(i);
            cellEditor.findViewById(R.id.sec_tv_font).performClick();
            RecyclerView fonts = cellEditor.findViewById(R.id.sec_RecyclerView);
            // Fonts 1 to the last are tapped in turn on each cell editor, so the last font is the
            // one that must remain.
            for (int f = 1; f < fonts.getAdapter().getItemCount(); f++) {
                tapItem(fonts, f);
            }
        }
        cells.findViewById(R.id.dwm_btn_confirm).performClick();
        // The MoveLayout's tag holds the CellGroup behind the mark.
        CellGroup group = (CellGroup) find(editor.findViewById(R.id.vv_preview), v -> v instanceof MoveLayout).getTag();
        for (MarkCell cell : group.getChildrenCell()) {
            // Non-text cells are skipped; every text cell must carry the last font,
            // fonts/yueyuan.ttf.
            assertTrue(!(cell instanceof CellText) || "fonts/yueyuan.ttf".equals(((CellText) cell).getFontStyle()));
        }

        editor.findViewById(R.id.tv_text).performClick();
        idle();
        editor.findViewById(R.id.iv_save).performClick();
        // The saved photo must land under the water_mark folder.
        previewOutput(editor, "water_mark");
    }

    @Test
    public void j20_paidTemplateSendsANonVipUserToTheVipScreen() throws Exception {
        ImageAddWaterActivity editor = pickPhoto("photo.png", R.id.cl_image_mark_add, ImageAddWaterActivity.class);
        // The paid branch applies only to a user who is not VIP.
        assertFalse(MainApplication.isVipUser());

        RecyclerView list = openWaterMarkList(editor);
        // The second 位置 template (天气定位) is paid: it shows the lock and opens the VIP screen.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ij_rl_view).getVisibility());
        // The lock overlay shows only on the paid template, not on the free one at position 0.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ij_rl_view).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(VIPCenterActivity.class.getName(), next.getComponent().getClassName());
        PhotoEditorView overlay = editor.findViewById(R.id.vv_preview);
        // The paid tap added nothing to the photo.
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void j21_cameraShootsWithTheLocationWatermark() {
        // The watermark camera is opened from the Home screen directly, not from the 水印 tab.
        main.findViewById(R.id.ll_watermark_camera).performClick();
        ImageCameraAddWaterActivity camera = follow(main, ImageCameraAddWaterActivity.class);
        addLocationMark(camera);

        camera.findViewById(R.id.iv_take_picture).performClick();
        previewOutput(camera, "water_mark");
    }

    @Test
    public void j22_photoRegionIsErased() throws Exception {
        ImageWaterMarkEraseActivity eraser = pickPhoto("marked.png", R.id.cl_image_mark_erase, ImageWaterMarkEraseActivity.class);

        eraser.findViewById(R.id.tv_title_action).performClick();
        // Saving with no region chosen is refused with a toast.
        assertEquals("尚未选取任何水印区域！", toast());

        ViewGroup preview = eraser.findViewById(R.id.fl_mark_erase_preview);
        View marks = preview.getChildAt(0);
        // A tap on the red block of addMedia's 200x120 photo, shown fit-centre, marks a region over it.
        float scale = Math.min(marks.getWidth() / 200f, marks.getHeight() / 120f);
        tap(marks, (marks.getWidth() - 200 * scale) / 2 + 165 * scale, (marks.getHeight() - 120 * scale) / 2 + 100 * scale);
        eraser.findViewById(R.id.tv_title_action).performClick();
        File output = previewOutput(eraser, "water_mark");
        // The erased photo is written as a jpeg whose name ends in _remove_water.
        assertTrue(output.getName().endsWith("_remove_water.jpeg"));
    }

    @Test
    public void j18_videoRegionIsErased() throws Exception {
        VideoWaterMarkEraseActivity eraser = pickVideo("logo.mp4", R.id.fl_video_mark_erase, VideoWaterMarkEraseActivity.class);
        TextView total = eraser.findViewById(R.id.tv_mark_erase_time_total);
        // The total time fills in asynchronously, so it is awaited.
        assertTrue(await(() -> "00:00:10".equals(total.getText().toString())));

        eraser.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未选取任何水印区域！", toast());

        View layout = eraser.findViewById(R.id.vmel_mark_erase_preview);
        // A tap in the middle of the preview marks one region.
        tap(layout, layout.getWidth() / 2f, layout.getHeight() / 2f);
        eraser.findViewById(R.id.tv_title_action).performClick();
        previewOutput(eraser, "water_mark");
    }

    @Test
    public void j17_videoGetsADownloadedTemplate() throws Exception {
        VideoWaterMarkAddActivity editor = pickVideo("trip.mp4", R.id.fl_video_mark_add, VideoWaterMarkAddActivity.class);
        // On open the templates and categories are synced into the local tables.
        assertTrue(await(() -> LitePal.findAll(WaterClassfyModel.class).size() == 4 && LitePal.findAll(WaterModel.class).size() == 3));

        editor.findViewById(R.id.tv_title_action).performClick();
        // Saving before any mark is added is refused with a toast.
        assertEquals("尚未添加任何水印！", toast());

        Dialog dialog = locationTemplates(editor);
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);

        // The first tap downloads the template file, the second uses it.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Looked up by template id, so a single match shows the download updated the existing row
        // rather than adding a second one.
        assertTrue(await(() -> {
            List<WaterModel> models = LitePal.where("F_TempletId = ?", "t-loc-1").find(WaterModel.class);
            return models.size() == 1 && models.get(0).getF_MarkFileLocalUrl() != null
                    && new File(models.get(0).getF_MarkFileLocalUrl()).isFile();
        }));
        // The list redraws after the download, so the holder is awaited again before the second
        // tap.
        assertTrue(await(() -> frames() && templates.findViewHolderForAdapterPosition(0) != null));
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditorView overlay = editor.findViewById(R.id.photoEditorView);
        assertTrue(await(() -> overlay.getChildCount() > 0));
        // Using a template closes the dialog.
        assertFalse(dialog.isShowing());

        // A tap on the mark's 星期 text opens the cell editor; its style list sets each font on it.
        MoveLayout mark = checkedMark(overlay);
        CellText weekday = null;
        for (MarkCell cell : ((CellGroup) mark.getTag()).getChildrenCell()) {
            if (cell instanceof CellText && ((CellText) cell).getType() == 4) {
                weekday = (CellText) cell;
            }
        }
        // The cell's layer serves both as the tag of its child view and as its index in the
        // group's cell list, as the two lookups below rely on.
        int layer = weekday.getLayer();
        Rect hit = new Rect();
        find(mark, v -> Integer.valueOf(layer).equals(v.getTag())).getHitRect(hit);
        // The child's centre is shifted by defaultPaddingRadius, the inset of the mark's content,
        // to hit that child.
        tap(mark, hit.centerX() + MoveLayout.defaultPaddingRadius, hit.centerY() + MoveLayout.defaultPaddingRadius);
        CellTextEditorDialogFragment cellEditor = (CellTextEditorDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(CellTextEditorDialogFragment.TAG);
        cellEditor.getView().findViewById(R.id.iv_style_select).performClick();
        // The edited cell comes from the fragment's arguments, and it is the object the style taps
        // change.
        CellText edited = (CellText) cellEditor.getArguments().getSerializable(BaseBottomSheetDialogFragment.EXTRA_MARK_CELL);
        pickEachStyle(cellEditor.rv_style_select, edited::getFontStyle);
        cellEditor.getView().findViewById(R.id.bt_confirm).performClick();
        idle();
        // After confirm, the cell at that layer in the mark's group carries the font last picked.
        assertEquals(edited.getFontStyle(), ((CellText) ((CellGroup) mark.getTag()).getChildrenCell().get(layer)).getFontStyle());

        // The 文字 panel's style list sets each font on a new text layer.
        editor.findViewById(R.id.ll_text_add).performClick();
        editor.findViewById(R.id.iv_style_select).performClick();
        VideoMarkAddLayout layers = editor.findViewById(R.id.vmal_mark_add_preview);
        // The current font is read from the text layer that has focus, the one just added.
        pickEachStyle(editor.findViewById(R.id.rv_style_select), () -> layers.getMarkTextLayerTextTypeface(layers.getCurrentFocusLayerID()));
        editor.findViewById(R.id.fl_confirm_text).performClick();

        editor.findViewById(R.id.tv_title_action).performClick();
        previewOutput(editor, "water_mark");
    }

    @Test
    public void j17_templatesOfTheSeedBeforeTheFirstSync() throws Exception {
        addMedia("trip.mp4", false);
        tab(main, 2);
        VideoChooseActivity picker = videoPicker(main, R.id.fl_video_mark_add, 1);
        // The first video is chosen by hand so the next started intent can be built into an
        // activity without running the looper.
        tapItem(picker.findViewById(R.id.rcv_media_for_choose), 0);
        picker.findViewById(R.id.tv_title_action).performClick();
        // The editor asks the server for templates when it is created; its dialog is opened and laid
        // out before the main looper runs again, so no answer has landed yet.
        VideoWaterMarkAddActivity editor = Robolectric.buildActivity(VideoWaterMarkAddActivity.class,
                shadowOf(picker).getNextStartedActivity()).create().get();
        editor.findViewById(R.id.ll_mark_template).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        layOut(dialog);
        RecyclerView classes = dialog.findViewById(R.id.rv_water_classify);
        // All four seeded categories are listed.
        assertEquals(4, classes.getAdapter().getItemCount());
        // getChildAt(1) is the second laid-out category, 位置.
        classes.getChildAt(1).performClick();
        layOut(dialog);

        // 位置 lists the seeded template, its mark file at hand: a tap uses it.
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);
        // Before any sync, 位置 holds just the one seeded template.
        assertEquals(1, templates.getAdapter().getItemCount());
        View seeded = templates.getChildAt(0);
        // The download icon is hidden because the mark file is already local.
        assertEquals(View.GONE, seeded.findViewById(R.id.iv_download).getVisibility());
        seeded.performClick();
        assertFalse(dialog.isShowing());
        PhotoEditorView overlay = editor.findViewById(R.id.photoEditorView);
        assertTrue(await(() -> overlay.getChildCount() > 0));
    }

    @Test
    public void j17_paidTemplateOfTheListOpensTheVipScreen() throws Exception {
        VideoWaterMarkAddActivity editor = pickVideo("trip.mp4", R.id.fl_video_mark_add, VideoWaterMarkAddActivity.class);
        // Waits for the synced third template before opening the dialog.
        assertTrue(await(() -> LitePal.findAll(WaterModel.class).size() == 3));
        Dialog dialog = locationTemplates(editor);
        RecyclerView templates = dialog.findViewById(R.id.rv_water_select);
        View paid = templates.findViewHolderForAdapterPosition(1).itemView;
        // The paid template shows the lock icon.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.iv_lock).getVisibility());
        paid.performClick();
        idle();
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // 微商 lists only its own template.
        chooseCategory(dialog, 2);
        // The list refills asynchronously, so its count is awaited.
        assertTrue(await(() -> templates.getAdapter().getItemCount() == 1));
    }

    @Test
    public void j19_pastedShareLinkIsCleanedAndDownloaded() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the link wrapped in surrounding share text.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "海边日落 https://v.share.example/s/Ab3dEf 复制此链接"));
        main.findViewById(R.id.ll_link_remove_watermark).performClick();
        VideoLinkMarkEraseActivity eraser = follow(main, VideoLinkMarkEraseActivity.class);

        // The link on the clipboard is offered; confirming puts it into the input.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.tv_confirm).performClick();
        idle();
        EditText input = eraser.findViewById(R.id.et_input);
        // Only the URL reaches the input; the surrounding text is dropped.
        assertEquals("https://v.share.example/s/Ab3dEf", input.getText().toString());
        // The action button shows once the input holds a link.
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.tv_title_action).getVisibility());

        eraser.findViewById(R.id.tv_title_action).performClick();
        File output = previewOutput(eraser, "water_mark");
        // The downloaded video goes under a temp directory.
        assertTrue(output.getPath().contains("/temp/"));
    }

    @Test
    public void j19_emptyOrMalformedLinkIsRefused() {
        main.findViewById(R.id.ll_link_remove_watermark).performClick();
        VideoLinkMarkEraseActivity eraser = follow(main, VideoLinkMarkEraseActivity.class);
        EditText input = eraser.findViewById(R.id.et_input);
        View action = eraser.findViewById(R.id.tv_title_action);

        action.performClick();
        // An empty input is refused with its own toast.
        assertEquals("请先粘贴视频文件链接再去水印！", toast());

        input.setText("这是一段没有链接的分享文字");
        action.performClick();
        // Text without a link is refused with a different toast.
        assertEquals("请粘贴合法的视频文件链接再去水印！", toast());
        idle();
        // idle lets any posted work run first, and still no screen is started.
        assertNull(shadowOf(eraser).peekNextStartedActivity());

        // A well-formed link the server does not know fails at the processing step.
        input.setText("https://unknown.example/v/1");
        action.performClick();
        // The failure toast follows background work, so it is awaited.
        assertTrue(awaitToast("去水印失败，请重试！"));
        assertNull(shadowOf(eraser).peekNextStartedActivity());
    }
}
