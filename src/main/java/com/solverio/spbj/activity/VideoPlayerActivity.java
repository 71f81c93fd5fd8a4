/*
 * Plays one video file given by path, with an integer record id for the same item, and offers
 * play/pause, sharing and deletion. A caller starts it through actionStartForResult, which puts
 * the path and id into the launch intent. initData reads them back, shows a first-frame bitmap and
 * sets the player source. initEvent wires the buttons and a play-state listener that keeps the
 * play icon, first-frame overlay, elapsed time and seek bar in step with playback, while onPause
 * and onResume pause and resume around the lifecycle. A confirmed delete removes the database row,
 * the file and matching media-store rows, then onBackPressed reports the delete back to the
 * caller.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.GPUImageView;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.utils.Utils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;

/**
 * 视频播放页面
 */
public class VideoPlayerActivity extends BaseActivity {

    /** 请求码 */
    public static final int KPlayForReturnCode = 0x0052;

    /** 执行返回刷新的结果字段（是否播放视频中删除了视频源文件） */
    public static final String KPlayDeleteResult = "is_play_delete";

    /** 包含字段的值为视频源文件路径 */
    public static final String KSourceFilePath = "source_file_Path";

    /** 包含字段的值为我的作品的数据库主键ID */
    public static final String KSourceMediaID = "source_media_id";

    private FrameLayout mTitleBackFrameLayout;

    private FrameLayout mTitleMenuActionFrameLayout;

    private LinearLayout mActionMenuLinearLayout;

    private TextView mActionShareTextView;

    private TextView mActionDeleteTextView;

    private VideoView mPreviewVideoView;

    private GPUImageView mPreviewVideoFirstFrameImageView;

    private ImageView mPreviewVideoPlayImageView;

    private TextView mPlayedDurationTextView;

    private SeekBar mPlayedProgressSeekBar;

    /**
     * Set only from the launch extra; stays null if the extra is absent, and then nothing is
     * loaded and delete does nothing.
     */
    private String mVideoSourceFilePath;

    /**
     * Record id passed to the database delete; it is 0 when the extra is missing.
     */
    private int mVideoSourceMediaID;

    /**
     * Becomes true only when a delete is confirmed, and is sent to the caller in onBackPressed.
     */
    private boolean mIsVideoSourceDeleted;

