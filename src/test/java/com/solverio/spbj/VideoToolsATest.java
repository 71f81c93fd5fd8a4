/*
 * Drives six single-video tools end to end under Robolectric, starting each test from a fresh
 * MainActivity. Each test adds its media, then pick opens the tool: it checks the picker's title,
 * checks that confirming with nothing chosen is refused, and then chooses the one video. The test
 * triggers the tool and passes it to saveInPreview. That helper reads the source and target paths
 * the preview was started with, checks their extension and which of the image or video views is
 * visible, saves for free and looks the saved file up in the made-works table. A last test checks
 * the count limits of the multi-video picker and that taking a video out brings the count back
 * into range.
 */
package com.solverio.spbj;

import static com.solverio.spbj.JobTestSupport.addMedia;
import static com.solverio.spbj.JobTestSupport.await;
import static com.solverio.spbj.JobTestSupport.chooseVideos;
import static com.solverio.spbj.JobTestSupport.follow;
import static com.solverio.spbj.JobTestSupport.made;
import static com.solverio.spbj.JobTestSupport.openPreview;
import static com.solverio.spbj.JobTestSupport.previewOutput;
import static com.solverio.spbj.JobTestSupport.saveFree;
import static com.solverio.spbj.JobTestSupport.startMain;
import static com.solverio.spbj.JobTestSupport.tapItem;
import static com.solverio.spbj.JobTestSupport.text;
import static com.solverio.spbj.JobTestSupport.toast;
import static com.solverio.spbj.JobTestSupport.videoPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.solverio.spbj.activity.AudioChooseActivity;
import com.solverio.spbj.activity.EditResultPreviewActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.activity.VideoBuiltInAudioChangeActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoConcatActivity;
import com.solverio.spbj.activity.VideoReverseActivity;
import com.solverio.spbj.activity.VideoSpeedActivity;
import com.solverio.spbj.activity.VideoToAudioPickerActivity;
import com.solverio.spbj.activity.VideoToGifActivity;
import com.solverio.spbj.activity.VideoVoiceChangeActivity;
import com.solverio.spbj.adapter.MediaFileAdapter;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.model.MediaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * J04 extract audio, J05 speed, J09 reverse, J12 add music, J13 to GIF and J14 voice change: each from
 * its Home button through the video picker and the tool to the preview, where the result is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsATest {

    /**
     * Home screen, rebuilt before every test, so no picker or tool state carries over between
     * flows.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = startMain();
    }

    /** Clicks the Home button, picks the only video in the picker and goes on to the tool. */
    private <T extends Activity> T pick(int homeButtonId, String title, Class<T> tool) {
        VideoChooseActivity picker = videoPicker(main, homeButtonId, 1);
        // Each tool has its own picker title, so a wrong Home button id fails here, before
        // anything is chosen.
        assertEquals(title, text(picker, R.id.tv_title));

        // Nothing chosen yet: the picker stays.
        picker.findViewById(R.id.tv_title_action).performClick();
        // The confirm with nothing chosen only raises a toast. The null from
        // peekNextStartedActivity proves no tool was launched, and peek leaves the queue untouched
        // for chooseVideos.
        assertEquals("请选择视频", toast());
        assertEquals(null, shadowOf(picker).peekNextStartedActivity());
        // chooseVideos returns the started tool as the requested class, so callers get it typed
        // through T without a cast.
        return chooseVideos(picker, 1, tool);
    }

    /**
     * The tool's output opens in the preview under the feature's folder; a free save (the rewarded
     * ad watched) copies it there and lists it in my_mades.
     */
    private File saveInPreview(Activity tool, String feature, String ext, boolean kindVideo) {
        // The feature name picks the folder the output is expected under; each test passes the
        // folder of its own tool.
        EditResultPreviewActivity preview = openPreview(tool, feature);
        String output = preview.getIntent().getStringExtra(EditResultPreviewActivity.KPreviewSourcePath);
        String target = preview.getIntent().getStringExtra(EditResultPreviewActivity.KPreviewTargetPath);
        // The path is the assertion message, so a wrong extension reports the actual path.
        assertTrue(output, output.endsWith(ext));
        assertTrue(target, target.endsWith(ext));
        // For these tools the share slot reads as an edit-again action; the PIP flow in
        // VideoToolsBTest expects a different label there.
        assertEquals("再次编辑", text(preview, R.id.tv_action_share));
        // Only a .gif result counts as an image. It shows the bitmap view and hides the video
        // frame. An .mp4 or .mp3 result does the reverse, so audio also goes through the video
        // frame.
        boolean image = ext.equals(".gif");
        assertEquals(image ? View.VISIBLE : View.INVISIBLE, preview.findViewById(R.id.iv_review_bitmap).getVisibility());
        assertEquals(image ? View.INVISIBLE : View.VISIBLE, preview.findViewById(R.id.fl_preview_video).getVisibility());

        File saved = saveFree(preview);
        // made looks the row up by the saved path; a null row means the save never listed the file
        // in my_mades.
        MyMadesDBManager.MediaData row = made(saved.getPath());
        assertNotNull(row);
        // isVideo must be false for the mp3 and gif results; those tests check isAudio or isImage
        // on the same row afterwards.
        assertEquals(kindVideo, row.isVideo);
        // Returned so a test can inspect the saved file itself, as the GIF test does with its
        // header.
        return saved;
    }

    @Test
    public void j04_extractAudioOfTheVideo() throws Exception {
        addMedia("talk.mp4", false);
        VideoToAudioPickerActivity tool = pick(R.id.ll_audio_pick, "音频提取", VideoToAudioPickerActivity.class);
        // The source end time is ten seconds in HH:mm:ss form. The speed test relies on the same
        // ten-second length.
        assertEquals("00:00:10", text(tool, R.id.tv_time_end_source));

        tool.findViewById(R.id.tv_title_action).performClick();
        File saved = saveInPreview(tool, "audio_pick", ".mp3", false);
        // This toast is the one the free save leaves, confirming where the file went.
        assertEquals("已保存到 我的-我的作品", toast());
        assertTrue(made(saved.getPath()).isAudio);
    }

    @Test
    public void j05_speedUpTheVideo() throws Exception {
        addMedia("run.mp4", false);
        VideoSpeedActivity tool = pick(R.id.ll_video_speed, "视频变速", VideoSpeedActivity.class);
        ((SeekBar) tool.findViewById(R.id.sb_speed)).setProgress(100);
        assertEquals("1.5倍速", text(tool, R.id.tv_speed_current));
        // The bar's minimum is no speed: the ratio stays as it was.
        ((SeekBar) tool.findViewById(R.id.sb_speed)).setProgress(0);
        assertEquals("1.5倍速", text(tool, R.id.tv_speed_current));

        tool.findViewById(R.id.tv_title_action).performClick();
        String output = previewOutput(tool, "speed").getPath();
        // With the ten-second source the expected length is 10 000 000 / 1.5 ≈ 6 666 667 in the
        // player's duration unit, so that unit is microseconds. The slack is 1000.
        assertEquals(10_000_000L / 1.5, MediaPlayer.getMediaInfo(output).duration, 1000);
        saveInPreview(tool, "speed", ".mp4", true);
    }

    @Test
    public void j09_reverseTheVideo() throws Exception {
        addMedia("walk.mp4", false);
        VideoReverseActivity tool = pick(R.id.ll_video_reverse, "视频倒放", VideoReverseActivity.class);

        // Reverse starts from its own process button, not from the title action the other tools
        // use.
        tool.findViewById(R.id.tv_process).performClick();
        saveInPreview(tool, "reverse", ".mp4", true);
    }

    @Test
    public void j12_addMusicChosenFromTheAudioList() throws Exception {
        File song = addMedia("song.mp3", true);
        addMedia("party.mp4", false);
        VideoBuiltInAudioChangeActivity tool = pick(R.id.ll_video_add_music, "视频配乐", VideoBuiltInAudioChangeActivity.class);

        tool.findViewById(R.id.tv_title_action).performClick();
        // Without a chosen track, the title action is refused with a toast and the test can go on
        // in the same tool.
        assertEquals("尚未选择配乐音频！", toast());

        tool.findViewById(R.id.tv_choose_target).performClick();
        AudioChooseActivity chooser = follow(tool, AudioChooseActivity.class);
        RecyclerView list = chooser.findViewById(R.id.rcv_media_for_choose);
        // The list fills asynchronously. Two items are expected, the mp3 and the mp4 added above,
        // so the chooser lists both kinds of media.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // The test does not rely on adapter order, so the song's position is found by path. If it
        // stays -1, the type check below throws instead of tapping a wrong item.
        int songPosition = -1;
        List<MediaFile> files = ((MediaFileAdapter) list.getAdapter()).getMediaFiles();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(song.getPath())) {
                songPosition = i;
            }
        }
        assertEquals(MediaFile.TYPE_AUDIO, files.get(songPosition).getType());
        tapItem(list, songPosition);
        chooser.findViewById(R.id.tv_title_action).performClick();
        // Confirming finishes the chooser, leaving the song's path as its result extra.
        assertTrue(chooser.isFinishing());
        assertEquals(song.getPath(), shadowOf(chooser).getResultIntent().getStringExtra(AudioChooseActivity.KChooseResult));
        // The chooser's result code and intent are handed to the tool here, because Robolectric
        // does not deliver results between activities by itself.
        shadowOf(tool).receiveResult(new Intent(tool, AudioChooseActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The target controls appear only once a track is set. The track's end time uses mm:ss,
        // unlike the source's HH:mm:ss.
        assertEquals(View.VISIBLE, tool.findViewById(R.id.ll_target_control).getVisibility());
        assertEquals("00:10", text(tool, R.id.tv_time_end_target));

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "audio_replace", ".mp4", true);
    }

    @Test
    public void j13_videoToGif() throws Exception {
        addMedia("dance.mp4", false);
        VideoToGifActivity tool = pick(R.id.ll_video_2_gif, "视频转GIF", VideoToGifActivity.class);

        tool.findViewById(R.id.tv_title_action).performClick();
        File saved = saveInPreview(tool, "gif", ".gif", false);
        // Six bytes cover the GIF signature and version; read returning 6 proves the file is at
        // least that long.
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(6, in.read(header));
        }
        // US-ASCII decodes the six header bytes one to one.
        assertEquals("GIF89a", new String(header, "US-ASCII"));
        assertTrue(made(saved.getPath()).isImage);
    }

    @Test
    public void j14_changeTheVoice() throws Exception {
        addMedia("sing.mp4", false);
        VideoVoiceChangeActivity tool = pick(R.id.ll_video_voice_change, "视频变声", VideoVoiceChangeActivity.class);
        ((SeekBar) tool.findViewById(R.id.pb_percent)).setProgress(100);

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "voice_change", ".mp4", true);
    }

    /** The picker of the multi-video tools takes 2 to 4 videos. */
    @Test
    public void picker_multiChoiceNeedsTwoToFour() throws Exception {
        // Five videos, one more than the picker's maximum of four.
        for (int i = 0; i < 5; i++) {
            addMedia("v" + i + ".mp4", false);
        }
        // The concat button opens the multi-choice picker.
        VideoChooseActivity picker = videoPicker(main, R.id.ll_video_concat, 5);
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        RecyclerView chosen = picker.findViewById(R.id.rcv_media_chosen);
        for (int i = 0; i < 5; i++) {
            tapItem(list, i);
            // After the first tap one video is chosen, below the minimum of two, so that confirm
            // is refused.
            if (i == 0) {
                picker.findViewById(R.id.tv_title_action).performClick();
                assertEquals("请选择至少 2 个媒体文件", toast());
            }
        }
        // All five taps are kept as chosen; the limit is enforced only on confirm.
        assertEquals(5, chosen.getAdapter().getItemCount());
        picker.findViewById(R.id.tv_title_action).performClick();
        assertEquals("请选择最多 4 个媒体文件", toast());
        // With five chosen the confirm is refused and nothing starts.
        assertEquals(null, shadowOf(picker).peekNextStartedActivity());

        // A tap on a chosen video takes it out again.
        tapItem(chosen, 4);
        assertEquals(4, chosen.getAdapter().getItemCount());
        // Positions 0 to 3 stay chosen and keep the action icon visible; position 4, just removed,
        // hides it.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_action).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_action).getVisibility());
        picker.findViewById(R.id.tv_title_action).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoConcatActivity.class.getName(), next.getComponent().getClassName());
        // The four remaining paths go to the concat tool as a CharSequence list.
        assertEquals(4, next.getCharSequenceArrayListExtra(VideoConcatActivity.KSourceFilePaths).size());
        // The picker stays open beneath the concat tool.
        assertFalse(picker.isFinishing());
    }
}
