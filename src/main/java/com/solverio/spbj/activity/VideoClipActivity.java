/*
 * Lets the user pick a time range and a crop rectangle on a video, then produces a clipped video
 * file and opens a preview screen. initData starts an ExtractVideoThread. That thread empties a
 * frame cache folder and pulls frames through VideoRetriever. It saves a bitmap to disk whenever
 * at least 250 ms of presentation time has passed since the last kept frame, and posts each kept
 * frame to the UI thread through FrameExtractRunnable, which appends it to the thumbnail strip.
 * The range seek bar writes start and end times into mVideoProcessData, which the adapter and
 * scroll logic read to highlight thumbnails. doAction converts the crop rectangle into edge
 * fractions, passes them with the time range to VideoClipper, and on finish launches
 * EditResultPreviewActivity, whose result either closes this screen or restarts extraction.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.ImageManager;
import com.smit.mediaeditbase.util.BitmapUtil;
import com.smit.mediaeditbase.util.DisplayUtil;
import com.smit.mediaeditbase.view.SimpleCropImageView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.VideoClipper;
import com.selnelor.mediaedit.tool.VideoRetriever;
import com.selnelor.mediaedit.view.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** 
 *@describe 视频裁剪界面
 */

public class VideoClipActivity extends BaseActivity {

    /**源视频路径*/
    public static final String KSourceVideoPath = "source_video_Path";

    /**
     * Thumbnail frames in extraction order; added to and cleared on the UI thread
     * (FrameExtractRunnable, onActivityResult) and read by the adapter and the scroll-to-range
     * loops.
     */
    private ArrayList<VideoFrameData> mVideoFrameList = new ArrayList<>();

    /**
     * Set by the extractor's onFinish; onProgressAfter does nothing until it is true, so
     * highlighting and scrolling after a drag wait for extraction to complete.
     */
    private AtomicBoolean mExtractFrameFinishAtomicFlag = new AtomicBoolean(false);

    /**
     * Cancel signal shared with the extraction thread: passed to VideoRetriever.extractMedia and
     * checked at the top of the extractor callbacks. Set on back, on destroy and when clipping
     * starts; cleared at the start of each extraction run.
     */
    private AtomicBoolean mExtractFrameExitAtomicFlag = new AtomicBoolean(false);

    private FrameLayout mTitleBackFrameLayout;

    private TextView mDoActionTextView;

    /**
     * Shows the full-size frame being previewed; initView adds one crop rectangle to it, and
     * doAction reads the first one.
     */
    private SimpleCropImageView mVideoClipView;

    private RangeSeekBar mRangeSeekBar;

    /**
     * Selected range and video duration in microseconds; written on the UI thread by the seek bar
     * and on the extraction thread by onVideoInfoExtract.
     */
    private VideoProcessData mVideoProcessData;

    private TextView mCurrentPreviewDurationTextView;

    private TextView mTotalPreviewDurationTextView;

    private RecyclerView mPreviewThumbRecyclerView;

    private PreviewThumbAdapter mPreviewThumbAdapter;

    private LinearLayoutManager mPreviewThumbLinearLayoutManager;

    /**
     * Output path of the most recent clip attempt; the file is deleted in onDestroy.
     */
    private String mTempFilePath;

    private String mSourceVideoPath;

    private ImageManager.OnImageStateChangeListener mPreviewImageDecodeListener;

    /**
     * Subfolder of getFilesDir() holding the extracted frame bitmaps; emptied before each
     * extraction run and when the preview screen returns an empty result.
     */
    private final String KTempCacheFolder = "/mark_clip_cache_video";

    /**
     * Pixel gap that SpacesItemDecoration adds on all four sides of each thumbnail.
     */
    private final int KItemSpace = 1;

    private CustomProgressDialog mComposeProgressDialog;

    /**
     * Timestamp of the last tapped thumbnail; a tap on the same timestamp is ignored. It starts at
     * 0, so the same rule applies to a frame at time 0 before any other tap.
     */
    private long mCurrentSelectFramePresentationTimeUS;

    /**
     * Cleared at the start of each extraction run; FrameExtractRunnable sets it when the first
     * frame arrives and loads that frame into the crop preview.
     */
    boolean mIsFirstVideoFrameGot;

