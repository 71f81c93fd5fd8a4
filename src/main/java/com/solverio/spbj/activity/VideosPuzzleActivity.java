/*
 * Lets the user lay out up to four videos in one preview, trim each one, set each one's volume,
 * and compose the result into a single square MP4. The paths arrive as an intent extra. When the
 * preview view reports it is ready, each path becomes a track whose length, four offset fractions
 * and scale type depend on how many videos were given. Each video's play button, volume bar and
 * range bar act on the shared preview view through that video's track ID, so they only reach the
 * right track once onReady has stored the IDs. Composing writes to a temporary file under the
 * app's files directory and shows a progress dialog while it runs. When it finishes, a result
 * preview screen opens with a timestamped destination on external storage, and this screen closes
 * when that preview reports a save.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.smit.mediaeditbase.MediaComposer;
import com.smit.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.smit.mediaeditbase.util.DisplayUtil;
import com.smit.mediaeditbase.view.MISOVideoView;
import com.smit.mediaeditbase.view.VideoPuzzleView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.view.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多宫格拼图
 */
public class VideosPuzzleActivity extends BaseActivity {

    /**
     * Intent extra key: actionStart stores the path list under it and initData reads the list
     * back.
     */
    public static final String KSourceFilePaths = "source_file_Paths";
    private VideoPuzzleView mPreviewVideoView;
    /**
     * One range bar per video. Its low and high values are scaled by that video's duration to give
     * the trimmed start and end.
     */
    private RangeSeekBar mVideo1DurationSeekBar, mVideo2DurationSeekBar, mVideo3DurationSeekBar, mVideo4DurationSeekBar;
    private TextView mDoActionTextView, mVideo4PlayTextView;
    private TextView mVideo1PlayTextView;
    private TextView mVideo1VolumeTextView;
    private SeekBar mVideo1VolumeSeekBar;
    /**
     * Volume multiplier for video 1, computed as progress × 1.5 / 100 by its volume bar. It holds
     * 1.0 until the bar first reports a change.
     */
    private float mVideo1VolumeRatio = 1.0f;
    /**
     * Track ID returned by addMediaFileTrack in onReady. Every call on the preview view for video
     * 1 passes it, and it stays 0 when no first video was added.
     */
    private int mVideo1TrackID;
    MISOMediaPlayer.MediaInfo mVideo1MediaInfo;
    /**
     * Trimmed start in microseconds. It stays -1 until the range bar first reports a change.
     */
    private long mVideo1StartPresentationUS = -1;
    /**
     * Trimmed end in microseconds. onReady sets it to the full duration, and each range bar change
     * replaces it.
     */
    private long mVideo1EndPresentationUS = -1;
    /**
     * Full length in microseconds from the media info. Range bar values are multiplied by it, and
     * it stays 0 if the media info was null.
     */
    private long mVideo1Duration;
    private TextView mVideo1StartTimeTextView, mVideo1EndTimeTextView;
    private TextView mVideo2PlayTextView;
    private TextView mVideo2VolumeTextView;
    private SeekBar mVideo2VolumeSeekBar;
    private float mVideo2VolumeRatio = 1.0f;
    private int mVideo2TrackID;
    MISOMediaPlayer.MediaInfo mVideo2MediaInfo;
    private long mVideo2StartPresentationUS = -1;
    private long mVideo2EndPresentationUS = -1;
    private long mVideo2Duration;
    private TextView mVideo2StartTimeTextView, mVideo2EndTimeTextView;
    private TextView mVideo3PlayTextView;
    private TextView mVideo3VolumeTextView;
    private SeekBar mVideo3VolumeSeekBar;
    private float mVideo3VolumeRatio = 1.0f;
    private int mVideo3TrackID;
    MISOMediaPlayer.MediaInfo mVideo3MediaInfo;
    private long mVideo3StartPresentationUS = -1;
    private long mVideo3EndPresentationUS = -1;
    private long mVideo3Duration;
    private TextView mVideo3StartTimeTextView, mVideo3EndTimeTextView;
    private TextView mVideo4VolumeTextView;
    private SeekBar mVideo4VolumeSeekBar;
    private float mVideo4VolumeRatio = 1.0f;
    private int mVideo4TrackID;
    MISOMediaPlayer.MediaInfo mVideo4MediaInfo;
    private long mVideo4StartPresentationUS = -1;
    private long mVideo4EndPresentationUS = -1;
    private long mVideo4Duration;
    private TextView mVideo4StartTimeTextView, mVideo4EndTimeTextView;
    private FrameLayout mTitleBackFrameLayout;
    private ImageView mPreviewVideoPlayImageView;
    /**
     * Paths from the intent. If the extra was missing this stays null, and onReady then adds no
     * tracks.
     */
    private ArrayList<CharSequence> mVideoSourceFilePaths;
    /**
     * Set only after startProcess succeeds and cleared in onFinish or onInterrupt. While it is
     * set, taps on the action view are ignored.
     */
    private boolean mIsComposing;
    /**
     * Created on the first successful start and reused by later starts.
     */
    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Output path of the latest composition attempt. onDestroy deletes the file at this path.
     */
    private String mTempFilePath;
    /**
     * The same flag instance goes to every startProcess call. onDestroy sets it to true so a
     * composition still running can see that it should stop.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);
    /**
     * Rows for the third and fourth videos. onReady makes each one visible only when that video's
     * media info is read.
     */
    private LinearLayout mVideo3LinearLayout, mVideo4LinearLayout;

