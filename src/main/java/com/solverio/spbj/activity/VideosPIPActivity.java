/*
 * Lets the user stack two videos in one preview, set each video's volume and filter, swap the two
 * videos' places, and compose the result into an MP4 file. The caller passes source paths as an
 * intent extra built by actionStart. When the VideoPuzzleView reports ready, the first two paths
 * are added as tracks and their IDs are kept; every later control acts on the preview through
 * those IDs. Two FilterAdapter instances share the outer selection indices and the getFilter and
 * getFilterBitmap helpers to draw one filtered demo thumbnail per list item. Composing runs inside
 * the preview view with an interrupt flag that onDestroy raises, and a finished file is handed to
 * EditResultPreviewActivity, whose save result closes this activity.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smit.mediaeditbase.MediaComposer;
import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.filter.BeautyFilter;
import com.smit.mediaeditbase.filter.BlackWhiteFilter;
import com.smit.mediaeditbase.filter.BrightnessFilter;
import com.smit.mediaeditbase.filter.BulgeDistortionFilter;
import com.smit.mediaeditbase.filter.CGAColorSpaceFilter;
import com.smit.mediaeditbase.filter.CartoonFilter;
import com.smit.mediaeditbase.filter.ColorBalanceFilter;
import com.smit.mediaeditbase.filter.ColorInvertFilter;
import com.smit.mediaeditbase.filter.CrosshatchFilter;
import com.smit.mediaeditbase.filter.EmbossFilter;
import com.smit.mediaeditbase.filter.GammaFilter;
import com.smit.mediaeditbase.filter.GaussBlurFilter;
import com.smit.mediaeditbase.filter.GlassSphereFilter;
import com.smit.mediaeditbase.filter.GrayscaleFilter;
import com.smit.mediaeditbase.filter.GridFilter;
import com.smit.mediaeditbase.filter.HalftoneFilter;
import com.smit.mediaeditbase.filter.HazeFilter;
import com.smit.mediaeditbase.filter.HorizontalInnerMirrorFilter;
import com.smit.mediaeditbase.filter.HorizontalOuterMirrorFilter;
import com.smit.mediaeditbase.filter.HueFilter;
import com.smit.mediaeditbase.filter.IceFreezeFilter;
import com.smit.mediaeditbase.filter.LaplacianFilter;
import com.smit.mediaeditbase.filter.LevelsFilter;
import com.smit.mediaeditbase.filter.LuminanceFilter;
import com.smit.mediaeditbase.filter.LuminanceThresholdFilter;
import com.smit.mediaeditbase.filter.NonMaximumSuppressionFilter;
import com.smit.mediaeditbase.filter.NostalgiaFilter;
import com.smit.mediaeditbase.filter.OilPaintFilter;
import com.smit.mediaeditbase.filter.PixelFilter;
import com.smit.mediaeditbase.filter.PosterizeFilter;
import com.smit.mediaeditbase.filter.SaturationFilter;
import com.smit.mediaeditbase.filter.SepiaToneFilter;
import com.smit.mediaeditbase.filter.SharpenFilter;
import com.smit.mediaeditbase.filter.SketchFilter;
import com.smit.mediaeditbase.filter.SolarizeFilter;
import com.smit.mediaeditbase.filter.SphereRefractionFilter;
import com.smit.mediaeditbase.filter.SwirlFilter;
import com.smit.mediaeditbase.filter.ToonFilter;
import com.smit.mediaeditbase.filter.VerticalInnerMirrorFilter;
import com.smit.mediaeditbase.filter.VerticalOuterMirrorFilter;
import com.smit.mediaeditbase.filter.VignetteFilter;
import com.smit.mediaeditbase.filter.WhiteBalanceFilter;
import com.smit.mediaeditbase.filter.ZoomBlurFilter;
import com.smit.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.smit.mediaeditbase.tool.ImageFilterTool;
import com.smit.mediaeditbase.view.MISOVideoView;
import com.smit.mediaeditbase.view.VideoPuzzleView;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Track IDs are only valid after the preview's ready callback has added the tracks, so any control
 * used before that acts on track ID 0, the field default.
 */
