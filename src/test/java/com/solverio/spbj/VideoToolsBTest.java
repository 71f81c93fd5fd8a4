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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VideoCameraPuzzleActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoClipActivity;
import com.solverio.spbj.activity.VideoConcatActivity;
import com.solverio.spbj.activity.VideoFilterActivity;
import com.solverio.spbj.activity.VideosPIPActivity;
import com.solverio.spbj.activity.VideosPuzzleActivity;
import com.solverio.spbj.app.MainApplication;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * J06 co-shoot, J07 grid puzzle, J08 concat, J10 clip, J11 filter and J15 picture-in-picture: each from its
 * Home button through the video picker and the tool to the preview, where the result is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsBTest {

    private MainActivity main;

    @Before
    public void setUp() {
        agree();
        server();
        mediaStore();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        await(() -> MainApplication.userInfo != null);
    }

    /** Clicks the Home button, picks the first count videos in the picker and goes on to the tool. */
    private <T extends Activity> T pick(int homeButtonId, int count, Class<T> tool) {
        main.findViewById(homeButtonId).performClick();
        VideoChooseActivity picker = follow(main, VideoChooseActivity.class);
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count));
        for (int i = 0; i < count; i++) {
            final int position = i;
            assertTrue(await(() -> list.findViewHolderForAdapterPosition(position) != null));
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        picker.findViewById(R.id.tv_title_action).performClick();
        return follow(picker, tool);
    }

    /**
     * The tool's output opens in the preview, under the feature's folder; a free save (rewarded ad)
     * writes it there.
     */
    private File saveInPreview(Activity tool, String feature) {
        assertTrue(await(() -> shadowOf(tool).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tool).peekNextStartedActivity();
        String output = intent.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath);
        String target = intent.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath);
        assertTrue(new File(output).length() > 0);
        assertTrue(target, target.contains("/vivo/" + feature + "/"));

        EditResultPreviewActivity preview = follow(tool, EditResultPreviewActivity.class);
        assertEquals("预览效果", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        TTAdRewardVideoHelper.setNextRewarded(true);
        preview.findViewById(R.id.tv_action_save_free).performClick();
        assertTrue(await(() -> new File(target).isFile()));
        assertEquals(new File(output).length(), new File(target).length());
        return new File(target);
    }

    @Test
    public void j06_coShootRecordsBesideTheVideoAndComposes() throws Exception {
        addMedia("duet.mp4", false);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCameraPuzzleActivity tool = pick(R.id.ll_camera_puzzle, 1, VideoCameraPuzzleActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未录制视频！", ShadowToast.getTextOfLatestToast());

        tool.findViewById(R.id.iv_record).performClick();
        SeekBar progress = tool.findViewById(R.id.sb_progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(100, progress.getProgress());

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "puzzle");
    }

    @Test
    public void j07_gridPuzzleOfTwoVideos() throws Exception {
        addMedia("left.mp4", false);
        addMedia("right.mp4", false);
        VideosPuzzleActivity tool = pick(R.id.ll_video_puzzle, 2, VideosPuzzleActivity.class);
        idle();
        assertEquals("00:10", ((TextView) tool.findViewById(R.id.tv_time_end_2)).getText().toString());

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "puzzle");
    }

    @Test
    public void j08_concatTwoVideos() throws Exception {
        addMedia("first.mp4", false);
        addMedia("second.mp4", false);
        VideoConcatActivity tool = pick(R.id.ll_video_concat, 2, VideoConcatActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "concat");
    }

    @Test
    public void j10_clipTheTimeRange() throws Exception {
        addMedia("clip.mp4", false);
        VideoClipActivity tool = pick(R.id.ll_video_clip, 1, VideoClipActivity.class);
        TextView end = tool.findViewById(R.id.tv_clip_time_total);
        assertTrue(await(() -> "00:00:10".equals(end.getText().toString())));
        RecyclerView thumbs = tool.findViewById(R.id.rcv_clip_preview_thumb);
        assertTrue(thumbs.getAdapter().getItemCount() > 0);

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "clip");
    }

    @Test
    public void j11_filterTheVideo() throws Exception {
        addMedia("filter.mp4", false);
        VideoFilterActivity tool = pick(R.id.ll_video_filter, 1, VideoFilterActivity.class);
        RecyclerView filters = tool.findViewById(R.id.rcv_filter);
        assertEquals(19, filters.getAdapter().getItemCount());
        assertTrue(await(() -> filters.findViewHolderForAdapterPosition(1) != null));
        RecyclerView.ViewHolder heibai = filters.findViewHolderForAdapterPosition(1);
        assertEquals("黑白", ((TextView) heibai.itemView.findViewById(R.id.tv_title)).getText().toString());
        heibai.itemView.performClick();
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "filter");
    }

    @Test
    public void j15_pictureInPicture() throws Exception {
        addMedia("main.mp4", false);
        addMedia("small.mp4", false);
        VideosPIPActivity tool = pick(R.id.ll_picture_in_picture, 2, VideosPIPActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        assertEquals("制作中...", ((TextView) tool.findViewById(R.id.tv_title_action)).getText().toString());
        File saved = saveInPreview(tool, "PIP");
        assertNotNull(saved);
        assertEquals("制作", ((TextView) tool.findViewById(R.id.tv_title_action)).getText().toString());
    }

    @Test
    public void j06_cameraAndMicrophoneAreAskedForFirst() {
        main.findViewById(R.id.ll_camera_puzzle).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoChooseActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("operation_type", 0));
    }

    @Test
    public void composingFailsWhenThePickedVideosAreGone() throws Exception {
        File first = addMedia("gone1.mp4", false);
        File second = addMedia("gone2.mp4", false);
        VideoConcatActivity tool = pick(R.id.ll_video_concat, 2, VideoConcatActivity.class);
        idle();
        assertTrue(first.delete() && second.delete());

        tool.findViewById(R.id.tv_title_action).performClick();
        assertTrue(await(() -> "制作失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }
}
