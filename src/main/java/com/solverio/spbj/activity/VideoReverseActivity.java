/*
 * Previews one video file and, on request, renders it reversed into an app-private temp file, then
 * hands that file to EditResultPreviewActivity. actionStart passes the source path as an intent
 * extra, and initData reads it and feeds it to both the cover image loader and the VideoView. The
 * process button stops playback, clears the temp folder, starts a VideoReverseConverter with a
 * fresh interrupt flag, and shows a progress dialog. The converter's callbacks update that dialog
 * on the UI thread. onDestroy raises the interrupt flag and deletes the temp file, and a save
 * result from the preview screen closes this screen as well.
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
import com.selnelor.mediaedit.tool.VideoReverseConverter;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoReverseActivity extends BaseActivity {

    /* 上个页面传入数据*/
    public static final String KSourceFilePath = "source_file_Path";

    /*xml控件*/
    private FrameLayout mTitleBackFrameLayout;
    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoFirstFrameImageView, mPreviewVideoPlayImageView;
    private TextView mTimePlayedTextView;
    private SeekBar mTimePlayedSeekBar;
    private TextView mProcessTextView;

    /**
     * Set in onPause when the player was running, and read in onResume to choose between resuming
     * the player and showing the play overlays.
     */
    private boolean mIsPlayingBefore;

    /* 待处理的视频源文件路径*/
    private String mVideoSourceFilePath;

    /* 中断制作标志*/
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    /* 临时文件*/
    private String mTempFilePath;

    /* 制作进度Dialog*/
    private CustomProgressDialog mComposeProgressDialog;

    /**
     * Static entry point: the caller's file path travels as the KSourceFilePath extra and becomes
     * this screen's source video.
     */
    public static void actionStart(Activity activity, String sourceFilePath) {
        Intent intent = new Intent(activity, VideoReverseActivity.class);
        intent.putExtra(KSourceFilePath, sourceFilePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_reverse;
    }

    @Override
    protected void initView() {
        // Requests a full-screen layout with dark status bar text before the views are looked up.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);
        mTimePlayedTextView = findViewById(R.id.tv_time_played);
        mTimePlayedSeekBar = findViewById(R.id.sb_time_played);
        mProcessTextView = findViewById(R.id.tv_process);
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
            // Glide loads a still image from the video path into the cover ImageView, and the
            // VideoView gets the same path as its playback source.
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
                // GONE also takes the cover out of layout, unlike the INVISIBLE used in
                // onPlayStart; the finish and interrupt callbacks make it visible again.
                mPreviewVideoFirstFrameImageView.setVisibility(View.GONE);
                mPreviewVideoView.start();
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String s) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String s, long duration, long timeStamp) {
                // 时间戳换算成秒
                int playedSeconds = (int) (timeStamp / (1000 * 1000));
                // Integer division truncates, e.g. a timeStamp of 2,500,000 gives 2 seconds for
                // the label.
                String playedTimeStr = Utils.formatTime(playedSeconds);
                mTimePlayedTextView.setText(playedTimeStr);
                // Progress is the played fraction scaled by 100 and truncated by the int cast,
                // e.g. timeStamp 2,500,000 of duration 10,000,000 gives 25; only the ratio
                // matters, so both values just need the same unit.
                mTimePlayedSeekBar.setProgress((int) (timeStamp * 1.0f / duration * 100));
            }

            @Override
            public void onPlayPaused(String s) {

            }

            @Override
            public void onPlayResumed(String s) {

            }

            @Override
            public void onPlayFinished(String s) {
                // When playback ends, both overlays come back and the label and bar return to zero
                // so the next start begins from a cleared display.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                String playStartedTimeStr = Utils.formatTime(0);
                mTimePlayedTextView.setText(playStartedTimeStr);
                mTimePlayedSeekBar.setProgress(0);
            }

            @Override
            public void onInterrupt(String s, Exception e) {
                // Unlike onPlayFinished, the time label keeps its last value here and only the bar
                // is reset.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                mTimePlayedSeekBar.setProgress(0);
            }
        });

        mProcessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped and the overlays restored before rendering, so the preview
                // is not left running during conversion.
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                // Each run gets a new name from the current time in milliseconds inside the app's
                // private files folder.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File tempFile = new File(mTempFilePath);
                File tempFileParent = tempFile.getParentFile();
                // Every entry already in the temp folder is deleted first, which removes outputs
                // of earlier runs; listFiles can return null, hence the check. The folder itself
                // is not created here.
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

                VideoReverseConverter videoReverseConverter = new VideoReverseConverter();
                // A new flag for each run: the converter started below receives this instance, and
                // later runs no longer touch it.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // start reports whether the job could begin; the -1, -1, true and 1.0f arguments
                // are passed as they stand. Each callback posts its UI work through runOnUiThread,
                // so it runs on the UI thread whatever thread the converter calls from.
                boolean isComposerStartAvailable = videoReverseConverter.start(mVideoSourceFilePath, mTempFilePath, -1, -1,
                        true, 1.0f, VideoReverseConverter.EComposeQualityType.EQualityNormal,
                        mComposeInterruptAtomicFlag, new VideoReverseConverter.OnComposerStateListener() {
                            @Override
                            public void onProgress(String inputFilePath, String outputFilePath, final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The null check covers progress posted before the dialog
                                        // is first created, which happens only after start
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
                                            // On failure, the dialog shows the converter's error
                                            // text for this input and gains a close button that
                                            // hides itself and dismisses the dialog; the toast
                                            // appears even when no dialog exists.
                                            mComposeProgressDialog.setContent(videoReverseConverter.getError(inputFilePath));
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
                                        Toast.makeText(VideoReverseActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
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

                                        // The destination is built from the external storage root,
                                        // with a trailing slash ensured, then a fixed subfolder
                                        // and a name from Utils.formatDateTime of the current time
                                        // in seconds.
                                        String rootPath = Environment.getExternalStorageDirectory().getPath();
                                        if (!rootPath.endsWith("/")) {
                                            rootPath += "/";
                                        }

                                        String storePath = rootPath + "vivo/reverse/" +
                                                Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";

                                        // The preview screen receives both the temp output and the
                                        // store path; its answer returns through onActivityResult.
                                        EditResultPreviewActivity.actionStartForResult(VideoReverseActivity.this, outputFilePath,
                                                storePath, 3, true, "预览效果", "再次编辑", 56);
                                    }
                                });

                            }
                        });

                if (!isComposerStartAvailable) {
                    Toast.makeText(VideoReverseActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is made only after a successful start; on later runs the old one
                    // is dismissed before its text is reset and it is shown again.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoReverseActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }

                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing is attempted only when the player reports that it is playing and that it allows
        // a pause.
        if (mPreviewVideoView.isPlaying()) {
            mIsPlayingBefore = true;
            // pause video
            if (mPreviewVideoView.canPause()) {
                mPreviewVideoView.pause();
            }
        }

        // The overlays are shown on every pause, whether or not a video was playing.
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

        // If playback was running at the last pause, the player is resumed; otherwise the overlays
        // are shown so the play button is available.
        if (mIsPlayingBefore) {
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

        // Raising the flag first signals the running converter through the shared AtomicBoolean,
        // and then the temp output of the last run is deleted.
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
        // Only the save marker closes the screen; any other value, or a missing one, leaves it
        // open for another edit.
        if (result != null && result.equals("preview_result_save_click")) {
            finish();
        }

    }

}
