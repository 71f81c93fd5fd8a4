/*
 * Lets the user preview a video, choose an audio file, set a time range and a volume for both the
 * video's own audio and the chosen audio, and then render a new MP4 from these settings. The
 * source path arrives as an intent extra. The preview's play-state listener starts and stops a
 * second, audio-only player, so the chosen audio plays in step with the video. The range and
 * volume listeners write microsecond and gain fields, which the action button passes to the
 * changer together with an interrupt flag. The picker's result and the result preview's result
 * both return through onActivityResult.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VideoBuiltInAudioChanger;
import com.selnelor.mediaedit.util.DisplayUtil;
import com.selnelor.mediaedit.view.RangeSeekBar;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Package:com.solverio.spbj.activity</p>
 * <p>ClassName:VideoBuiltInAudioChangeActivity</p>
 * <p>Description: 视频内置音乐替换 </p>
 */
public class VideoBuiltInAudioChangeActivity extends BaseActivity {

    /**
     * Intent extra key that actionStart writes and initData reads the source video path from.
     */
    public final static String KSourceFilePath = "source_file_Path";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;

    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView;

    private TextView mAudioChooseTargetTextView;

    private TextView mAudioSourceStartTextView;
    private TextView mAudioSourcePlayingTextView;
    private TextView mAudioSourceEndTextView;
    private RangeSeekBar mAudioSourceTimeRangeSeekBar;
    private TextView mAudioSourceVolumeTextView;
    private SeekBar mAudioSourceVolumeSeekBar;

    private TextView mAudioPlayTargetTextView;
    private TextView mAudioDeleteTargetTextView;
    private TextView mAudioTargetStartTextView;
    private TextView mAudioTargetPlayingTextView;
    private TextView mAudioTargetEndTextView;
    private RangeSeekBar mAudioTargetTimeRangeSeekBar;
    private TextView mAudioTargetVolumeTextView;
    private SeekBar mAudioTargetVolumeSeekBar;

    private LinearLayout mAudioTargetControlLinearLayout;

    private String mVideoSourceFilePath;

    private CustomProgressDialog mComposeProgressDialog;
    private String mTempFilePath;

    /**
     * Start of the kept range of the video's own audio, in microseconds. It stays 0 until the
     * source range bar moves.
     */
    private long mAudioSourceStartPresentationTimeUS;
    /**
     * End of the source range in microseconds. -1 means unknown. initData replaces it with the
     * full duration when metadata can be read.
     */
    private long mAudioSourceEndPresentationTimeUS = -1;
    /**
     * Gain for the video's own audio. The volume bar maps progress p to 1.5 × p / 100.
     */
    private float mAudioSourceVolume = 1;
    private MediaPlayer.MediaInfo mAudioSourceMediaInfo;

    private String mAudioTargetFilePath;

    /**
     * Audio-only player for the chosen audio. It is created once in initView, reused for every
     * file picked, and stopped in onDestroy.
     */
    private MediaPlayer mAudioTargetMediaPlayer;

    private long mAudioTargetStartPresentationTimeUS;
    /**
     * End of the chosen audio's range in microseconds. While it is -1 and the start is 0, the span
     * is -1, so the preview listener never starts the audio player.
     */
    private long mAudioTargetEndPresentationTimeUS = -1;
    private float mAudioTargetVolume = 1;
    private MediaPlayer.MediaInfo mAudioTargetMediaInfo;

    /**
     * Set when the preview has already started the audio player during the current video play. It
     * is cleared on each onPlayStart, so the audio starts at most once per play.
     */
    private boolean mIsAudioTargetPlayerStartedForCurrentPlay;

    /**
     * Shared with the running changer. It is replaced by a fresh flag on every render, so
     * onDestroy can only signal the most recent job.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);


    /**
     * Launches this screen with the video path stored under KSourceFilePath.
     */
    public static void actionStart(Activity context, String sourceFilePath) {
        Intent intent = new Intent(context, VideoBuiltInAudioChangeActivity.class);
        intent.putExtra(KSourceFilePath,sourceFilePath);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_builtin_audio_change;
    }

    @Override
    protected void initView() {
        // Uses a full-screen status bar with dark text.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);

        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);

        mAudioChooseTargetTextView = findViewById(R.id.tv_choose_target);

        mAudioSourceStartTextView = findViewById(R.id.tv_time_start_source);
        mAudioSourcePlayingTextView = findViewById(R.id.tv_time_play_source);
        mAudioSourceEndTextView = findViewById(R.id.tv_time_end_source);
        mAudioSourceTimeRangeSeekBar = findViewById(R.id.rsb_time_range_source);
        mAudioSourceVolumeTextView = findViewById(R.id.tv_volume_current_source);
        mAudioSourceVolumeSeekBar = findViewById(R.id.sb_volume_source);