    /**
     * 外部启动入口
     */
    public static void actionStartForResult(Activity context,
                                            String sourceFilePath,
                                            int sourceMediaID){
        // The caller must be an Activity because the result comes back to its onActivityResult
        // with request code KPlayForReturnCode.
        Intent intent =new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KSourceFilePath,sourceFilePath);
        intent.putExtra(KSourceMediaID,sourceMediaID);
        context.startActivityForResult(intent, KPlayForReturnCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void initView() {

        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mTitleMenuActionFrameLayout = (FrameLayout) findViewById(R.id.fl_title_action);
        mActionMenuLinearLayout = (LinearLayout) findViewById(R.id.ll_action_menu);
        mActionShareTextView = (TextView) findViewById(R.id.tv_share);
        mActionDeleteTextView = (TextView) findViewById(R.id.tv_delete);
        mPreviewVideoView = (VideoView) findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = (GPUImageView) findViewById(R.id.gpuiv_video_first_frame);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);
        mPlayedDurationTextView = (TextView) findViewById(R.id.tv_time_played);
        mPlayedProgressSeekBar = (SeekBar) findViewById(R.id.sb_time_played);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Each extra is read only if present, so a missing one keeps the field default: null path
        // or id 0.
        if (intent != null) {
            if (intent.hasExtra(KSourceFilePath)) {
                mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
            }
            if (intent.hasExtra(KSourceMediaID)) {
                mVideoSourceMediaID = intent.getIntExtra(KSourceMediaID,0);
            }
        }

        if (mVideoSourceFilePath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mVideoSourceFilePath);
            // Time 0 is in microseconds, so this asks for a frame at the start; the bitmap is
            // shown in the overlay until playback begins.
            Bitmap firstFrameBitmap = retriever.getFrameAtTime(0);
            mPreviewVideoFirstFrameImageView.setSourceBitmap(firstFrameBitmap);
            // Only the source is set here; playback waits until the play icon is tapped.
            mPreviewVideoView.setDataSource(mVideoSourceFilePath);
        }
    }

    @Override
    protected void initEvent() {

        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls finish() directly, so onBackPressed is skipped and no result intent
                // carrying the delete flag is set on this path.
                finish();
            }
        });

        // Toggles the dropdown with the share and delete entries; other taps below close it again.
        mTitleMenuActionFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMenuLinearLayout.getVisibility() == View.VISIBLE) {
                    mActionMenuLinearLayout.setVisibility(View.GONE);
                } else {
                    mActionMenuLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mActionShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionMenuLinearLayout.setVisibility(View.GONE);
                // The menu is hidden first so it does not stay open behind the share dialog.
                onShareClick(mVideoSourceFilePath);
            }
        });

        mActionDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActionMenuLinearLayout.setVisibility(View.GONE);

                // Without a path there is neither a file nor a record to delete, so no
                // confirmation dialog is shown.
                if (mVideoSourceFilePath == null) {
                    return;
                }

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(VideoPlayerActivity.this);
                mBuilder.setTitle("删除提醒");
                mBuilder.setMessage("确定要删除吗？一旦删除将无法恢复。");
                mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The flag is set before any deletion runs, so the caller is told of a
                        // delete even if a later step fails.
                        mIsVideoSourceDeleted = true;

                        // The database row is removed only when getInstance returns an object; the
                        // file is deleted either way.
                        MyMadesDBManager dbManager = MyMadesDBManager.getInstance();
                        if (dbManager != null) {
                            dbManager.deleteMedia(mVideoSourceMediaID);
                        }

                        // File and media-store cleanup run only for an existing regular file; a
                        // directory or a missing path skips both.
                        File videoFile = new File(mVideoSourceFilePath);
                        if (videoFile.exists() && videoFile.isFile()) {
                            videoFile.delete();
                            try {
                                String whereClause = MediaStore.Images.Media.DATA + " like ?";
                                // LIKE with path + "%" matches every row whose stored data path
                                // starts with this path, so a row for "/a/v.mp4" and one for
                                // "/a/v.mp40" both match. Any exception from the resolver is
                                // printed and ignored.
                                String[] whereArgs = new String[]{mVideoSourceFilePath + "%"};
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, whereArgs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Leaves through onBackPressed rather than finish() so the result intent
                        // with the delete flag is set.
                        onBackPressed();
                    }
                });
                mBuilder.setNegativeButton("取消", null);
                // With no cancel-on-outside, the dialog closes only through one of its two
                // buttons.
                mBuilder.setCancelable(false);
                mBuilder.show();
            }
        });

        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the menu is open, a tap on the play icon only closes it and does not start
                // playback.
                if (mActionMenuLinearLayout.getVisibility() == View.VISIBLE) {
                    mActionMenuLinearLayout.setVisibility(View.GONE);
                    return;
                }

                // A paused player resumes; the overlays are hidden here because onPlayResumed
                // hides only the play icon and not the first-frame overlay.
                if (mPreviewVideoView.canResume()) {
                    // 若当前的状态为暂停中，执行恢复操作
                    if (mPreviewVideoPlayImageView != null) {
                        mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                    }
                    if (mPreviewVideoFirstFrameImageView != null) {
                        mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
                    }
                    mPreviewVideoView.resume();
                    return;
                }

                // 若当前的状态为未播放，则触发开始播放
                if (!mPreviewVideoView.start()) {
                    // start() returned false, so the player did not begin; only a short toast is
                    // shown and the overlays stay visible.
                    Toast.makeText(VideoPlayerActivity.this, "开始播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPreviewVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video surface closes the menu but never toggles playback.
                if (mActionMenuLinearLayout.getVisibility() == View.VISIBLE) {
                    mActionMenuLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // All overlay and progress updates for playback are driven from these callbacks rather
        // than from the click handlers.
        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String dataSourcePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String dataSourcePath, final long totalDurationUs, final long playedDurationUs) {
                // Microseconds are divided by 1,000,000 to whole seconds, e.g. 65,400,000 µs gives
                // 65 before formatting.
                String formatDurationTime = Utils.formatTime((int) (playedDurationUs/1000000));
                mPlayedDurationTextView.setText(formatDurationTime);
                // Progress is a percentage: 30,000,000 of 120,000,000 µs gives 0.25 × 100 = 25. A
                // total of 0 gives NaN or an infinite ratio, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                int playProgressValue = (int)(((float) playedDurationUs / (float) totalDurationUs) * 100);
                mPlayedProgressSeekBar.setProgress(playProgressValue);
            }

            @Override
            public void onPlayPaused(String dataSourcePath) {
                // Only the play icon reappears on pause; the first-frame overlay stays hidden so
                // the paused frame remains visible.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayResumed(String dataSourcePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInterrupt(String dataSourcePath, Exception cause) {
                // An interrupted play resets the screen the same way as a finished one: overlays
                // back, time at zero and progress at 0.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                String formatDurationTime = Utils.formatTime(0);
                mPlayedDurationTextView.setText(formatDurationTime);
                mPlayedProgressSeekBar.setProgress(0);
            }

            @Override
            public void onPlayFinished(String dataSourcePath) {
                // After the end, the next tap on the play icon goes to start() unless canResume
                // reports true.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                String formatDurationTime = Utils.formatTime(0);
                mPlayedDurationTextView.setText(formatDurationTime);
                mPlayedProgressSeekBar.setProgress(0);
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // KPlayForReturnCode doubles as the result code, so the caller gets 0x0052 instead of
        // RESULT_OK and reads the boolean under KPlayDeleteResult.
        intent.putExtra(KPlayDeleteResult, mIsVideoSourceDeleted);
        setResult(KPlayForReturnCode, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is attempted only when the player is playing and can pause. The overlays are shown
        // afterwards whether or not playback was running.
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
        // When the player reports a resumable pause, for example after onPause stopped it,
        // playback continues on return without a tap. Otherwise the overlays stay up and the play
        // icon is needed to start.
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
        // Both views are destroyed after super.onDestroy(), and neither is used again afterwards.
        mPreviewVideoView.destroy();
        mPreviewVideoFirstFrameImageView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        String result = data.getStringExtra("preview_result");

        // Only the exact extra value "preview_result_save_click" closes this screen; any other
        // value or a missing extra leaves it open.
        if (result != null && result.equals("preview_result_save_click")) {
            finish();
        }
    }

    private void onShareClick(final String filePath) {
        // Each dialog choice passes the same path to its own send method, and the three methods
        // differ only in target package and toast text.
        ShareDialog mShareDialog = new ShareDialog(mContext, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX(filePath);
            }

            @Override
            public void sharedToQQFriend() {
                doSharedToQQ(filePath);
            }

            @Override
            public void sharedToSina() {
                doSharedToWeibo(filePath);
            }
        });
        mShareDialog.show();
    }

    private void doSharedToWX(String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(filePath);
        Uri shareUri;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 24 a plain file Uri is shared; from 24 on the file is wrapped by FileProvider.
        if (sdkVersion < 24) {
            shareUri = Uri.fromFile(shareFile);
        } else {
            // The authority is the package name plus ".provider" and must match a provider
            // declared in the manifest. FileProvider.getUriForFile throws IllegalArgumentException
            // if the file lies outside that provider's configured paths.
            shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", shareFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("video/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory("android.intent.category.DEFAULT");
        // setPackage limits the send intent to a single app, so no chooser is shown.
        shareIntent.setPackage("com.tencent.mm");
        // resolveActivity returns null when the target app is not installed, and in that case a
        // toast is shown instead of starting an activity.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    private void doSharedToQQ(String filePath) {
        // Same steps as doSharedToWX, with the QQ-named package as the target.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(filePath);
        Uri shareUri;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 24) {
            shareUri = Uri.fromFile(shareFile);
        } else {
            shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", shareFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("video/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory("android.intent.category.DEFAULT");
        shareIntent.setPackage("com.tencent.mobileqq");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    private void doSharedToWeibo(String filePath) {
        // Same steps again, aimed at the package set below; its toast reports that app as not
        // installed.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(filePath);
        Uri shareUri;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 24) {
            shareUri = Uri.fromFile(shareFile);
        } else {
            shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", shareFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("video/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory("android.intent.category.DEFAULT");
        shareIntent.setPackage("com.sina.weibo");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }
}
