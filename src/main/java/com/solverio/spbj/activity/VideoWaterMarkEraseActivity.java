/*
 * Lets the user mark rectangular regions on a preview frame of a video, pick a time range, and
 * erase those regions from the video within that range. The path arrives as an Intent extra, and
 * initData starts ExtractVideoThread. That thread clears a frame cache folder, calls
 * VideoRetriever.extractMedia, records the duration, and saves frames spaced at least 0.25 s apart
 * as files. Each saved frame is posted to the UI thread, where FrameExtractRunnable appends it to
 * mVideoFrameList for the thumbnail strip and loads the first one into VideoMarkEraseLayout as the
 * preview. The RangeSeekBar sets start and end times in microseconds, and thumbnails inside that
 * range get a visible background. The action button runs doMarkErase, which starts processing into
 * a temp file and then opens EditResultPreviewActivity; onActivityResult either finishes or
 * extracts again.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.blankj.utilcode.util.ColorUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.ImageManager;
import com.smit.mediaeditbase.util.BitmapUtil;
import com.smit.mediaeditbase.util.DisplayUtil;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VideoRetriever;
import com.selnelor.mediaedit.view.RangeSeekBar;
import com.selnelor.mediaedit.view.VideoMarkEraseLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background extraction and the UI thread share mVideoFrameList, mVideoProcessData and the
 * AtomicBoolean flags; list and adapter changes are made only inside UI-thread runnables or
 * listeners.
 */
public class VideoWaterMarkEraseActivity extends BaseActivity {

    /**
     * Appended to getFilesDir() to form the frame cache folder. It is emptied before every
     * extraction run, and also when the preview screen returns an empty result.
     */
    private final String KTempCacheFolder = "/mark_erase_cache_video";
    /**
     * Pixel gap applied to both the left and right of every thumbnail, so two neighbouring
     * thumbnails sit 2 px apart.
     */
    private final int KItemSpace = 1;

    /**
     * Intent extra key for the source video path; actionStart writes it and initData reads it.
     */
    public static final String KSourceVideoPath = "source_video_Path";

    private FrameLayout mTitleBackFrameLayout;


    private TextView mDoActionTextView;
    private VideoMarkEraseLayout mVideoMarkEraseLayout;
    private TextView mCurrentPreviewDurationTextView;
    private TextView mTotalPreviewDurationTextView;
    private RecyclerView mPreviewThumbRecyclerView;
    private PreviewThumbAdapter mPreviewThumbAdapter;
    private LinearLayoutManager mPreviewThumbLinearLayoutManager;
    private RangeSeekBar mRangeSeekBar;

    /**
     * Saved frames in arrival order; adapter positions equal list indices, so any change must be
     * followed by a matching adapter notify.
     */
    private ArrayList<VideoFrameData> mVideoFrameList = new ArrayList<>();
    /**
     * Null until extraction reports a duration, and the seek bar listener and action button return
     * early while it is null. All times inside it are in microseconds.
     */
    private VideoProcessData mVideoProcessData;
    /**
     * Time of the thumbnail last tapped, used to skip reloading the preview when the same
     * thumbnail is tapped again; it starts at 0, so tapping a frame at time 0 first does nothing.
     */
    private long mCurrentSelectFramePresentationTimeUS;
    private String mSourceVideoPath;
    /**
     * Output file of the latest erase run, deleted in onDestroy.
     */
    private String mTempFilePath;
    /**
     * Set by the extraction onFinish callback; until then onProgressAfter skips thumbnail
     * highlighting and scrolling.
     */
    private AtomicBoolean mExtractFrameFinishAtomicFlag = new AtomicBoolean(false);
    /**
     * Stop signal passed to VideoRetriever and checked in every extraction callback. Back,
     * onDestroy and doMarkErase set it, and extractMedia clears it at the start of each run.
     */
    private AtomicBoolean mExtractFrameExitAtomicFlag = new AtomicBoolean(false);
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    //预览时预览的封面的监听器
    private ImageManager.OnImageStateChangeListener mPreviewImageDecodeListener;