        mAudioTargetControlLinearLayout = findViewById(R.id.ll_target_control);
        mAudioPlayTargetTextView = findViewById(R.id.tv_play_target);
        mAudioDeleteTargetTextView = findViewById(R.id.tv_delete_target);
        mAudioTargetStartTextView = findViewById(R.id.tv_time_start_target);
        mAudioTargetPlayingTextView = findViewById(R.id.tv_time_play_target);
        mAudioTargetEndTextView = findViewById(R.id.tv_time_end_target);
        mAudioTargetTimeRangeSeekBar = findViewById(R.id.rsb_time_range_target);
        mAudioTargetVolumeTextView = findViewById(R.id.tv_volume_current_target);
        mAudioTargetVolumeSeekBar = findViewById(R.id.sb_volume_target);

        // Both range bars below share these two track drawables and the one thumb drawable for
        // both of their thumbs.
        ColorDrawable progressBackgroundLeft = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        ColorDrawable progressBackgroundRight = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        Drawable thumb = getDrawable(R.drawable.rectangle_btn_background);
        mAudioSourceTimeRangeSeekBar.setDrawable(progressBackgroundLeft, progressBackgroundRight, thumb, thumb);
        mAudioSourceTimeRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mAudioSourceTimeRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        // Each range bar starts with its high thumb at 100, the full range.
        mAudioSourceTimeRangeSeekBar.setProgressHigh(100);

        mAudioTargetTimeRangeSeekBar.setDrawable(progressBackgroundLeft, progressBackgroundRight, thumb, thumb);
        mAudioTargetTimeRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mAudioTargetTimeRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        mAudioTargetTimeRangeSeekBar.setProgressHigh(100);

        mAudioTargetMediaPlayer = new MediaPlayer();
        // The chosen audio file plays through this player without any video.
        mAudioTargetMediaPlayer.setPlayMode(MediaPlayer.EPlayMode.EPlayOnyAudio);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra, the path stays null and the early return below leaves the preview,
        // frame and duration unset.
        if (intent != null && intent.hasExtra(KSourceFilePath)){
            mVideoSourceFilePath= intent.getStringExtra(KSourceFilePath);
        }

