/*
 * Previews a video on a square canvas whose background is either the same video cropped to fill
 * and run through GaussBlurFilter, or a solid color picked from a horizontal palette, and composes
 * that preview into an MP4. The caller passes the source path through actionStart, initData reads
 * it, and when the preview view reports ready onReady adds the background track plus a second
 * track built from it. The two mode tabs reconfigure those tracks in opposite directions, sharing
 * mIsCurrentColorBgMode, mCurrentSelectColor and both track IDs. Composing writes to a temporary
 * file, shows a progress dialog and, on finish, opens EditResultPreviewActivity, whose save result
 * closes this screen.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.MediaComposer;
import com.smit.mediaeditbase.filter.GaussBlurFilter;
import com.smit.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.smit.mediaeditbase.view.MISOVideoView;
import com.smit.mediaeditbase.view.VideoPuzzleView;
import com.solverio.spbj.R;
import com.solverio.spbj.holder.ColorSelectDataHolder;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;
import com.thl.waterframe.ColorConfig;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频背景差
 */
public class VideoBackgroundActivity extends BaseActivity {
    /**
     * Intent extra key: actionStart writes the source video path under it and initData reads it
     * back into mVideoSourceFilePath.
     */
    public static final String KSourceFilePath = "source_file_Path";
    /**
     * Used as both width and height in setVideoOutputParams, so the composed video is 720 by 720.
     */
    private final int KTargetVideoSize = 720;
    /**
     * Output frame rate handed to setVideoOutputParams together with the square size.
     */
    private final int KTargetVideoFrameRate = 30;

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;
    private String mVideoSourceFilePath;
    private VideoPuzzleView mPreviewVideoView;
    /**
     * Track ID returned by addMediaFileTrack in onReady; it stays the same across mode switches,
     * and only its scale type and filter change.
     */
    private int mVideoBgTrackID;
    /**
     * ID of the track added from mVideoBgTrackID; color mode removes it, and video mode adds a
     * fresh one and stores the new ID here.
     */
    private int mVideoTrackID;
    private ImageView mPreviewVideoPlayImageView;

    /**
     * Set only after startProcess returns true and cleared in onInterrupt or onFinish, so taps on
     * the action button during a compose are ignored.
     */
    private boolean mIsComposing;
    /**
     * Output path of the most recent compose; onDestroy deletes this one file.
     */
    private String mTempFilePath;
    /**
     * Created on the first successful compose start and reused afterwards.
     */
    private CustomProgressDialog mComposeProgressDialog;

    private FrameLayout videoFrameLayout;
    private TextView videoTextView;
    private View videoFocusView;
    private FrameLayout colorFrameLayout;
    private TextView colorTextView;
    private View colorFocusView;
    private RecyclerView colorRecyclerView;

    /**
     * False means video background, the starting state, which matches
     * setIsDrawBackgroundColor(false) in initView; palette taps are ignored while it is false.
     */
    private boolean mIsCurrentColorBgMode;
    /**
     * Last picked palette color as a packed ARGB int; it survives a switch to video mode so
     * returning to color mode restores it.
     */
    private int mCurrentSelectColor = Color.WHITE;

