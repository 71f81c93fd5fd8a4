/*
 * Lets the user pick a colour filter for a video file, preview it live, and render a filtered copy
 * to a temporary MP4. The framework calls initView, initData and initEvent, which build the
 * horizontal thumbnail strip, load the video and its first frame, and wire up the buttons. Tapping
 * a thumbnail builds a fresh ColorMatrixFilter for that index and applies it both to the
 * first-frame image and to the playing video. The action button passes the image's filter to a
 * VideoFilterComposer, which reports progress, failure or completion back through callbacks. On
 * completion the output is opened in EditResultPreviewActivity, and a save result from there
 * closes this screen.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.filter.ColorMatrixFilter;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.tool.ImageFilterTool;
import com.smit.mediaeditbase.view.GPUImageView;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VideoFilterComposer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoFilterActivity extends BaseActivity {
    /**
     * Intent extra key that carries the source video path from actionStart to initData.
     */
    public static final String KSourceFilePath = "source_file_Path";

    /**
     * Stays null when the intent lacks the extra; initData then skips loading the preview.
     */
    private String mVideoSourceFilePath;
    /**
     * Set on each action click to a new timestamped file under the app's files dir; onDestroy
     * deletes only the latest one.
     */
    private String mTempFilePath;

    /**
     * Passed to EditResultPreviewActivity; onActivityResult does not compare against it and reacts
     * to the result extra alone.
     */
    private static final int KActivityRequestCode_SaveEditResult = 56;


    /**
     * Filter on the first-frame image, which is also the one handed to the composer; it stays null
     * until a thumbnail is tapped.
     */
    private RenderFilter mGPUImageViewCurrentFilter;
    /**
     * Separate instance for the same index, so the video view and the image never share one filter
     * object.
     */
    private RenderFilter mVideoViewCurrentFilter;

    private FrameLayout mTitleBackFrameLayout;
    private VideoView mPreviewVideoView;
    private GPUImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView;

    private RecyclerView mFilterRecyclerView;
    private LinearLayoutManager mFilterLinearLayoutManager;
    private FilterAdapter mFilterAdapter;

    private Bitmap mFilterDemoBitmap;
    private ImageFilterTool mImageFilterTool;

    /**
     * Index of the highlighted thumbnail; it starts at 0, which matches the "original" style in
     * getFilter and getTitle.
     */
    private int mCurrentFilterIndex;

    private TextView mDoActionTextView;

    /**
     * Replaced by a new flag on every compose, so onDestroy only signals the composer started most
     * recently.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);
    private CustomProgressDialog mComposeProgressDialog;

    /**
     * Use this entry point so the path arrives under KSourceFilePath; a null path is stored as is
     * and initData ignores it.
     */
    public static void actionStart(Activity fromActivity, String videoFilePath) {
        Intent intent = new Intent(fromActivity, VideoFilterActivity.class);
        intent.putExtra(KSourceFilePath, videoFilePath);
        fromActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_filter;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mPreviewVideoView = findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = findViewById(R.id.gpuiv_video_first_frame);
        mPreviewVideoPlayImageView = findViewById(R.id.iv_preview_video_play);
        mFilterRecyclerView = findViewById(R.id.rcv_filter);

        // Creates the adapter only once, so it is kept if initView runs again on the same
        // instance.
        if (mFilterAdapter == null) {
            mFilterAdapter = new FilterAdapter();
        }
        // The override swallows any exception thrown during child layout instead of crashing. It
        // also returns null from onSaveInstanceState, so the strip's scroll position is not
        // restored after recreation.
        mFilterLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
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
        // Prefetch is disabled and the view cache is set to zero later, so a thumbnail is bound,
        // and its filtered bitmap rendered, only as it scrolls on screen.
        mFilterLinearLayoutManager.setInitialPrefetchItemCount(0);
        mFilterLinearLayoutManager.setItemPrefetchEnabled(false);
        mFilterRecyclerView.setLayoutManager(mFilterLinearLayoutManager);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
        mFilterRecyclerView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        // One shared sample image; every thumbnail is this bitmap run through that item's filter
        // in getFilterBitmap.
        mFilterDemoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_filter);

        Intent intent = getIntent();
        // The extra is read only if present, so a plain launch without it leaves the path null.
        if (intent != null && intent.hasExtra(KSourceFilePath)) {
            mVideoSourceFilePath = intent.getStringExtra(KSourceFilePath);
        }

        // Loads the still frame shown over the video before playback, plus the player's data
        // source; both use the same path.
        if (mVideoSourceFilePath != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mVideoSourceFilePath);
            // Grabs the frame near time 0 to show on the GPU image view until playback starts.
            Bitmap firstFrameBitmap = mediaMetadataRetriever.getFrameAtTime(0);
            mPreviewVideoFirstFrameImageView.setSourceBitmap(firstFrameBitmap);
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

        // Resumes if the player is paused; otherwise it starts from the beginning. On start the
        // overlays are hidden through onPlayStart rather than here.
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
                    // start returns false when playback could not begin; a toast is then the only
                    // feedback and the overlays stay visible.
                    if (!mPreviewVideoView.start()) {
                        Toast.makeText(VideoFilterActivity.this, "开始播放失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Keeps the play icon and still-frame overlay in step with the player. A pause shows only
        // the icon, and an interruption or finish also brings back the still frame.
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
            public void onPlaying(String filePath, long currentTime, long totalTime) {

            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayFinished(String filePath) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }
        });


        // Stops preview, restores the overlays, clears the temp folder and then starts an
        // asynchronous compose with the image's current filter.
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewVideoView.stop();

                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);

                // 合成滤镜特效影片
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";

                // 清空上次重复文件夹文件
                File previousTempFile = new File(mTempFilePath);
                // The new file's parent is the "temp" folder under getFilesDir. For example, files
                // dir "/data/x/files" at 1700000000000 ms gives
                // "/data/x/files/temp/1700000000000.mp4", and the parent is "/data/x/files/temp".
                File parentFile = previousTempFile.getParentFile();
                // Deletes every file already in the temp folder, including earlier outputs; the
                // folder itself is left to the composer to create.
                if (parentFile.exists() && parentFile.isDirectory()) {
                    File[] subFiles = parentFile.listFiles();
                    if (subFiles != null) {
                        for (File subFile : subFiles) {
                            subFile.delete();
                        }
                    }
                }

                // Declared final so the interrupt callback can ask it for the error text for the
                // input file.
                final VideoFilterComposer videoFilterComposer = new VideoFilterComposer();
                // A fresh flag per compose means setting it true later affects only this run.
                mComposeInterruptAtomicFlag = new AtomicBoolean(false);
                boolean composeSuccess = false;

                // With no thumbnail tapped yet, the click ends here after stopping the preview and
                // clearing the temp folder, and no dialog or toast is shown.
                if (mGPUImageViewCurrentFilter == null) {
                    return;
                }
                // The image's filter is released before being handed to the composer; the same
                // object is later set back on the image in each outcome branch.
                mGPUImageViewCurrentFilter.release();

                // start returns whether the compose could begin; progress and the final result
                // arrive later through the listener, not through this return value.
                composeSuccess = videoFilterComposer.start(
                        mVideoSourceFilePath,
                        mTempFilePath,
                        mGPUImageViewCurrentFilter,
                        null,
                        VideoFilterComposer.EComposeQualityType.EQualityNormal,
                        mComposeInterruptAtomicFlag,
                        new VideoFilterComposer.OnComposerStateListener() {
                            @Override
                            public void onProgress(final String inputFilePath, final String outputFilePath, final int progress) {
                                // Each callback posts its work with runOnUiThread, so the dialog
                                // and views are touched on the main thread whatever thread the
                                // composer reports from.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.setProgress(progress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterrupt(final String inputFilePath, String outputFilePath) {
                                // On interruption the dialog, if it exists, shows the composer's
                                // error for the input and a close button that hides itself and
                                // dismisses the dialog.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.setContent(videoFilterComposer.getError(inputFilePath));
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
                                        // Gives the image its filter back after the compose,
                                        // whether it failed here or succeeded in onFinish.
                                        mPreviewVideoFirstFrameImageView.setFilter(mGPUImageViewCurrentFilter);
                                        Toast.makeText(VideoFilterActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFinish(String inputFilePath, final String outputFilePath, long costTime) {
                                // On success the dialog is closed and the temp output is opened in
                                // the preview screen, along with a suggested save path.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mComposeProgressDialog != null) {
                                            mComposeProgressDialog.dismiss();
                                        }
                                        mPreviewVideoFirstFrameImageView.setFilter(mGPUImageViewCurrentFilter);
                                        final String saveFilePath;
                                        // Builds the save path as external storage root plus a
                                        // fixed subfolder plus a formatted timestamp. For example,
                                        // "/storage/emulated/0" gains a trailing "/", then the
                                        // subfolder, then the formatted time and ".mp4"; a root
                                        // that already ends in "/" is left as is.
                                        String KExternalMediaPath = Environment.getExternalStorageDirectory().getPath();
                                        if (!KExternalMediaPath.endsWith("/")) {
                                            KExternalMediaPath += "/";
                                        }
                                        KExternalMediaPath += "vivo/filter/";
                                        // currentTimeMillis is divided by 1000, so
                                        // Utils.formatDateTime receives seconds.
                                        String mp4FileName = Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                                        saveFilePath = KExternalMediaPath + mp4FileName;
                                        // Starts the preview for a result; a save there comes back
                                        // to onActivityResult, which finishes this screen.
                                        EditResultPreviewActivity.actionStartForResult(VideoFilterActivity.this,
                                                outputFilePath,
                                                saveFilePath,
                                                3,
                                                true,
                                                "预览效果",
                                                "再次编辑",
                                                KActivityRequestCode_SaveEditResult
                                        );
                                    }
                                });
                            }

                            // Returns false and draws nothing on the canvas, leaving frames
                            // exactly as the filter rendered them.
                            @Override
                            public boolean onFrameBitmapProcess(String inputFilePath, String outputFilePath, Canvas canvas,
                                                                long timestampUs, Object userData) {
                                return false;
                            }
                        });

                // The dialog is created once and then reused; an existing one is dismissed before
                // it is shown again with the waiting text.
                if (composeSuccess) {
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(VideoFilterActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.setContent("生成中，请稍候...");
                    mComposeProgressDialog.show();
                } else {
                    // When the compose could not start, the filter goes back on the image and a
                    // failure toast is shown; no dialog appears.
                    mPreviewVideoFirstFrameImageView.setFilter(mGPUImageViewCurrentFilter);
                    Toast.makeText(VideoFilterActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Pauses playback only when the player reports both playing and pausable, then shows the
     * overlays so the still frame covers the video.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreviewVideoView.isPlaying()) {
            if (mPreviewVideoView.canPause()) {
                mPreviewVideoView.pause();
            }
        }
        if (mPreviewVideoPlayImageView != null) {
            mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
        }
        if (mPreviewVideoFirstFrameImageView != null) {
            mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes a paused player with the overlays hidden; otherwise it only makes sure the play icon
     * and still frame are visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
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

    /**
     * Tears down in this order: it signals the running compose, destroys both views, releases the
     * thumbnail renderer and deletes the last temp output.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets only the flag handed to the most recent composer; flags from earlier runs were
        // already replaced.
        mComposeInterruptAtomicFlag.getAndSet(true);
        mPreviewVideoView.destroy();
        mPreviewVideoFirstFrameImageView.destroy();
        if (mImageFilterTool != null) {
            mImageFilterTool.release();
        }
        // Only the latest temp path is deleted; older files in the temp folder were removed at the
        // start of the next compose.
        if (mTempFilePath != null) {
            File tempFilterFile = new File(mTempFilePath);
            tempFilterFile.delete();
        }
    }

    /**
     * Ignores the request and result codes; a null intent or a missing "preview_result" extra
     * returns early, and only the save-click value finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String previewResultBackFlag = data.getStringExtra("preview_result");
        if (previewResultBackFlag == null) {
            return;
        }
        if (previewResultBackFlag.equals("preview_result_save_click")) {
            finish();
        }
    }

    /**
     * Maps a thumbnail index to a new filter, using the same 0 to 18 order as getTitle. Any other
     * index skips setColorStyle and returns the filter with its constructed style.
     */
    private ColorMatrixFilter getFilter(int index) {
        ColorMatrixFilter colorMatrixFilter = new ColorMatrixFilter();
        switch (index) {
            case 0:
                /** 原片效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleNone);
                break;
            case 1:
                /** 黑白效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHeibai);
                break;
            case 2:
                /** 怀旧效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuaijiu);
                break;
            case 3:
                /** 哥特效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGete);
                break;
            case 4:
                /** 淡雅效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleDanya);
                break;
            case 5:
                /** 蓝调效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLandiao);
                break;
            case 6:
                /** 光晕效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGuangyun);
                break;
            case 7:
                /** 梦幻效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleMenghuan);
                break;
            case 8:
                /** 酒红效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiuhong);
                break;
            case 9:
                /** 泛黄效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFanhuang);
                break;
            case 10:
                /** 湖光效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuguang);
                break;
            case 11:
                /** 褐片效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHepian);
                break;
            case 12:
                /** 复古效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFugu);
                break;
            case 13:
                /** 传统效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleChuantong);
                break;
            case 14:
                /** 胶片效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiaopian);
                break;
            case 15:
                /** 锐色效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleRuise);
                break;
            case 16:
                /** 清新效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleQingxin);
                break;
            case 17:
                /** 浪漫效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLangman);
                break;
            case 18:
                /** 夜色效果 */
                colorMatrixFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleYese);
                break;
        }
        return colorMatrixFilter;
    }

    /**
     * Renders sourceBitmap through withFilter offscreen and returns the result; a null filter
     * returns the source unchanged.
     */
    private Bitmap getFilterBitmap(final Bitmap sourceBitmap, final RenderFilter withFilter) {
        if (withFilter == null) {
            return sourceBitmap;
        }

        // The renderer is sized from the first bitmap it sees and then reused; every caller here
        // passes the same sample bitmap, so the size always matches.
        if (mImageFilterTool == null) {
            mImageFilterTool = new ImageFilterTool(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }

        // The draw callback paints the source at the origin, and the filter is then applied to
        // that content when the tool is invalidated.
        mImageFilterTool.setOnDrawListener(new ImageFilterTool.OnDrawListener() {
            @Override
            public boolean onDraw(Canvas canvas) {
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                return true;
            }
        });

        mImageFilterTool.setFilter(withFilter);
        // The context is locked around invalidate and getImage so the draw and the read-back run
        // against the tool's own context; it is unlocked straight after.
        mImageFilterTool.lockCurrentContext();
        mImageFilterTool.invalidate();
        Bitmap finalBitmap = mImageFilterTool.getImage(null);
        mImageFilterTool.unlockCurrentContext();

        return finalBitmap;
    }

    /**
     * Label for each thumbnail, with indexes kept in step with getFilter; an index outside 0 to 18
     * yields an empty string.
     */
    private String getTitle(int index) {
        String title = "";
        switch (index) {
            case 0:
                /** 原片效果 */
                title = "原图";
                break;
            case 1:
                /** 黑白效果 */
                title = "黑白";
                break;
            case 2:
                /** 怀旧效果 */
                title = "怀旧";
                break;
            case 3:
                /** 哥特效果 */
                title = "哥特";
                break;
            case 4:
                /** 淡雅效果 */
                title = "淡雅";
                break;
            case 5:
                /** 蓝调效果 */
                title = "蓝调";
                break;
            case 6:
                /** 光晕效果 */
                title = "光晕";
                break;
            case 7:
                /** 梦幻效果 */
                title = "梦幻";
                break;
            case 8:
                /** 酒红效果 */
                title = "酒红";
                break;
            case 9:
                /** 泛黄效果 */
                title = "泛黄";
                break;
            case 10:
                /** 湖光效果 */
                title = "湖光";
                break;
            case 11:
                /** 褐片效果 */
                title = "褐片";
                break;
            case 12:
                /** 复古效果 */
                title = "复古";
                break;
            case 13:
                /** 传统效果 */
                title = "传统";
                break;
            case 14:
                /** 胶片效果 */
                title = "胶片";
                break;
            case 15:
                /** 锐色效果 */
                title = "锐色";
                break;
            case 16:
                /** 清新效果 */
                title = "清新";
                break;
            case 17:
                /** 浪漫效果 */
                title = "浪漫";
                break;
            case 18:
                /** 夜色效果 */
                title = "夜色";
                break;
        }
        return title;
    }


    /**
     * Binds one thumbnail per ColorMatrixFilter style, highlighting mCurrentFilterIndex, and
     * routes taps back to the activity's filter fields.
     */
    private class FilterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_thumb, parent, false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder target = (PreviewThumbItemViewHolder) holder;
            // The highlight is recomputed on every bind, so notifyItemChanged on the old and new
            // index is enough to move it.
            if (mCurrentFilterIndex == position) {
                target.backgroundView.setVisibility(View.VISIBLE);
            } else {
                target.backgroundView.setVisibility(View.INVISIBLE);
            }
            target.position = position;
            // Builds a new filter and renders its thumbnail synchronously on every bind; with
            // prefetch and caching off, this runs each time an item scrolls into view.
            ColorMatrixFilter matrixFilter = getFilter(position);
            Bitmap filterThumbBitmap = getFilterBitmap(mFilterDemoBitmap, matrixFilter);
            if (filterThumbBitmap != null) {
                target.contentImageView.setImageBitmap(filterThumbBitmap);
            }

            String title = getTitle(position);
            target.titleTextView.setText(title);
        }

        @Override
        public int getItemCount() {
            // The count follows the enum size, while getFilter and getTitle only handle indexes 0
            // to 18, so any extra values fall to their defaults.
            return ColorMatrixFilter.EColorStyle.values().length;
        }

        /**
         * Holds the item's views plus the adapter position from its last bind, which the click
         * handler reads.
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {

            private View backgroundView;
            private ImageView contentImageView;
            private TextView titleTextView;

            /**
             * Set in onBindViewHolder, so a tap uses the index of the data last bound to this
             * holder.
             */
            private int position;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);

                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = itemView.findViewById(R.id.iv_content);
                titleTextView = itemView.findViewById(R.id.tv_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the already selected item does nothing, which avoids rebuilding
                        // filters for the same index.
                        if (mCurrentFilterIndex == position) {
                            return;
                        }
                        // Rebinds the old item before the index changes and the new item after it,
                        // so exactly one thumbnail shows the highlight.
                        FilterAdapter.this.notifyItemChanged(mCurrentFilterIndex);
                        mCurrentFilterIndex = position;
                        FilterAdapter.this.notifyItemChanged(position);

                        // A new filter is made for the image, and that same object is later passed
                        // to the composer.
                        mGPUImageViewCurrentFilter = getFilter(position);
                        mPreviewVideoFirstFrameImageView.setFilter(mGPUImageViewCurrentFilter);

                        // A second, separate filter for the same index drives the live video
                        // preview.
                        mVideoViewCurrentFilter = getFilter(position);
                        mPreviewVideoView.setVideoFilter(mVideoViewCurrentFilter);
                    }
                });
            }

        }
    }

}