    /**
     * Created on the first successful startProcess and reused afterwards.
     */
    private CustomProgressDialog mComposeProgressDialog;

    /**
     * Starts this screen with the path as the KSourceVideoPath extra, using startActivity, so no
     * result comes back to the caller.
     */
    public static void actionStart(Activity context, String mSourceVideoPath) {
        Intent intent = new Intent(context, VideoWaterMarkEraseActivity.class);
        intent.putExtra(KSourceVideoPath, mSourceVideoPath);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_erase;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);

        mVideoMarkEraseLayout = findViewById(R.id.vmel_mark_erase_preview);
        mRangeSeekBar = findViewById(R.id.rsb_seek);
        mCurrentPreviewDurationTextView = findViewById(R.id.tv_mark_erase_time_current);
        mTotalPreviewDurationTextView = findViewById(R.id.tv_mark_erase_time_total);
        mPreviewThumbRecyclerView = findViewById(R.id.rcv_mark_erase_preview_thumb);

        mDoActionTextView = findViewById(R.id.tv_title_action);

        // Fill colour of each mark layer; a corner line colour of 0 is a fully transparent colour
        // int.
        mVideoMarkEraseLayout.setMarkBackgroundColor(Color.parseColor("#80F76F61"));
        mVideoMarkEraseLayout.setMarkCornerLineColor(0);

