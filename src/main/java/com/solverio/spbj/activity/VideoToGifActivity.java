/*
 * Lets the user preview a video, pick a time range on a range seek bar, and export that range as a
 * GIF. The source path arrives as an Intent extra; initData shows the first frame, hands the path
 * to the VideoView and stores the duration, which becomes the default end time. Seek bar changes
 * rewrite the start and end times in microseconds. The action button stops playback, clears a
 * private temp folder and starts a Video2GifConverter writing there, while a progress dialog
 * follows the converter's callbacks. On finish a preview activity opens with a timestamped
 * destination path, and its reply can close this screen; onDestroy sets the shared flag and
 * deletes the last temp file.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.util.DisplayUtil;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.Video2GifConverter;
import com.selnelor.mediaedit.view.RangeSeekBar;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoToGifActivity extends BaseActivity {

    /**
     * Intent extra key for the source video path, written by actionStart and read back in
     * initData.
     */
    public final static String KSourceImagePath = "source_file_Path";

    //标题返回
    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;
    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView;
    private TextView mVideoSourceStartTextView;
    private TextView mVideoSourcePlayingTextView;
    private TextView mVideoSourceEndTextView;
    private RangeSeekBar mVideoSourceTimeRangeSeekBar;
    private String mVideoSourceFilePath;
    /**
     * Start of the export range in microseconds; it stays 0 until the seek bar reports a change.
     */
    private long mVideoSourceStartPresentationTimeUS;
    /**
     * End of the export range in microseconds; -1 until initData reads the duration, and it stays
     * -1 if the media info can't be read.
     */
    private long mVideoSourceEndPresentationTimeUS = -1;
    /**
     * Stays null when getMediaInfo returns null, and then every seek bar change is ignored.
     */
    private MediaPlayer.MediaInfo mVideoSourceMediaInfo;
    /**
     * Path of the most recent GIF output in the private temp folder; onDestroy deletes only this
     * last one.
     */
    private String mTempFilePath;
    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Replaced by a fresh false flag on each export and passed to that export's converter;
     * onDestroy sets whichever instance is current at that time.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);//保证标志的原子性操作

    /**
     * Launches this screen with the video path stored under KSourceImagePath, the only input
     * initData reads.
     */
    public static void actionStart(Activity activity, String srcFilePath) {
        Intent intent = new Intent(activity, VideoToGifActivity.class);
        intent.putExtra(VideoToGifActivity.KSourceImagePath, srcFilePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_gif;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mDoActionTextView = (TextView) findViewById(R.id.tv_title_action);
        mPreviewVideoView = (VideoView) findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = (ImageView) findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);
        mVideoSourceStartTextView = (TextView) findViewById(R.id.tv_time_start_source);
        mVideoSourcePlayingTextView = (TextView) findViewById(R.id.tv_time_play_source);
        mVideoSourceEndTextView = (TextView) findViewById(R.id.tv_time_end_source);
        mVideoSourceTimeRangeSeekBar = (RangeSeekBar) findViewById(R.id.rsb_time_range_source);

        ColorDrawable dragDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        ColorDrawable backgroundDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        Drawable thumbDrawable = getDrawable(R.drawable.rectangle_btn_background);
        // Both thumbs share one drawable, and the drag and track colours are the same main colour.
        mVideoSourceTimeRangeSeekBar.setDrawable(dragDrawable, backgroundDrawable, thumbDrawable, thumbDrawable);
        mVideoSourceTimeRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        // Thumbs are 10 dp by 20 dp, converted to pixels for this screen's density.
        mVideoSourceTimeRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        // The high end of the range starts at 100, so the whole video is selected before the user
        // drags anything.
        mVideoSourceTimeRangeSeekBar.setProgressHigh(100);
    }

    @Override
    protected void initData() {
        Intent bundle = getIntent();
        // Without the extra the path stays null and the rest of initData is skipped, leaving an
        // empty preview.
        if (bundle != null && bundle.hasExtra(KSourceImagePath)) {
            mVideoSourceFilePath = bundle.getStringExtra(KSourceImagePath);
        }

        if (mVideoSourceFilePath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mVideoSourceFilePath);
            // The frame at time 0 is shown as a poster over the VideoView until playback hides it.
            Bitmap bitmap = retriever.getFrameAtTime(0);
            mPreviewVideoFirstFrameImageView.setImageBitmap(bitmap);

            mPreviewVideoView.setDataSource(mVideoSourceFilePath);
            MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(mVideoSourceFilePath);
            if (mediaInfo != null) {
                // Duration is in microseconds and is divided into whole seconds with truncation,
                // e.g. 12,600,000 µs is formatted as 12 seconds.
                String timeStr = Utils.formatTime(mediaInfo.duration / 1000000);
                mVideoSourceEndTextView.setText(timeStr);
                mVideoSourceMediaInfo = mediaInfo;
                // Seeds the export end with the full duration, so exporting without moving the
                // seek bar covers the whole video.
                mVideoSourceEndPresentationTimeUS = mediaInfo.duration;
            } else {
                mVideoSourceEndTextView.setText("00:00:00");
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

        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused session is resumed, with the overlays hidden here; otherwise a fresh
                // start is tried and the overlays are hidden later by onPlayStart.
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
                        // A false return from start means playback never began, so only a toast
                        // reports it and the overlays stay visible.
                        Toast.makeText(VideoToGifActivity.this, "播放视频失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String path) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String path, long totalUS, long progressUS) {
                // Progress is in microseconds; dividing by 1,000,000 gives the whole seconds shown
                // in the running-time label.
                String timeStr = Utils.formatTime((int) (progressUS / 1000000));
                mVideoSourcePlayingTextView.setText(timeStr);
            }

            @Override
            public void onPlayPaused(String path) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayResumed(String path) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInterrupt(String path, Exception e) {
                // After an interrupted playback the play button and poster return, matching the
                // state before playback.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayFinished(String path) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                // The running-time label is reset so the next playback starts its display from
                // zero.
                mVideoSourcePlayingTextView.setText("00:00:00");
            }
        });

        mVideoSourceTimeRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double minProgress, double maxProgress) {
                // Without media info there is no duration to scale, so the range times keep their
                // previous values.
                if (mVideoSourceMediaInfo == null) {
                    return;
                }
                // Each bound is the duration times the seek bar value, e.g. a 10,000,000 µs video
                // with minProgress 0.25 gives a start of 2,500,000 µs, shown as 2 seconds.
                mVideoSourceStartPresentationTimeUS = (long) (mVideoSourceMediaInfo.duration * minProgress);
                String timeStart = Utils.formatTime(mVideoSourceStartPresentationTimeUS / 1000000);
                mVideoSourceStartTextView.setText(timeStart);

                mVideoSourceEndPresentationTimeUS = (long) (mVideoSourceMediaInfo.duration * maxProgress);
                String endStart = Utils.formatTime(mVideoSourceEndPresentationTimeUS / 1000000);
                mVideoSourceEndTextView.setText(endStart);

            }

            @Override
            public void onProgressAfter() {

            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before exporting and the poster and play button are shown
                // again.
                mPreviewVideoView.stop();
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                //导出文件路径
                mTempFilePath = getFilesDir().getPath() + "/" + "temp/";
                // The millisecond timestamp gives each export its own file name inside the temp
                // folder.
                mTempFilePath += System.currentTimeMillis() + ".gif";

                //清空临时文件夹
                File parentDir = new File(mTempFilePath).getParentFile();
                // Every entry in the temp folder is deleted before a new export, so earlier GIF
                // outputs do not pile up there.
                if (parentDir.exists() && parentDir.isDirectory()) {
                    File[] children = parentDir.listFiles();
                    if (children != null) {
                        for (File item : children) {
                            item.delete();
                        }
                    }
                }

                Video2GifConverter video2GifConverter = new Video2GifConverter();
                // A new flag per export keeps the one handed to an earlier converter apart from
                // the one onDestroy will set.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                // start returns whether the conversion began; the progress dialog is only created
                // and shown when it did.
                if (video2GifConverter.start(mVideoSourceFilePath,
                        mTempFilePath,
                        mVideoSourceStartPresentationTimeUS,
                        mVideoSourceEndPresentationTimeUS,
                        Video2GifConverter.EComposeQualityType.EQualityLow,
                        mComposeInterruptAtomicFlag,
                        new Video2GifConverter.OnComposerStateListener() {
                            @Override
                            public void onProgress(String inputPath, String outputPath, int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress can arrive before the dialog is created below,
                                        // so those updates are dropped rather than touching a null
                                        // dialog.
                                        if (mComposeProgressDialog == null)
                                            return;
                                        mComposeProgressDialog.setProgress(progress);
                                    }
                                });
                            }

                            @Override
                            public void onInterrupt(String inputPath, String outputPath) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            // The dialog text is replaced by the converter's error
                                            // for this input, and a close button is added that
                                            // hides itself and dismisses the dialog.
                                            mComposeProgressDialog.setContent(video2GifConverter.getError(inputPath));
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
                                        // The failure toast is shown whether or not a dialog
                                        // existed to display the error.
                                        Toast.makeText(VideoToGifActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFinish(String inputPath, String outputPath, long usedTimeUS) {
                                // The progress dialog is dismissed before the preview screen is
                                // opened.
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.dismiss();
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        //跳转到预览界面
                                        String dstFilePath = Environment.getExternalStorageDirectory().getPath();
                                        if (!dstFilePath.endsWith("/")) {
                                            dstFilePath += "/";
                                        }
                                        dstFilePath += "vivo/" + "gif/";
                                        dstFilePath += Utils.formatDateTime(System.currentTimeMillis() / 1000);
                                        dstFilePath += ".gif";

                                        // The preview receives the temp GIF path as its source and
                                        // the destination path; onActivityResult handles what it
                                        // returns.
                                        EditResultPreviewActivity.actionStartForResult(VideoToGifActivity.this, outputPath, dstFilePath, 4, true,
                                                "预览效果",
                                                "再次编辑",
                                                56);
                                    }
                                });
                            }

                            @Override
                            public boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long currentTimeUS, Object paintObj) {
                                // Returns false for every frame and draws nothing on the canvas.
                                return false;
                            }
                        }
                )) {
                    // An existing dialog is dismissed and reused, so each export resets its text
                    // and shows it again.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoToGifActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    // A false start shows only this toast and no dialog, though the temp folder
                    // has already been cleared.
                    Toast.makeText(VideoToGifActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused only when it is running and pausable, while the overlays are shown in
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
        // Returning to the screen resumes a paused session and hides the overlays; otherwise they
        // stay shown so the user can tap play.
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
        // Sets the flag held by the converter from the latest export before the player is
        // destroyed.
        mComposeInterruptAtomicFlag.getAndSet(true);
        mPreviewVideoView.destroy();
        // Only the last export's temp file is deleted here; null means no export was started.
        if (mTempFilePath != null) {
            File file = new File(mTempFilePath);
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview closed without returning data leaves this screen open.
        if (data == null) {
            return;
        }
        String validate = data.getStringExtra("preview_result");
        // Only the save marker from the preview closes this screen, and the request code is not
        // checked; any other reply keeps the user here to edit again.
        if (validate != null && validate.equals("preview_result_save_click")) {
            finish();
        }

    }
}
