/*
 * Covers the other six video tools and two edge flows, each starting from a fresh MainActivity. In
 * each test, pickVideos opens a tool with the given number of videos and idle lets its setup run.
 * The title action then composes. Finally saveInPreview opens the preview for the feature's folder
 * and saves there for free. Co-shoot adds a recording step whose progress is driven by advancing
 * the clock. The permission test replays the request and its grant by hand. The last test deletes
 * the sources before composing to reach the failure toast.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.addMedia;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.awaitToast;
import static com.solverio.spbj.JobTestSupport.grant;
import static com.solverio.spbj.JobTestSupport.idle;
import static com.solverio.spbj.JobTestSupport.idleFor;
import static com.solverio.spbj.JobTestSupport.openPreview;
import static com.solverio.spbj.JobTestSupport.pickVideos;
import static com.solverio.spbj.JobTestSupport.saveFree;
import static com.solverio.spbj.JobTestSupport.startMain;
import static com.solverio.spbj.JobTestSupport.shown;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.solverio.spbj.view.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        main = startMain();
    }

    /** The tool's output opens in the preview, under the feature's folder; a free save (rewarded ad) writes it there. */
    private static File saveInPreview(Activity tool, String feature) {
        // The PIP test needs the preview itself, so it calls openPreview and saveFree separately
        // instead of this helper.
        return saveFree(openPreview(tool, feature));
    }

    @Test
    public void j06_coShootRecordsBesideTheVideoAndComposes() throws Exception {
        addMedia("duet.mp4", false);
        // Both permissions are granted up front so the Home button goes straight to the picker;
        // the permission test below covers the prompt.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCameraPuzzleActivity tool = pickVideos(main, R.id.ll_camera_puzzle, 1, VideoCameraPuzzleActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        // Composing before anything is recorded is refused with a toast.
        assertEquals("尚未录制视频！", toast());

        tool.findViewById(R.id.iv_record).performClick();
        // No compose while the take is still being written.
        tool.findViewById(R.id.tv_title_action).performClick();
        // No progress dialog is shown, so nothing began composing while recording.
        assertNull(shown(CustomProgressDialog.class));
        SeekBar progress = tool.findViewById(R.id.sb_progress);
        // Eleven seconds of clock is a second more than the ten-second source videos. The bar then
        // sits at 100.
        idleFor(Duration.ofSeconds(11));
        assertEquals(100, progress.getProgress());

        tool.findViewById(R.id.tv_title_action).performClick();
        // Co-shoot saves under the same puzzle folder as the grid puzzle.
        saveInPreview(tool, "puzzle");
    }

    @Test
    public void j07_gridPuzzleOfTwoVideos() throws Exception {
        addMedia("left.mp4", false);
        addMedia("right.mp4", false);
        VideosPuzzleActivity tool = pickVideos(main, R.id.ll_video_puzzle, 2, VideosPuzzleActivity.class);
        idle();
        // The second slot's end time shows the second video's ten seconds in mm:ss form.
        assertEquals("00:10", text(tool, R.id.tv_time_end_2));

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "puzzle");
    }

    @Test
    public void j08_concatTwoVideos() throws Exception {
        addMedia("first.mp4", false);
        addMedia("second.mp4", false);
        VideoConcatActivity tool = pickVideos(main, R.id.ll_video_concat, 2, VideoConcatActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "concat");
    }

    @Test
    public void j10_clipTheTimeRange() throws Exception {
        addMedia("clip.mp4", false);
        VideoClipActivity tool = pickVideos(main, R.id.ll_video_clip, 1, VideoClipActivity.class);
        TextView end = tool.findViewById(R.id.tv_clip_time_total);
        // The total time is filled in asynchronously, so it is awaited rather than read once.
        assertTrue(await(() -> "00:00:10".equals(end.getText().toString())));
        RecyclerView thumbs = tool.findViewById(R.id.rcv_clip_preview_thumb);
        // Thumbnails of the clip range must have been produced.
        assertTrue(thumbs.getAdapter().getItemCount() > 0);

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "clip");
    }

    @Test
    public void j11_filterTheVideo() throws Exception {
        addMedia("filter.mp4", false);
        VideoFilterActivity tool = pickVideos(main, R.id.ll_video_filter, 1, VideoFilterActivity.class);
        RecyclerView filters = tool.findViewById(R.id.rcv_filter);
        // Nineteen filters are listed; position 1 is the one titled 黑白, checked below before it is
        // tapped.
        assertEquals(19, filters.getAdapter().getItemCount());
        // Holders exist only after layout, so position 1 is awaited before use.
        assertTrue(await(() -> filters.findViewHolderForAdapterPosition(1) != null));
        RecyclerView.ViewHolder heibai = filters.findViewHolderForAdapterPosition(1);
        assertEquals("黑白", text(heibai.itemView, R.id.tv_title));
        heibai.itemView.performClick();
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "filter");
    }

    @Test
    public void j15_pictureInPicture() throws Exception {
        addMedia("main.mp4", false);
        addMedia("small.mp4", false);
        VideosPIPActivity tool = pickVideos(main, R.id.ll_picture_in_picture, 2, VideosPIPActivity.class);
        idle();

        tool.findViewById(R.id.tv_title_action).performClick();
        // While composing, the title action shows a busy label; after the save it returns to its
        // normal label, checked at the end.
        assertEquals("制作中...", text(tool, R.id.tv_title_action));
        // PIP output goes under an upper-case folder name, unlike the other features.
        EditResultPreviewActivity preview = openPreview(tool, "PIP");
        assertEquals("重新制作", text(preview, R.id.tv_action_share));
        assertNotNull(saveFree(preview));
        // PIP's save leaves its own success toast.
        assertEquals("保存成功", toast());
        assertEquals("制作", text(tool, R.id.tv_title_action));
    }

    @Test
    public void j06_cameraAndMicrophoneAreAskedForFirst() {
        main.findViewById(R.id.ll_camera_puzzle).performClick();
        // Without the grants, the button starts the system permission request instead of the
        // picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer the request, so the test calls the result callback with both
        // grants itself.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoChooseActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is told operation type 3. A 0 here would be the getIntExtra default, meaning
        // the extra was missing.
        assertEquals(3, picker.getIntExtra("operation_type", 0));
    }

    @Test
    public void composingFailsWhenThePickedVideosAreGone() throws Exception {
        File first = addMedia("gone1.mp4", false);
        File second = addMedia("gone2.mp4", false);
        VideoConcatActivity tool = pickVideos(main, R.id.ll_video_concat, 2, VideoConcatActivity.class);
        idle();
        // Both deletions must succeed so that composing really meets missing inputs.
        assertTrue(first.delete() && second.delete());

        tool.findViewById(R.id.tv_title_action).performClick();
        // The failure toast comes from background work, so it is awaited.
        assertTrue(awaitToast("制作失败！"));
        // On failure no preview is started.
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }
}