public class VideosPIPActivity extends AppCompatActivity {
    /**
     * Intent extra key shared by actionStart, which writes the list, and onCreate, which reads it
     * back with the same key.
     */
    public static final String KSourceFilePaths = "source_file_Paths";
    private ArrayList<CharSequence> mVideoSourceFilePaths; /*传入进来的List是CharSequence，直接用CharSequence*/

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;

    private VideoPuzzleView mPreviewVideoView;
    private ImageView mPreviewVideoPlayImageView;

    private TextView mVideo1DisplaySwitchTextView;

    private TextView mVideo1PlayTextView;
    private SeekBar mVideo1VolumeSeekBar;
    private RecyclerView mVideo1FilterRecyclerView;

    private TextView mVideo2PlayTextView;
    private SeekBar mVideo2VolumeSeekBar;
    private RecyclerView mVideo2FilterRecyclerView;

    private Bitmap mFilterDemoBitmap;
    private ImageFilterTool mImageFilterTool;

    private LinearLayoutManager mVideo1FilterLinearLayoutManager;
    private LinearLayoutManager mVideo2FilterLinearLayoutManager;

    private FilterAdapter mVideo1FilterAdapter;
    private FilterAdapter mVideo2FilterAdapter;

    /**
     * Adapter positions of the filters now applied to video 1 and video 2. Both start at 0, the
     * item that carries no filter, and they decide which thumbnail shows its highlight background.
     */
    private int mCurrentVideo1FilterIndex;
    private int mCurrentVideo2FilterIndex;

    /**
     * IDs returned by addMediaFileTrack. All offset, order, volume, filter and per-track play
     * calls go through these IDs rather than through list positions.
     */
    private int mVideo1TrackID;
    private int mVideo2TrackID;

    /**
     * Set only after startProcess reports a successful start, and cleared in onFinish or
     * onInterrupt; while set, further taps on the action button are ignored.
     */
    private boolean mIsComposing;
    /**
     * Handed to startProcess so the composer can be told to stop. It is raised in onDestroy and
     * never lowered again in this class.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    /**
     * Starts this activity from the caller with the given source paths. Only the first two entries
     * are ever turned into tracks.
     */
    public static void actionStart(Activity callerActivity, ArrayList<CharSequence> videoSourceFilePaths) {
        Intent intent = new Intent(callerActivity, VideosPIPActivity.class);
        intent.putCharSequenceArrayListExtra(KSourceFilePaths, videoSourceFilePaths);
        callerActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and adapters must all be bound before initEvent runs, because the listeners
        // registered there reference these fields directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_pip);

        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mDoActionTextView = (TextView) findViewById(R.id.tv_title_action);

        mPreviewVideoView = (VideoPuzzleView) findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);

        mVideo1DisplaySwitchTextView = (TextView) findViewById(R.id.tv_video_display_switch);

