/*
 * Runs a side-by-side recording screen: the live camera and a chosen source video share one
 * VideoPuzzleView, the user records the camera against the source's length, and the result is
 * composed into a single file. The source path arrives through the start intent and is read by
 * initData. Once the view reports ready, the camera track and the source track are added to it. A
 * record tap starts a one-second main-thread timer that stops the camera and mic recording when
 * the source duration is reached. A compose tap writes to a private temp file and then opens
 * EditResultPreviewActivity. Recording, composing and the camera switch are kept apart by
 * mIsCameraRecording and mIsComposing.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.MediaComposer;
import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.filter.BeautyFilter;
import com.smit.mediaeditbase.filter.ColorMatrixFilter;
import com.smit.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.smit.mediaeditbase.tool.ImageFilterTool;
import com.smit.mediaeditbase.view.MISOVideoView;
import com.smit.mediaeditbase.view.VideoPuzzleView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 合拍相机录制
 *
 */
public class VideoCameraPuzzleActivity extends BaseActivity {


    /**
     * Intent extra key for the source video path; actionStart writes it and initData reads it.
     */
    public static final String KSourceFilePath = "source_file_Path";

    private VideoPuzzleView mPreviewVideoView;
    /**
     * 相机叠加的视频轨道ID
     */
    private int mCameraTrackID;
    /**
     * 被叠加（合拍）的视频轨道ID
     */
    private int mVideoTrackID;
    /**
     * Filled in only when the view is ready and a source path exists; while it is null or has a
     * duration of zero or less, recording is refused.
     */
    private MediaComposer.MediaInfo mVideoTrackMediaInfo;
    /**
     * Recreated on every successful record start; it drives the one-second progress ticks through
     * message code 100.
     */
    private Handler mCameraRecordingHandler;
    /**
     * Elapsed recording time in milliseconds, reset to 0 at each record start and raised by 1000
     * on each tick.
     */
    private AtomicInteger mCameraRecordedDuration = new AtomicInteger(0);
    /**
     * True from a successful startCameraRecord until the timer reaches the source duration or
     * playback is interrupted; it blocks composing, switching camera and restarting playback.
     */
    private AtomicBoolean mIsCameraRecording = new AtomicBoolean(false);
    private ImageView mPreviewVideoPlayImageView;
    /**
     * Path of the latest camera recording; null until a recording starts successfully, and reset
     * to null when a start fails, which the compose action checks.
     */
    private String mRecordFilePath;
    /**
     * Local copy of the torch state; it changes only when setFlashLightMode reports success, or
     * when the code forces it off.
     */
    private boolean mIsCameraFlashLightOn;


    private FrameLayout mTitleBackFrameLayout;
    private FrameLayout mCameraFlashFrameLayout;
    private ImageView mCameraFlashImageView;
    private FrameLayout mCameraSwitchFrameLayout;
    private TextView mDoActionTextView;
    /**
     * 原视频地址
     */
    private String mVideoSourceFilePath;
    /**
     * Set to true in onDestroy; no code shown here reads it.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);
    /**
     * Output of the latest compose; onDestroy deletes it.
     */
    private String mTempFilePath;
    /**
     * True between a successful startProcess and onFinish or onInterrupt; it blocks a second
     * compose, recording-time switches and playback restarts.
     */
    private boolean mIsComposing;
    private CustomProgressDialog mComposeProgressDialog;
    private RecyclerView mCameraFilterRecyclerView;
    private LinearLayoutManager mCameraFilterLinearLayoutManager;
    private FilterAdapter mCameraFilterAdapter;
    private SeekBar mRecordProgressSeekBar;
    private LinearLayout mBeautyFilterLinearLayout;
    private ImageView mBeautyFilterImageView;
    /**
     * The preview and compose filters are set as a pair on the camera track; null means no filter,
     * and a BeautyFilter here marks the beauty toggle as on.
     */
    private RenderFilter mCameraPreviewFilterCurrent;
    private RenderFilter mCameraComposeFilterCurrent;
    private ImageView mRecordImageView;
    private LinearLayout mFilterLinearLayout;
    private LinearLayout mCameraFilterContainerLinearLayout;
    private FrameLayout mCameraFilterCloseFrameLayout;
    private ImageView mCameraFilterCloseImageView;
    private FrameLayout mCameraFilterConfirmFrameLayout;
    private ImageView mCameraFilterConfirmImageView;
    /**
     * Demo image that each filter thumbnail is rendered from; it is decoded once in initData.
     */
    private Bitmap mFilterDemoBitmap;
    /**
     * Created on the first filtered thumbnail at the size of that bitmap, then reused for every
     * later one.
     */
    private ImageFilterTool mImageFilterTool;
    /**
     * Position of the highlighted filter row; it starts at 0, so the first row is highlighted
     * before any tap.
     */
    private int mCurrentCameraFilterIndex;


