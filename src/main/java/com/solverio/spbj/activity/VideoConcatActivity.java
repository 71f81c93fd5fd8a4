/*
 * Joins up to four video clips into one MP4 and lets the user trim, mix and preview them first.
 * Each path from the launch intent becomes a track of a puzzle video view, and each track has its
 * own volume slider, trim range bar and solo-play button. When the view reports ready, the tracks
 * are added and laid end to end on a shared timeline, and moving any trim bar recomputes the spans
 * of that clip and of every later clip so they stay back to back. The title action composes the
 * tracks into a timestamped temp file, shows a progress dialog fed by composer callbacks, and on
 * success opens a result preview screen. A shared AtomicBoolean lets onDestroy ask a running
 * composition to stop, after which the temp file is deleted.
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

/*
 * 类功能描述：拼接功能
 */
public class VideoConcatActivity extends BaseActivity {

    /**
     * Intent extra key for the list of source clip paths. actionStart writes it and initData reads
     * it back.
     */
    public static final String KSourceFilePaths = "source_file_Paths";

    /**
     * Source clip paths as passed in. Only indexes 0 to 3 have branches in onReady, so any later
     * entries are ignored. The field stays null when the intent has no such extra.
     */
    private ArrayList<CharSequence> mVideoSourceFilePaths;

    /**
     * 标题条
     */
    private FrameLayout mTitleBackFrameLayout;//返回
    private TextView mDoActionTextView;//执行

    /**
     * 预览视频
     */
    private VideoPuzzleView mPreviewVideoView;
    /**
     * Play button over the preview. Unlike the per-clip play texts, it restarts playback of all
     * tracks together.
     */
    private ImageView mPreviewVideoPlayImageView;

    /**
     * 视频段落分拣【最多4段】
     */
    private TextView mVideo1PlayTextView;//1-播放段落
    private TextView mVideo1VolumeTextView;//1-音量大小
    private SeekBar mVideo1VolumeSeekBar;//1-音量调整
    private TextView mVideo1StartTimeTextView;//1-开始时间
    private TextView mVideo1EndTimeTextView;//1-结束时间
    private RangeSeekBar mVideo1DurationSeekBar;//1-播放时间调整
    /**
     * 2
     */
    private TextView mVideo2PlayTextView;
    private TextView mVideo2VolumeTextView;
    private SeekBar mVideo2VolumeSeekBar;
    private TextView mVideo2StartTimeTextView;
    private TextView mVideo2EndTimeTextView;
    private RangeSeekBar mVideo2DurationSeekBar;
    /**
     * 3
     */
    private LinearLayout mVideo3LinearLayout;
    private TextView mVideo3PlayTextView;
    private TextView mVideo3VolumeTextView;
    private SeekBar mVideo3VolumeSeekBar;
    private TextView mVideo3StartTimeTextView;
    private TextView mVideo3EndTimeTextView;
    private RangeSeekBar mVideo3DurationSeekBar;

    /**
     * 4
     */
    private LinearLayout mVideo4LinearLayout;
    private TextView mVideo4PlayTextView;
    private TextView mVideo4VolumeTextView;
    private SeekBar mVideo4VolumeSeekBar;
    private TextView mVideo4StartTimeTextView;
    private TextView mVideo4EndTimeTextView;
    private RangeSeekBar mVideo4DurationSeekBar;


    /**
     * Per-clip state. The track ID is returned by addMediaFileTrack. The volume ratio runs from 0
     * upward in steps of 0.015 per slider unit. The duration is the source length in microseconds
     * from the media info. The start and end are the trim window inside the source in
     * microseconds. The start stays -1 until the range bar first reports a change, while the end
     * is set to the full duration as soon as the clip is added.
     */
    private int mVideo1TrackID;
    private float mVideo1VolumeRatio = 1.0f;
    private long mVideo1Duration;
    private long mVideo1StartPresentationUS = -1;
    private long mVideo1EndPresentationUS = -1;
    /**
     * Media info for clip 1. It is null when there is no such clip or its info cannot be read, and
     * every timeline calculation below treats a null info as a clip that is absent.
     */
    MISOMediaPlayer.MediaInfo mVideo1MediaInfo;

