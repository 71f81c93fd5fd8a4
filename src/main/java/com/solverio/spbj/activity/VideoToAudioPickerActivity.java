/*
 * Lets the user pick a time range of a local video and extract that range's audio to an MP3 file.
 * The source path arrives as an Intent extra from actionStart. initData loads a cover frame, the
 * preview player and the duration, and the range seek bar turns its two fractions into start and
 * end times in microseconds. The title action stops playback, clears the temp folder and hands the
 * range to Video2AudioPicker, whose callbacks drive a progress dialog and then open
 * EditResultPreviewActivity. The lifecycle methods pause and resume the preview, and onDestroy
 * raises the shared interrupt flag.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.Video2AudioPicker;
import com.selnelor.mediaedit.util.DisplayUtil;
import com.selnelor.mediaedit.view.RangeSeekBar;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 视频提取音频
 * **/
public class VideoToAudioPickerActivity extends BaseActivity {

    /**
     * Intent extra key for the source video path; actionStart writes it and initData reads it.
     */
    public static final String KSourceImagePath = "source_file_Path";

    private String mVideoSourceFilePath;

    /**
     * Output path of the latest extraction, renamed with a new timestamp on every action click;
     * onDestroy deletes only the file this currently names.
     */
    private String mTempFilePath;
    /**
     * Selected start in microseconds; stays 0 until the seek bar moves, so an untouched bar
     * extracts from the beginning.
     */
    private long mAudioSourceStartPresentationTimeUS;
    /**
     * Selected end in microseconds; it keeps -1 when initData cannot read media info, and that -1
     * is then passed to the picker as is.
     */
    private long mAudioSourceEndPresentationTimeUS = -1;
    /**
     * Null when MediaPlayer.getMediaInfo failed or no path was given; the seek bar listener
     * returns early in that case, so the range stays at its defaults.
     */
    private MediaPlayer.MediaInfo mAudioSourceMediaInfo;
    private TextView mAudioSourceStartTextView;
    private TextView mAudioSourcePlayingTextView;
    private TextView mAudioSourceEndTextView;
    private RangeSeekBar mAudioSourceTimeRangeSeekBar;

    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Cancellation flag shared with the running picker; a new instance is made for each
     * extraction, so onDestroy reaches only the most recent run.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    private TextView mDoActionTextView;
    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView;
    private FrameLayout mTitleBackFrameLayout;