    /**
     * Starts this screen with the video to record against; without a path no source track is added
     * and recording is refused.
     */
    public static void actionStart(Activity activity, String videoSourceFilePath) {
        Intent intent = new Intent(activity, VideoCameraPuzzleActivity.class);
        intent.putExtra(KSourceFilePath, videoSourceFilePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_camera_puzzle;
    }

    @Override
    protected void initView() {

        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mCameraFlashFrameLayout = (FrameLayout) findViewById(R.id.fl_title_camera_flash);
        mCameraFlashImageView = (ImageView) findViewById(R.id.iv_title_camera_flash);
        mCameraSwitchFrameLayout = (FrameLayout) findViewById(R.id.fl_title_camera_switch);
        mDoActionTextView = (TextView) findViewById(R.id.tv_title_action);
        mPreviewVideoView = (VideoPuzzleView) findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);
        mRecordProgressSeekBar = (SeekBar) findViewById(R.id.sb_progress);
        mBeautyFilterLinearLayout = (LinearLayout) findViewById(R.id.ll_filter_beauty);
        mBeautyFilterImageView = (ImageView) findViewById(R.id.iv_filter_beauty);
        mRecordImageView = (ImageView) findViewById(R.id.iv_record);
        mFilterLinearLayout = (LinearLayout) findViewById(R.id.ll_filter);
        mCameraFilterContainerLinearLayout = (LinearLayout) findViewById(R.id.ll_filter_container);
        mCameraFilterCloseFrameLayout = (FrameLayout) findViewById(R.id.fl_close_text);
        mCameraFilterCloseImageView = (ImageView) findViewById(R.id.iv_close_text);
        mCameraFilterConfirmFrameLayout = (FrameLayout) findViewById(R.id.fl_confirm_text);
        mCameraFilterConfirmImageView = (ImageView) findViewById(R.id.iv_confirm_text);
        mCameraFilterRecyclerView = (RecyclerView) findViewById(R.id.rcv_filter);

        // Turns off the view's background fill and keeps the last frame on screen when playback
        // ends.
        mPreviewVideoView.setIsDrawBackgroundColor(false);
        mPreviewVideoView.setIsClearScreenAfterPlayEnd(false);

        mCameraFilterCloseImageView.setColorFilter(Color.parseColor("#666666"));
        mCameraFilterConfirmImageView.setColorFilter(Color.parseColor("#666666"));


        // The null check keeps one adapter even if initView runs again.
        if (mCameraFilterAdapter == null) {
            mCameraFilterAdapter = new FilterAdapter();
        }

        // Layout exceptions are caught and printed rather than thrown, and returning null from
        // onSaveInstanceState means the list's scroll state is not restored.
        mCameraFilterLinearLayoutManager = new LinearLayoutManager(VideoCameraPuzzleActivity.this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        // With prefetch off and an item view cache of 0, rows that scroll back into view are bound
        // again, and each bind renders its thumbnail again through getFilterBitmap.
        mCameraFilterLinearLayoutManager.setInitialPrefetchItemCount(0);
        mCameraFilterLinearLayoutManager.setItemPrefetchEnabled(false);
        mCameraFilterRecyclerView.setLayoutManager(mCameraFilterLinearLayoutManager);
        mCameraFilterRecyclerView.setAdapter(mCameraFilterAdapter);
        mCameraFilterRecyclerView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {

        mFilterDemoBitmap = BitmapFactory.decodeResource(VideoCameraPuzzleActivity.this.getResources(), R.drawable.icon_filter);


        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(KSourceFilePath)) {
            mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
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

        mCameraFlashFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is only applied to mIsCameraFlashLightOn and the icon when
                // the view accepts the new torch mode, so a failed call leaves both unchanged.
                boolean isOn = !mIsCameraFlashLightOn;
                if (isOn) {
                    if (mPreviewVideoView.setFlashLightMode(VideoPuzzleView.ECameraFlashLightMode.ETorch)) {
                        mIsCameraFlashLightOn = isOn;
                        mCameraFlashImageView.setImageResource(R.mipmap.intune_btn_flash_on);
                    }
                } else {
                    if (mPreviewVideoView.setFlashLightMode(VideoPuzzleView.ECameraFlashLightMode.EOff)) {
                        mIsCameraFlashLightOn = isOn;
                        mCameraFlashImageView.setImageResource(R.mipmap.intune_btn_flash_off);
                    }
                }
            }
        });

        mCameraSwitchFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching while recording or composing is refused with a toast.
                if (mIsComposing || mIsCameraRecording.get()) {
                    Toast.makeText(VideoCameraPuzzleActivity.this, "正在录制中，请完成后再切换！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Torch state and icon are forced off before the switch, so the flag and icon stay
                // in line with the camera that comes up next.
                mIsCameraFlashLightOn = false;
                mPreviewVideoView.setFlashLightMode(VideoPuzzleView.ECameraFlashLightMode.EOff);
                mCameraFlashImageView.setImageResource(R.mipmap.intune_btn_flash_off);
                mPreviewVideoView.switchCamera();
            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during recording or composing is ignored without a message.
                if (mIsComposing || mIsCameraRecording.get()) {
                    return;
                }

                if (mRecordFilePath == null) {
                    Toast.makeText(VideoCameraPuzzleActivity.this, "尚未录制视频！", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Output goes to files/temp/<millis>.mp4 in app-private storage; every file
                // already in that folder is deleted first, so only one compose output is kept
                // there.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File outputFileTempDirectory = new File(mTempFilePath).getParentFile();
                if (outputFileTempDirectory.exists() && outputFileTempDirectory.isDirectory()) {
                    File[] fileArray = outputFileTempDirectory.listFiles();
                    if (fileArray != null) {
                        for (File fileItem : fileArray) {
                            fileItem.delete();
                        }
                    }
                }

                // A composer is created before output parameters and startProcess are set on the
                // view.
                mPreviewVideoView.createComposer(MediaComposer.EComposeMode.EComposeDefault);

                // Output is a square 1080 by 1080 frame at high quality; the third argument is
                // passed through as 30.
                mPreviewVideoView.setVideoOutputParams(1080, 1080, 30, MediaComposer.EComposeQualityType.EQualityHigh);
                boolean startResult = mPreviewVideoView.startProcess(mTempFilePath, null, new VideoPuzzleView.OnComposerStateListener() {
                    @Override
                    public void onStart(String checkErrorMessage) {
                    }

                    @Override
                    public void onStart(int errorCode) {
                    }

                    @Override
                    public void onProgress(String path, long presentationTimeUs, final int progress) {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onInterrupt(String composeErrorMessage) {
                        mIsComposing = false;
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
                        Toast.makeText(VideoCameraPuzzleActivity.this, "合成失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStop(int errorCode) {
                    }

                    @Override
                    public void onFinish(String composedFilePath, long outputDurationUs) {
                        mIsComposing = false;
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }

                        String sdcardRootPath = Environment.getExternalStorageDirectory().getPath();
                        if (!sdcardRootPath.endsWith("/")) {
                            sdcardRootPath = sdcardRootPath + "/";
                        }
                        String composeFilePath = sdcardRootPath + "vivo/puzzle/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";

                        EditResultPreviewActivity.actionStartForResult(VideoCameraPuzzleActivity.this, composedFilePath, composeFilePath, 3, true, "预览效果", "重新制作", 56);
                    }
                });
                // The flag and dialog are set only after startProcess accepts the job; a reused
                // dialog is dismissed and shown again so it restarts with the progress text.
                if (startResult) {
                    mIsComposing = true;

                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoCameraPuzzleActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.show();
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                } else {
                    Toast.makeText(VideoCameraPuzzleActivity.this, "合成失败！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mPreviewVideoView.setOnVideoViewReadyListener(new MISOVideoView.OnVideoViewReadyListener() {
            @Override
            public void onReady() {
                mCameraTrackID = mPreviewVideoView.addCameraTrack(false, true, VideoPuzzleView.ECameraRecordQuality.EQualityNormal);
                // The camera track and the source track get mirrored 0.5 offsets, and both use
                // fill-crop scaling.
                mPreviewVideoView.setCameraTrackOffset(0, 0, 0.5f, 0);
                mPreviewVideoView.setVideoTrackScaleType(mCameraTrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                mPreviewVideoView.play(mCameraTrackID);


                if (mVideoSourceFilePath != null) {
                    // Media info is read here and its duration, compared in microseconds by the
                    // record timer, sets how long a recording may run.
                    mVideoTrackMediaInfo = MediaComposer.getMediaInfo(mVideoSourceFilePath);
                    mVideoTrackID = mPreviewVideoView.addMediaFileTrack(mVideoSourceFilePath, MISOMediaPlayer.EPlayMode.EPlayDefault);
                    mPreviewVideoView.setVideoTrackOffset(mVideoTrackID, 0.5f, 0, 0, 0);
                    mPreviewVideoView.setVideoTrackScaleType(mVideoTrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MISOMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart() {
                // The play button is hidden only when playback starts during a recording.
                if (mIsCameraRecording.get()) {
                    mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPlaying(long playingPositionInUs, long playDurationInUs) {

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
            public void onPlayFinished(int errorCode) {

            }

            @Override
            public void onInterrupt(Exception ex) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);

                if (mIsCameraRecording.get()) {
                    mPreviewVideoView.finishCameraRecord();
                    mPreviewVideoView.finishMicRecord();
                    mIsCameraRecording.getAndSet(false);
                    mRecordImageView.setColorFilter(null);

                    mIsCameraFlashLightOn = false;
                    mPreviewVideoView.setFlashLightMode(VideoPuzzleView.ECameraFlashLightMode.EOff);
                    mCameraFlashImageView.setImageResource(R.mipmap.intune_btn_flash_off);
                }

            }
        });

        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart is refused while recording or composing; otherwise playback is stopped
                // and started again.
                if (mIsComposing || mIsCameraRecording.get()) {
                    return;
                }
                mPreviewVideoView.stop();
                mPreviewVideoView.play();
            }
        });

        mBeautyFilterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraPreviewFilterCurrent == null || mCameraPreviewFilterCurrent.getClass() != BeautyFilter.class) {
                    mBeautyFilterImageView.setImageResource(R.mipmap.intune_beauty_sel);
                    mCameraPreviewFilterCurrent = new BeautyFilter();
                    // Preview and compose get separate BeautyFilter instances.
                    mCameraComposeFilterCurrent = new BeautyFilter();
                } else {
                    mCameraPreviewFilterCurrent = null;
                    mCameraComposeFilterCurrent = null;
                    mBeautyFilterImageView.setImageResource(R.mipmap.intune_beauty_nor);
                }
                mPreviewVideoView.setVideoTrackFilter(mCameraTrackID, mCameraPreviewFilterCurrent, mCameraComposeFilterCurrent);
            }
        });

        mRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs a source with a positive duration, because that duration sets
                // the limit and is the divisor for progress.
                if (mVideoTrackMediaInfo == null || mVideoTrackMediaInfo.duration <= 0) {
                    Toast.makeText(VideoCameraPuzzleActivity.this, "合拍视频无效，请返回重新选择视频！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsCameraRecording.get()) {
                    Toast.makeText(VideoCameraPuzzleActivity.this, "正在录制中！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The previous recording is deleted before a new one starts, so only the latest
                // recording file remains.
                if (mRecordFilePath != null) {
                    new File(mRecordFilePath).delete();
                }
                String RecordPath = getExternalCacheDir().getPath() + "/record";
                mRecordFilePath = RecordPath + "/" + Utils.formatDateTime(System.currentTimeMillis()) + ".mp4";
                // The flag, the counter and the red icon are set only after startCameraRecord
                // succeeds.
                boolean startRecordResult = mPreviewVideoView.startCameraRecord(mRecordFilePath, true, true);
                if (startRecordResult) {
                    mIsCameraRecording.getAndSet(true);
                    mCameraRecordedDuration.getAndSet(0);
                    mRecordImageView.setColorFilter(Color.RED);

                    mCameraRecordingHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.what == 100) {
                                // Once the flag is cleared by an interruption, a pending tick does
                                // nothing and queues no further tick.
                                if (mIsCameraRecording.get()) {
                                    // Each tick adds 1000 ms and turns it into microseconds for
                                    // comparison with the source duration. For a 15,000,000 us
                                    // source, the third tick gives 3,000,000 us and progress
                                    // (3,000,000 / 15,000,000) * 100 = 20; the fifteenth tick
                                    // reaches 15,000,000 and stops recording.
                                    mCameraRecordedDuration.getAndSet(mCameraRecordedDuration.get() + 1000);

                                    long cameraRecordingDurationInUs = mCameraRecordedDuration.get() * 1000;
                                    int progress = (int) ((float) cameraRecordingDurationInUs / mVideoTrackMediaInfo.duration * 100);
                                    mRecordProgressSeekBar.setProgress(progress);


                                    // On reaching the source length, camera and mic recording end,
                                    // the torch is forced off, camera-track playback starts again
                                    // and the play button shows; otherwise the next tick is
                                    // queued.
                                    if (cameraRecordingDurationInUs >= mVideoTrackMediaInfo.duration) {
                                        mPreviewVideoView.finishCameraRecord();
                                        mPreviewVideoView.finishMicRecord();
                                        mIsCameraRecording.getAndSet(false);
                                        mRecordImageView.setColorFilter(null);

                                        mIsCameraFlashLightOn = false;
                                        mPreviewVideoView.setFlashLightMode(VideoPuzzleView.ECameraFlashLightMode.EOff);
                                        mCameraFlashImageView.setImageResource(R.mipmap.intune_btn_flash_off);

                                        mPreviewVideoView.play(mCameraTrackID);
                                        mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);

                                    } else {
                                        mCameraRecordingHandler.sendEmptyMessageDelayed(100, 1000);
                                    }
                                }
                            }
                        }
                    };
                    // The first tick comes one second after the start.
                    mCameraRecordingHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    // Clearing the path on failure keeps the compose action from using a file that
                    // was never recorded.
                    mRecordFilePath = null;
                    Toast.makeText(VideoCameraPuzzleActivity.this, "启动录制失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The filter panel is only shown or hidden here; the close and confirm buttons both just
        // hide it, because a filter is applied as soon as its row is tapped.
        mFilterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraFilterContainerLinearLayout.setVisibility(View.VISIBLE);
            }
        });

        mCameraFilterCloseFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraFilterContainerLinearLayout.setVisibility(View.INVISIBLE);
            }
        });

        mCameraFilterConfirmFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraFilterContainerLinearLayout.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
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


        mComposeInterruptAtomicFlag.getAndSet(true);
        if (mRecordFilePath != null) {
            new File(mRecordFilePath).delete();
        }
        if (mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("preview_result");
        if (result != null) {
            if (result.equals("preview_result_save_click")) {
                finish();
            }
        }
    }

    /**
     * Maps a list position to a colour style: 0 gives the no-style filter and 1 to 18 the other
     * styles in order. Any other index returns a new filter with no style set.
     */
    private ColorMatrixFilter getFilter(int index) {
        ColorMatrixFilter sourceFilter = new ColorMatrixFilter();
        switch (index) {
            case 0:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleNone);
                break;
            case 1:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHeibai);
                break;
            case 2:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuaijiu);
                break;
            case 3:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGete);
                break;
            case 4:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleDanya);
                break;
            case 5:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLandiao);
                break;
            case 6:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGuangyun);
                break;
            case 7:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleMenghuan);
                break;
            case 8:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiuhong);
                break;
            case 9:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFanhuang);
                break;
            case 10:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuguang);
                break;
            case 11:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHepian);
                break;
            case 12:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFugu);
                break;
            case 13:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleChuantong);
                break;
            case 14:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiaopian);
                break;
            case 15:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleRuise);
                break;
            case 16:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleQingxin);
                break;
            case 17:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLangman);
                break;
            case 18:
                sourceFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleYese);
                break;

        }
        return sourceFilter;
    }

    /**
     * Gives the label for the same 0 to 18 positions as getFilter, so the two switches must stay
     * in the same order; any other index gives an empty label.
     */
    private String getTitle(int index) {
        String res = "";
        switch (index) {
            case 0:
                res = "原图";
                break;
            case 1:
                res = "黑白";
                break;
            case 2:
                res = "怀旧";
                break;
            case 3:
                res = "哥特";
                break;
            case 4:
                res = "淡雅";
                break;
            case 5:
                res = "蓝调";
                break;
            case 6:
                res = "光晕";
                break;
            case 7:
                res = "梦幻";
                break;
            case 8:
                res = "酒红";
                break;
            case 9:
                res = "泛黄";
                break;
            case 10:
                res = "湖光";
                break;
            case 11:
                res = "褐片";
                break;
            case 12:
                res = "复古";
                break;
            case 13:
                res = "传统";
                break;
            case 14:
                res = "胶片";
                break;
            case 15:
                res = "锐色";
                break;
            case 16:
                res = "清新";
                break;
            case 17:
                res = "浪漫";
                break;
            case 18:
                res = "夜色";
                break;
        }
        return res;
    }

    /**
     * 对图片应用滤镜
     *
     * @param source 源图
     * @param filter 滤镜
     */
    private Bitmap getFilterBitmap(final Bitmap source, RenderFilter filter) {
        // A null filter returns the source itself without rendering.
        if (filter == null) {
            return source;
        }

        // The tool is sized once from the first source, so later sources are expected to have the
        // same size; every caller here passes mFilterDemoBitmap.
        if (mImageFilterTool == null) {
            mImageFilterTool = new ImageFilterTool(source.getWidth(), source.getHeight());
        }
        // The draw listener is replaced on each call so the tool draws the current source, and the
        // filter is set before rendering.
        mImageFilterTool.setOnDrawListener(new ImageFilterTool.OnDrawListener() {
            @Override
            public boolean onDraw(Canvas canvas) {
                canvas.drawBitmap(source, 0, 0, null);
                return true;
            }
        });
        mImageFilterTool.setFilter(filter);
        // The context is locked while the tool invalidates and the image is read back, and
        // unlocked after; the read-back bitmap is the result.
        mImageFilterTool.lockCurrentContext();
        mImageFilterTool.invalidate();
        Bitmap outputBitmap = mImageFilterTool.getImage(null);
        mImageFilterTool.unlockCurrentContext();

        return outputBitmap;
    }

    /**
     * Shows one thumbnail row per colour style; the rows render the demo image through each filter
     * and highlight mCurrentCameraFilterIndex.
     */
    private class FilterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_thumb, parent, false);
            return new PreviewThumbItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder viewHolder = (PreviewThumbItemViewHolder) holder;
            if (mCurrentCameraFilterIndex == position) {
                viewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            viewHolder.position = position;

            ColorMatrixFilter sourceFilter = getFilter(position);
            Bitmap filterBitmap = getFilterBitmap(mFilterDemoBitmap, sourceFilter);
            if (filterBitmap != null) {
                viewHolder.contentImageView.setImageBitmap(filterBitmap);
            }
            String title = getTitle(position);
            viewHolder.titleTextView.setText(title);

        }

        @Override
        public int getItemCount() {
            // The row count is the number of colour styles, while getFilter and getTitle handle
            // positions 0 to 18.
            return ColorMatrixFilter.EColorStyle.values().length;
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {

            private View backgroundView;
            private ImageView contentImageView;
            private TextView titleTextView;

            /**
             * Set on every bind so the click listener acts on the row currently shown, not the one
             * the holder was created for.
             */
            private int position;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);

                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = (ImageView) itemView.findViewById(R.id.iv_content);
                titleTextView = (TextView) itemView.findViewById(R.id.tv_title);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected row does nothing. Otherwise the old and new rows
                        // are rebound to move the highlight, and the chosen colour filter replaces
                        // any beauty filter on the camera track, which is why the beauty icon is
                        // reset.
                        if (mCurrentCameraFilterIndex == position) {
                            return;
                        }

                        notifyItemChanged(mCurrentCameraFilterIndex);
                        mCurrentCameraFilterIndex = position;
                        notifyItemChanged(position);


                        mBeautyFilterImageView.setImageResource(R.mipmap.intune_beauty_nor);
                        mCameraPreviewFilterCurrent = getFilter(position);
                        // Preview and compose get separate filter instances of the same style.
                        mCameraComposeFilterCurrent = getFilter(position);
                        mPreviewVideoView.setVideoTrackFilter(mCameraTrackID, mCameraPreviewFilterCurrent, mCameraComposeFilterCurrent);

                    }
                });
            }
        }
    }
}
