/*
 * Previews a video, lets the user shift its voice pitch with a seek bar, and renders a
 * pitch-shifted copy. The source path arrives as an intent extra. initData shows the first frame
 * and hands the path to the VideoView. The seek bar sets mCurrentPitch, which is pushed to the
 * player live and reused when rendering. The action button stops playback, empties the private
 * temp directory and starts VoiceChanger with an interrupt flag; its callbacks are posted to the
 * UI thread to drive a progress dialog and, on finish, open EditResultPreviewActivity. onDestroy
 * sets the interrupt flag of the latest run.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VoiceChanger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频编辑预览界面
 */
public class VideoVoiceChangeActivity extends BaseActivity{
    /**
     * Intent extra key that actionStart writes and initData reads.
     */
    public static final String KSourceFilePath = "source_file_Path";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;

    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView;

    private SeekBar mFilterValuePercentSeekBar;
    /**
     * Pitch factor that range() derives from the seek bar. It starts at 1.0, which is what range()
     * gives at 50 percent: (1.25 - 0.75) * 50 / 100 + 0.75 = 1.0.
     */
    private float mCurrentPitch =1.0f;
    /**
     * 被编辑的文件路径
     */
    private String mVideoSourceFilePath;
    /**
     * 生成中的临时文件路径
     */
    private String mTempFilePath;
    /**
     * 合成视频的中断标记，如果设置为true，则制作中自动中断合成
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);
    /**
     * Created on the first successful compose start and reused by later runs.
     */
    private CustomProgressDialog mComposeProgressDialog;

    public static void actionStart(Activity activity, String filePath) {
        Intent intent = new Intent(activity, VideoVoiceChangeActivity.class);
        intent.putExtra(KSourceFilePath, filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_voice_change;
    }

    @Override
    protected void initView() {
        // Full-screen layout with dark status bar text.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);

        mDoActionTextView = findViewById(R.id.tv_title_action);

        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);
        mFilterValuePercentSeekBar = findViewById(R.id.pb_percent);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra the path stays null, and the preview setup below is skipped.
        if (intent != null && intent.hasExtra(KSourceFilePath)) {
            mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
        }
        //获取并设置第一帧为预览显示
        if (mVideoSourceFilePath != null) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(mVideoSourceFilePath);
            // Frame at or near time zero, shown as a still cover until playback starts.
            Bitmap bitmap = retr.getFrameAtTime(0);
            mPreviewVideoFirstFrameImageView.setImageBitmap(bitmap);
            mPreviewVideoView.setDataSource(mVideoSourceFilePath);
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
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paused player is resumed with the overlays hidden by hand. Otherwise playback
                // starts over, the overlays are hidden by onPlayStart, and a false return from
                // start() means it failed.
                if (mPreviewVideoView.canResume()) {
                    if (mPreviewVideoPlayImageView != null) {
                        mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                    }
                    if (mPreviewVideoFirstFrameImageView != null) {
                        mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
                    }
                    mPreviewVideoView.resume();
                } else if (!mPreviewVideoView.start()) {
                    Toast.makeText(VideoVoiceChangeActivity.this, "开始播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Keeps the overlays in step with the player. The play icon returns on pause, finish and
        // interrupt, and the first frame returns only on finish or interrupt, so the view looks
        // reset.
        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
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
            public void onPlayFinished(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlaying(String filePath, long currentPosition, long totalDuration) {

            }
        });

        mFilterValuePercentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is treated as a percent and mapped linearly. For example, progress 20
                // gives 0.5 * 20 / 100 + 0.75 = 0.85. The new pitch is applied to the preview at
                // once and kept for the next render.
                mCurrentPitch = range(0.75f, 1.25f, i);
                mPreviewVideoView.setSoundPitch(mCurrentPitch);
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
            public void onClick(View view) {
                //停止并重置播放
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                //准备制作
                //清楚上次制作生成的临时文件
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
                File parentFile = new File(mTempFilePath).getParentFile();
                if (parentFile.exists() && parentFile.isDirectory()) {
                    File[] files = parentFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                }
                //开始制作
                VoiceChanger voiceChanger = new VoiceChanger();
                // A new flag for each run, so the field always refers to the run in progress,
                // which is the flag onDestroy sets.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // Passes the source, the temp output, the current pitch, normal quality and the
                // interrupt flag. The boolean result tells whether the render started. Each
                // callback goes through runOnUiThread because it touches views.
                boolean composeStatus = voiceChanger.start(mVideoSourceFilePath, mTempFilePath, 0, -1, mCurrentPitch, VoiceChanger.EComposeQualityType.EQualityNormal, mComposeInterruptAtomicFlag, new VoiceChanger.OnComposerStateListener() {
                    @Override
                    public void onProgress(String inputFilePath, String outputFilePath, final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress updates are dropped while no dialog has been created.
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
                                    // On interrupt, the dialog becomes an error message taken from
                                    // VoiceChanger for this input, with a close button that hides
                                    // itself and dismisses the dialog.
                                    mComposeProgressDialog.setContent(voiceChanger.getError(inputFilePath));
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
                                Toast.makeText(VideoVoiceChangeActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFinish(String inputFilePath, final String outputFilePath, long duration) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.dismiss();
                                }
                                // A root without a trailing slash gets one, so the segments below
                                // don't run together.
                                String basePath = Environment.getExternalStorageDirectory().getPath();
                                if (!basePath.endsWith("/")) {
                                    basePath = basePath + "/";
                                }
                                //输出文件（设置到手机公共目录）
                                final String targetFilePath = basePath + "vivo/voice_change/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                                // Opens the result preview with the temp output and the public
                                // target path. What that screen returns is handled in
                                // onActivityResult.
                                EditResultPreviewActivity.actionStartForResult(VideoVoiceChangeActivity.this, outputFilePath, targetFilePath, 3, true, "预览效果", "再次编辑", 56);
                            }
                        });
                    }
                });

                // After a successful start, the dialog is created once or, if it already exists,
                // dismissed first, then given the waiting text and shown.
                if (composeStatus) {
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoVoiceChangeActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    // The render didn't start, so only a toast is shown and no dialog appears.
                    Toast.makeText(VideoVoiceChangeActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放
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
        //恢复播放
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
        // Tells a render still running to stop, then releases the player.
        mComposeInterruptAtomicFlag.getAndSet(true);
        mPreviewVideoView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result data means nothing to act on, and the screen stays as it is.
        if (data == null) {
            return;
        }
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null) {
            // Only the save result closes this screen. Any other result leaves it open for another
            // edit.
            if (previewResult.equals("preview_result_save_click")) {
                finish();
            }
        }
    }

    /**
     * Linear map where percent 0 gives min and percent 100 gives max. The float arithmetic avoids
     * integer division, and values outside 0 to 100 are not clamped. For example, range(0.75f,
     * 1.25f, 100) gives 0.5 * 100 / 100 + 0.75 = 1.25.
     */
    private float range(float min, float max, int percent) {
        return (max - min) * percent / 100 + min;
    }
}