    /**
     * Starts this screen with the video path stored under KSourceImagePath, which initData reads
     * back.
     */
    public static void actionStart(Activity activity,String srcFilePath) {
        Intent intent = new Intent(activity, VideoToAudioPickerActivity.class);
        intent.putExtra(KSourceImagePath,srcFilePath);
        activity.startActivity(intent);
    }
    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);

        mAudioSourceStartTextView = findViewById(R.id.tv_time_start_source);
        mAudioSourcePlayingTextView = findViewById(R.id.tv_time_play_source);
        mAudioSourceEndTextView = findViewById(R.id.tv_time_end_source);
        mAudioSourceTimeRangeSeekBar = findViewById(R.id.rsb_time_range_source);

        Drawable iconDrawable = getDrawable(R.drawable.bottom_sheet_back_btn_background);
        Drawable trackDrawable = getDrawable(R.drawable.shape_red_24);
        Drawable progressDrawable = getDrawable(R.drawable.rectangle_btn_background);
        // The same progress drawable is passed for both of the last two slots.
        mAudioSourceTimeRangeSeekBar.setDrawable(iconDrawable, trackDrawable, progressDrawable, progressDrawable);
        mAudioSourceTimeRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2.0f));
        mAudioSourceTimeRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10.0f), DisplayUtil.dp2px(this, 20.0f));
        // The listener below multiplies its left and right values by the duration, so it treats
        // them as fractions of the clip.
        mAudioSourceTimeRangeSeekBar.setProgressHigh(100);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra the path stays null and the whole block below is skipped, leaving the
        // cover, player and times unset.
        if (intent != null && intent.hasExtra(KSourceImagePath)) {
            mVideoSourceFilePath = intent.getStringExtra(KSourceImagePath);
        }
        if (null != mVideoSourceFilePath) {
            //获取视频某一帧
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The frame at time 0 is shown as a cover image over the video view until playback
            // starts; the play callbacks hide or show it again.
            retriever.setDataSource(mVideoSourceFilePath);
            Bitmap bitmap = retriever.getFrameAtTime(0);
            mPreviewVideoFirstFrameImageView.setImageBitmap(bitmap);

            mPreviewVideoView.setDataSource(mVideoSourceFilePath);

            MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(mVideoSourceFilePath);
            if (mediaInfo != null) {
                // Duration is in microseconds; integer division truncates it to whole seconds,
                // e.g. 125,500,000 becomes 125, shown as "00:02:05".
                String endTimeDisplayString = secToTime((int) (mediaInfo.duration / 1000000L));
                mAudioSourceEndTextView.setText(endTimeDisplayString);
                mAudioSourceMediaInfo = mediaInfo;
                // The end defaults to the full duration, so an extraction without touching the
                // seek bar covers the whole clip.
                mAudioSourceEndPresentationTimeUS = mAudioSourceMediaInfo.duration;
            } else {
                // Unknown duration: the label shows zero, and the end time keeps its -1 default.
                mAudioSourceEndTextView.setText("00:00:00");
            }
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

        // A paused video is resumed and the overlays are hidden here; a fresh start leaves that to
        // onPlayStart, and a failed start only shows a toast.
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        Toast.makeText(VideoToAudioPickerActivity.this, "播放视频失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String filePath, long totalDuration, long playDuration) {
                // playDuration is in microseconds; it is truncated to whole seconds for the
                // running time label.
                int totalTimeDisplay = (int) (playDuration / 1000000L);
                String playingTimeDisplayText = secToTime(totalTimeDisplay);
                mAudioSourcePlayingTextView.setText(playingTimeDisplayText);
            }

            @Override
            public void onPlayPaused(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayResumed(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                // Interruption and finish both bring back the play button and cover so the user
                // can start again.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayFinished(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                // Resets the running time label once playback ends.
                mAudioSourcePlayingTextView.setText("00:00:00");
            }
        });

        mAudioSourceTimeRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {
            }

            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double leftValue, double rightValue) {
                // Guard needed because the fractions can only become times when the duration is
                // known.
                if (mAudioSourceMediaInfo == null) {
                    return;
                }
                // Example: duration 90,000,000 us and leftValue 0.25 give 22,500,000 us, shown as
                // 22 s, "00:00:22".
                long leftPresentationTimeUS = (long) (mAudioSourceMediaInfo.duration * leftValue);
                mAudioSourceStartPresentationTimeUS = leftPresentationTimeUS;
                int leftTimeDisplay = (int) (leftPresentationTimeUS / 1000000L);
                String leftTimeDisplayText = secToTime(leftTimeDisplay);
                mAudioSourceStartTextView.setText(leftTimeDisplayText);

                // Same scaling for the right thumb; this overwrites the end that initData set to
                // the full duration.
                long rightPresentationTimeUS = (long) (mAudioSourceMediaInfo.duration * rightValue);
                mAudioSourceEndPresentationTimeUS = rightPresentationTimeUS;
                int rightPresentationTime = (int) (rightPresentationTimeUS / 1000000L);
                String rightPresentationTimeText = secToTime(rightPresentationTime);
                mAudioSourceEndTextView.setText(rightPresentationTimeText);
            }

            @Override
            public void onProgressAfter() {

            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped and the overlays restored before extraction so the preview
                // does not keep running while the picker works.
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                
                // The output goes under the app's files directory in a temp folder, named by the
                // current time in milliseconds.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp3";
                File tempFilesDir = new File(mTempFilePath).getParentFile();
                // Every file already in the temp folder is deleted first, so outputs of earlier
                // runs do not pile up; nothing happens if the folder is missing.
                if (tempFilesDir.exists() && tempFilesDir.isDirectory()) {
                    File[] tempFiles = tempFilesDir.listFiles();
                    if (tempFiles != null) {
                        for (File tempFile : tempFiles) {
                            tempFile.delete();
                        }
                    }
                }

                final Video2AudioPicker video2AudioPicker = new Video2AudioPicker();
                // A fresh flag per run, so an interrupt raised for an earlier run does not cancel
                // this one.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // start returns whether the extraction began; its callbacks are moved onto the UI
                // thread with runOnUiThread before they touch any view.
                boolean audioFormatResult = video2AudioPicker.start(mVideoSourceFilePath, mTempFilePath,
                        mAudioSourceStartPresentationTimeUS, mAudioSourceEndPresentationTimeUS,
                        mComposeInterruptAtomicFlag, new Video2AudioPicker.OnComposerStateListener() {
                            @Override
                            public void onProgress(final String filePath, String outputFilePath, final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog is built only after start returns true, so a
                                        // callback that arrives before that finds it null and is
                                        // ignored.
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.setProgress(progress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterrupt(String inputFilePath, String outputFilePath) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            // The picker's error text for this input replaces the
                                            // progress message, and the action button becomes a
                                            // close button that dismisses the dialog.
                                            mComposeProgressDialog.setContent(video2AudioPicker.getError(inputFilePath));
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

                                        // The failure toast is shown even when no dialog exists
                                        // yet.
                                        Toast.makeText(VideoToAudioPickerActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFinish(String inputFilePath, String outputFilePath, long duration) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.dismiss();
                                        }

                                        // Builds a suggested save path on the external storage
                                        // root, adding a trailing slash when one is missing.
                                        String preferExternalStorageDirPath = Environment.getExternalStorageDirectory().getPath();
                                        if (!preferExternalStorageDirPath.endsWith("/")) {
                                            preferExternalStorageDirPath = preferExternalStorageDirPath + "/";
                                        }
                                        // The file name comes from Utils.formatDateTime applied to
                                        // the current time in seconds.
                                        String preferSaveFilePath = preferExternalStorageDirPath + "vivo/audio_pick/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp3";
                                        // Hands the temp MP3 and the suggested save path to the
                                        // preview screen; its reply is handled in
                                        // onActivityResult.
                                        EditResultPreviewActivity.actionStartForResult(VideoToAudioPickerActivity.this,
                                                outputFilePath, preferSaveFilePath, 0, true,
                                                "预览效果", "再次编辑", "已保存到 我的-我的作品", 0x38);
                                    }
                                });
                            }
                        });
                if (audioFormatResult) {
                    // The dialog is created once and reused; an existing one is dismissed before
                    // it is shown again with the reset message.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoToAudioPickerActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("音频提取中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    // The picker did not start, so no callbacks will follow and only a toast
                    // reports the failure.
                    Toast.makeText(VideoToAudioPickerActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_audio_picker;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the view reports it is playing and can pause; the overlays are shown in
        // every case.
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
        // Coming back to the screen resumes a preview that was paused by onPause; otherwise the
        // play button and cover stay visible.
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
    public void onDestroy() {
        super.onDestroy();
        // Signals the running picker, if any, to stop, releases the player and deletes the latest
        // temp output.
        mComposeInterruptAtomicFlag.getAndSet(true);
        mPreviewVideoView.destroy();
        if (mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a plain back press, leave this screen open.
        if (data == null)
            return;
        String url = data.getStringExtra("preview_result");
        // This screen closes only when the preview reports that the save action was clicked.
        if (url != null && url.equals("preview_result_save_click")) {
            finish();
        }
    }

    /**
     * Formats whole seconds as hours, minutes and seconds, e.g. 3725 becomes 1, 2 and 5, shown as
     * "01:02:05"; hours are not capped, so 360000 gives "100:00:00", and zero or negative input
     * gives "00:00:00".
     */
    private String secToTime(int secondTotal) {
        if (secondTotal <= 0) {
            return "00:00:00";
        } else {
            int hour = secondTotal / 3600;
            int minute = (secondTotal % 3600) / 60;
            int second = (secondTotal % 3600) % 60;

            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }
}