        mVideo1PlayTextView = (TextView) findViewById(R.id.tv_video_play_1);
        mVideo1VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_1);
        mVideo1FilterRecyclerView = (RecyclerView) findViewById(R.id.rcv_filter_video_1);

        mVideo2PlayTextView = (TextView) findViewById(R.id.tv_video_play_2);
        mVideo2VolumeSeekBar = (SeekBar) findViewById(R.id.sb_volume_video_2);
        mVideo2FilterRecyclerView = (RecyclerView) findViewById(R.id.rcv_filter_video_2);

        // Configures the preview so it draws no background colour, keeps the last frame on screen
        // after playback ends, and lets tracks respond to touch.
        mPreviewVideoView.setIsDrawBackgroundColor(false);
        mPreviewVideoView.setIsClearScreenAfterPlayEnd(false);
        mPreviewVideoView.setTrackTouchEnable(true);

        // Adapter 1 reads mVideo1FilterRecyclerView and mCurrentVideo1FilterIndex because its
        // videoIndex is 1; adapter 2 below does the same with the video 2 fields.
        if (mVideo1FilterAdapter == null) {
            mVideo1FilterAdapter = new FilterAdapter();
            mVideo1FilterAdapter.videoIndex = 1;
        }
        // Horizontal manager whose layout pass catches and prints any exception instead of letting
        // it propagate, and whose onSaveInstanceState returns null so no scroll position is
        // restored after recreation.
        mVideo1FilterLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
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
        // Prefetch is turned off and the view cache below is set to zero, so thumbnails are only
        // bound, and therefore only rendered through the filter tool, when an item is actually
        // laid out.
        mVideo1FilterLinearLayoutManager.setInitialPrefetchItemCount(0);
        mVideo1FilterLinearLayoutManager.setItemPrefetchEnabled(false);

        mVideo1FilterRecyclerView.setLayoutManager(mVideo1FilterLinearLayoutManager);
        mVideo1FilterRecyclerView.setAdapter(mVideo1FilterAdapter);
        mVideo1FilterRecyclerView.setItemViewCacheSize(0);

        if (mVideo2FilterAdapter == null) {
            mVideo2FilterAdapter = new FilterAdapter();
            mVideo2FilterAdapter.videoIndex = 2;
        }
        mVideo2FilterLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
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
        // Same setup as the video 1 manager: no prefetch, and no cached item views below.
        mVideo2FilterLinearLayoutManager.setInitialPrefetchItemCount(0);
        mVideo2FilterLinearLayoutManager.setItemPrefetchEnabled(false);

        mVideo2FilterRecyclerView.setLayoutManager(mVideo2FilterLinearLayoutManager);
        mVideo2FilterRecyclerView.setAdapter(mVideo2FilterAdapter);
        mVideo2FilterRecyclerView.setItemViewCacheSize(0);

        // Single source image for every thumbnail. Each visible item renders it through its own
        // filter in getFilterBitmap.
        mFilterDemoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_filter);

        Intent intent = getIntent();
        // With no extra the path list stays null, and the ready callback then adds no tracks.
        if (intent != null && intent.hasExtra(KSourceFilePaths)) {
            mVideoSourceFilePaths = intent.getCharSequenceArrayListExtra(KSourceFilePaths);
        }
        initEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview while the activity is hidden; onResume resumes it from the same
        // point.
        mPreviewVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreviewVideoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Raises the shared flag so a compose still running in the preview view receives the
        // interrupt after the activity is gone.
        mComposeInterruptAtomicFlag.getAndSet(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null && previewResult.equals("preview_result_save_click")) {
            finish();
        }
    }

    private void initEvent() {

        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts composing both tracks into a new MP4. The button text shows the state: it
        // switches to the busy label only when startProcess returns true, and goes back in either
        // terminal callback.
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsComposing) {
                    return;
                }

                /*这里设定Compose保存的视频路径*/
                String compose_out_file_dir = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + "camera_puzzle";
                // File name is the current local time in the pattern yyyy-MM-dd_HH-mm-ss, so a
                // compose started at 14:05:09 writes a file such as 2000-01-01_14-05-09.mp4 in the
                // camera_puzzle folder under the package name.
                String compose_out_file_path = compose_out_file_dir + "/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".mp4";

                /*创建Composer用于编辑视频*/
                mPreviewVideoView.createComposer(MediaComposer.EComposeMode.EComposeDefault);
                /*开始编辑视频*/
                boolean result = mPreviewVideoView.startProcess(compose_out_file_path, mComposeInterruptAtomicFlag, new VideoPuzzleView.OnComposerStateListener() {
                    @Override
                    public void onStart(String outputFilePath) {
                    }

                    @Override
                    public void onStart(int startPos) {
                    }

                    @Override
                    public void onProgress(String outputFilePath, long fileSize, int progress) {
                    }

                    // Failure path: clears the busy state so the user can tap the button again,
                    // and shows a short failure toast.
                    @Override
                    public void onInterrupt(String outputFilePath) {
                        mIsComposing = false;
                        mDoActionTextView.setText("制作");
                        Toast.makeText(VideosPIPActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStop(int runTime) {
                    }

                    // Success path: clears the busy state, builds a second path under external
                    // storage in vivo/PIP named from the current time in seconds, then opens the
                    // result preview with the composed file and that path.
                    @Override
                    public void onFinish(String outputFilePath, long fileSize) {
                        mIsComposing = false;
                        mDoActionTextView.setText("制作");
                        // A slash is appended only when the storage path lacks one, so the joined
                        // path never gets a doubled separator.
                        String outFilePath = Environment.getExternalStorageDirectory().getPath();
                        if (!outFilePath.endsWith("/")) {
                            outFilePath = outFilePath + "/";
                        }
                        outFilePath = outFilePath + "vivo/PIP/" + Utils.formatDateTime(System.currentTimeMillis()/1000) + ".mp4";
                        EditResultPreviewActivity.actionStartForResult(VideosPIPActivity.this,
                                outputFilePath,
                                outFilePath,
                                3,
                                true,
                                "预览效果",
                                "重新制作",
                                56);

                    }
                });
                // When startProcess fails, mIsComposing stays false and the label is left as it
                // was, so the button can be tapped again right away.
                if (result) {
                    mIsComposing = true;
                    mDoActionTextView.setText("制作中...");
                }
            }
        });

        // Stops any current playback first, so every tap restarts the preview from the beginning,
        // then plays all tracks and shows a toast if play reports failure.
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewVideoView.stop();
                boolean result = mPreviewVideoView.play();
                if (!result) {
                    Toast.makeText(VideosPIPActivity.this, "启动播放失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tracks can only be added once the view reports ready, which is why the track IDs are
        // assigned here and not in onCreate.
        mPreviewVideoView.setOnVideoViewReadyListener(new MISOVideoView.OnVideoViewReadyListener() {
            @Override
            public void onReady() {
                if (mVideoSourceFilePaths == null) {
                    return;
                }

                // Only list positions 0 and 1 create tracks; any further paths are skipped. With a
                // single path, mVideo2TrackID keeps its default of 0.
                for (int pos = 0; pos < mVideoSourceFilePaths.size(); pos++) {
                    String path = (String) mVideoSourceFilePaths.get(pos);
                    if (pos == 0) {
                        // The first video gets offsets of all zeros and the EFillCrop scale type.
                        mVideo1TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID, 0.0f, 0.0f, 0.0f, 0.0f);
                        mPreviewVideoView.setVideoTrackScaleType(mVideo1TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                    } else if (pos == 1) {
                        // The second video gets offsets of 0, 0, 0.75 and 0.75 and the same scale
                        // type, so its placement differs from the first video's. Swapping the two
                        // videos exchanges exactly these two offset sets.
                        mVideo2TrackID = mPreviewVideoView.addMediaFileTrack(path, MISOMediaPlayer.EPlayMode.EPlayDefault);
                        mPreviewVideoView.setVideoTrackOffset(mVideo2TrackID, 0.0f, 0.0f, 0.75f, 0.75f);
                        mPreviewVideoView.setVideoTrackScaleType(mVideo2TrackID, MISOMediaPlayer.EVideoScaleType.EFillCrop);
                    }
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MISOMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayFinished(int runTime) {
            }

            @Override
            public void onPlayFinished() {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onPlayResumed() {
            }

            @Override
            public void onPlaying(long currentTime, long totalTime) {
            }

            @Override
            public void onInterrupt(Exception e) {
            }
        });

        // Swaps the two videos: video 2 is moved to the track position video 1 now holds, and then
        // each track takes the other's former offsets, so both the stacking order and the
        // placement are exchanged.
        mVideo1DisplaySwitchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offsets are read before anything changes; if either track returns null,
                // nothing is changed at all.
                RectF video1TrackOffsetCopyFormer = mPreviewVideoView.getVideoTrackOffset(mVideo1TrackID);
                RectF video2TrackOffsetCopyFormer = mPreviewVideoView.getVideoTrackOffset(mVideo2TrackID);
                if (video1TrackOffsetCopyFormer == null || video2TrackOffsetCopyFormer == null) {
                    return;
                }

                // A negative index means track 1 was not found, so the swap stops before any
                // reordering.
                int position = mPreviewVideoView.getTrackIndex(mVideo1TrackID);
                if (position < 0) {
                    return;
                }
                boolean result = mPreviewVideoView.changeVideoTrackOrder(mVideo2TrackID, position);
                // Offsets are exchanged only when the reorder succeeded, so position and order
                // cannot get out of step after a failed reorder.
                if (result) {
                    mPreviewVideoView.setVideoTrackOffset(mVideo1TrackID,
                            video2TrackOffsetCopyFormer.left,
                            video2TrackOffsetCopyFormer.top,
                            video2TrackOffsetCopyFormer.right,
                            video2TrackOffsetCopyFormer.bottom);
                    mPreviewVideoView.setVideoTrackOffset(mVideo2TrackID,
                            video1TrackOffsetCopyFormer.left,
                            video1TrackOffsetCopyFormer.top,
                            video1TrackOffsetCopyFormer.right,
                            video1TrackOffsetCopyFormer.bottom);
                }
            }
        });

        // Stops all playback, then plays only video 1's track.
        mVideo1PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo1TrackID);
            }
        });

        mVideo1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the seek bar progress linearly onto a volume between 0 and 1.5: progress 0
                // gives 0, 50 gives 0.75, and 100 gives 1.5.
                float progressValue = range(0.0f, 1.5f, progress);
                mPreviewVideoView.setAudioTrackVolume(mVideo1TrackID, progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Stops all playback, then plays only video 2's track.
        mVideo2PlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewVideoView.stop();
                mPreviewVideoView.play(mVideo2TrackID);
            }
        });

        mVideo2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as video 1: for example, progress 20 gives 1.5 times 20 over 100,
                // which is a volume of 0.3.
                float progressValue = range(0.0f, 1.5f, progress);
                mPreviewVideoView.setAudioTrackVolume(mVideo2TrackID, progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows the list of filter thumbnails for one video. Both instances share the outer fields,
     * and videoIndex decides which list height, selection index and track each instance uses.
     */
    private class FilterAdapter extends RecyclerView.Adapter {
        /**
         * Must be 1 or 2. Any other value gives items of size 0, never highlights an item, and
         * makes clicks apply no filter.
         */
        private int videoIndex;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_erase_prev_thumb, parent, false);
            PreviewThumbItemViewHolder previewThumbItemViewHolder = new PreviewThumbItemViewHolder(parentView);
            return previewThumbItemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;

            ViewGroup.LayoutParams layoutParams = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Items are square, with a side equal to the list's current height. The height is read
            // at bind time, so it is 0 if the list has not been measured yet.
            int size = 0;
            if (videoIndex == 1) {
                size = mVideo1FilterRecyclerView.getHeight();
            } else if (videoIndex == 2) {
                size = mVideo2FilterRecyclerView.getHeight();
            }
            // A freshly inflated item without params gets new square params; otherwise the
            // existing params are resized in place.
            if (layoutParams == null) {
                ViewGroup.LayoutParams parentLP = new ViewGroup.LayoutParams(size, size);
                previewThumbItemViewHolder.itemView.setLayoutParams(parentLP);
            } else {
                layoutParams.width = size;
                layoutParams.height = size;
            }

            // Only the item matching this video's current filter index shows its background view,
            // which is how the selection is drawn.
            if ((videoIndex == 1 && mCurrentVideo1FilterIndex == position) ||
                (videoIndex == 2 && mCurrentVideo2FilterIndex == position)) {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }

            // Saved so the click listener made once in the holder's constructor knows which item
            // was tapped, even after the holder is reused.
            previewThumbItemViewHolder.position = position;

            // Position 0 yields no filter, so its thumbnail is the unfiltered demo image;
            // positions 1 to 43 each render through a new filter instance on every bind.
            RenderFilter renderFilter = getFilter(position);

            Bitmap bitmap = getFilterBitmap(mFilterDemoBitmap, renderFilter);
            if (bitmap != null) {
                previewThumbItemViewHolder.contentImageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Fixed count of 44 items, positions 0 to 43, matching the cases of getFilter plus the
         * no-filter item at 0.
         */
        @Override
        public int getItemCount() {
            return 44;
        }

        /**
         * Holds the highlight background and thumbnail image of one item, plus the position it was
         * last bound to.
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private View backgroundView;
            private ImageView contentImageView;
            private int position;

            public PreviewThumbItemViewHolder(View itemParentView) {
                super(itemParentView);
                backgroundView = itemParentView.findViewById(R.id.v_background);
                contentImageView = (ImageView) itemParentView.findViewById(R.id.iv_content);

                itemParentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the item that is already selected does nothing, so no filter is
                        // rebuilt or reapplied.
                        if ((videoIndex == 1 && mCurrentVideo1FilterIndex == position) ||
                            (videoIndex == 2 && mCurrentVideo2FilterIndex == position)) {
                            return;
                        }
                        // The previous item is refreshed so its highlight disappears, and the
                        // stored index is updated before the new item is refreshed below, so the
                        // next bind highlights the new item.
                        if (videoIndex == 1) {
                            notifyItemChanged(mCurrentVideo1FilterIndex);
                            mCurrentVideo1FilterIndex = position;
                        } else if (videoIndex == 2) {
                            notifyItemChanged(mCurrentVideo2FilterIndex);
                            mCurrentVideo2FilterIndex = position;
                        }
                        notifyItemChanged(position);

                        // getFilter is called twice to get two separate instances for the track.
                        // At position 0 both are null, which sets the track back to no filter.
                        RenderFilter filter = getFilter(position);
                        RenderFilter filterCopy = getFilter(position);
                        if (videoIndex == 1) {
                            mPreviewVideoView.setVideoTrackFilter(mVideo1TrackID, filter, filterCopy);
                        } else if (videoIndex == 2) {
                            mPreviewVideoView.setVideoTrackFilter(mVideo2TrackID, filter, filterCopy);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns a new filter instance on every call for positions 1 to 43, in the order the
     * thumbnails appear. Position 0, or any value outside 1 to 43, falls through to null, which
     * callers treat as no filter.
     */
    private RenderFilter getFilter(int position) {
        RenderFilter filter = null;
        switch (position) {
            case 1:
                filter = new BeautyFilter();
                break;
            case 2:
                filter = new BlackWhiteFilter();
                break;
            case 3:
                filter = new BrightnessFilter();
                break;
            case 4:
                filter = new BulgeDistortionFilter();
                break;
            case 5:
                filter = new CartoonFilter();
                break;
            case 6:
                filter = new CGAColorSpaceFilter();
                break;
            case 7:
                filter = new ColorBalanceFilter();
                break;
            case 8:
                filter = new ColorInvertFilter();
                break;
            case 9:
                filter = new CrosshatchFilter();
                break;
            case 10:
                filter = new EmbossFilter();
                break;
            case 11:
                filter = new GammaFilter();
                break;
            case 12:
                filter = new GlassSphereFilter();
                break;
            case 13:
                filter = new GrayscaleFilter();
                break;
            case 14:
                filter = new GridFilter();
                break;
            case 15:
                filter = new HalftoneFilter();
                break;
            case 16:
                filter = new HazeFilter();
                break;
            case 17:
                filter = new HueFilter();
                break;
            case 18:
                filter = new IceFreezeFilter();
                break;
            case 19:
                filter = new LaplacianFilter();
                break;
            case 20:
                filter = new LevelsFilter();
                break;
            case 21:
                filter = new LuminanceFilter();
                break;
            case 22:
                filter = new LuminanceThresholdFilter();
                break;
            case 23:
                filter = new NonMaximumSuppressionFilter();
                break;
            case 24:
                filter = new NostalgiaFilter();
                break;
            case 25:
                filter = new OilPaintFilter();
                break;
            case 26:
                filter = new PixelFilter();
                break;
            case 27:
                filter = new PosterizeFilter();
                break;
            case 28:
                filter = new SaturationFilter();
                break;
            case 29:
                filter = new SepiaToneFilter();
                break;
            case 30:
                filter = new SharpenFilter();
                break;
            case 31:
                filter = new SketchFilter();
                break;
            case 32:
                filter = new SolarizeFilter();
                break;
            case 33:
                filter = new SphereRefractionFilter();
                break;
            case 34:
                filter = new SwirlFilter();
                break;
            case 35:
                filter = new ToonFilter();
                break;
            case 36:
                filter = new VignetteFilter();
                break;
            case 37:
                filter = new WhiteBalanceFilter();
                break;
            case 38:
                filter = new ZoomBlurFilter();
                break;
            case 39:
                filter = new GaussBlurFilter();
                break;
            case 40:
                filter = new HorizontalInnerMirrorFilter();
                break;
            case 41:
                filter = new HorizontalOuterMirrorFilter();
                break;
            case 42:
                filter = new VerticalInnerMirrorFilter();
                break;
            case 43:
                filter = new VerticalOuterMirrorFilter();
                break;
        }

        return filter;
    }

    /**
     * Draws the source bitmap through the given filter with one shared ImageFilterTool and returns
     * the rendered image. With a null filter, the source bitmap itself is returned and nothing is
     * rendered.
     */
    private Bitmap getFilterBitmap(final Bitmap sourceBitmap, RenderFilter renderFilter) {
        if (renderFilter == null) {
            return sourceBitmap;
        }

        // The tool is created once, sized to the first source bitmap it sees, and then reused for
        // every thumbnail in both lists, so each call replaces the draw listener and filter that
        // the previous call set.
        if (mImageFilterTool == null) {
            mImageFilterTool = new ImageFilterTool(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        // The listener draws the source at the origin, which gives the filter its input when
        // invalidate triggers a draw.
        mImageFilterTool.setOnDrawListener(new ImageFilterTool.OnDrawListener() {
            @Override
            public boolean onDraw(Canvas canvas) {
                canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
                return true;
            }
        });
        mImageFilterTool.setFilter(renderFilter);
        // The context is locked before invalidate and getImage and unlocked only after the image
        // is read, so rendering and reading back happen inside one locked section.
        mImageFilterTool.lockCurrentContext();
        mImageFilterTool.invalidate();
        Bitmap resultBitmap = mImageFilterTool.getImage(null);
        mImageFilterTool.unlockCurrentContext();

        return resultBitmap;
    }

    /**
     * Formats a count of seconds as hours, minutes and seconds in two-digit fields; zero or
     * negative input gives all zeros.
     */
    private String secToTime(int time) {
        if (time <= 0) {
            return "00:00:00";
        }
        // For example, 3725 seconds gives hour 1 and remainder 125, which splits into minute 2 and
        // second 5, formatted as 01:02:05.
        int hour = time / 3600;
        int remainder = time % 3600;
        int minute = remainder / 60;
        int second = remainder % 60;
        return String.format("%02d:%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second));
    }

    /**
     * Linear interpolation from progress on a 0 to 100 scale into the range min to max. Progress
     * above 100 gives a value beyond max, because nothing clamps the result.
     */
    private float range(float min, float max, int progress) {
        float y = (max - min) * progress / 100.0f + min;
        return y;
    }
}