    private int mVideo2TrackID;
    private float mVideo2VolumeRatio = 1.0f;
    private long mVideo2Duration;
    private long mVideo2StartPresentationUS = -1;
    private long mVideo2EndPresentationUS = -1;
    MISOMediaPlayer.MediaInfo mVideo2MediaInfo;

    private int mVideo3TrackID;
    private float mVideo3VolumeRatio = 1.0f;
    private long mVideo3Duration;
    private long mVideo3StartPresentationUS = -1;
    private long mVideo3EndPresentationUS = -1;
    MISOMediaPlayer.MediaInfo mVideo3MediaInfo;

    private int mVideo4TrackID;
    private float mVideo4VolumeRatio = 1.0f;
    private long mVideo4Duration;
    private long mVideo4StartPresentationUS = -1;
    private long mVideo4EndPresentationUS = -1;
    MISOMediaPlayer.MediaInfo mVideo4MediaInfo;

    /**
     * 合成进度提示
     */
    private boolean mIsComposing;
    /**
     * Created on the first successful compose start and reused for later runs. Until then it is
     * null, which the progress callback checks before touching it.
     */
    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Output path of the latest compose run. It is rebuilt with a new timestamp on each run, and
     * onDestroy deletes only this last one.
     */
    private String mTempFilePath;


