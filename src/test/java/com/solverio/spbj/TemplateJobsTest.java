/*
 * Drives the app end to end under Robolectric. Each test begins from a newly started main
 * activity, walks tabs and nested view pagers down to a list, clicks an item and follows the
 * activity it starts, then checks titles, flags, files on disk, toasts, dialogs and intent extras.
 * The helpers build on one another: albumPage selects the album tab and a sub-tab, typeGrid then
 * picks a type tab and waits for its grid to fill, and openFreeTemplate opens the first 节日
 * template and waits for its preview file. Background work is polled with await and flushed with
 * idle, so the assertions follow those waits rather than the clicks themselves.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.addMedia;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.awaitToast;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.pickImages;
import static com.solverio.spbj.JobTestSupport.previewOutput;
import static com.solverio.spbj.JobTestSupport.server;
import static com.solverio.spbj.JobTestSupport.startMain;
import static com.solverio.spbj.JobTestSupport.tab;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.JigsawActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.MyTemplateCollectionActivity;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.VideoModelVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * J24 browse templates, J25 make a template video, J26 favourite, J27 my favourites and J28 photo
 * jigsaw, each from its tab against the stub server (types 节日/旅行 after the hidden 热门, the free
 * 新年快乐 with three images of which one is bundled, the VIP 旅行卡点, jigsaws of two and four cells).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    /**
     * Replaced before every test. The helpers navigate from it, and follow uses it as the
     * launching activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before each test, so no test reuses another test's activity.
        main = startMain();
    }

    private static Fragment page(ViewPager pager, int index) {
        // Takes the item at that index from the pager's adapter and casts it to a fragment. A
        // pager whose pages are not fragments would fail the cast.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Clicks the main tab 卡点相册, then its sub-tab (模板 0, 图片 1), and answers that page. */
    private Fragment albumPage(int subTabId, int index) {
        tab(main, 1);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Reads whichever page the outer pager now shows, so the helper does not depend on which
        // page index the tab maps to.
        Fragment album = page(pager, pager.getCurrentItem());
        album.getView().findViewById(subTabId).performClick();
        // Lets the sub-tab click switch the inner page before that pager is read.
        idle();
        // The album fragment's inner pager reuses the id vp_main, so the lookup runs on the
        // album's own view. Run on the activity, it would find the outer pager first.
        return page((ViewPager) album.getView().findViewById(R.id.vp_main), index);
    }

    /** The template grid of the type tab with that title, once its templates are listed. */
    private RecyclerView typeGrid(String typeTitle, int count) {
        Fragment templates = albumPage(R.id.ll_template, 0);
        ViewGroup typeTabs = templates.getView().findViewById(R.id.ctl_top);
        // Two tabs means the type list has loaded. The hot type is expected to get no tab.
        assertTrue(await(() -> typeTabs.getChildCount() == 2));
        List<String> titles = texts(typeTabs);
        assertEquals("热门 is no tab of its own", "[节日, 旅行]", titles.toString());
        // An unknown title gives -1, getChildAt returns null, and the click fails with a
        // NullPointerException rather than an assertion.
        int index = titles.indexOf(typeTitle);
        typeTabs.getChildAt(index).performClick();
        idle();
        ViewPager typePager = templates.getView().findViewById(R.id.vp_main);
        // Relies on tab order matching page order, so the clicked tab's index is also the page
        // index.
        assertEquals(index, typePager.getCurrentItem());
        RecyclerView grid = page(typePager, index).getView().findViewById(R.id.rcv_template);
        // Waits for both the item count and a bound holder at the last position, so item() can
        // read any position later. With count 2, it waits for position 1.
        assertTrue(await(() -> grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(count - 1) != null));
        return grid;
    }

    private static View item(RecyclerView grid, int position) {
        // Fails with a NullPointerException if that position has no bound holder, which is why
        // callers wait first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View item) {
        return text(item, R.id.tv_template_title);
    }

    /** Opens the detail of 新年快乐 from the 节日 grid, once its preview is downloaded. */
    private TemplateDetailActivity openFreeTemplate() {
        RecyclerView grid = typeGrid("节日", 2);
        View first = item(grid, 0);
        assertEquals("新年快乐", title(first));
        first.performClick();
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        File preview = new File(detail.getCacheDir(), "template/preview_101");
        // Also waits for the latest dialog to close. That dialog is read without a null check, so
        // one must already have been shown.
        assertTrue(await(() -> preview.isFile() && !ShadowDialog.getLatestDialog().isShowing()));
        return detail;
    }

    @Test
    public void j24_browseTemplatesByTypeAndOpenOne() {
        // Home lists the hot templates, and opens even the VIP one without the type list's gate.
        RecyclerView hot = main.findViewById(R.id.rcv_template_recommend);
        // Same double wait as in typeGrid, applied to the home list.
        assertTrue(await(() -> hot.getAdapter().getItemCount() == 2 && hot.findViewHolderForAdapterPosition(1) != null));
        assertEquals("新年快乐", title(item(hot, 0)));
        assertEquals("旅行卡点", title(item(hot, 1)));
        item(hot, 1).performClick();
        // Only the started intent is checked; the detail activity is not followed here.
        assertEquals(TemplateDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView grid = typeGrid("节日", 2);
        assertEquals("新年快乐", title(item(grid, 0)));
        assertEquals("中秋团圆", title(item(grid, 1)));
        // The free template shows no VIP flag.
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.iv_vip_flag).getVisibility());

        item(grid, 1).performClick();
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("制作同款"));
    }

    @Test
    public void j24_vipTemplateOnTheTypeListNeedsVip() {
        RecyclerView grid = typeGrid("旅行", 1);
        View vipItem = item(grid, 0);
        assertEquals("旅行卡点", title(vipItem));
        // The VIP template shows its flag in the type list.
        assertEquals(View.VISIBLE, vipItem.findViewById(R.id.iv_vip_flag).getVisibility());

        vipItem.performClick();
        // Without VIP, the click leads to the VIP centre instead of the detail.
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The gate reads the shared user info when clicked, so changing it without reloading the
        // list is enough.
        MainApplication.userInfo.setVip(1);
        vipItem.performClick();
        assertEquals(TemplateDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j25_makeTemplateVideoFromPickedPhotos() throws Exception {
        // This file is kept so its bytes can be compared with the output. Two photos are added
        // because two images are asked for.
        File photo = addMedia("a.png", false);
        addMedia("b.png", false);
        TemplateDetailActivity detail = openFreeTemplate();

        detail.findViewById(R.id.tv_template_process).performClick();
        File unzipped = new File(detail.getExternalCacheDir(), "template/unzip_101");
        // img_0 is bundled; img_1 and img_2 are asked for.
        assertTrue(await(() -> new File(unzipped, "data.json").isFile() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("MediaPickDialog")));
        // No zip is left in the files directory once the resources are unpacked.
        assertFalse(new File(detail.getFilesDir(), "template/zip_101").exists());
        // Answers the picker with the two added photos.
        pickImages(2);

        File output = previewOutput(detail, "template");
        assertTrue(output.isFile());
        // The output sits under the files-directory unzip folder, not the external-cache one
        // watched above.
        assertTrue(output.getPath().startsWith(new File(detail.getFilesDir(), "template/unzip_101").getPath()));
        // The result is made from the user's photo (both test photos are the same image).
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(output.toPath()));
        // The free template counts as purchased, so the preview asks for no payment.
        assertFalse(shadowOf(detail).getNextStartedActivity().getBooleanExtra(EditResultPreviewActivity.KIsNeedPay, true));
    }

    @Test
    public void j25_failedTemplateDownloadMakesNothing() {
        // The base address is read first so the bean's links point at files the server lacks.
        String base = server();
        TemplateDetailActivity detail = openFreeTemplate();
        // Built by hand with id 999, so its paths cannot collide with those of the listed
        // templates.
        VideoModelVo.VideoBean broken = new VideoModelVo.VideoBean();
        broken.setId(999);
        broken.setTemplateName("坏模板");
        broken.setTemplateAuthority("FREE");
        broken.setVideoUrl(base + "/stub/files/missing.mp4");
        broken.setTemplateUrl(base + "/stub/files/missing.zip");
        // Opened from the first detail, so follow is given that detail as the launcher.
        TemplateDetailActivity.actionStart(detail, broken);
        TemplateDetailActivity second = follow(detail, TemplateDetailActivity.class);
        // A failed preview still leaves the detail screen open.
        assertTrue(awaitToast("下载预览失败！"));

        second.findViewById(R.id.tv_template_process).performClick();
        assertTrue(awaitToast("下载模版资源失败！"));
        // After the failure, no progress dialog stays up, no files are left behind and no preview
        // is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(second.getExternalCacheDir(), "template/unzip_999").exists());
        assertFalse(new File(second.getFilesDir(), "template/zip_999").exists());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void j26_favouriteAndUnfavouriteATemplate() {
        TemplateDetailActivity detail = openFreeTemplate();
        // The same view toggles the favourite state both ways.
        ImageView heart = detail.findViewById(R.id.iv_title_action);

        heart.performClick();
        assertTrue(awaitToast("收藏成功！"));
        // The icon is checked by the resource it was created from.
        assertEquals(R.mipmap.template_icon_collected, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertTrue(awaitToast("取消收藏成功！"));
        assertEquals(R.mipmap.template_icon_collect, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j27_myFavouriteTemplatesDropOneUnfavourited() {
        TemplateDetailActivity detail = openFreeTemplate();
        // Favouriting first makes the collection list hold exactly one entry.
        detail.findViewById(R.id.iv_title_action).performClick();
        assertTrue(awaitToast("收藏成功！"));

        // Tab index 3 is the page holding the collection entry.
        tab(main, 3);
        main.findViewById(R.id.ll_collect).performClick();
        MyTemplateCollectionActivity collection = follow(main, MyTemplateCollectionActivity.class);
        RecyclerView grid = collection.findViewById(R.id.rcv_template);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null));
        assertEquals("新年快乐", title(item(grid, 0)));

        item(grid, 0).performClick();
        TemplateDetailActivity again = follow(collection, TemplateDetailActivity.class);
        again.findViewById(R.id.iv_title_action).performClick();
        assertTrue(awaitToast("取消收藏成功！"));
        again.finish();

        // Back on the list: it resumes and drops the template that is no longer a favourite.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(collection);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(collection);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("暂无数据！", text(collection, R.id.tv_state));
    }

    @Test
    public void j28_photoJigsawOfTwoPhotos() throws Exception {
        addMedia("left.png", false);
        addMedia("right.png", false);
        // Sub-tab ll_image shows its pager's page 1.
        Fragment shop = albumPage(R.id.ll_image, 1);
        RecyclerView grid = shop.getView().findViewById(R.id.ajs_rv_image);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null));

        // The first is 两格拼图: its SVG is downloaded, then exactly two photos are asked for.
        item(grid, 0).performClick();
        // Tapping the first jigsaw must end with a picker dialog showing.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        pickImages(2);
        JigsawActivity jigsaw = follow(main, JigsawActivity.class);
        // The extra svgPath must name a file that really exists.
        assertTrue(new File(jigsaw.getIntent().getExtras().getString("svgPath")).isFile());

        // The view draws its cells itself. Holding a finger on the left cell opens the picker for
        // its photo; a touch that a parent cancels opens none.
        View mix = jigsaw.findViewById(R.id.myMixView);
        // Ensures the view's own onDraw will be called.
        assertFalse(mix.willNotDraw());
        // Kept so a later, different dialog can be told apart from this picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The point (150, 300) is taken to fall inside the left cell. Both events carry time 0.
        mix.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
        mix.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 150, 300, 0));
        // Sleeping 1.5 s and then flushing would let any long press fire; the cancel must have
        // cleared the pending one.
        Thread.sleep(1500);
        idle();
        assertSame(picker, ShadowDialog.getLatestDialog());
        mix.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
        // Without a cancel, holding the finger opens a new picker.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing()));
        mix.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 150, 300, 0));
        // Closed so the save action below is not blocked by the picker.
        ShadowDialog.getLatestDialog().dismiss();

        jigsaw.findViewById(R.id.tv_title_action).performClick();
        assertTrue(previewOutput(jigsaw, "puzzle").isFile());
        // Defaults to false, so a missing extra fails. Unlike the free template, the jigsaw
        // preview asks for payment.
        assertTrue(shadowOf(jigsaw).getNextStartedActivity().getBooleanExtra(EditResultPreviewActivity.KIsNeedPay, false));
    }
}