    /**
     * Only the first four paths in the list get a track, because onReady has no branch for an
     * index of 4 or more.
     */
    public static void actionStart(Activity activity, ArrayList<CharSequence> filePaths) {
        Intent intent = new Intent(activity, VideosPuzzleActivity.class);
        intent.putCharSequenceArrayListExtra(KSourceFilePaths, filePaths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videos_puzzle;
    }

    @Override
    protected void initView() {
        // Makes the activity draw under the status bar and switches the status bar text to black
        // so it stays readable on a light title.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mPreviewVideoView = (VideoPuzzleView) findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);

        mVideo1PlayTextView = (TextView) findViewById(R.id.tv_video_play_1);
        mVideo1VolumeTextView = (TextView) findViewById(R.id.tv_volume_current_1);
        mVideo1VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_1);
        mVideo1StartTimeTextView = (TextView) findViewById(R.id.tv_time_start_1);
        mVideo1EndTimeTextView = (TextView) findViewById(R.id.tv_time_end_1);
        mVideo1DurationSeekBar = (RangeSeekBar) findViewById(R.id.rsb_duration_video_1);
        //Shorthand styling
        ColorDrawable maxColorDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        // These two color drawables and the thumb drawable are created once and passed to all four
        // range bars, so the bars share the same drawable instances.
        ColorDrawable positionColorDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        Drawable thumbNormalDrawable = getDrawable(R.drawable.rectangle_btn_background);
        mVideo1DurationSeekBar.setDrawable(maxColorDrawable, positionColorDrawable, thumbNormalDrawable, thumbNormalDrawable);
        // Track thickness is 2 dp and the thumb is 10 by 20 dp, converted to pixels for the
        // current screen density. The same values are repeated for each bar below.
        mVideo1DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mVideo1DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        // Each bar starts with a high value of 100. The trim fields themselves are filled from the
        // media info in onReady, not from this value.
        mVideo1DurationSeekBar.setProgressHigh(100);

        mVideo2PlayTextView = (TextView) findViewById(R.id.tv_video_play_2);
        mVideo2VolumeTextView = (TextView) findViewById(R.id.tv_volume_current_2);
        mVideo2VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_2);
        mVideo2StartTimeTextView = (TextView) findViewById(R.id.tv_time_start_2);
        mVideo2EndTimeTextView = (TextView) findViewById(R.id.tv_time_end_2);
        mVideo2DurationSeekBar = (RangeSeekBar) findViewById(R.id.rsb_duration_video_2);
        //Shorthand styling
        mVideo2DurationSeekBar.setDrawable(maxColorDrawable, positionColorDrawable, thumbNormalDrawable, thumbNormalDrawable);
        mVideo2DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mVideo2DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        mVideo2DurationSeekBar.setProgressHigh(100);