    /**
     * Handed to startProcess as the composer's interrupt signal. Only onDestroy sets it, and
     * nothing in this class sets it back to false.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    /**
     * Starts this screen, putting the clip paths into the intent as a CharSequence list under
     * KSourceFilePaths so initData can read them back.
     */
    public static void actionStart(Activity activity, ArrayList<CharSequence> sourceFilePaths) {
        Intent intent = new Intent(activity, VideoConcatActivity.class);
        intent.putCharSequenceArrayListExtra(KSourceFilePaths, sourceFilePaths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_concat;
    }

    @Override
    protected void initView() {
        // Lays the screen out under a full-screen status bar with dark status text.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);

        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);

        // 1
        mVideo1PlayTextView = findViewById(R.id.tv_video_play_1);
        mVideo1VolumeTextView = findViewById(R.id.tv_volume_current_1);
        mVideo1VolumeSeekBar = findViewById(R.id.sb_volume_video_1);
        mVideo1StartTimeTextView = findViewById(R.id.tv_time_start_1);
        mVideo1EndTimeTextView = findViewById(R.id.tv_time_end_1);
        mVideo1DurationSeekBar = findViewById(R.id.rsb_duration_video_1);
        // drawable
        ColorDrawable backDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        ColorDrawable progressDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        // One background drawable, one progress drawable and one thumb drawable are built once and
        // shared by all four range bars. The same thumb serves both handles.
        Drawable thumbDrawable = getDrawable(R.drawable.rectangle_btn_background);
        mVideo1DurationSeekBar.setDrawable(backDrawable, progressDrawable, thumbDrawable, thumbDrawable);
        mVideo1DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2.0f));
        mVideo1DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10.0f), DisplayUtil.dp2px(this, 20.0f));
        // Sets the range bar's upper value. The change listeners below multiply the reported begin
        // and end directly by the clip duration to get microseconds.
        mVideo1DurationSeekBar.setProgressHigh(100.0);

        // 2
        mVideo2PlayTextView = findViewById(R.id.tv_video_play_2);
        mVideo2VolumeTextView = findViewById(R.id.tv_volume_current_2);
        mVideo2VolumeSeekBar = findViewById(R.id.sb_volume_video_2);
        mVideo2StartTimeTextView = findViewById(R.id.tv_time_start_2);
        mVideo2EndTimeTextView = findViewById(R.id.tv_time_end_2);
        mVideo2DurationSeekBar = findViewById(R.id.rsb_duration_video_2);
        // drawable
        mVideo2DurationSeekBar.setDrawable(backDrawable, progressDrawable, thumbDrawable, thumbDrawable);
        mVideo2DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2.0f));
        mVideo2DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10.0f), DisplayUtil.dp2px(this, 20.0f));
        mVideo2DurationSeekBar.setProgressHigh(100.0);

        // 3
        mVideo3LinearLayout = findViewById(R.id.ll_video_3);
        mVideo3PlayTextView = findViewById(R.id.tv_video_play_3);
        mVideo3VolumeTextView = findViewById(R.id.tv_volume_current_3);
        mVideo3VolumeSeekBar = findViewById(R.id.sb_volume_video_3);
        mVideo3StartTimeTextView = findViewById(R.id.tv_time_start_3);
        mVideo3EndTimeTextView = findViewById(R.id.tv_time_end_3);
        mVideo3DurationSeekBar = findViewById(R.id.rsb_duration_video_3);
        // drawable
        mVideo3DurationSeekBar.setDrawable(backDrawable, progressDrawable, thumbDrawable, thumbDrawable);
        mVideo3DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2.0f));
        mVideo3DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10.0f), DisplayUtil.dp2px(this, 20.0f));
        mVideo3DurationSeekBar.setProgressHigh(100.0);

        // 4
        mVideo4LinearLayout = findViewById(R.id.ll_video_4);
        mVideo4PlayTextView = findViewById(R.id.tv_video_play_4);
        mVideo4VolumeTextView = findViewById(R.id.tv_volume_current_4);
        mVideo4VolumeSeekBar = findViewById(R.id.sb_volume_video_4);
        mVideo4StartTimeTextView = findViewById(R.id.tv_time_start_4);
        mVideo4EndTimeTextView = findViewById(R.id.tv_time_end_4);
        mVideo4DurationSeekBar = findViewById(R.id.rsb_duration_video_4);
        // drawable
        mVideo4DurationSeekBar.setDrawable(backDrawable, progressDrawable, thumbDrawable, thumbDrawable);
        mVideo4DurationSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2.0f));
        mVideo4DurationSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10.0f), DisplayUtil.dp2px(this, 20.0f));
        mVideo4DurationSeekBar.setProgressHigh(100.0);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // If the intent or the extra is missing, the path list stays null and onReady adds no
        // tracks.
        if (intent != null && intent.hasExtra(KSourceFilePaths)) {
            // 获取视频素材文件
            mVideoSourceFilePaths = intent.getCharSequenceArrayListExtra(KSourceFilePaths);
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
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始制作
                if (mIsComposing) {
                    // Ignores taps while a composition is running. The flag is set only after
                    // startProcess returns true and is cleared in onFinish or onInterrupt.
                    return;
                }
                // 生成临时文件，并清空临时目录
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                // The output file sits in a temp folder under the app's files directory and is
                // named by the current time in milliseconds. Before composing, each entry already
                // in that folder is deleted, which removes outputs left by earlier runs.
                File file = new File(mTempFilePath);
                File parentFile = file.getParentFile();
                // The folder is cleared only when it already exists as a directory. listFiles can
                // return null, and the loop is skipped in that case.
                if (parentFile.exists() && parentFile.isDirectory()) {
                    File[] files = parentFile.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }

                // A new composer is created in default mode on every run, and its output
                // parameters are set before startProcess is called.
                mPreviewVideoView.createComposer(MediaComposer.EComposeMode.EComposeDefault);
                mPreviewVideoView.setVideoOutputParams(1080, 1920, 30, MediaComposer.EComposeQualityType.EQualityHigh);
                // If startProcess returns false, the else branch shows a failure toast and
                // mIsComposing stays false, so the user can tap again. The progress and interrupt
                // handlers post their UI work through runOnUiThread.
                if (mPreviewVideoView.startProcess(mTempFilePath, mComposeInterruptAtomicFlag, new VideoPuzzleView.OnComposerStateListener() {
                    @Override
                    public void onStart(String targetMediaPath) {

                    }

                    @Override
                    public void onProgress(String targetMediaPath, long progressUS, final int progress) {
                        // The dialog is created only after startProcess returns true, so any
                        // progress reported before that is dropped. The null check is repeated
                        // inside the Runnable because the field is read again when that Runnable
                        // runs.
                        if (mComposeProgressDialog == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog == null) {
                                    return;
                                }
                                mComposeProgressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onStart(int composerFlag) {

                    }

                    @Override
                    public void onStop(int composerFlag) {

                    }

                    @Override
                    public void onFinish(String targetMediaPath, long totalSizeUS) {
                        // Clears the busy flag so a new run can start and closes the dialog. It
                        // then hands the temp output and a destination path to the result preview
                        // screen.
                        mIsComposing = false;
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        /**
                         * 跳转到结果预览界面
                         */
                        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                        // Adds a trailing slash if one is missing so the subfolder name joins the
                        // storage root cleanly.
                        if (!externalStoragePath.endsWith("/")) {
                            externalStoragePath += "/";
                        }
                        // The destination file name is the current time in seconds formatted by
                        // Utils.formatDateTime, placed in a fixed subfolder of external storage.
                        String dateTime = Utils.formatDateTime(System.currentTimeMillis() / 1000);
                        String path3 = externalStoragePath + "vivo/concat/" + dateTime + ".mp4";
                        // Opened for a result. onActivityResult closes this screen when the
                        // preview reports that the user saved.
                        EditResultPreviewActivity.actionStartForResult(VideoConcatActivity.this, targetMediaPath, path3, 3,
                                true, "预览效果", "重新制作", 56);
                    }

                    @Override
                    public void onInterrupt(String s) {
                        // On failure the dialog stays open and shows the composer's error text. It
                        // also gains a close button that hides itself and dismisses the dialog. A
                        // failure toast is shown whether or not the dialog exists.
                        mIsComposing = false;
                        // 制作异常
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.setContent(mPreviewVideoView.getComposerError());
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
                                Toast.makeText(VideoConcatActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })) {
                    // 开始制作，禁止重试，弹窗遮罩
                    mIsComposing = true;
                    // Reuses the same dialog across runs. An existing one is dismissed before show
                    // is called again, and its content is then reset to the in-progress text.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoConcatActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.show();
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                } else {
                    Toast.makeText(VideoConcatActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放全音轨
                mPreviewVideoView.stop();
                // Stops whatever is playing, then plays every track together. A false return means
                // playback could not start and triggers a toast.
                boolean playSuccess = mPreviewVideoView.play();
                if (!playSuccess) {
                    Toast.makeText(VideoConcatActivity.this, "启动播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tracks are added only in this callback, so before the view reports ready no track IDs or
        // durations are known. Clip 1 keeps its default timeline position. Each later clip is
        // placed right after the full lengths of all earlier clips, with a null media info
        // counting as zero. Example: clips of 5 s, 8 s and 3 s give clip 2 the span 5 to 13 s and
        // clip 3 the span 13 to 16 s.
        mPreviewVideoView.setOnVideoViewReadyListener(new MISOVideoView.OnVideoViewReadyListener() {
            @Override
            public void onReady() {
                if (mVideoSourceFilePaths == null || mVideoSourceFilePaths.size() <= 0) {
                    return;
                }
                for (int i = 0; i < mVideoSourceFilePaths.size(); i++) {
                    // The list holds CharSequence values, so each entry is cast to String before
                    // it is used as a file path.
                    String path = (String) mVideoSourceFilePaths.get(i);
                    if (i == 0) {
                        // 添加素材1
                        mVideo1TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        // If the media info is null, the track is still added but its duration
                        // stays 0. Its end label is not filled in, and for clips 2 to 4 no
                        // timeline span is assigned.
                        mVideo1MediaInfo = MISOMediaPlayer.getMediaInfo(path);
                        if (mVideo1MediaInfo != null) {
                            mVideo1Duration = mVideo1MediaInfo.duration;
                            mVideo1EndPresentationUS = mVideo1Duration;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The label shows the duration in whole seconds. Microseconds
                                    // are divided twice by 1000 with integer division, so
                                    // 12,500,000 becomes 12 before Utils.formatTime formats it.
                                    mVideo1EndTimeTextView.setText(Utils.formatTime(mVideo1Duration / 1000 / 1000));
                                }
                            });
                        }
                    } else if (i == 1) {
                        // 添加素材2
                        mVideo2TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        mVideo2MediaInfo = MISOMediaPlayer.getMediaInfo(path);
                        if (mVideo2MediaInfo != null) {
                            mVideo2Duration = mVideo2MediaInfo.duration;
                            mVideo2EndPresentationUS = mVideo2Duration;
                            // Clip 2 starts where clip 1's full length ends, or at 0 when clip 1
                            // has no media info.
                            final long startPresentationUS = mVideo1MediaInfo != null ? mVideo1MediaInfo.duration : 0;
                            final long endPresentationUS = startPresentationUS + mVideo2MediaInfo.duration;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideo2EndTimeTextView.setText(Utils.formatTime(mVideo2Duration / 1000 / 1000));
                                    mPreviewVideoView.setTrackTargetDuration(mVideo2TrackID, startPresentationUS, endPresentationUS);
                                }
                            });
                        }
                    } else if (i == 2) {
                        // 添加素材3
                        mVideo3TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        mVideo3MediaInfo = MISOMediaPlayer.getMediaInfo(path);
                        if (mVideo3MediaInfo != null) {
                            mVideo3Duration = mVideo3MediaInfo.duration;
                            mVideo3EndPresentationUS = mVideo3Duration;
                            final long startPresentationUS = (mVideo1MediaInfo != null ? mVideo1MediaInfo.duration : 0) + (mVideo2MediaInfo != null ? mVideo2MediaInfo.duration : 0);
                            final long endPresentationUS = startPresentationUS + mVideo3MediaInfo.duration;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Row 3 is revealed only once a third clip's info has loaded,
                                    // and row 4 follows the same rule below.
                                    mVideo3LinearLayout.setVisibility(View.VISIBLE);
                                    mVideo3EndTimeTextView.setText(Utils.formatTime(mVideo3Duration / 1000 / 1000));
                                    mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, startPresentationUS, endPresentationUS);
                                }
                            });
                        }
                    } else if (i == 3) {
                        // 添加素材4
                        mVideo4TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        mVideo4MediaInfo = MISOMediaPlayer.getMediaInfo(path);
                        if (mVideo4MediaInfo != null) {
                            mVideo4Duration = mVideo4MediaInfo.duration;
                            mVideo4EndPresentationUS = mVideo4Duration;
                            final long startPresentationUS = (mVideo1MediaInfo != null ? mVideo1MediaInfo.duration : 0) + (mVideo2MediaInfo != null ? mVideo2MediaInfo.duration : 0) + (mVideo3MediaInfo != null ? mVideo3MediaInfo.duration : 0);
                            final long endPresentationUS = startPresentationUS + mVideo4MediaInfo.duration;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideo4LinearLayout.setVisibility(View.VISIBLE);
                                    mVideo4EndTimeTextView.setText(Utils.formatTime(mVideo4Duration / 1000 / 1000));
                                    mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, startPresentationUS, endPresentationUS);
                                }
                            });
                        }
                    }
                }
            }

        });
        // Every playback state callback is empty, so the screen does not react to play, pause,
        // finish or interruption events.
        mPreviewVideoView.setPlayStateListener(new MISOMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onPlaying(long progressUS, long totalSizeUS) {

            }

            @Override
            public void onPlayResumed() {

            }

            @Override
            public void onPlayFinished(int loopCount) {

            }

            @Override
            public void onPlayFinished() {

            }

            @Override
            public void onInterrupt(Exception e) {

            }
        });
        // 1
        mVideo1PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独播放素材1轨道
                mPreviewVideoView.stop();
                // Stops the combined preview and plays only clip 1's track, letting the user hear
                // that clip alone.
                mPreviewVideoView.play(mVideo1TrackID);
            }
        });
        mVideo1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps slider progress to a volume ratio with the factor 1.5/100, so 0 gives 0.00,
                // 50 gives 0.75 and 100 gives 1.50. The label shows two decimals. fromUser is
                // ignored, so changes made in code are applied the same way.
                mVideo1VolumeRatio = progress * 1.5f / 100;
                mPreviewVideoView.setAudioTrackVolume(mVideo1TrackID, mVideo1VolumeRatio);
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
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double begin, double end) {
                // Scales begin and end by the source duration to get the trim window in
                // microseconds. For a 10,000,000 µs clip, begin 0.2 and end 0.5 keep 2,000,000 to
                // 5,000,000 µs, and the labels show 2 and 5 s. The source duration picks which
                // part of the file plays, and the target duration places that part on the shared
                // timeline.
                mVideo1StartPresentationUS = (long) (mVideo1Duration * begin);
                mVideo1StartTimeTextView.setText(Utils.formatTime(mVideo1StartPresentationUS / 1000 / 1000));
                mVideo1EndPresentationUS = (long) (mVideo1Duration * end);
                mVideo1EndTimeTextView.setText(Utils.formatTime(mVideo1EndPresentationUS / 1000 / 1000));
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo1TrackID, mVideo1StartPresentationUS, mVideo1EndPresentationUS);
                // Clip 1 always opens the timeline at 0, so its target span is simply its trimmed
                // length.
                mPreviewVideoView.setTrackTargetDuration(mVideo1TrackID, 0, mVideo1EndPresentationUS - mVideo1StartPresentationUS);
                if (mVideo1MediaInfo == null) {
                    return;
                }
                // Shortening or lengthening clip 1 shifts every later clip, so all of them are
                // re-chained here using their stored trim windows. Each clip starts where the
                // previous present clip ends. Example: if clip 1 keeps 3 s and clip 2 keeps 4 s,
                // clip 2 runs from 3 to 7 s and clip 3 starts at 7 s. A clip with null info is
                // skipped and adds no length.
                long startPresentationUS = mVideo1EndPresentationUS - mVideo1StartPresentationUS;
                long endPresentationUS = startPresentationUS;
                if (mVideo2MediaInfo != null) {
                    endPresentationUS = startPresentationUS + (mVideo2EndPresentationUS - mVideo2StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo2TrackID, startPresentationUS, endPresentationUS);
                }
                if (mVideo3MediaInfo != null) {
                    startPresentationUS = endPresentationUS;
                    endPresentationUS = startPresentationUS + (mVideo3EndPresentationUS - mVideo3StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, startPresentationUS, endPresentationUS);
                }
                if (mVideo4MediaInfo != null) {
                    startPresentationUS = endPresentationUS;
                    endPresentationUS = startPresentationUS + (mVideo4EndPresentationUS - mVideo4StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, startPresentationUS, endPresentationUS);
                }
            }

            @Override
            public void onProgressAfter() {

            }
        });
        // 2
        mVideo2PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独播放素材2轨道
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo2TrackID);
            }
        });
        mVideo2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVideo2VolumeRatio = progress * 1.5f / 100;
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
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double begin, double end) {
                // Uses the same trim mapping as clip 1. Clip 2's target span is set only after its
                // own null-info check.
                mVideo2StartPresentationUS = (long) (mVideo2Duration * begin);
                mVideo2StartTimeTextView.setText(Utils.formatTime(mVideo2StartPresentationUS / 1000 / 1000));
                mVideo2EndPresentationUS = (long) (mVideo2Duration * end);
                mVideo2EndTimeTextView.setText(Utils.formatTime(mVideo2EndPresentationUS / 1000 / 1000));
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo2TrackID, mVideo2StartPresentationUS, mVideo2EndPresentationUS);
                if (mVideo2MediaInfo == null) {
                    return;
                }
                // Clip 2 starts after clip 1's trimmed length, or at 0 without clip 1. Clips 2 to
                // 4 are re-chained, while clip 1 does not move when clip 2 changes.
                long startPresentationUS = 0;
                if (mVideo1MediaInfo != null) {
                    startPresentationUS = mVideo1EndPresentationUS - mVideo1StartPresentationUS;
                }
                long endPresentationUS = startPresentationUS;
                if (mVideo2MediaInfo != null) {
                    endPresentationUS = startPresentationUS + (mVideo2EndPresentationUS - mVideo2StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo2TrackID, startPresentationUS, endPresentationUS);
                }
                if (mVideo3MediaInfo != null) {
                    startPresentationUS = endPresentationUS;
                    endPresentationUS = startPresentationUS + (mVideo3EndPresentationUS - mVideo3StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, startPresentationUS, endPresentationUS);
                }
                if (mVideo4MediaInfo != null) {
                    startPresentationUS = endPresentationUS;
                    endPresentationUS = startPresentationUS + (mVideo4EndPresentationUS - mVideo4StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, startPresentationUS, endPresentationUS);
                }
            }

            @Override
            public void onProgressAfter() {

            }
        });
        // 3
        mVideo3PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独播放素材3轨道
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo3TrackID);
            }
        });
        mVideo3VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVideo3VolumeRatio = progress * 1.5f / 100;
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
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double begin, double end) {
                // Trims clip 3 with the same mapping as the other clips.
                mVideo3StartPresentationUS = (long) (mVideo3Duration * begin);
                mVideo3StartTimeTextView.setText(Utils.formatTime(mVideo3StartPresentationUS / 1000 / 1000));
                mVideo3EndPresentationUS = (long) (mVideo3Duration * end);
                mVideo3EndTimeTextView.setText(Utils.formatTime(mVideo3EndPresentationUS / 1000 / 1000));
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo3TrackID, mVideo3StartPresentationUS, mVideo3EndPresentationUS);
                if (mVideo3MediaInfo == null) {
                    return;
                }
                // Clip 3 starts after the summed trimmed lengths of clips 1 and 2, counting only
                // those with media info. Only clips 3 and 4 get new spans because earlier clips
                // are unaffected.
                long startPresentationUS = 0;
                if (mVideo1MediaInfo != null) {
                    startPresentationUS = mVideo1EndPresentationUS - mVideo1StartPresentationUS;
                }
                if (mVideo2MediaInfo != null) {
                    startPresentationUS = startPresentationUS + (mVideo2EndPresentationUS - mVideo2StartPresentationUS);
                }
                long endPresentationUS = startPresentationUS;
                if (mVideo3MediaInfo != null) {
                    endPresentationUS = startPresentationUS + (mVideo3EndPresentationUS - mVideo3StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo3TrackID, startPresentationUS, endPresentationUS);
                }
                if (mVideo4MediaInfo != null) {
                    startPresentationUS = endPresentationUS;
                    endPresentationUS = startPresentationUS + (mVideo4EndPresentationUS - mVideo4StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, startPresentationUS, endPresentationUS);
                }
            }

            @Override
            public void onProgressAfter() {

            }
        });
        // 4
        mVideo4PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独播放素材4轨道
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo4TrackID);
            }
        });
        mVideo4VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVideo4VolumeRatio = progress * 1.5f / 100;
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
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double begin, double end) {
                // Trims clip 4 with the same mapping as the other clips.
                mVideo4StartPresentationUS = (long) (mVideo4Duration * begin);
                mVideo4StartTimeTextView.setText(Utils.formatTime(mVideo4StartPresentationUS / 1000 / 1000));
                mVideo4EndPresentationUS = (long) (mVideo4Duration * end);
                mVideo4EndTimeTextView.setText(Utils.formatTime(mVideo4EndPresentationUS / 1000 / 1000));
                mPreviewVideoView.setMediaFileTrackSourceDuration(mVideo4TrackID, mVideo4StartPresentationUS, mVideo4EndPresentationUS);
                if (mVideo3MediaInfo == null) {
                    return;
                }
                // Clip 4 starts after the summed trimmed lengths of clips 1 to 3. Only its own
                // span is reset, since no clip follows it.
                long startPresentationUS = 0;
                if (mVideo1MediaInfo != null) {
                    startPresentationUS = mVideo1EndPresentationUS - mVideo1StartPresentationUS;
                }
                if (mVideo2MediaInfo != null) {
                    startPresentationUS = startPresentationUS + (mVideo2EndPresentationUS - mVideo2StartPresentationUS);
                }
                if (mVideo3MediaInfo != null) {
                    startPresentationUS = startPresentationUS + (mVideo3EndPresentationUS - mVideo3StartPresentationUS);
                }
                long endPresentationUS = startPresentationUS;
                if (mVideo4MediaInfo != null) {
                    endPresentationUS = startPresentationUS + (mVideo4EndPresentationUS - mVideo4StartPresentationUS);
                    mPreviewVideoView.setTrackTargetDuration(mVideo4TrackID, startPresentationUS, endPresentationUS);
                }
            }

            @Override
            public void onProgressAfter() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview playback follows the activity lifecycle: it is paused here and resumed in
        // onResume.
        mPreviewVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreviewVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        // Raises the shared interrupt flag so a composition still in progress can stop. It then
        // deletes the latest temp output if a run was ever started.
        super.onDestroy();
        // 中断制作
        mComposeInterruptAtomicFlag.getAndSet(true);
        // 删除临时文件
        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without data leave the screen open. The screen closes only when the preview
        // reports the save-click result, so any other outcome lets the user adjust and compose
        // again.
        if (data == null) {
            return;
        }
        // 编辑完成退出当前界面
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null && previewResult.equals("preview_result_save_click")) {
            finish();
        }
    }
}
