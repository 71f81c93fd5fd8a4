/*
 * Lets the user pick a playback speed for one video, previews it at that speed, and renders a
 * speed-changed copy into an app-private temp file that is then opened in
 * EditResultPreviewActivity. actionStart passes the source path as an extra, and initData gives it
 * to the cover loader and the VideoView. The seek bar sets mSpeedRatio and the preview speed
 * together, so the ratio the converter receives on the action click is whatever was last shown.
 * Conversion progress, failure and completion arrive through VideoSpeedChanger callbacks that post
 * to the UI thread and drive a shared progress dialog. onDestroy raises the interrupt flag,
 * destroys the player and deletes the temp file.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VideoSpeedChanger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

//调整倍速页面
public class VideoSpeedActivity extends BaseActivity {

    /* 上个页面传入数据*/
    public static final String KSourceFilePath = "source_file_Path";

    /**
     * Title-bar action that starts the speed conversion.
     */
    private TextView mDoActionTextView;
    private ImageView mPreviewVideoFirstFrameImageView, mPreviewVideoPlayImageView;
    /**
     * Shows the chosen ratio to one decimal place, set from the seek bar listener.
     */
    private TextView mCurrentSpeedTextView;
    private SeekBar mSpeedSeekBar;

    private VideoView mPreviewVideoView;

    /**
     * Recorded in onPause when the player was running; onResume uses it to pick between resuming
     * and showing the overlays.
     */
    private boolean mIsPlayingBefore;

    /*xml控件*/
    private FrameLayout mTitleBackFrameLayout;

    /* 待处理的视频源文件路径*/
    private String mVideoSourceFilePath;

    /* 中断制作标志*/
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    /* 临时文件*/
    private String mTempFilePath;

    /* 制作进度Dialog*/
    private CustomProgressDialog mComposeProgressDialog;

    /*调整倍数*/
    private float mSpeedRatio = 1.0f;


    /**
     * Static entry point that puts the source path under KSourceFilePath and starts this screen.
     */
    public static void actionStart(Activity activity, String sourceFilePath) {
        Intent intent = new Intent(activity, VideoSpeedActivity.class);
        intent.putExtra(KSourceFilePath, sourceFilePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_speed;
    }

    @Override
    protected void initView() {
        // Requests a full-screen layout with dark status bar text before the views are looked up.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mDoActionTextView = (TextView) findViewById(R.id.tv_title_action);
        mPreviewVideoView = (VideoView) findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = (ImageView) findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);
        mCurrentSpeedTextView = (TextView) findViewById(R.id.tv_speed_current);
        mSpeedSeekBar = (SeekBar) findViewById(R.id.sb_speed);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(KSourceFilePath)) {
                mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
            }
        }

        if (mVideoSourceFilePath != null) {
            // Glide draws a still image of the video into the cover view, and the player gets the
            // same path as its data source.
            Glide.with(this).load(mVideoSourceFilePath).into(mPreviewVideoFirstFrameImageView);
            mPreviewVideoView.setDataSource(mVideoSourceFilePath);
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
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                // GONE also removes the cover from layout, unlike INVISIBLE; the finish and
                // interrupt callbacks bring it back.
                mPreviewVideoFirstFrameImageView.setVisibility(View.GONE);
                mPreviewVideoView.start();
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String s) {

            }

            @Override
            public void onPlaying(String s, long duration, long timeStamp) {

            }

            @Override
            public void onPlayPaused(String s) {

            }

            @Override
            public void onPlayResumed(String s) {

            }

            @Override
            public void onPlayFinished(String s) {
                // Only the end and interrupt events change the UI here: both restore the play
                // button and cover, and no time display is kept.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInterrupt(String s, Exception e) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops and the overlays return before rendering, so the preview is not
                // left running during conversion.
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                // A fresh millisecond-stamped name inside the app's private files folder is used
                // for each run.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File tempFile = new File(mTempFilePath);
                File tempFileParent = tempFile.getParentFile();
                // Everything already in the temp folder is deleted first, clearing earlier
                // outputs; listFiles can return null, hence the check, and the folder is not
                // created here.
                if (tempFileParent.exists()) {
                    if (tempFileParent.isDirectory()) {
                        File[] childFileArray = tempFileParent.listFiles();
                        if (childFileArray != null) {
                            for (File childFile : childFileArray) {
                                childFile.delete();
                            }
                        }
                    }
                }

                final VideoSpeedChanger videoSpeedChanger = new VideoSpeedChanger();
                // A new flag per run: the changer started below keeps this instance even after a
                // later click replaces the field.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // start reports whether the job could begin; mSpeedRatio is read at this moment,
                // and the -1, -1 arguments are passed as they stand. Each callback hands its work
                // to runOnUiThread so views are touched on the UI thread.
                boolean isComposerStartAvailable = videoSpeedChanger.start(mVideoSourceFilePath, mTempFilePath, -1, -1,
                        mSpeedRatio, VideoSpeedChanger.EComposeQualityType.EQualityNormal,
                        mComposeInterruptAtomicFlag, new VideoSpeedChanger.OnComposerStateListener() {
                            @Override
                            public void onProgress(String inputFilePath, String outputFilePath, final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The null check covers progress posted before the dialog
                                        // is first created, which only happens after start
                                        // returns.
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.setProgress(progress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterrupt(final String inputFilePath, String outputFilePath) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            // On failure, the dialog shows the changer's error
                                            // text for this input and gets a close button that
                                            // hides itself and dismisses the dialog; the toast
                                            // shows even without a dialog.
                                            mComposeProgressDialog.setContent(videoSpeedChanger.getError(inputFilePath));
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
                                        Toast.makeText(VideoSpeedActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFinish(String inputFilePath, String outputFilePath, long spendTimeMs) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.dismiss();
                                        }

                                        // The store path is the external storage root with a slash
                                        // ensured, a fixed subfolder, and a name from
                                        // Utils.formatDateTime of the current time in seconds.
                                        String rootPath = Environment.getExternalStorageDirectory().getPath();
                                        if (!rootPath.endsWith("/")) {
                                            rootPath += "/";
                                        }

                                        String storePath = rootPath + "vivo/speed/" +
                                                Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";

                                        // The preview screen gets both the temp output and the
                                        // store path; its reply comes back in onActivityResult.
                                        EditResultPreviewActivity.actionStartForResult(VideoSpeedActivity.this, outputFilePath,
                                                storePath, 3, true, "预览效果", "再次编辑", 56);
                                    }
                                });

                            }
                        });

                if (!isComposerStartAvailable) {
                    Toast.makeText(VideoSpeedActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                } else {
                    // After a successful start, the dialog is created once or, if it already
                    // exists, dismissed before its text is reset and it is shown again.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoSpeedActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }

                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                }
            }
        });

        mSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress maps linearly to a speed ratio: 100 gives 1.5x and 50 gives
                // 0.75x. Progress 0 is ignored, so the previous ratio stays for the player and the
                // converter. The start value is 1.0 until the bar first changes.
                if (progress <= 0) {
                    return;
                }
                // The ratio is computed in float, e.g. progress 80 gives 1.2, and the preview
                // player adopts it immediately.
                mSpeedRatio = progress * 1.5f / 100;
                mPreviewVideoView.setPlaySpeed(mSpeedRatio);
                // %.1f rounds half up to one decimal in the default locale, so progress 50 gives
                // 0.75 and is shown as 0.8.
                String currentSpeedStr = String.format("%.1f倍速", mSpeedRatio);
                mCurrentSpeedTextView.setText(currentSpeedStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback state is recorded so onResume can resume. onResume clears the flag.
        if (mPreviewVideoView.isPlaying()) {
            mIsPlayingBefore = true;
            // pause video
            if (mPreviewVideoView.canPause()) {
                mPreviewVideoView.pause();
            }
        }

        // The overlays are shown on every pause, whether or not anything was playing.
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

        // After a pause that interrupted playback, the overlays are hidden again and the player
        // resumes; otherwise they stay visible so the play button can restart.
        if (mIsPlayingBefore) {
            mIsPlayingBefore = false;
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

        // 中断制作
        mComposeInterruptAtomicFlag.getAndSet(true);

        // Raising the flag first signals the changer through the shared AtomicBoolean; the player
        // is then destroyed and the last temp output deleted.
        mPreviewVideoView.destroy();

        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty result is ignored; requestCode and resultCode are not checked, so any returned
        // intent carrying the save marker closes this screen.
        if (data == null) {
            return;
        }

        String result = data.getStringExtra("preview_result");
        // Only the save marker ends this screen; any other or missing value keeps it open so the
        // speed can be changed and rendered again.
        if (result != null && result.equals("preview_result_save_click")) {
            finish();
        }

    }

}
