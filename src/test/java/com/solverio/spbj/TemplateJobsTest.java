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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * J24 browse templates, J25 make a template video, J26 favourite, J27 my favourites and J28 photo
 * jigsaw, each from its tab against the stub server (types 节日/旅行 after the hidden 热门, the free
 * 新年快乐 with three images of which one is bundled, the VIP 旅行卡点, jigsaws of two and four cells).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    private MainActivity main;
    private String base;

    @Before
    public void setUp() {
        agree();
        base = server();
        mediaStore();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        await(() -> MainApplication.userInfo != null);
    }

    private static Fragment page(ViewPager pager, int index) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Clicks the main tab 卡点相册 and answers the pager of its two sub-tabs (模板, 图片). */
    private Fragment albumTab() {
        ViewGroup tabs = main.findViewById(R.id.ctl_main);
        tabs.getChildAt(1).performClick();
        idle();
        ViewPager pager = main.findViewById(R.id.vp_main);
        return page(pager, pager.getCurrentItem());
    }

    /** The template grid of the type tab with that title, once its templates are listed. */
    private RecyclerView typeGrid(String typeTitle, int count) {
        Fragment album = albumTab();
        album.getView().findViewById(R.id.ll_template).performClick();
        idle();
        Fragment templates = page((ViewPager) album.getView().findViewById(R.id.vp_main), 0);
        ViewGroup typeTabs = templates.getView().findViewById(R.id.ctl_top);
        assertTrue(await(() -> typeTabs.getChildCount() == 2));
        List<String> titles = texts(typeTabs);
        assertEquals("热门 is no tab of its own", "[节日, 旅行]", titles.toString());
        int index = titles.indexOf(typeTitle);
        typeTabs.getChildAt(index).performClick();
        idle();
        ViewPager typePager = templates.getView().findViewById(R.id.vp_main);
        assertEquals(index, typePager.getCurrentItem());
        RecyclerView grid = page(typePager, index).getView().findViewById(R.id.rcv_template);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(count - 1) != null));
        return grid;
    }

    private static View item(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.tv_template_title)).getText().toString();
    }

    /** Taps the first count images in the picker dialog and confirms. */
    private static void pickImages(int count) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<View> found = new ArrayList<>();
        find(picker.getWindow().getDecorView(), found);
        GridView grid = (GridView) found.get(0);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        found.get(1).performClick();
        idle();
    }

    private static void find(View view, List<View> found) {
        if (view instanceof GridView) {
            found.add(0, view);
        } else if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A photo in the MediaStore that decodes (addMedia's bytes are no image). */
    private static File addPhoto(String name) throws IOException {
        File file = addMedia(name, false);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the detail of 新年快乐 from the 节日 grid, once its preview is downloaded. */
    private TemplateDetailActivity openFreeTemplate() {
        RecyclerView grid = typeGrid("节日", 2);
        View first = item(grid, 0);
        assertEquals("新年快乐", title(first));
        first.performClick();
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        File preview = new File(detail.getCacheDir(), "template/preview_101");
        assertTrue(await(() -> preview.isFile() && !ShadowDialog.getLatestDialog().isShowing()));
        return detail;
    }

    @Test
    public void j24_browseTemplatesByTypeAndOpenOne() {
        // Home lists the hot templates, and opens even the VIP one without the type list's gate.
        RecyclerView hot = main.findViewById(R.id.rcv_template_recommend);
        assertTrue(await(() -> hot.getAdapter().getItemCount() == 2 && hot.findViewHolderForAdapterPosition(1) != null));
        assertEquals("新年快乐", title(item(hot, 0)));
        assertEquals("旅行卡点", title(item(hot, 1)));
        item(hot, 1).performClick();
        assertEquals(TemplateDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView grid = typeGrid("节日", 2);
        assertEquals("新年快乐", title(item(grid, 0)));
        assertEquals("中秋团圆", title(item(grid, 1)));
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
        assertEquals(View.VISIBLE, vipItem.findViewById(R.id.iv_vip_flag).getVisibility());

        vipItem.performClick();
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainApplication.userInfo.setVip(1);
        vipItem.performClick();
        assertEquals(TemplateDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j25_makeTemplateVideoFromPickedPhotos() throws Exception {
        addPhoto("a.png");
        addPhoto("b.png");
        TemplateDetailActivity detail = openFreeTemplate();

        detail.findViewById(R.id.tv_template_process).performClick();
        File unzipped = new File(detail.getExternalCacheDir(), "template/unzip_101");
        // img_0 is bundled; img_1 and img_2 are asked for.
        assertTrue(await(() -> new File(unzipped, "data.json").isFile() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("MediaPickDialog")));
        assertFalse(new File(detail.getFilesDir(), "template/zip_101").exists());
        pickImages(2);

        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditResultPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File output = new File(preview.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath));
        assertTrue(output.isFile() && output.length() > 0);
        assertTrue(output.getPath().startsWith(new File(detail.getFilesDir(), "template/unzip_101").getPath()));
        assertTrue(preview.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath).contains("/vivo/template/"));
        // The free template counts as purchased, so the preview asks for no payment.
        assertFalse(preview.getBooleanExtra(EditResultPreviewActivity.KIsNeedPay, true));
    }

    @Test
    public void j25_failedTemplateDownloadMakesNothing() {
        TemplateDetailActivity detail = openFreeTemplate();
        VideoModelVo.VideoBean broken = new VideoModelVo.VideoBean();
        broken.setId(999);
        broken.setTemplateName("坏模板");
        broken.setTemplateAuthority("FREE");
        broken.setVideoUrl(base + "/stub/files/missing.mp4");
        broken.setTemplateUrl(base + "/stub/files/missing.zip");
        TemplateDetailActivity.actionStart(detail, broken);
        TemplateDetailActivity second = follow(detail, TemplateDetailActivity.class);
        assertTrue(await(() -> "下载预览失败！".equals(ShadowToast.getTextOfLatestToast())));

        second.findViewById(R.id.tv_template_process).performClick();
        assertTrue(await(() -> "下载模版资源失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(second.getExternalCacheDir(), "template/unzip_999").exists());
        assertFalse(new File(second.getFilesDir(), "template/zip_999").exists());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void j26_favouriteAndUnfavouriteATemplate() {
        TemplateDetailActivity detail = openFreeTemplate();
        ImageView heart = detail.findViewById(R.id.iv_title_action);

        heart.performClick();
        assertTrue(await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.template_icon_collected, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        assertTrue(await(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.template_icon_collect, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j27_myFavouriteTemplatesDropOneUnfavourited() {
        TemplateDetailActivity detail = openFreeTemplate();
        detail.findViewById(R.id.iv_title_action).performClick();
        assertTrue(await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast())));

        ViewGroup tabs = main.findViewById(R.id.ctl_main);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        main.findViewById(R.id.ll_collect).performClick();
        MyTemplateCollectionActivity collection = follow(main, MyTemplateCollectionActivity.class);
        RecyclerView grid = collection.findViewById(R.id.rcv_template);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null));
        assertEquals("新年快乐", title(item(grid, 0)));

        item(grid, 0).performClick();
        TemplateDetailActivity again = follow(collection, TemplateDetailActivity.class);
        again.findViewById(R.id.iv_title_action).performClick();
        assertTrue(await(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
        again.finish();

        // Back on the list: it resumes and drops the template that is no longer a favourite.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(collection);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(collection);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("暂无数据！", ((TextView) collection.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void j28_photoJigsawOfTwoPhotos() throws Exception {
        addPhoto("left.png");
        addPhoto("right.png");
        Fragment album = albumTab();
        album.getView().findViewById(R.id.ll_image).performClick();
        idle();
        Fragment shop = page((ViewPager) album.getView().findViewById(R.id.vp_main), 1);
        RecyclerView grid = shop.getView().findViewById(R.id.ajs_rv_image);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null));

        // The first is 两格拼图: its SVG is downloaded, then exactly two photos are asked for.
        item(grid, 0).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        pickImages(2);
        JigsawActivity jigsaw = follow(main, JigsawActivity.class);
        assertTrue(new File(jigsaw.getIntent().getExtras().getString("svgPath")).isFile());

        jigsaw.findViewById(R.id.tv_title_action).performClick();
        Intent preview = shadowOf(jigsaw).getNextStartedActivity();
        assertEquals(EditResultPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File image = new File(preview.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath));
        assertTrue(image.isFile() && image.length() > 0);
        assertTrue(preview.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath).contains("/vivo/puzzle/"));
        assertTrue(preview.getBooleanExtra(EditResultPreviewActivity.KIsNeedPay, false));
    }
}