        if (mVideoSourceFilePath == null) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mVideoSourceFilePath);
        // Shows the frame at time 0 as a still over the video view until playback starts.
        Bitmap firstFrameBitmap = mediaMetadataRetriever.getFrameAtTime(0);
        mPreviewVideoFirstFrameImageView.setImageBitmap(firstFrameBitmap);

        mPreviewVideoView.setDataSource(mVideoSourceFilePath);

        MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(mVideoSourceFilePath);
        if (mediaInfo != null) {
            // The duration is in microseconds, so dividing by 1,000,000 gives whole seconds. For
            // example, 83,500,000 becomes 83.
            String durationText = Utils.formatTime(mediaInfo.duration / 1000000);
            mAudioSourceEndTextView.setText(durationText);
            mAudioSourceMediaInfo = mediaInfo;
            // Saving the info here is what enables the source range bar; its listener returns
            // early while this is null.
            mAudioSourceEndPresentationTimeUS = mediaInfo.duration;
        } else {
            mAudioSourceEndTextView.setText("00:00:00");
        }
    }

    @Override
    protected void initEvent() {

        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused video resumes, and the overlays are hidden here. A stopped video starts
                // fresh, and onPlayStart hides the overlays. A toast appears only if start reports
                // failure.
                if (mPreviewVideoView.canResume()) {
                    if (mPreviewVideoPlayImageView != null) {
                        mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                    }

                    if (mPreviewVideoFirstFrameImageView != null) {
                        mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
                    }

                    mPreviewVideoView.resume();
                } else {
                    if (!mPreviewVideoView.start()) {
                        Toast.makeText(VideoBuiltInAudioChangeActivity.this, "播放视频失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String filePath) {
                // A new play may start the chosen audio again, because the check in onPlaying is
                // armed once more.
                mIsAudioTargetPlayerStartedForCurrentPlay = false;
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String filePath, long startTimeUS, long currentTimeUS) {
                String currentTime = Utils.formatTime((int) (currentTimeUS / 1000000));
                mAudioSourcePlayingTextView.setText(currentTime);

                // Time since the start of the source range. If the source range starts at 2 s and
                // the audio range runs from 5 s to 15 s, then at video time 3 s the elapsed time
                // is 1 s. That is under the 10 s span, so an idle player that has not started yet
                // starts at 5 s.
                long durationTimeUS = currentTimeUS - mAudioSourceStartPresentationTimeUS;
                if (durationTimeUS >= 0) {
                    if (durationTimeUS < mAudioTargetEndPresentationTimeUS - mAudioTargetStartPresentationTimeUS) {
                        // Starts only from the idle state and only once per play. Later ticks
                        // inside the window do nothing, and so does a resume after a pause,
                        // because the flag stays set.
                        if (mAudioTargetMediaPlayer.getPlayState() == MediaPlayer.EPlayState.EIdle && !mIsAudioTargetPlayerStartedForCurrentPlay) {
                            mIsAudioTargetPlayerStartedForCurrentPlay = true;
                            mAudioTargetMediaPlayer.startAt(mAudioTargetStartPresentationTimeUS);
                        }
                    }
                }
            }

            @Override
            public void onPlayPaused(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                // Pausing the video stops the audio player too. The flag is still set, so resuming
                // the video does not restart the audio.
                mAudioTargetMediaPlayer.stop();
            }

            @Override
            public void onPlayResumed(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayFinished(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                mAudioSourcePlayingTextView.setText("00:00:00");

                // The audio player is stopped when the video ends, in case its range outlasts the
                // video's.
                mAudioTargetMediaPlayer.stop();
            }
        });

        mAudioTargetMediaPlayer.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String filePath) {
                // While the audio player runs, its button offers to stop playback.
                mAudioPlayTargetTextView.setText("停止播放");
            }

            @Override
            public void onPlaying(String filePath, long startTimeUS, long currentTimeUS) {
                String currentTime = Utils.formatTime((int) (currentTimeUS / 1000000));
                mAudioTargetPlayingTextView.setText(currentTime);

                // The audio player is stopped once playback reaches the range end. It is never
                // allowed to run past the chosen segment, whether it was started by this button or
                // by the preview.
                if (currentTimeUS >= mAudioTargetEndPresentationTimeUS) {
                    mAudioTargetMediaPlayer.stop();
                }
            }

            @Override
            public void onPlayPaused(String filePath) {

            }

            @Override
            public void onPlayResumed(String filePath) {

            }

            @Override
            public void onInterrupt(String filePath, Exception e) {

            }

            @Override
            public void onPlayFinished(String filePath) {
                // The button label and the position text go back to their idle values whenever the
                // audio player finishes.
                mAudioPlayTargetTextView.setText("播放配乐");
                mAudioTargetPlayingTextView.setText("00:00:00");
            }
        });

        mAudioChooseTargetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the audio picker. The picked path returns in onActivityResult under the
                // choose_result extra.
                AudioChooseActivity.actionStartForResult(VideoBuiltInAudioChangeActivity.this, 46);
            }
        });

        mAudioSourceTimeRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar progressBar, double progressLow, double progressHigh) {
                if (mAudioSourceMediaInfo == null) {
                    return;
                }

                // Both ends are the duration multiplied by the bar's value. With a duration of
                // 10,000,000 µs and a low value of 0.25, the start becomes 2,500,000 µs and is
                // shown as 2 seconds.
                long startTimeUS = (long) (mAudioSourceMediaInfo.duration * progressLow);
                mAudioSourceStartPresentationTimeUS = startTimeUS;
                String startTime = Utils.formatTime(startTimeUS / 1000000);
                mAudioSourceStartTextView.setText(startTime);

                long endTimeUS = (long) (mAudioSourceMediaInfo.duration * progressHigh);
                mAudioSourceEndPresentationTimeUS = endTimeUS;
                String endTime = Utils.formatTime(endTimeUS / 1000000);
                mAudioSourceEndTextView.setText(endTime);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });

        mAudioSourceVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps bar progress to a gain of up to 1.5 times the progress fraction. Progress
                // 50 gives 0.75, and progress 100 gives 1.5. The gain goes straight to the preview
                // and is shown with two decimals.
                mAudioSourceVolume = 1.5f * (float) progress / 100;
                mPreviewVideoView.setVolume(mAudioSourceVolume);
                mAudioSourceVolumeTextView.setText(String.format("%.2f", mAudioSourceVolume));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mAudioPlayTargetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the audio player. A new play always begins at the range start, not where
                // it last stopped.
                if (mAudioTargetMediaPlayer.isPlaying()) {
                    mAudioTargetMediaPlayer.stop();
                } else {
                    if (!mAudioTargetMediaPlayer.startAt(mAudioTargetStartPresentationTimeUS)) {
                        Toast.makeText(VideoBuiltInAudioChangeActivity.this, "播放配乐失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mAudioDeleteTargetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes the action button refuse to render. Clearing the info
                // makes the audio range bar ignore changes.
                mAudioTargetFilePath = null;
                mAudioTargetMediaInfo = null;

                mAudioTargetMediaPlayer.stop();
                mAudioTargetMediaPlayer.setDataSource(null);

                mAudioTargetStartTextView.setText("00:00:00");
                mAudioPlayTargetTextView.setText("播放配乐");
                mAudioTargetPlayingTextView.setText("00:00:00");

                mAudioTargetTimeRangeSeekBar.setProgressLow(0);
                mAudioTargetTimeRangeSeekBar.setProgressHigh(100);
                // If the value changes, setProgress triggers the volume listener, which sets the
                // gain to 1.5 × 50 / 100 = 0.75.
                mAudioTargetVolumeSeekBar.setProgress(50);

                // The audio controls stay hidden until a valid file is picked again.
                mAudioTargetControlLinearLayout.setVisibility(View.GONE);
            }
        });

        mAudioTargetTimeRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar progressBar, double progressLow, double progressHigh) {
                if (mAudioTargetMediaInfo == null) {
                    return;
                }

                // Same mapping as the source bar, but it uses the chosen audio's duration and
                // feeds the range the audio player and the changer use.
                long startTimeUS = (long) (mAudioTargetMediaInfo.duration * progressLow);
                mAudioTargetStartPresentationTimeUS = startTimeUS;
                String startTime = Utils.formatTime(startTimeUS / 1000000);
                mAudioTargetStartTextView.setText(startTime);

                long endTimeUS = (long) (mAudioTargetMediaInfo.duration * progressHigh);
                mAudioTargetEndPresentationTimeUS = endTimeUS;
                String endTime = Utils.formatTime(endTimeUS / 1000000);
                mAudioTargetEndTextView.setText(endTime);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });

        mAudioTargetVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same 0 to 1.5 gain mapping as the source bar, applied to the audio player while
                // it is running.
                mAudioTargetVolume = 1.5f * (float) progress / 100;

                if (mAudioTargetMediaPlayer != null) {
                    mAudioTargetMediaPlayer.setVolume(mAudioTargetVolume);
                }

                mAudioTargetVolumeTextView.setText(String.format("%.2f", mAudioTargetVolume));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A render needs a chosen audio file. A null or empty path only shows a toast.
                if (mAudioTargetFilePath == null || mAudioTargetFilePath.length() <= 0) {
                    Toast.makeText(VideoBuiltInAudioChangeActivity.this, "尚未选择配乐音频！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The preview is stopped and its overlays shown before rendering, so the preview
                // does not play during the render.
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                // Output goes under the app's files directory in temp, named by the current time
                // in milliseconds.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File tempFile = new File(mTempFilePath);
                File tempFileDir = tempFile.getParentFile();
                // Every file already in the temp folder is deleted first, so earlier outputs do
                // not pile up. If the folder does not exist yet, nothing is removed.
                if (tempFileDir.exists() && tempFileDir.isDirectory()) {
                    File[] files = tempFileDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }

                final VideoBuiltInAudioChanger videoBuiltInAudioChanger = new VideoBuiltInAudioChanger();
                // A fresh flag for this job. onDestroy sets it to ask the changer to stop.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // The changer receives both files, the output path, both gains, both microsecond
                // ranges and the flag. A false return means it did not start, so no dialog is
                // shown and a failure toast appears instead.
                if (videoBuiltInAudioChanger.start(mVideoSourceFilePath, mAudioTargetFilePath, mTempFilePath, mAudioSourceVolume, mAudioTargetVolume, mAudioSourceStartPresentationTimeUS, mAudioSourceEndPresentationTimeUS, mAudioTargetStartPresentationTimeUS, mAudioTargetEndPresentationTimeUS, mComposeInterruptAtomicFlag, new VideoBuiltInAudioChanger.OnComposerStateListener() {
                    @Override
                    public void onProgress(String videoPath, String outputPath, final int progress) {
                        // Each callback posts its work through runOnUiThread, so the dialog and
                        // toasts are touched on the main thread whatever thread the changer calls
                        // from. The null checks cover a callback that arrives before the dialog
                        // first exists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.setProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onInterrupt(final String videoPath, String outputPath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    // The dialog shows the changer's error text for this video,
                                    // and its action button closes the dialog.
                                    mComposeProgressDialog.setContent(videoBuiltInAudioChanger.getError(videoPath));
                                    mComposeProgressDialog.setActionName("关闭");
                                    mComposeProgressDialog.setActionVisible(true);
                                    mComposeProgressDialog.setActionClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mComposeProgressDialog.setActionVisible(false);
                                            mComposeProgressDialog.dismiss();
                                        }
                                    });
                                }

                                Toast.makeText(VideoBuiltInAudioChangeActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFinish(String videoPath, final String outputPath, long presentationTimeUS) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.dismiss();
                                }

                                // Builds the save path on external storage, adding a trailing
                                // slash if needed, then a fixed subfolder and a file named by the
                                // formatted current time in seconds.
                                String targetSavePath = Environment.getExternalStorageDirectory().getPath();
                                if (!targetSavePath.endsWith("/")) {
                                    targetSavePath += "/";
                                }
                                targetSavePath += "vivo/audio_replace/";
                                targetSavePath += Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                                // The rendered temp file and the save path go to the result
                                // preview. Its answer returns in onActivityResult under the
                                // preview_result extra.
                                EditResultPreviewActivity.actionStartForResult(VideoBuiltInAudioChangeActivity.this, outputPath, targetSavePath, 3, true, "预览效果", "再次编辑", 56);
                            }
                        });
                    }
                })) {
                    // A single dialog is reused across renders. A dialog still showing from an
                    // earlier run is dismissed before its text is reset and it is shown again.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoBuiltInAudioChangeActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    Toast.makeText(VideoBuiltInAudioChangeActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a video that is playing and can pause is paused. The overlays are shown in every
        // case.
        if (mPreviewVideoView.isPlaying() && mPreviewVideoView.canPause()) {
            mPreviewVideoView.pause();
        }
        if (mPreviewVideoPlayImageView != null) {
            mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
        }
        if (mPreviewVideoFirstFrameImageView != null) {
            mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A paused video resumes with the overlays hidden. Otherwise the overlays are shown and
        // the video waits for the play button.
        if (mPreviewVideoView.canResume()) {
            if (mPreviewVideoPlayImageView != null) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }
            if (mPreviewVideoFirstFrameImageView != null) {
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }
            mPreviewVideoView.resume();
        } else {
            if (mPreviewVideoPlayImageView != null) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }
            if (mPreviewVideoFirstFrameImageView != null) {
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sets the latest render's interrupt flag before the views are destroyed, so a render
        // still in progress can stop.
        mComposeInterruptAtomicFlag.getAndSet(true);

        mPreviewVideoView.destroy();
        mAudioTargetMediaPlayer.stop();

        // Deletes only the most recent output. Older ones were already removed when the temp
        // folder was cleared.
        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are told apart by which extra they carry, not by requestCode.
        if (data == null) {
            return;
        }

        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null) {
            // The screen closes only after a save from the preview. Any other preview result
            // returns here and keeps the screen open.
            if (previewResult.equals("preview_result_save_click")) {
                finish();
            }
            return;
        }

        String chooseResult = data.getStringExtra("choose_result");
        if (chooseResult != null) {
            MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(chooseResult);
            // The picked file is accepted only when its info lists at least one audio stream.
            // Otherwise a toast appears and the earlier choice is kept.
            if (mediaInfo != null && mediaInfo.audioInfoList != null && mediaInfo.audioInfoList.size() > 0) {
                mAudioTargetFilePath = chooseResult;
                mAudioTargetControlLinearLayout.setVisibility(View.VISIBLE);
                // The target player is stopped before the new file is set as its source. The range
                // becomes the full duration, from a start of zero.
                mAudioTargetMediaPlayer.stop();
                mAudioTargetMediaPlayer.setDataSource(mAudioTargetFilePath);
                mAudioTargetTimeRangeSeekBar.setProgressLow(0);
                mAudioTargetTimeRangeSeekBar.setProgressHigh(100);
                mAudioTargetStartPresentationTimeUS = 0;
                mAudioTargetStartTextView.setText("00:00:00");
                // The end is set to the full duration. This also makes the start-to-end span
                // positive, which lets the preview start the audio player.
                mAudioTargetEndPresentationTimeUS = mediaInfo.duration;
                String durationText = Utils.formatTime(mediaInfo.duration / 1000000);
                mAudioTargetEndTextView.setText(durationText);
                mAudioTargetMediaInfo = mediaInfo;
            } else {
                Toast.makeText(this, "所选音频无效或不包含音频", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