        // Kept so onReady can show the third video's controls once a third video has been read.
        mVideo3LinearLayout = findViewById(R.id.ll_video_3);
        mVideo3PlayTextView = (TextView) findViewById(R.id.tv_video_play_3);
        mVideo3VolumeTextView = (TextView) findViewById(R.id.tv_volume_current_3);
        mVideo3VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_3);
        mVideo3StartTimeTextView = (TextView) findViewById(R.id.tv_time_start_3);
        mVideo3EndTimeTextView = (TextView) findViewById(R.id.tv_time_end_3);
        mVideo3DurationSeekBar = (RangeSeekBar) findViewById(R.id.rsb_duration_video_3);
        //Shorthand styling
        mVideo3DurationSeekBar.setDrawable(maxColorDrawable, positionColorDrawable, thumbNormalDrawable, thumbNormalDrawable);
        mVideo3DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mVideo3DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        mVideo3DurationSeekBar.setProgressHigh(100);

        mVideo4LinearLayout = findViewById(R.id.ll_video_4);
        mVideo4PlayTextView = (TextView) findViewById(R.id.tv_video_play_4);
        mVideo4VolumeTextView = (TextView) findViewById(R.id.tv_volume_current_4);
        mVideo4VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_4);
        mVideo4StartTimeTextView = (TextView) findViewById(R.id.tv_time_start_4);
        mVideo4EndTimeTextView = (TextView) findViewById(R.id.tv_time_end_4);
        mVideo4DurationSeekBar = (RangeSeekBar) findViewById(R.id.rsb_duration_video_4);
        //Shorthand styling
        mVideo4DurationSeekBar.setDrawable(maxColorDrawable, positionColorDrawable, thumbNormalDrawable, thumbNormalDrawable);
        mVideo4DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mVideo4DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        mVideo4DurationSeekBar.setProgressHigh(100);

        // The preview draws no background color of its own and keeps its last frame on screen when
        // playback ends.
        mPreviewVideoView.setIsDrawBackgroundColor(false);
        mPreviewVideoView.setIsClearScreenAfterPlayEnd(false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra, mVideoSourceFilePaths stays null and the preview gets no tracks.
        if (intent != null && intent.hasExtra(KSourceFilePaths)) {
            mVideoSourceFilePaths = intent.getCharSequenceArrayListExtra(KSourceFilePaths);
        }
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a second composition from starting while one is running.
                if (mIsComposing) {
                    return;
                }
                // Builds a path such as <files dir>/temp/<current millis>.mp4, so each attempt
                // gets a new name.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File tempFile = new File(mTempFilePath);
                File tempDir = tempFile.getParentFile();
                // Deletes every file already in the temp folder, including outputs of earlier
                // attempts. If the folder does not exist yet, nothing is deleted; a null listFiles
                // result is skipped.
                if (tempDir.exists() && tempDir.isDirectory()) {
                    File[] files = tempDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                // A fresh composer is created on every attempt. The output parameters are set on
                // it next, and startProcess is called only after that.
                mPreviewVideoView.createComposer(MediaComposer.EComposeMode.EComposeDefault);
                int videoWidth = 1080;
                int videoHeight = 1080;
                int videoFrameRate = 30;
                // The output is a 1080 by 1080 frame at 30 frames per second with the high quality
                // setting, whatever the size of the source videos.
                mPreviewVideoView.setVideoOutputParams(videoWidth, videoHeight, videoFrameRate, MediaComposer.EComposeQualityType.EQualityHigh);
                // Returns whether composing began. Progress, interrupt and finish arrive later
                // through the listener, and the dialog below is set up only when this returns
                // true.
                boolean startOK = mPreviewVideoView.startProcess(mTempFilePath, mComposeInterruptAtomicFlag, new VideoPuzzleView.OnComposerStateListener() {
                    @Override
                    public void onStart(String tempFilePath) {

                    }

                    @Override
                    public void onStart(int seconds) {

                    }

                    @Override
                    public void onProgress(String tempFilePath, long timeUS, int progress) {
                        // Skips posting work when no dialog exists. The field is checked again
                        // inside run because it is read a second time when the runnable executes.
                        if (mComposeProgressDialog == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog == null) {
                                    return;
                                }
                                // The progress value from the composer is passed to the dialog
                                // unchanged.
                                mComposeProgressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onInterrupt(String tempFilePath) {
                        // Clears the guard so the user can tap the action again to retry.
                        mIsComposing = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    // Puts the composer's error text in the dialog and shows a
                                    // close action. Tapping it hides the action again and
                                    // dismisses the dialog.
                                    mComposeProgressDialog.setContent(mPreviewVideoView.getComposerError());
                                    mComposeProgressDialog.setActionName("关闭");
                                    mComposeProgressDialog.setActionVisible(true);
                                    mComposeProgressDialog.setActionClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mComposeProgressDialog.setActionVisible(false);
                                            mComposeProgressDialog.dismiss();
                                        }
                                    });
                                }
                                // The failure toast appears whether or not a dialog exists.
                                Toast.makeText(VideosPuzzleActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onStop(int interruptCode) {

                    }

                    @Override
                    public void onFinish(String tempFilePath, long durationTime) {
                        // Clears the guard and dismisses the dialog before opening the result
                        // screen.
                        mIsComposing = false;
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        // The destination is built from the external storage root, with a trailing
                        // slash added when the root lacks one.
                        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                        if (!sdCardPath.endsWith("/")) {
                            sdCardPath = sdCardPath + "/";
                        }
                        // The file name comes from Utils.formatDateTime applied to the current
                        // time in whole seconds.
                        String leftTogetherDestPath = sdCardPath + "vivo/puzzle/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                        // Hands the temporary file and the destination path to the result preview
                        // screen. Its answer comes back through onActivityResult below.
                        EditResultPreviewActivity.actionStartForResult(VideosPuzzleActivity.this, tempFilePath, leftTogetherDestPath, 3, true, "预览效果", "重新制作", 56);
                    }
                });
                // Only a successful start marks the screen as composing and shows progress.
                if (startOK) {
                    mIsComposing = true;
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideosPuzzleActivity.this);
                    } else {
                        // A reused dialog is dismissed first, so the show call below starts from a
                        // dismissed state each time.
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.show();
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                } else {
                    // On failure the guard stays false, so tapping the action again retries with a
                    // new temp path.
                    Toast.makeText(VideosPuzzleActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //播放
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any current playback first, so every tap restarts the combined preview
                // rather than stacking playback.
                mPreviewVideoView.stop();
                if (!mPreviewVideoView.play()) {
                    Toast.makeText(VideosPuzzleActivity.this, "启动播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //初始化
        mPreviewVideoView.setOnVideoViewReadyListener(new MISOVideoView.OnVideoViewReadyListener() {
            @Override
            public void onReady() {
                // Relies on initData having already stored the paths before the view reports
                // ready. An empty or null list adds nothing.
                if (mVideoSourceFilePaths != null && mVideoSourceFilePaths.size() > 0) {
                    int videoSize = mVideoSourceFilePaths.size();
                    for (int index = 0; index < videoSize; index++) {
                        // The intent carries CharSequence items, which are cast to String for the
                        // player calls.
                        String videoFilePath = (String) mVideoSourceFilePaths.get(index);
                        // Each index fills the fields of one video. Indexes 4 and above match no
                        // branch and are skipped.
                        if (index == 0) {
                            // The track is added before the media info is read. If the info is
                            // null, the track stays added, but its duration, placement and
                            // end-time label are never set.
                            mVideo1TrackID = mPreviewVideoView.addMediaFileTrack(videoFilePath, MISOMediaPlayer.EPlayMode.EPlayDefault);
                            mVideo1MediaInfo = MISOMediaPlayer.getMediaInfo(videoFilePath);
                            if (mVideo1MediaInfo != null) {
                                mVideo1Duration = mVideo1MediaInfo.duration;
                                mVideo1EndPresentationUS = mVideo1Duration;
                                // The label update is posted with runOnUiThread, so it runs on the
                                // UI thread whichever thread delivers onReady.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Converts microseconds to whole seconds before
                                        // formatting. For example, 12,500,000 µs becomes 12.
                                        mVideo1EndTimeTextView.setText(Utils.formatTime(mVideo1Duration / 1000000));
                                    }
                                });
                                // The track's target length runs from 0 to the full duration until
                                // the range bar narrows it.
                                mPreviewVideoView.setTrackTargetDuration(mVideo1TrackID, 0, mVideo1EndPresentationUS);
                                // Placement depends on the total count. One video gets all four
                                // fractions at 0.0 with EFitCenter. Every case with more videos
                                // uses EFillCrop with a 0.5 in some of the four slots.
                                if (videoSize == 1) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID, 0.0f, 0.0f, 0.0f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo1TrackID, MISOMediaPlayer.EVideoScaleType.EFitCenter);
                                } else if (videoSize == 2) {
                                    // With two videos, video 1 gets 0.5 only in the third slot and
                                    // video 2 gets 0.5 only in the first slot, so their values
                                    // mirror each other.
                                    mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID, 0.0f, 0.0f, 0.5f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo1TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                } else if (videoSize == 3) {
                                    // With three videos, video 1 gets 0.5 only in the fourth slot,
                                    // video 2 gets (0, 0.5, 0.5, 0) and video 3 gets (0.5, 0.5, 0,
                                    // 0).
                                    mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID, 0.0f, 0.0f, 0.0f, 0.5f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo1TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                } else if (videoSize == 4) {
                                    // With four videos, each track gets two 0.5 values in a
                                    // different pair of slots: (0,0,0.5,0.5), (0.5,0,0,0.5),
                                    // (0,0.5,0.5,0) and (0.5,0.5,0,0) for videos 1 to 4.
                                    mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID, 0.0f, 0.0f, 0.5f, 0.5f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo1TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                }
                            }
                        } else if (index == 1) {
                            mVideo2TrackID = mPreviewVideoView.addMediaFileTrack(videoFilePath, MISOMediaPlayer.EPlayMode.EPlayDefault);
                            mVideo2MediaInfo = MISOMediaPlayer.getMediaInfo(videoFilePath);
                            if (mVideo2MediaInfo != null) {
                                mVideo2Duration = mVideo2MediaInfo.duration;
                                mVideo2EndPresentationUS = mVideo2Duration;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVideo2EndTimeTextView.setText(Utils.formatTime(mVideo2Duration / 1000000));
                                    }
                                });
                                mPreviewVideoView.setTrackTargetDuration(mVideo2TrackID, 0, mVideo2EndPresentationUS);
                                // Video 2 exists only when there are at least two paths, so there
                                // is no branch for a count of one.
                                if (videoSize == 2) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo2TrackID, 0.5f, 0.0f, 0.0f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo2TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                } else if (videoSize == 3) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo2TrackID, 0.0f, 0.5f, 0.5f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo2TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                } else if (videoSize == 4) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo2TrackID, 0.5f, 0.0f, 0.0f, 0.5f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo2TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                }
                            }
                        } else if (index == 2) {
                            mVideo3TrackID = mPreviewVideoView.addMediaFileTrack(videoFilePath, MISOMediaPlayer.EPlayMode.EPlayDefault);
                            mVideo3MediaInfo = MISOMediaPlayer.getMediaInfo(videoFilePath);
                            if (mVideo3MediaInfo != null) {
                                mVideo3Duration = mVideo3MediaInfo.duration;
                                mVideo3EndPresentationUS = mVideo3Duration;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The third video's row is shown here, so its controls
                                        // appear only when a third video was read.
                                        mVideo3LinearLayout.setVisibility(View.VISIBLE);
                                        mVideo3EndTimeTextView.setText(Utils.formatTime(mVideo3Duration / 1000000));
                                    }
                                });
                                mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, 0, mVideo3EndPresentationUS);
                                // Video 3 exists only when there are at least three paths, so only
                                // the three-video and four-video cases are handled.
                                if (videoSize == 3) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo3TrackID, 0.5f, 0.5f, 0.0f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo3TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                } else if (videoSize == 4) {
                                    mPreviewVideoView.setVideoTrackOffset(mVideo3TrackID, 0.0f, 0.5f, 0.5f, 0.0f);
                                    mPreviewVideoView.setVideoTrackScaleType(mVideo3TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                                }
                            }
                        } else if (index == 3) {
                            mVideo4TrackID = mPreviewVideoView.addMediaFileTrack(videoFilePath, MISOMediaPlayer.EPlayMode.EPlayDefault);
                            mVideo4MediaInfo = MISOMediaPlayer.getMediaInfo(videoFilePath);
                            if (mVideo4MediaInfo != null) {
                                mVideo4Duration = mVideo4MediaInfo.duration;
                                mVideo4EndPresentationUS = mVideo4Duration;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fourth video's row is shown here, once its media
                                        // info has been read.
                                        mVideo4LinearLayout.setVisibility(View.VISIBLE);
                                        mVideo4EndTimeTextView.setText(Utils.formatTime(mVideo4Duration / 1000000));
                                    }
                                });
                                mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, 0, mVideo4EndPresentationUS);
                                // Index 3 is reached only when there are at least four paths, so
                                // no count check is needed before placing it.
                                mPreviewVideoView.setVideoTrackOffset(mVideo4TrackID, 0.5f, 0.5f, 0.0f, 0.0f);
                                mPreviewVideoView.setVideoTrackScaleType(mVideo4TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                            }
                        }
                    }
                }
            }
        });

        //1
        mPreviewVideoView.setPlayStateListener(new MISOMediaPlayer.OnPlayStateListener() {
            // Every playback callback is left empty, so playback state changes no field or control
            // on this screen.
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlaying(long playCurrentPosition, long totalDuration) {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onPlayResumed() {

            }

            @Override
            public void onPlayFinished() {

            }

            @Override
            public void onPlayFinished(int playTrackID) {

            }

            @Override
            public void onInterrupt(Exception e) {

            }
        });

        // Stops everything, then plays only video 1's track, so the user can check that clip on
        // its own.
        mVideo1PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo1TrackID);
            }
        });

        mVideo1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Maps bar progress to a volume multiplier. A progress of 100 gives 1.5, 50 gives
                // 0.75 and 0 mutes the track.
                mVideo1VolumeRatio = i * 1.5f / 100;
                mPreviewVideoView.setAudioTrackVolume(mVideo1TrackID, mVideo1VolumeRatio);
                // Shows two decimals. For example, a progress of 40 gives 0.60.
                mVideo1VolumeTextView.setText(String.format("%.02f", mVideo1VolumeRatio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideo1DurationSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            // The low and high values are multiplied by the full duration. For a 10,000,000 µs
            // clip, values 0.2 and 0.8 give a start of 2,000,000 and an end of 8,000,000. The
            // labels then show 2 and 8 seconds.
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                //开始时间的秒数变化
                mVideo1StartPresentationUS = (long) (mVideo1Duration * progressLow);
                mVideo1StartTimeTextView.setText(Utils.formatTime(mVideo1StartPresentationUS / 1000000));

                //结束时间的秒数
                mVideo1EndPresentationUS = (long) (mVideo1Duration * progressHigh);
                mVideo1EndTimeTextView.setText(Utils.formatTime(mVideo1EndPresentationUS / 1000000));

                // First limits the source to the trimmed window, then sets the target length to
                // the window's size starting at 0. In the example above that size is 6,000,000 µs.
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo1TrackID, mVideo1StartPresentationUS, mVideo1EndPresentationUS);
                mPreviewVideoView.setTrackTargetDuration(mVideo1TrackID, 0, mVideo1EndPresentationUS - mVideo1StartPresentationUS);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });

        //2
        mVideo2PlayTextView.setOnClickListener(new View.OnClickListener() {
            // Stops everything, then plays only video 2's track.
            @Override
            public void onClick(View view) {
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo2TrackID);
            }
        });

        mVideo2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Uses the same mapping as video 1, progress × 1.5 / 100. For example, a progress
                // of 20 gives 0.30.
                mVideo2VolumeRatio = i * 1.5f / 100;
                mPreviewVideoView.setAudioTrackVolume(mVideo2TrackID, mVideo2VolumeRatio);
                mVideo2VolumeTextView.setText(String.format("%.02f", mVideo2VolumeRatio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideo2DurationSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            // Same trimming as video 1, scaled by video 2's duration. If that duration is 0
            // because the media info was null, both ends become 0.
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                //开始时间的秒数变化
                mVideo2StartPresentationUS = (long) (mVideo2Duration * progressLow);
                mVideo2StartTimeTextView.setText(Utils.formatTime(mVideo2StartPresentationUS / 1000000));

                //结束时间的秒数
                mVideo2EndPresentationUS = (long) (mVideo2Duration * progressHigh);
                mVideo2EndTimeTextView.setText(Utils.formatTime(mVideo2EndPresentationUS / 1000000));

                // Sets the source window first, then a target length equal to end minus start.
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo2TrackID, mVideo2StartPresentationUS, mVideo2EndPresentationUS);
                mPreviewVideoView.setTrackTargetDuration(mVideo2TrackID, 0, mVideo2EndPresentationUS - mVideo2StartPresentationUS);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });

        //3
        mVideo3PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops everything, then plays only video 3's track.
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo3TrackID);
            }
        });

        mVideo3VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Uses the same mapping as video 1. A progress of 100 gives 1.5.
                mVideo3VolumeRatio = i * 1.5f / 100;
                mPreviewVideoView.setAudioTrackVolume(mVideo3TrackID, mVideo3VolumeRatio);
                mVideo3VolumeTextView.setText(String.format("%.02f", mVideo3VolumeRatio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideo3DurationSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            // Same trimming as video 1, scaled by video 3's duration.
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                //开始时间的秒数变化
                mVideo3StartPresentationUS = (long) (mVideo3Duration * progressLow);
                mVideo3StartTimeTextView.setText(Utils.formatTime(mVideo3StartPresentationUS / 1000000));

                //结束时间的秒数
                mVideo3EndPresentationUS = (long) (mVideo3Duration * progressHigh);
                mVideo3EndTimeTextView.setText(Utils.formatTime(mVideo3EndPresentationUS / 1000000));

                // Sets the source window first, then a target length equal to end minus start.
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo3TrackID, mVideo3StartPresentationUS, mVideo3EndPresentationUS);
                mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, 0, mVideo3EndPresentationUS - mVideo3StartPresentationUS);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });

        //4
        mVideo4PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops everything, then plays only video 4's track.
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo4TrackID);
            }
        });

        mVideo4VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Uses the same mapping as video 1. A progress of 60 gives 0.90.
                mVideo4VolumeRatio = i * 1.5f / 100;
                mPreviewVideoView.setAudioTrackVolume(mVideo4TrackID, mVideo4VolumeRatio);
                mVideo4VolumeTextView.setText(String.format("%.02f", mVideo4VolumeRatio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideo4DurationSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            // Same trimming as video 1, scaled by video 4's duration.
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                //开始时间的秒数变化
                mVideo4StartPresentationUS = (long) (mVideo4Duration * progressLow);
                mVideo4StartTimeTextView.setText(Utils.formatTime(mVideo4StartPresentationUS / 1000000));

                //结束时间的秒数
                mVideo4EndPresentationUS = (long) (mVideo4Duration * progressHigh);
                mVideo4EndTimeTextView.setText(Utils.formatTime(mVideo4EndPresentationUS / 1000000));

                // Sets the source window first, then a target length equal to end minus start.
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo4TrackID, mVideo4StartPresentationUS, mVideo4EndPresentationUS);
                mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, 0, mVideo4EndPresentationUS - mVideo4StartPresentationUS);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview whenever the screen leaves the foreground. onResume resumes it.
        mPreviewVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreviewVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals any running composition through the shared flag, then deletes the latest
        // temporary output, if one was ever named.
        mComposeInterruptAtomicFlag.getAndSet(true);
        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, such as a plain back press, leaves this screen open.
        if (data == null) {
            return;
        }
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null) {
            // Closes this screen only when the preview reports a save click, whatever the request
            // code. Any other value keeps the screen open so the user can compose again.
            if (previewResult.equals("preview_result_save_click")) {
                finish();
            }
        }
    }
}