    /**
     * 启动当前activity
     * @param activity  activity
     * @param sourceVideoPath 源视频路径
     */
    public static void actionStart(Activity activity, String sourceVideoPath) {

        // The source path travels as an extra under KSourceVideoPath; initData reads it back.
        Intent intent = new Intent(activity, VideoClipActivity.class);
        intent.putExtra(KSourceVideoPath, sourceVideoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mVideoClipView = findViewById(R.id.sciv_clip_preview);
        mRangeSeekBar = findViewById(R.id.rsb_seek);
        mCurrentPreviewDurationTextView = findViewById(R.id.tv_clip_time_current);
        mTotalPreviewDurationTextView = findViewById(R.id.tv_clip_time_total);
        mPreviewThumbRecyclerView = findViewById(R.id.rcv_clip_preview_thumb);
        // A colour int of 0 is fully transparent, so the crop area gets no fill and no border
        // line; only the corners use the main colour.
        mVideoClipView.setCropRectBackgroundColor(0);
        mVideoClipView.setCropRectBorderColor(0);
        mVideoClipView.setCornerColor(ColorUtils.getColor(R.color.colorMain));
        mVideoClipView.setInitFillMode(false);
        // Adds the single crop rectangle that doAction later reads at index 0.
        mVideoClipView.addCropRect();
        ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        ColorDrawable topColorDrawable = new ColorDrawable(ColorUtils.getColor(R.color.colorMain));
        Drawable drawable = getDrawable(R.drawable.rectangle_btn_background);
        mRangeSeekBar.setDrawable(colorDrawable, topColorDrawable, drawable, drawable);
        mRangeSeekBar.setTrackThickness(DisplayUtil.dp2px(this, 2f));
        mRangeSeekBar.setThumbSize(DisplayUtil.dp2px(this, 10f), DisplayUtil.dp2px(this, 20f));
        mRangeSeekBar.setProgressHigh(100f);
        mPreviewThumbRecyclerView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        mPreviewThumbRecyclerView.setHasFixedSize(true);
        mPreviewThumbRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPreviewThumbRecyclerView.setVerticalScrollBarEnabled(true);
        // The adapter is created only once, so a repeated initView reuses the one already bound to
        // mVideoFrameList.
        if (mPreviewThumbAdapter == null) {
            mPreviewThumbAdapter = new PreviewThumbAdapter();
        }
        (mPreviewThumbLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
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
        }).setInitialPrefetchItemCount(0);
        // With prefetch off and a view cache of 0, holders that scroll away go straight back to
        // the pool. Each one is rebound on return, and rebinding requests its bitmap from
        // ImageManager again.
        mPreviewThumbLinearLayoutManager.setItemPrefetchEnabled(false);
        mPreviewThumbRecyclerView.setLayoutManager(mPreviewThumbLinearLayoutManager);
        mPreviewThumbRecyclerView.setAdapter(mPreviewThumbAdapter);
        mPreviewThumbRecyclerView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        // Created before extraction starts so the seek-bar callback and the extractor find a
        // non-null object.
        mVideoProcessData = new VideoProcessData();
        init(getIntent().getStringExtra(KSourceVideoPath));
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the cancel flag before finishing so the running extractor's callbacks
                // return early instead of touching this activity.
                mExtractFrameExitAtomicFlag.getAndSet(true);
                finish();
            }
        });
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction();
            }
        });
        //预览图片的解码监听器
        mPreviewImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String imagePath, final Bitmap originalBitmap, final Bitmap thumbBitmap, Object userExtra) {
                mVideoClipView.setImageBitmap(originalBitmap);
            }

            @Override
            public void onDecodeFail(String imagePath, String failInfo, Object userExtra) {
            }
        };
        //区间选择条的事件回调
        mRangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar rangeSeekBar, double progressLow, double progressHigh) {
                if (mVideoProcessData == null) {
                    return;
                }
                // Maps seek-bar positions onto the duration by multiplication: with a duration of
                // 120,000,000 µs and progressLow 0.25, the start becomes 30,000,000 µs.
                mVideoProcessData.startPresentationTimeUS = (long) (mVideoProcessData.duration * progressLow);
                mVideoProcessData.endPresentationTimeUS = (long) (mVideoProcessData.duration * progressHigh);
                // Microseconds become HH:MM:SS by whole seconds: 3,725,000,000 µs is 3725 s,
                // giving hour 1, minute 2, sec 5, shown as "01:02:05".
                long hour = mVideoProcessData.startPresentationTimeUS / 1000000 / 3600;
                long minute = mVideoProcessData.startPresentationTimeUS / 1000000 % 3600 / 60;
                long sec = mVideoProcessData.startPresentationTimeUS / 1000000 % 60;
                String currentPreviewDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                mCurrentPreviewDurationTextView.setText(currentPreviewDurationText);
                // The range end is written into the "total" label, so after a drag that label
                // shows the selection end rather than the full duration.
                hour = mVideoProcessData.endPresentationTimeUS / 1000000 / 3600;
                minute = mVideoProcessData.endPresentationTimeUS / 1000000 % 3600 / 60;
                sec = mVideoProcessData.endPresentationTimeUS / 1000000 % 60;
                String totalPreviewDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                mTotalPreviewDurationTextView.setText(totalPreviewDurationText);
            }

            @Override
            public void onProgressAfter() {
                // Skipped until extraction has finished, because the frame list is still growing.
                if (!mExtractFrameFinishAtomicFlag.get()) {
                    return;
                }
                // getChildAt indexes attached children, so position i maps to child i - first.
                int firstVisibleItemPosition = mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mPreviewThumbLinearLayoutManager.findLastVisibleItemPosition();
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    View childView = mPreviewThumbRecyclerView.getChildAt(i - firstVisibleItemPosition);
                    if (childView == null) {
                        continue;
                    }
                    PreviewThumbAdapter.PreviewThumbItemViewHolder viewHolder =
                            (PreviewThumbAdapter.PreviewThumbItemViewHolder) mPreviewThumbRecyclerView.getChildViewHolder(childView);
                    // The background is visible only for frames whose timestamp lies within
                    // [start, end], both ends inclusive; the adapter applies the same test when
                    // binding.
                    if (viewHolder != null && viewHolder.data != null
                            && viewHolder.data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS
                            && viewHolder.data.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {
                        viewHolder.backgroundView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.backgroundView.setVisibility(View.INVISIBLE);
                    }
                }
                // Scrolls to the first frame at or after the range start. With frames at 0,
                // 300,000 and 600,000 µs and a start of 500,000, it scrolls to index 2.
                for (int i = 0; i < mVideoFrameList.size(); i++) {
                    VideoFrameData item = mVideoFrameList.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS) {
                        mPreviewThumbRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }

            @Override
            public void onProgressBefore() {
            }
        });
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
        // Cancels extraction on any destroy, not only the back button, so the thread's callbacks
        // stop posting work.
        mExtractFrameExitAtomicFlag.getAndSet(true);
        // Releases the preview listener and removes the latest clip output file.
        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
        if (null != mTempFilePath) {
            File tempFile = new File(mTempFilePath);
            tempFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any result that carries a "preview_result" string is
        // handled.
        if (data == null) {
            return;
        }
        String previewOper = data.getStringExtra("preview_result");
        if (previewOper == null) {
            return;
        }
        // An empty result string empties the frame cache folder first, creating the folder if
        // needed. If it can't be created, the method returns and no re-extraction happens.
        if (previewOper.length() <= 0) {
            File internalFilePath = getFilesDir();
            if (null == internalFilePath || !internalFilePath.exists()) {
                return;
            }
            String tempFilePathString = internalFilePath.getPath() + KTempCacheFolder;
            File tempFilePath = new File(tempFilePathString);
            if ((!tempFilePath.exists() || !tempFilePath.isDirectory()) && !tempFilePath.mkdirs()) {
                return;
            }
            File[] frameCacheImages = tempFilePath.listFiles();
            if (frameCacheImages != null) {
                for (File frameCacheImage : frameCacheImages) {
                    frameCacheImage.delete();
                }
            }
        }
        // The save result closes this screen. Any other value, including the empty one, clears the
        // strip and starts a fresh extraction of the same source.
        if (previewOper.equals("preview_result_save_click")) {
            finish();
        } else {
            // The list is cleared and the adapter notified before the new thread starts, so the
            // new frames are inserted at positions the adapter already agrees on.
            mVideoFrameList.clear();
            mPreviewThumbAdapter.notifyDataSetChanged();
            ExtractVideoThread extractVideoThread = new ExtractVideoThread();
            extractVideoThread.start();
        }
    }

    private void init(String sourceVideoPath) {
        // Stored before the thread starts, because extractMedia and the frame file names read
        // mSourceVideoPath.
        mSourceVideoPath = sourceVideoPath;
        ExtractVideoThread extractVideoThread = new ExtractVideoThread();
        extractVideoThread.start();
    }

    /**
     * 执行裁剪
     */
    private void doAction() {
        Rect displayRect = mVideoClipView.getDisplayBounds();
        List<Rect> selectedRectList = mVideoClipView.getCropRectList();
        // A missing or empty display area or crop list aborts with a toast before any file work.
        if (displayRect == null || selectedRectList == null
                || displayRect.width() <= 0 || displayRect.height() <= 0 || selectedRectList.size() <= 0) {
            Toast.makeText(this, "剪裁参数无效！", Toast.LENGTH_SHORT).show();
            return;
        }
        Rect firstSelectRect = selectedRectList.get(0);
        // Each value is the gap between one edge of the crop rectangle and the same edge of the
        // display area, as a fraction of the display width or height. topPercent uses the left
        // edges and width, leftPercent the top edges and height. For example, a display 1000 px
        // wide with the crop's left edge 100 px in gives topPercent 0.1.
        float topPercent = 1f * (firstSelectRect.left - displayRect.left) / displayRect.width();
        float leftPercent = 1f * (firstSelectRect.top - displayRect.top) / displayRect.height();
        float bottomPercent = 1f * (displayRect.right - firstSelectRect.right) / displayRect.width();
        float rightPercent = 1f * (displayRect.bottom - firstSelectRect.bottom) / displayRect.height();
        // A crop rectangle that covers the whole display gives four zero gaps and counts as no
        // crop.
        boolean cropRectEffective = topPercent > 0 || leftPercent > 0 || bottomPercent > 0 || rightPercent > 0;
        if (mVideoProcessData.startPresentationTimeUS < 0) {
            mVideoProcessData.startPresentationTimeUS = 0;
        }
        // With start 0 and the end still at its initial -1, this is false. Together with a
        // full-size crop rectangle, the request is then rejected.
        boolean timeClipEffective = mVideoProcessData.startPresentationTimeUS > 0
                || mVideoProcessData.endPresentationTimeUS > mVideoProcessData.startPresentationTimeUS;
        if (!cropRectEffective && !timeClipEffective) {
            Toast.makeText(this, "剪裁参数无效！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Output goes under files/temp with a millisecond-timestamp name; every file already in
        // that folder is deleted first, so earlier outputs are not kept.
        mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
        File tempFilePath = new File(mTempFilePath).getParentFile();
        if (tempFilePath.exists() && tempFilePath.isDirectory()) {
            File[] oldTempVideos = tempFilePath.listFiles();
            if (oldTempVideos != null) {
                for (File oldTempVideo : oldTempVideos) {
                    oldTempVideo.delete();
                }
            }
        }
        boolean clipResult;
        // Declared final so onInterrupt can ask it for the error text of the input.
        final VideoClipper videoClipper = new VideoClipper();
        clipResult = videoClipper.start(mSourceVideoPath, mTempFilePath, topPercent, leftPercent, bottomPercent,
                rightPercent, mVideoProcessData.startPresentationTimeUS, mVideoProcessData.endPresentationTimeUS,
                VideoClipper.EComposeQualityType.EQualityNormal, null, new VideoClipper.OnComposerStateListener() {
                    @Override
                    public void onProgress(String inputFilePath, String outputFilePath, final int progress) {
                        // The progress dialog is only created after start returns true, so early
                        // progress can arrive while it is still null. The check is repeated inside
                        // the posted runnable because the field is read again later on the UI
                        // thread.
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
                    public void onInterrupt(final String inputFilePath, String outputFilePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeProgressDialog != null) {
                                    // Shows the clipper's error text and turns the dialog's action
                                    // button into a close button that hides itself and dismisses
                                    // the dialog.
                                    mComposeProgressDialog.setContent(videoClipper.getError(inputFilePath));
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
                                Toast.makeText(VideoClipActivity.this, "剪裁失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFinish(String inputFilePath, final String outputFilePath, long duration) {
                        // Builds the save target under the external storage root with a name from
                        // the current time in seconds. It then opens the preview screen with the
                        // clipped file and request code 56; that screen's result comes back to
                        // onActivityResult.
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        String savePath = Environment.getExternalStorageDirectory().getPath();
                        if (!savePath.endsWith("/")) {
                            savePath += "/";
                        }
                        savePath += "vivo/clip/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                        EditResultPreviewActivity.actionStartForResult(
                                VideoClipActivity.this, outputFilePath, savePath,
                                3, true,
                                "预览效果", "再次编辑", 56);
                    }
                });
        // A false return means clipping did not start, so no dialog is shown.
        if (!clipResult) {
            Toast.makeText(this, "剪裁失败！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Frame extraction is cancelled once clipping starts; onActivityResult starts it again
            // when the preview returns without saving.
            mExtractFrameExitAtomicFlag.getAndSet(true);
            // The dialog is reused across attempts; an existing one is dismissed and shown again
            // with fresh text.
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(VideoClipActivity.this);
            }else{
                mComposeProgressDialog.dismiss();
            }
            mComposeProgressDialog.show();
            mComposeProgressDialog.setContent("生成中，请稍候...");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_clip;
    }

    /**
     * 抽帧线程
     */
    private class ExtractVideoThread extends Thread {
        @Override
        public void run() {
            extractMedia();
        }

        private void extractMedia() {
            // Both are reset for this run so the first frame of a re-extraction reloads the
            // preview and callbacks are not blocked by an earlier cancel.
            mIsFirstVideoFrameGot = false;
            mExtractFrameExitAtomicFlag.getAndSet(false);
            final File internalFilePath = getFilesDir();
            if (null == internalFilePath || !internalFilePath.exists()) {
                return;
            }
            final String tempFilePathString = internalFilePath.getPath() + KTempCacheFolder;
            File tempFilePath = new File(tempFilePathString);
            // Continues only if the cache path is an existing directory or mkdirs succeeds;
            // otherwise extraction is skipped.
            if ((!tempFilePath.exists() || !tempFilePath.isDirectory()) && !tempFilePath.mkdirs()) {
                return;
            }
            File[] frameCacheImages = tempFilePath.listFiles();
            if (frameCacheImages != null) {
                for (File frameCacheImage : frameCacheImages) {
                    frameCacheImage.delete();
                }
            }
            try {
                // Any exception thrown by the extractor is printed and ends this thread without
                // notifying the UI.
                VideoRetriever.extractMedia(mSourceVideoPath, false,
                        mExtractFrameExitAtomicFlag, new VideoRetriever.OnExtractorStateListener() {

                            // Per-run timestamp of the last kept frame; it starts at 0.
                            private long lastExtractPresentTimeUS;

                            @Override
                            public void onVideoInfoExtract(String mediaType, final long duration, int width, int height, int frameRate) {
                                if (mExtractFrameExitAtomicFlag.get()) {
                                    return;
                                }
                                if (mVideoProcessData == null) {
                                    mVideoProcessData = new VideoProcessData();
                                }
                                // Duration is stored on this background thread; only the label
                                // update is posted to the UI thread.
                                mVideoProcessData.duration = duration;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long hour = duration / 1000000 / 3600;
                                        long minute = duration / 1000000 % 3600 / 60;
                                        long sec = duration / 1000000 % 60;
                                        String totalPreviewDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                                        mTotalPreviewDurationTextView.setText(totalPreviewDurationText);
                                    }
                                });
                            }

                            @Override
                            public void onFrameExtract(final Bitmap bitmap, final long presentTimeUS, boolean finish) {
                                if (mExtractFrameExitAtomicFlag.get()) {
                                    return;
                                }
                                // Throttles thumbnails to at least 250,000 µs apart. After a kept
                                // frame at 1,000,000, a frame at 1,200,000 is dropped (gap
                                // 200,000) and one at 1,260,000 is kept. While the last kept time
                                // is 0, the next frame is always kept.
                                if (lastExtractPresentTimeUS > 0 && presentTimeUS - lastExtractPresentTimeUS < 250000) {
                                    return;
                                }
                                lastExtractPresentTimeUS = presentTimeUS;
                                // File name is the source path's hash plus the timestamp, with no
                                // extension, inside the cache folder emptied at the start of the
                                // run.
                                String frameImagePath = tempFilePathString + "/" + mSourceVideoPath.hashCode() + "_" + presentTimeUS;
                                // The bitmap is written on this thread; only the path and
                                // timestamp travel to the UI thread.
                                BitmapUtil.saveBitmap(bitmap, frameImagePath);
                                VideoFrameData videoFrameData = new VideoFrameData();
                                videoFrameData.presentationTimeUs = presentTimeUS;
                                videoFrameData.frameFilePath = frameImagePath;
                                FrameExtractRunnable frameExtractRunnable = new FrameExtractRunnable();
                                frameExtractRunnable.videoFrameData = videoFrameData;
                                runOnUiThread(frameExtractRunnable);
                            }

                            @Override
                            public void onFrameExtractFailed(String errorMessage) {
                            }

                            @Override
                            public void onFinish() {
                                // Marks extraction complete so later seek-bar releases update
                                // highlights and scroll position.
                                mExtractFrameFinishAtomicFlag.getAndSet(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long hour = mVideoProcessData.startPresentationTimeUS / 1000000 / 3600;
                                        long minute = mVideoProcessData.startPresentationTimeUS / 1000000 % 3600 / 60;
                                        long sec = mVideoProcessData.startPresentationTimeUS / 1000000 % 60;
                                        String startPreviewDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                                        mCurrentPreviewDurationTextView.setText(startPreviewDurationText);
                                        // An end of 0 or less, including the initial -1, is
                                        // replaced by the full duration, so the default range is
                                        // the whole video.
                                        if (mVideoProcessData.endPresentationTimeUS <= 0) {
                                            mVideoProcessData.endPresentationTimeUS = mVideoProcessData.duration;
                                        }
                                        hour = mVideoProcessData.endPresentationTimeUS / 1000000 / 3600;
                                        minute = mVideoProcessData.endPresentationTimeUS / 1000000 % 3600 / 60;
                                        sec = mVideoProcessData.endPresentationTimeUS / 1000000 % 60;
                                        String endPreviewDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                                        mTotalPreviewDurationTextView.setText(endPreviewDurationText);
                                        // Repeats the highlight and scroll pass from
                                        // onProgressAfter so the strip reflects the current range
                                        // as soon as extraction ends.
                                        int firstVisibleItemPosition = mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                                        int lastVisibleItemPosition = mPreviewThumbLinearLayoutManager.findLastVisibleItemPosition();
                                        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                            View childView = mPreviewThumbRecyclerView.getChildAt(i - firstVisibleItemPosition);
                                            if (childView == null) {
                                                continue;
                                            }
                                            PreviewThumbAdapter.PreviewThumbItemViewHolder viewHolder =
                                                    (PreviewThumbAdapter.PreviewThumbItemViewHolder) mPreviewThumbRecyclerView.getChildViewHolder(childView);
                                            if (viewHolder != null && viewHolder.data != null
                                                    && viewHolder.data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS
                                                    && viewHolder.data.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {
                                                viewHolder.backgroundView.setVisibility(View.VISIBLE);
                                            } else {
                                                viewHolder.backgroundView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        for (int i = 0; i < mVideoFrameList.size(); i++) {
                                            VideoFrameData item = mVideoFrameList.get(i);
                                            if (item == null) {
                                                continue;
                                            }
                                            if (item.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS) {
                                                mPreviewThumbRecyclerView.smoothScrollToPosition(i);
                                                return;
                                            }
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
     * 缩略图适配器
     */
    private class PreviewThumbAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mark_erase_prev_thumb, parent, false);
            return new PreviewThumbItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder viewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            // Each thumbnail is a square whose side is the strip's height; with a 120 px strip,
            // items are 120×120, plus the 1 px decoration on each side.
            final int itemSize = mPreviewThumbRecyclerView.getHeight();
            if (layoutParams == null) {
                viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
            } else {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
            }
            VideoFrameData data = mVideoFrameList.get(position);
            viewHolder.data = data;
            if (data.presentationTimeUs >= mVideoProcessData.startPresentationTimeUS
                    && data.presentationTimeUs <= mVideoProcessData.endPresentationTimeUS) {
                viewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            // Releases any earlier request made with this holder's listener, then loads the frame
            // bound now with that same listener.
            ImageManager.getInstance().releaseImage(null, viewHolder.imageDecodeListener);
            ImageManager.getInstance().loadImage(data.frameFilePath, true, null, viewHolder.imageDecodeListener);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so a null list counts as an empty strip.
            if (mVideoFrameList == null) {
                return 0;
            }
            return mVideoFrameList.size();

        }

        /**
         * 缩略图item view holder
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Made visible when the frame lies inside the selected range.
             */
            private View backgroundView;

            private ImageView contentImageView;

            private VideoFrameData data;

            /**
             * One listener per holder, so each decoded bitmap lands in that holder's own
             * ImageView.
             */
            private ImageManager.OnImageStateChangeListener imageDecodeListener;

            public PreviewThumbItemViewHolder(@NonNull View itemView) {
                super(itemView);
                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = itemView.findViewById(R.id.iv_content);
                imageDecodeListener = new ImageManager.OnImageStateChangeListener() {
                    @Override
                    public void onDecodeSuccess(String imagePath, final Bitmap originalBitmap, final Bitmap thumbBitmap, Object userExtra) {
                        contentImageView.setImageBitmap(originalBitmap);
                    }

                    @Override
                    public void onDecodeFail(String imagePath, String failInfo, Object userExtra) {
                    }
                };
                // Tapping a thumbnail shows its time in the current label and loads its full-size
                // frame into the crop preview. Taps with no bound data or on the already-selected
                // timestamp do nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data == null) {
                            return;
                        }
                        if (mCurrentSelectFramePresentationTimeUS == data.presentationTimeUs) {
                            return;
                        }
                        mCurrentSelectFramePresentationTimeUS = data.presentationTimeUs;
                        long hour = data.presentationTimeUs / 1000000 / 3600;
                        long minute = data.presentationTimeUs / 1000000 % 3600 / 60;
                        long sec = data.presentationTimeUs / 1000000 % 60;
                        String currentDurationText = String.format("%02d:%02d:%02d", hour, minute, sec);
                        mCurrentPreviewDurationTextView.setText(currentDurationText);
                        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
                        ImageManager.getInstance().loadImage(data.frameFilePath, false, null, mPreviewImageDecodeListener);
                    }
                });
            }
        }
    }

    /**
     * 缩略图item间距
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The same offset on all four sides gives two units between neighbouring thumbnails
            // and one at the strip's edges.
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * 视频帧数据
     */
    private class VideoFrameData {
        /**
         * Timestamp in microseconds from the extractor, and the path of the saved bitmap in the
         * frame cache folder.
         */
        private long presentationTimeUs;
        private String frameFilePath;
    }

    /**
     * 抽取帧触发的 runnable
     */
    private class FrameExtractRunnable implements Runnable {

        /**
         * Set before the runnable is posted; a null value makes run return without changes.
         */
        private VideoFrameData videoFrameData;

        @Override
        public void run() {
            if (videoFrameData == null) {
                return;
            }
            mVideoFrameList.add(videoFrameData);
            // The first frame triggers a full refresh, and later ones notify a single insertion at
            // the end of the list.
            if (mVideoFrameList.size() <= 1) {
                mPreviewThumbAdapter.notifyDataSetChanged();
            } else {
                mPreviewThumbAdapter.notifyItemInserted(mVideoFrameList.size() - 1);
            }
            // Only the first frame of each extraction run is pushed into the crop preview.
            if (!mIsFirstVideoFrameGot && mVideoFrameList.size() > 0) {
                mIsFirstVideoFrameGot = true;
                VideoFrameData firstFrameData = mVideoFrameList.get(0);
                ImageManager.getInstance().loadImage(firstFrameData.frameFilePath, false,
                        null, mPreviewImageDecodeListener);
            }
        }
    }

    /**
     * 视频处理数据
     */
    private class VideoProcessData {
        /**
         * Both times are in microseconds. The start defaults to 0, and an end of -1 means unset
         * until the extractor's onFinish fills in the duration.
         */
        private long startPresentationTimeUS;

        private long endPresentationTimeUS = -1;

        private long duration;
    }
}
