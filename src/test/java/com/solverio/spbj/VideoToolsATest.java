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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.model.MediaFile;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * J04 extract audio, J05 speed, J09 reverse, J12 add music, J13 to GIF and J14 voice change: each from
 * its Home button through the video picker and the tool to the preview, where the result is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsATest {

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

    /** Clicks the Home button, picks the only video in the picker and goes on to the tool. */
    private <T extends Activity> T pick(int homeButtonId, String title, Class<T> tool) {
        main.findViewById(homeButtonId).performClick();
        VideoChooseActivity picker = follow(main, VideoChooseActivity.class);
        assertEquals(title, ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));

        // Nothing chosen yet: the picker stays.
        picker.findViewById(R.id.tv_title_action).performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).peekNextStartedActivity());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        picker.findViewById(R.id.tv_title_action).performClick();
        return follow(picker, tool);
    }

    /**
     * The tool's output opens in the preview under the feature's folder; a free save (the rewarded
     * ad watched) copies it there and lists it in my_mades.
     */
    private File saveInPreview(Activity tool, String feature, String ext, boolean kindVideo) {
        assertTrue(await(() -> shadowOf(tool).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tool).peekNextStartedActivity();
        String output = intent.getStringExtra(EditResultPreviewActivity.KPreviewSourcePath);
        String target = intent.getStringExtra(EditResultPreviewActivity.KPreviewTargetPath);
        assertTrue(output, output.endsWith(ext) && new File(output).length() > 0);
        assertTrue(target, target.contains("/vivo/" + feature + "/") && target.endsWith(ext));

        EditResultPreviewActivity preview = follow(tool, EditResultPreviewActivity.class);
        assertEquals("预览效果", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("再次编辑", ((TextView) preview.findViewById(R.id.tv_action_share)).getText().toString());
        boolean image = ext.equals(".gif");
        assertEquals(image ? View.VISIBLE : View.INVISIBLE, preview.findViewById(R.id.iv_review_bitmap).getVisibility());
        assertEquals(image ? View.INVISIBLE : View.VISIBLE, preview.findViewById(R.id.fl_preview_video).getVisibility());
        TTAdRewardVideoHelper.setNextRewarded(true);
        preview.findViewById(R.id.tv_action_save_free).performClick();
        assertTrue(await(() -> new File(target).isFile()));
        assertEquals(new File(output).length(), new File(target).length());

        MyMadesDBManager.MediaData row = findMade(target);
        assertNotNull(row);
        assertEquals(kindVideo, row.isVideo);
        return new File(target);
    }

    private static MyMadesDBManager.MediaData findMade(String path) {
        for (boolean[] kind : new boolean[][]{{true, false, false}, {false, true, false}, {false, false, true}}) {
            List<MyMadesDBManager.MediaData> rows = MyMadesDBManager.getInstance().getMediaDataList(kind[0], kind[1], kind[2]);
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

    @Test
    public void j04_extractAudioOfTheVideo() throws Exception {
        addMedia("talk.mp4", false);
        VideoToAudioPickerActivity tool = pick(R.id.ll_audio_pick, "音频提取", VideoToAudioPickerActivity.class);
        assertEquals("00:00:10", ((TextView) tool.findViewById(R.id.tv_time_end_source)).getText().toString());

        tool.findViewById(R.id.tv_title_action).performClick();
        File saved = saveInPreview(tool, "audio_pick", ".mp3", false);
        assertEquals("已保存到 我的-我的作品", ShadowToast.getTextOfLatestToast());
        assertTrue(findMade(saved.getPath()).isAudio);
    }

    @Test
    public void j05_speedUpTheVideo() throws Exception {
        addMedia("run.mp4", false);
        VideoSpeedActivity tool = pick(R.id.ll_video_speed, "视频变速", VideoSpeedActivity.class);
        ((SeekBar) tool.findViewById(R.id.sb_speed)).setProgress(100);
        assertEquals("1.5倍速", ((TextView) tool.findViewById(R.id.tv_speed_current)).getText().toString());

        tool.findViewById(R.id.tv_title_action).performClick();
        assertTrue(await(() -> shadowOf(tool).peekNextStartedActivity() != null));
        String output = shadowOf(tool).peekNextStartedActivity().getStringExtra(EditResultPreviewActivity.KPreviewSourcePath);
        assertEquals(10_000_000L / 1.5, MediaPlayer.getMediaInfo(output).duration, 1000);
        saveInPreview(tool, "speed", ".mp4", true);
    }

    @Test
    public void j09_reverseTheVideo() throws Exception {
        addMedia("walk.mp4", false);
        VideoReverseActivity tool = pick(R.id.ll_video_reverse, "视频倒放", VideoReverseActivity.class);

        tool.findViewById(R.id.tv_process).performClick();
        saveInPreview(tool, "reverse", ".mp4", true);
    }

    @Test
    public void j12_addMusicChosenFromTheAudioList() throws Exception {
        File song = addMedia("song.mp3", true);
        addMedia("party.mp4", false);
        VideoBuiltInAudioChangeActivity tool = pick(R.id.ll_video_add_music, "视频配乐", VideoBuiltInAudioChangeActivity.class);

        tool.findViewById(R.id.tv_title_action).performClick();
        assertEquals("尚未选择配乐音频！", ShadowToast.getTextOfLatestToast());

        tool.findViewById(R.id.tv_choose_target).performClick();
        AudioChooseActivity chooser = follow(tool, AudioChooseActivity.class);
        RecyclerView list = chooser.findViewById(R.id.rcv_media_for_choose);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        int songPosition = -1;
        List<MediaFile> files = ((MediaFileAdapter) list.getAdapter()).getMediaFiles();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(song.getPath())) {
                songPosition = i;
            }
        }
        assertEquals(MediaFile.TYPE_AUDIO, files.get(songPosition).getType());
        final int position = songPosition;
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        chooser.findViewById(R.id.tv_title_action).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(song.getPath(), shadowOf(chooser).getResultIntent().getStringExtra(AudioChooseActivity.KChooseResult));
        shadowOf(tool).receiveResult(new Intent(tool, AudioChooseActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.ll_target_control).getVisibility());
        assertEquals("00:10", ((TextView) tool.findViewById(R.id.tv_time_end_target)).getText().toString());

        tool.findViewById(R.id.tv_title_action).performClick();
        saveInPreview(tool, "audio_replace", ".mp4", true);
    }

    @Test
    public void j13_videoToGif() throws Exception {
        addMedia("dance.mp4", false);
        VideoToGifActivity tool = pick(R.id.ll_video_2_gif, "视频转GIF", VideoToGifActivity.class);

        tool.findViewById(R.id.tv_title_action).performClick();
        File saved = saveInPreview(tool, "gif", ".gif", false);
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(6, in.read(header));
        }
        assertEquals("GIF89a", new String(header, "US-ASCII"));
        assertTrue(findMade(saved.getPath()).isImage);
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
        for (int i = 0; i < 5; i++) {
            addMedia("v" + i + ".mp4", false);
        }
        main.findViewById(R.id.ll_video_concat).performClick();
        VideoChooseActivity picker = follow(main, VideoChooseActivity.class);
        RecyclerView list = picker.findViewById(R.id.rcv_media_for_choose);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
        RecyclerView chosen = picker.findViewById(R.id.rcv_media_chosen);
        for (int i = 0; i < 5; i++) {
            final int position = i;
            assertTrue(await(() -> list.findViewHolderForAdapterPosition(position) != null));
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
            if (i == 0) {
                picker.findViewById(R.id.tv_title_action).performClick();
                assertEquals("请选择至少 2 个媒体文件", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(5, chosen.getAdapter().getItemCount());
        picker.findViewById(R.id.tv_title_action).performClick();
        assertEquals("请选择最多 4 个媒体文件", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).peekNextStartedActivity());

        // A tap on a chosen video takes it out again.
        assertTrue(await(() -> chosen.findViewHolderForAdapterPosition(4) != null));
        chosen.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(4, chosen.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_action).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_action).getVisibility());
        picker.findViewById(R.id.tv_title_action).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoConcatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getCharSequenceArrayListExtra(VideoConcatActivity.KSourceFilePaths).size());
        assertFalse(picker.isFinishing());
    }
}