    /**
     * 启动
     */
    public static void actionStart(Activity activity, String videoSourceFilePath) {
        // Explicit intent carrying only the source path; without the extra the preview stays
        // empty.
        Intent intent = new Intent(activity, VideoBackgroundActivity.class);
        intent.putExtra(KSourceFilePath, videoSourceFilePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_background;
    }

    @Override
    protected void initView() {

        StatusBarUtils.setFullView(mContext)
                .setTextBlack(true);

        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mDoActionTextView = (TextView) findViewById(R.id.tv_title_action);

        mPreviewVideoView = (VideoPuzzleView) findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);

        videoFrameLayout = (FrameLayout) findViewById(R.id.fl_background_video);
        videoTextView = (TextView) findViewById(R.id.tv_video);
        videoFocusView = findViewById(R.id.view_focus_video);
        colorFrameLayout = (FrameLayout) findViewById(R.id.fl_background_color);
        colorTextView = (TextView) findViewById(R.id.tv_color);
        colorFocusView = findViewById(R.id.view_focus_color);

        colorRecyclerView = (RecyclerView) findViewById(R.id.rcv_color);

        // 播放结束后不清除屏幕
        mPreviewVideoView.setIsDrawBackgroundColor(false);
        mPreviewVideoView.setIsClearScreenAfterPlayEnd(false);
        mPreviewVideoView.setTrackTouchEnable(true);

        // Horizontal, non-reversed list so the palette scrolls left to right.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this, RecyclerView.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(linearLayoutManager);
        colorRecyclerView.setHasFixedSize(true);
        //设置数据之间的间隔
        colorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                /**
                 * 设置间隔之间的距离  outRecr.left 距离左边的距离(相对左边view)
                 * outRect.right 距离右边的距离 (相对右边的view)
                 * ....
                 */
                outRect.left = 10;
                outRect.top = 10;
                outRect.right = 10;
                outRect.bottom = 10;
            }
        });

        // Final so the per-item callbacks below can move the radio selection with selectPosition.
        final RecyclerRadioAdapter colorAdapter = new RecyclerRadioAdapter(this);
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // Equal to Color.WHITE, the initial mCurrentSelectColor, so the preselected palette entry
        // matches the color that color mode first applies.
        int defaultColor = Color.rgb(255, 255, 255);
        for (Integer color : ColorConfig.colorColors) {
            ColorSelectDataHolder dataHolder = new ColorSelectDataHolder(color);
            // The Integer is unboxed, so this compares values; only entries equal to white get
            // holder state 2.
            if (color == defaultColor) {
                dataHolder.setHolderState(2);
            }
            dataHolder.setItemCallBack(new RecycleItemCallBack<Integer>() {
                @Override
                public void onItemClick(int position, Integer data, int dataType) {
                    // In video mode neither the highlight nor mCurrentSelectColor moves, so a tap
                    // here leaves no trace when switching to color mode.
                    if (!mIsCurrentColorBgMode) {
                        // 当前是视频背景
                        return;
                    }
                    colorAdapter.selectPosition(position);
                    mCurrentSelectColor = data;
                    // Splits the packed color into channels and scales them to 0..1; for
                    // 0xFF3366CC r=51, g=102, b=204, giving 0.2, 0.4, 0.8. The alpha byte is
                    // dropped and 1f is always passed.
                    int r = ((data >> 16) & 0xff);
                    int g = ((data >> 8) & 0xff);
                    int b = (data & 0xff);
                    mPreviewVideoView.setBackgroundColor(r / 255f, g / 255f, b / 255f, 1f);
                }

                @Override
                public void onItemCheck(int position, Integer data, boolean isChecked) {
                }
            });
            dataHolders.add(dataHolder);
        }
        colorAdapter.setDataHolders(dataHolders);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With no extra the path stays null, and onReady then adds no tracks.
        if (intent != null) {
            if (intent.hasExtra(KSourceFilePath)) {
                mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
            }
        }
    }

    @Override
    protected void initEvent() {

        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoBackgroundActivity.this.finish();
            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsComposing) {
                    return;
                }

                // A millisecond timestamp keeps the name unique under the app's files directory in
                // temp.
                mTempFilePath = getFilesDir().getPath() + "/temp/"
                        + System.currentTimeMillis() + ".mp4";

                File tempFile = new File(mTempFilePath);
                File tempFileDir = tempFile.getParentFile();
                // Every file already in the temp directory is deleted first, including earlier
                // outputs, so only the file being written now remains; a missing directory is left
                // as it is.
                if (tempFileDir.exists() && tempFileDir.isDirectory()) {
                    File[] videoSourceFiles = tempFileDir.listFiles();
                    if (videoSourceFiles != null) {
                        for (File videoSourceFile : videoSourceFiles) {
                            videoSourceFile.delete();
                        }
                    }
                }

                // 创建合成器
                mPreviewVideoView.createComposer(MediaComposer.EComposeMode.EComposeDefault);

                // Width, height and frame rate must be set after createComposer and before
                // startProcess, which uses them.
                mPreviewVideoView.setVideoOutputParams(KTargetVideoSize, KTargetVideoSize
                        , KTargetVideoFrameRate
                        , MediaComposer.EComposeQualityType.EQualityHigh);

                // True means composing has begun and results arrive through the listener; false
                // shows the failure toast below and leaves mIsComposing false.
                boolean processResult = mPreviewVideoView.startProcess(
                        mTempFilePath, null, new VideoPuzzleView.OnComposerStateListener() {
                            @Override
                            public void onStart(int total) {

                            }

                            @Override
                            public void onStart(String outputFile) {

                            }

                            @Override
                            public void onProgress(String recentFile, long currentTimestamp
                                    , int progress) {
                                // The dialog is created only after startProcess returns, so
                                // progress reported before that finds null and is dropped.
                                if (mComposeProgressDialog == null) {
                                    return;
                                }
                                mComposeProgressDialog.setProgress(progress);
                            }

                            @Override
                            public void onStop(int total) {

                            }

                            @Override
                            public void onInterrupt(String videoName) {
                                // Clearing the flag allows a retry; the open dialog is reused to
                                // show the composer's error text with a close button that hides
                                // and dismisses it.
                                mIsComposing = false;
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.setContent(mPreviewVideoView.getComposerError());
                                    mComposeProgressDialog.setActionName("关闭");
                                    mComposeProgressDialog.setActionVisible(true);
                                    mComposeProgressDialog.setActionClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mComposeProgressDialog.setActionVisible(false);
                                                    mComposeProgressDialog.dismiss();
                                                }
                                            });
                                }
                                Toast.makeText(VideoBackgroundActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish(String fileName, long totalTime) {
                                // Clears the flag and closes the dialog before handing the
                                // finished file to the preview screen.
                                mIsComposing = false;
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.dismiss();
                                }
                                // Target is the external storage root, given a trailing slash if
                                // it lacks one, then vivo/background/, a time string formatted
                                // from the current seconds, and .mp4; a root of
                                // /storage/emulated/0 becomes
                                // /storage/emulated/0/vivo/background/<time>.mp4.
                                String targetPath = Environment.getExternalStorageDirectory().getPath();
                                if (!targetPath.endsWith("/")) {
                                    targetPath += "/";
                                }
                                // @/vivo/background
                                targetPath += "vivo/background/";
                                targetPath += Utils.formatDateTime(System.currentTimeMillis() / 1000);
                                targetPath += ".mp4";
                                // Passes the composed temp file and the target path;
                                // onActivityResult closes this screen only when the preview
                                // reports a save click.
                                EditResultPreviewActivity.actionStartForResult(VideoBackgroundActivity.this
                                        , fileName, targetPath, 3, true, "预览效果", "重新制作"
                                        , 56);
                            }
                        });
                if (processResult) {
                    mIsComposing = true;
                    // A dialog left from an earlier compose is dismissed before its content is
                    // reset and it is shown again.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoBackgroundActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    Toast.makeText(VideoBackgroundActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first makes each tap start playback again through play; a false return
                // shows a toast instead.
                mPreviewVideoView.stop();
                boolean isStartPlay = mPreviewVideoView.play();
                if (!isStartPlay) {
                    Toast.makeText(VideoBackgroundActivity.this, "启动播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPreviewVideoView.setOnVideoViewReadyListener(new MISOVideoView.OnVideoViewReadyListener() {
            @Override
            public void onReady() {
                // Without a source path no tracks are added and both track IDs stay 0.
                if (mVideoSourceFilePath == null) {
                    return;
                }
                // The source file becomes the background track with zero offsets on all four
                // sides, crop-fill scaling and a GaussBlurFilter in both filter slots.
                mVideoBgTrackID = mPreviewVideoView.addMediaFileTrack(mVideoSourceFilePath
                        , MISOMediaPlayer.EPlayMode.EPlayDefault);
                mPreviewVideoView.setVideoTrackOffset(mVideoBgTrackID
                        , 0, 0, 0, 0);
                mPreviewVideoView.setVideoTrackScaleType(mVideoBgTrackID
                        , MISOMediaPlayer.EVideoScaleType.EFillCrop);
                mPreviewVideoView.setVideoTrackFilter(mVideoBgTrackID
                        , new GaussBlurFilter(), new GaussBlurFilter());

                // Second track built from mVideoBgTrackID instead of opening the file again; its
                // ID is what color mode removes.
                mVideoTrackID = mPreviewVideoView.addShareSourceVideoTrack(mVideoBgTrackID);
                mPreviewVideoView.setVideoTrackOffset(mVideoTrackID
                        , 0, 0, 0, 0);
            }
        });

        mPreviewVideoView.setPlayStateListener(new MISOMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlaying(long currentPosition, long duration) {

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
            public void onPlayFinished(int finishedTrackIndex) {

            }

            @Override
            public void onInterrupt(Exception e) {

            }
        });

        videoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps repeated taps from adding another track each time.
                if (!mIsCurrentColorBgMode) {
                    return;
                }
                mIsCurrentColorBgMode = false;
                videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                videoFocusView.setVisibility(View.VISIBLE);
                colorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorFocusView.setVisibility(View.INVISIBLE);

                // Undoes color mode step by step: background color drawing is turned off,
                // crop-fill and blur are restored on the background track, and the removed track
                // is added again with zero offsets.
                mPreviewVideoView.setIsDrawBackgroundColor(false);
                mPreviewVideoView.setVideoTrackScaleType(mVideoBgTrackID
                        , MISOMediaPlayer.EVideoScaleType.EFillCrop);
                mPreviewVideoView.setVideoTrackFilter(mVideoBgTrackID
                        , new GaussBlurFilter(), new GaussBlurFilter());

                mVideoTrackID = mPreviewVideoView.addShareSourceVideoTrack(mVideoBgTrackID);
                mPreviewVideoView.setVideoTrackOffset(mVideoTrackID
                        , 0, 0, 0, 0);
            }
        });

        colorFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsCurrentColorBgMode) {
                    return;
                }
                mIsCurrentColorBgMode = true;
                videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                videoFocusView.setVisibility(View.INVISIBLE);
                colorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                colorFocusView.setVisibility(View.VISIBLE);

                // Color mode draws a solid background, shows the background track fit-centered
                // without filters and removes the second track, leaving one unblurred video over
                // the color.
                mPreviewVideoView.setIsDrawBackgroundColor(true);

                // Reapplies the stored color with the same channel split as the palette callback,
                // so the previous choice returns at once.
                int r = ((mCurrentSelectColor >> 16) & 0xff);
                int g = ((mCurrentSelectColor >> 8) & 0xff);
                int b = (mCurrentSelectColor & 0xff);
                mPreviewVideoView.setBackgroundColor(r / 255f, g / 255f, b / 255f, 1f);
                mPreviewVideoView.setVideoTrackScaleType(mVideoBgTrackID
                        , MISOMediaPlayer.EVideoScaleType.EFitCenter);
                mPreviewVideoView.setVideoTrackFilter(mVideoBgTrackID
                        , null, null);
                mPreviewVideoView.removeTrack(mVideoTrackID);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle: paused here, resumed in onResume.
        mPreviewVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreviewVideoView.resume();
    }

    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    @Override
    public void onDestroy() {
        super.onDestroy();

        mComposeInterruptAtomicFlag.getAndSet(true);

        // Only the latest output is deleted; files from earlier composes were already removed when
        // that compose started.
        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The preview screen may return with no intent, which leaves this screen open.
        if (data == null) {
            return;
        }

        String previewResultTip = data.getStringExtra("preview_result");
        // Only the save-click result closes this screen; any other result keeps it open so the
        // user can compose again.
        if (previewResultTip != null && previewResultTip.equals("preview_result_save_click")) {
            finish();
        }

    }
}