        // 设置控制水印的按钮Bitmap
        Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_close);
        Bitmap extendBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_extend);
        // Only the second and third button slots get bitmaps; the other two are null.
        mVideoMarkEraseLayout.setLayerButtonBitmap(null, closeBitmap, extendBitmap, null);

        ColorDrawable color1 = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        ColorDrawable color2 = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        Drawable thumb = getDrawable(R.drawable.rectangle_btn_background);
        // Both track drawables use the main colour, and both ends of the range share one thumb
        // drawable.
        mRangeSeekBar.setDrawable(color1, color2, thumb, thumb);
        mRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2));
        mRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10), DisplayUtil.dp2px(this, 20));
        mRangeSeekBar.setProgressHigh(100);
        mPreviewThumbRecyclerView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        mPreviewThumbRecyclerView.setHasFixedSize(true);
        mPreviewThumbRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPreviewThumbRecyclerView.setVerticalScrollBarEnabled(true);
        // Adapter is created once and kept across initView calls.
        if (mPreviewThumbAdapter == null) {
            mPreviewThumbAdapter = new PreviewThumbAdapter();
        }
        // Horizontal strip whose layout errors are only printed; because onSaveInstanceState
        // returns null, no scroll position is restored after recreation.
        mPreviewThumbLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
                //布局过程中的异常只打印，不中断界面
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        // Prefetch is off and the view cache size is 0, so holders leaving the screen are rebound
        // on return. Each rebind runs the release/load pair in onBindViewHolder.
        mPreviewThumbLinearLayoutManager.setInitialPrefetchItemCount(0);
        mPreviewThumbLinearLayoutManager.setItemPrefetchEnabled(false);
        mPreviewThumbRecyclerView.setLayoutManager(mPreviewThumbLinearLayoutManager);

        mPreviewThumbRecyclerView.setAdapter(mPreviewThumbAdapter);
        mPreviewThumbRecyclerView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        // Extraction starts from here, once per launch; the path is null if the extra is missing.
        init(getIntent().getStringExtra(KSourceVideoPath));
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the running extraction so its callbacks stop posting work to a finishing
                // activity.
                mExtractFrameExitAtomicFlag.getAndSet(true);
                finish();
            }
        });

        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Erasing needs a known duration and at least one marked region; otherwise a toast
                // is shown and nothing starts.
                if (mVideoProcessData == null || mVideoMarkEraseLayout.getMarkLayerCount() <= 0) {
                    Toast.makeText(getApplicationContext(), "尚未选取任何水印区域！", Toast.LENGTH_SHORT).show();
                    return;
                }
                doMarkErase();
            }
        });

        mVideoMarkEraseLayout.setOnLayerButtonClickListener(new VideoMarkEraseLayout.OnLayerButtonClickListener() {
            @Override
            public void onLayerButtonClicked(int layerIndex, VideoMarkEraseLayout.EMarkClickType clickType) {
                // The top-right button of a layer removes that layer, and a click of blank type
                // adds a default layer. onBlankClicked instead adds a layer at the touched point.
                if (clickType == VideoMarkEraseLayout.EMarkClickType.EClickButtonTopRight) {
                    mVideoMarkEraseLayout.removeEraseLayer(layerIndex);
                } else if (clickType == VideoMarkEraseLayout.EMarkClickType.EClickBlank) {
                    mVideoMarkEraseLayout.addEraseLayer();
                }
            }

            @Override
            public void onBlankClicked(float x, float y) {
                mVideoMarkEraseLayout.addEraseLayer(x, y);
            }
        });

        // Decode listener for the large preview, shared by the first-frame load and thumbnail
        // taps; it is released before each tap reload and in onDestroy.
        mPreviewImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String tag, Bitmap bitmap, Bitmap originalBitmap, Object imagePath) {
                mVideoMarkEraseLayout.setPreviewImageSource(bitmap);
            }

            @Override
            public void onDecodeFail(String tag, String failReason, Object imagePath) {

            }
        };

        mRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                if (mVideoProcessData == null) {
                    return;
                }
                // Progress values scale the duration: with duration 90,000,000 µs and progressLow
                // 0.25, start becomes 22,500,000 µs.
                mVideoProcessData.startPresentationTimeUS = (long) (mVideoProcessData.duration * progressLow);
                mVideoProcessData.endPresentationTimeUS = (long) (mVideoProcessData.duration * progressHigh);
                // Whole seconds split into h:m:s; for example 3725 s gives h=1, m=2, s=5, shown as
                // "01:02:05".
                long sec = (long) (mVideoProcessData.startPresentationTimeUS / 1000000);
                long h = sec / 3600;
                long m = (sec % 3600) / 60;
                long s = (sec % 3600) % 60;
                String minText = String.format("%02d:%02d:%02d", h, m, s);
                mCurrentPreviewDurationTextView.setText(minText);

                sec = (long) (mVideoProcessData.endPresentationTimeUS / 1000000);
                h = sec / 3600;
                m = (sec % 3600) / 60;
                s = (sec % 3600) % 60;
                String maxText = String.format("%02d:%02d:%02d", h, m, s);
                mTotalPreviewDurationTextView.setText(maxText);
            }

            @Override
            public void onProgressBefore() {
            }

            @Override
            public void onProgressAfter() {
                if (!mExtractFrameFinishAtomicFlag.get()) {
                    //抽帧没有结束时不需要去关联抽帧图片选择做滚动处理
                    return;
                }
                // Child views are indexed from the first visible position, so child index i -
                // first maps to adapter position i; holders inside [start, end] show their
                // background.
                int firstVisiblePosition = mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                int lastCompletelyPosition = mPreviewThumbLinearLayoutManager.findLastVisibleItemPosition();
                for (int i = firstVisiblePosition; i <= lastCompletelyPosition; ++i) {
                    View view = mPreviewThumbRecyclerView.getChildAt(i - firstVisiblePosition);
                    if (view != null) {
                        PreviewThumbAdapter.PreviewThumbItemViewHolder holder = (PreviewThumbAdapter.PreviewThumbItemViewHolder) mPreviewThumbRecyclerView.getChildViewHolder(view);
                        if (holder != null && holder.data != null && holder.data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS
                                && holder.data.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {

                            holder.backgroundView.setVisibility(View.VISIBLE);
                        } else {
                            holder.backgroundView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Finds the first frame at or after the range start; if the start is past every
                // frame it stays -1 and no scroll happens.
                int scrollToPosition = -1;
                for (int i = 0; i < mVideoFrameList.size(); ++i) {
                    VideoFrameData data = mVideoFrameList.get(i);
                    if (data != null && data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS) {
                        scrollToPosition = i;
                        break;
                    }
                }
                if (scrollToPosition >= 0) {
                    mPreviewThumbRecyclerView.smoothScrollToPosition(scrollToPosition);
                }
            }
        });
    }

    /**
     * Stores the path that extractMedia and doMarkErase read, then begins extraction on a new
     * thread.
     */
    private void init(String videoPath) {
        mSourceVideoPath = videoPath;
        new ExtractVideoThread().start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Raises both flags, releases the preview decode listener and deletes the last erase
        // output, if any.
        mExtractFrameExitAtomicFlag.getAndSet(true);
        mComposeInterruptAtomicFlag.getAndSet(true);
        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
        if (mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }
    }

    /**
     * Handles any request code. It reads "preview_result" and ignores a missing Intent or a null
     * value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("preview_result");
        if (result == null) {
            return;
        }
        // An empty result empties the frame cache folder, creating it if missing, and then still
        // falls through to the re-extraction branch below.
        if (result.length() <= 0) {
            File folder = getFilesDir();
            if (folder == null || !folder.exists()) {
                return;
            }
            String folderPath = folder.getPath() + KTempCacheFolder;
            File cacheDir = new File(folderPath);
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {//判断文件夹是否存在，如果不存在就创建，否则不创建
                if (!cacheDir.mkdirs()) {//通过file的mkdirs()方法创建目录中包含却不存在的文件夹
                    return;
                }
            }
            File cacheFiles[] = cacheDir.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    file.delete();
                }
            }
        }
        // The save-click result closes this screen; any other value, including empty, restarts
        // frame extraction.
        if (result.equals("preview_result_save_click")) {
            //点击保存后关闭Activity
            finish();
        } else {
            // The list is cleared and the adapter told before the new thread starts, so no stale
            // positions are bound. The new run also resets mIsFirstVideoFrameGot, so its first
            // frame becomes the preview.
            mVideoFrameList.clear();
            mPreviewThumbAdapter.notifyDataSetChanged();
            new ExtractVideoThread().start();
        }
    }

    /**
     * Adds equal horizontal padding on both sides of every item and none vertically.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = 0;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

    /**
     * Times are in microseconds. An end of -1 marks it as unset, and the extraction onFinish
     * replaces any end of 0 or less with the full duration.
     */
    private class VideoProcessData {
        private long duration;
        private long startPresentationTimeUS;
        private long endPresentationTimeUS = -1;
    }

    /**
     * One kept frame: the cache file it was saved to and its presentation time.
     */
    private class VideoFrameData {
        private String frameFilePath;
        private long presentationTimeUs;
    }

    /**
     * Runs on the UI thread through runOnUiThread, so list changes and adapter notifications
     * happen together.
     */
    private class FrameExtractRunnable implements Runnable {
        public VideoFrameData videoFrameData;

        @Override
        public void run() {
            if (videoFrameData == null) {
                return;
            }
            mVideoFrameList.add(videoFrameData);
            // The first item triggers a full refresh; later items only report an insertion at the
            // end of the list.
            if (mVideoFrameList.size() <= 1) {
                mPreviewThumbAdapter.notifyDataSetChanged();
            } else {
                mPreviewThumbAdapter.notifyItemInserted(mVideoFrameList.size() - 1);
            }
            // Only the first frame of each run is loaded into the large preview; later frames
            // change it only through thumbnail taps.
            if (!mIsFirstVideoFrameGot && mVideoFrameList.size() > 0) {
                mIsFirstVideoFrameGot = true;
                VideoFrameData videoFrameData = mVideoFrameList.get(0);
                //重新加载图片
                ImageManager.getInstance().loadImage(videoFrameData.frameFilePath, false, null, mPreviewImageDecodeListener);
            }
        }
    }

    private class ExtractVideoThread extends Thread {
        @Override
        public void run() {
            extractMedia();
        }

        private void extractMedia() {
            // Both flags are reset so a run started after a stop, as after a preview result,
            // proceeds and picks a new preview frame.
            mIsFirstVideoFrameGot = false;
            mExtractFrameExitAtomicFlag.getAndSet(false);
            File folder = getFilesDir();
            if (folder == null || !folder.exists()) {
                return;
            }
            String folderPath = folder.getPath() + KTempCacheFolder;
            File cacheDir = new File(folderPath);
            // Creates the cache folder when missing; if creation fails the run ends without
            // extracting anything.
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {//判断文件夹是否存在，如果不存在就创建，否则不创建
                if (!cacheDir.mkdirs()) {//通过file的mkdirs()方法创建目录中包含却不存在的文件夹
                    return;
                }
            }

            // Old frame files are removed before new ones are written with the same naming scheme.
            File cacheFiles[] = cacheDir.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    file.delete();
                }
            }

            try {
                // The exit flag is handed to the retriever so it can stop early; exceptions end
                // the run and are only printed.
                VideoRetriever.extractMedia(mSourceVideoPath, false, mExtractFrameExitAtomicFlag, new VideoRetriever.OnExtractorStateListener() {
                    @Override
                    public void onVideoInfoExtract(String videoPath, final long duration, int width, int height, int rotation) {
                        if (mExtractFrameExitAtomicFlag.get()) {
                            return;
                        }
                        // An existing VideoProcessData is reused on re-extraction, so a range
                        // chosen earlier is kept and only the duration is replaced.
                        if (mVideoProcessData == null) {
                            mVideoProcessData = new VideoProcessData();
                        }
                        mVideoProcessData.duration = duration;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The total-time label is updated on the UI thread in the same
                                // h:m:s format as the seek bar.
                                long sec = duration / 1000000;
                                long h = sec / 3600;
                                long m = (sec % 3600) / 60;
                                long s = (sec % 3600) % 60;
                                String maxText = String.format("%02d:%02d:%02d", h, m, s);
                                mTotalPreviewDurationTextView.setText(maxText);
                            }
                        });
                    }

                    // Time of the last kept frame. It is a field of this listener, so each run
                    // starts again from 0.
                    private long lastExtractPresentTimeUS;

                    @Override
                    public void onFrameExtract(Bitmap bitmap, long presentationUs, boolean eos) {
                        if (mExtractFrameExitAtomicFlag.get()) {
                            return;
                        }
                        // 相邻两帧间隔不足0.25秒时跳过
                        if (lastExtractPresentTimeUS <= 0 || presentationUs - lastExtractPresentTimeUS >= 250000) {
                            lastExtractPresentTimeUS = presentationUs;
                            // File name joins the source path hash with the frame time, inside the
                            // cache folder emptied above.
                            String filePath = cacheDir + "/" + mSourceVideoPath.hashCode() + "_" + presentationUs;
                            BitmapUtil.saveBitmap(bitmap, filePath);
                            VideoFrameData videoFrameData = new VideoFrameData();
                            videoFrameData.presentationTimeUs = presentationUs;
                            videoFrameData.frameFilePath = filePath;
                            // The list change is handed to the UI thread rather than made on this
                            // extraction thread.
                            FrameExtractRunnable runnable = new FrameExtractRunnable();
                            runnable.videoFrameData = videoFrameData;
                            runOnUiThread(runnable);
                        }
                    }

                    @Override
                    public void onFrameExtractFailed(final String failedReason) {

                    }

                    @Override
                    public void onFinish() {
                        // From now on, seek bar releases also highlight thumbnails and scroll the
                        // strip.
                        mExtractFrameFinishAtomicFlag.getAndSet(true);

                        //结束后重新设置TextView的文本
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long sec = mVideoProcessData.startPresentationTimeUS / 1000000;
                                long h = sec / 3600;
                                long m = (sec % 3600) / 60;
                                long s = (sec % 3600) % 60;
                                String minText = String.format("%02d:%02d:%02d", h, m, s);
                                mCurrentPreviewDurationTextView.setText(minText);

                                // With no range chosen yet, the end defaults to the full duration,
                                // so every thumbnail falls inside the range.
                                if (mVideoProcessData.endPresentationTimeUS <= 0) {
                                    mVideoProcessData.endPresentationTimeUS = mVideoProcessData.duration;
                                }
                                sec = mVideoProcessData.endPresentationTimeUS / 1000000;
                                h = sec / 3600;
                                m = (sec % 3600) / 60;
                                s = (sec % 3600) % 60;
                                String maxText = String.format("%02d:%02d:%02d", h, m, s);
                                mTotalPreviewDurationTextView.setText(maxText);

                                // Same highlight pass as onProgressAfter, now using the final
                                // range.
                                int firstVisiblePosition = mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                                int lastCompletelyPosition = mPreviewThumbLinearLayoutManager.findLastVisibleItemPosition();
                                for (int i = firstVisiblePosition; i <= lastCompletelyPosition; ++i) {
                                    View view = mPreviewThumbRecyclerView.getChildAt(i - firstVisiblePosition);
                                    if (view != null) {
                                        PreviewThumbAdapter.PreviewThumbItemViewHolder holder = (PreviewThumbAdapter.PreviewThumbItemViewHolder) mPreviewThumbRecyclerView.getChildViewHolder(view);
                                        if (holder != null && holder.data != null && holder.data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS
                                                && holder.data.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {
                                            holder.backgroundView.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.backgroundView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                // Scrolls to the first frame at or after the start, as on seek bar
                                // release.
                                int scrollToPosition = -1;
                                for (int i = 0; i < mVideoFrameList.size(); ++i) {
                                    VideoFrameData data = mVideoFrameList.get(i);
                                    if (data != null && data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS) {
                                        scrollToPosition = i;
                                        break;
                                    }
                                }
                                if (scrollToPosition >= 0) {
                                    mPreviewThumbRecyclerView.smoothScrollToPosition(scrollToPosition);
                                }
                            }
                        });

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each item is one saved frame drawn as a square thumbnail with a range highlight.
     */
    private class PreviewThumbAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_erase_prev_thumb, parent, false);
            PreviewThumbItemViewHolder viewHolder = new PreviewThumbItemViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder viewHolder = (PreviewThumbItemViewHolder) holder;
            // Items are squares whose side equals the strip's current height.
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            int height = mPreviewThumbRecyclerView.getHeight();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(height, height);
                viewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = height;
                layoutParams.height = height;
            }

            VideoFrameData videoFrameData = mVideoFrameList.get(position);
            viewHolder.data = videoFrameData;
            // The background is shown only when the frame lies inside [start, end], matching the
            // highlight pass run after seeking.
            if (videoFrameData.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS &&
                    videoFrameData.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {
                viewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            // Holders are reused, so the listener's earlier load is released before the new
            // frame's path is loaded into it.
            ImageManager.getInstance().releaseImage(null, viewHolder.imageDecodeListener);
            ImageManager.getInstance().loadImage(videoFrameData.frameFilePath, true, null, viewHolder.imageDecodeListener);
        }

        @Override
        public int getItemCount() {
            return mVideoFrameList == null ? 0 : mVideoFrameList.size();
        }

        /**
         * Keeps the bound frame in data so click handlers and the highlight passes can read its
         * time.
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private VideoFrameData data;
            private View backgroundView;
            private ImageView contentImageView;
            /**
             * One decode listener per holder, made once, writing decoded bitmaps into this
             * holder's image view.
             */
            private ImageManager.OnImageStateChangeListener imageDecodeListener;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);
                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = itemView.findViewById(R.id.iv_content);
                imageDecodeListener = new ImageManager.OnImageStateChangeListener() {
                    @Override
                    public void onDecodeSuccess(String fullPath, Bitmap bitmap, Bitmap originalBitmap, Object imagePath) {
                        PreviewThumbItemViewHolder.this.contentImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDecodeFail(String fullPath, String failReason, Object imagePath) {
                        //暂时不处理
                    }
                };
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a new frame sets the current-time label to that frame's time and
                        // reloads the large preview from its file.
                        if (data != null && mCurrentSelectFramePresentationTimeUS != data.presentationTimeUs) {
                            mCurrentSelectFramePresentationTimeUS = data.presentationTimeUs;
                            long sec = (long) (data.presentationTimeUs / 1000000);
                            long h = sec / 3600;
                            long m = (sec % 3600) / 60;
                            long s = (sec % 3600) % 60;
                            String minText = String.format("%02d:%02d:%02d", h, m, s);
                            mCurrentPreviewDurationTextView.setText(minText);
                            ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
                            ImageManager.getInstance().loadImage(data.frameFilePath, false, null, mPreviewImageDecodeListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * The extraction thread clears it at the start of each run, and the first FrameExtractRunnable
     * on the UI thread sets it.
     */
    boolean mIsFirstVideoFrameGot = false;

    /**
     * Sets up VideoMarkEraseLayout with input, output and range, and starts processing; the result
     * flows on through the listener below.
     */
    private void doMarkErase() {
        File sourcePath = new File(mSourceVideoPath);

        // Output goes to a timestamped .mp4 in files/temp, and any files already in that folder
        // are deleted first.
        mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
        File parent = new File(mTempFilePath).getParentFile();
        if (parent.exists() && parent.isDirectory()) {
            File files[] = parent.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        // Frame extraction is stopped before processing so both do not run at once.
        mExtractFrameExitAtomicFlag.getAndSet(true);
        mVideoMarkEraseLayout.setInputVideoPath(mSourceVideoPath);
        mVideoMarkEraseLayout.setOutputVideoPath(mTempFilePath);
        // Erasing is limited to the range chosen on the seek bar, in microseconds.
        mVideoMarkEraseLayout.setMarkFrameStartFrame(mVideoProcessData.startPresentationTimeUS, mVideoProcessData.endPresentationTimeUS);
        mVideoMarkEraseLayout.setOnProcessStateListener(new VideoMarkEraseLayout.OnProcessStateListener() {
            @Override
            public void onProgress(String inputPath, String outputPath, int progress) {
                // Progress goes to the dialog only once it exists, as it is created after
                // startProcess returns.
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void onProcessFailed(String inputPath, String outputPath, String failReason) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                Toast.makeText(VideoWaterMarkEraseActivity.this, "去水印失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcessFinished(String inputPath, String outputPath) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }

                // The destination is a fixed subfolder of external storage with a timestamped .mp4
                // name. The temp output, this path and request code 56 go to the preview screen,
                // whose reply arrives in onActivityResult.
                String savePath = Environment.getExternalStorageDirectory().getPath();
                if (!savePath.endsWith("/")) {
                    savePath += "/";
                }
                savePath += "vivo/water_mark/";
                savePath += Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                EditResultPreviewActivity.actionStartForResult(VideoWaterMarkEraseActivity.this, mTempFilePath, savePath, 3, true, "预览效果", "再次编辑", 56);
            }
        });

        // startProcess reports whether processing began. On success the dialog is reused, being
        // dismissed before it is shown again; on failure only a toast appears.
        boolean prepareCallBackSuccess = mVideoMarkEraseLayout.startProcess();
        if (prepareCallBackSuccess) {
            mExtractFrameExitAtomicFlag.getAndSet(true);
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(this);
            } else {
                mComposeProgressDialog.dismiss();
            }
            mComposeProgressDialog.show();
            mComposeProgressDialog.setContent("生成中，请稍候...");

        } else {
            Toast.makeText(this, "去水印失败！", Toast.LENGTH_SHORT).show();
        }

    }
}
