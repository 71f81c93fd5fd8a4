/*
 * Lets the user pick local videos for one editing operation and hands the chosen file paths to
 * that operation's screen. The operation code arrives in the TYPE extra. It sets the title and
 * whether one or several files may be picked. It also sets the checks run by the Next action and
 * the activity that action opens. Videos are queried on a background thread into a three-column
 * grid adapter. Grid clicks add files to a second adapter that holds the chosen list in a
 * horizontal strip, and both adapters call back here to ask whether a file is chosen and how large
 * their container is. Loading waits on the storage read permission, which is requested when
 * missing and rechecked on each resume.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.MediaFileAdapter;
import com.solverio.spbj.model.MediaFile;
import com.solverio.spbj.utils.MediaUtils;
import com.solverio.spbj.utils.ToastUtils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频选择 Activity
 */
public class VideoChooseActivity extends BaseActivity
implements MediaFileAdapter.OnItemClickListener,
MediaFileAdapter.OnItemCheckStatusListener,
MediaFileAdapter.OnChosenItemRemoveListener,
MediaFileAdapter.OnGetContainerViewOrientSizeListener
{

    /**
     * 操作入口类型：视频提取音频
     */
    public static final int KChooseForVideoExtractAudio = 0x01;
    /**
     * 操作入口类型：视频变速
     */
    public static final int KChooseForVideoChangeSpeed = 0x02;
    /**
     * 操作入口类型：合拍模式
     */
    public static final int KChooseForVideoCameraPuzzle = 0x03;
    /**
     * 操作入口类型：视频拼图
     */
    public static final int KChooseForVideoPuzzle = 0x04;
    /**
     * 操作入口类型：视频拼接
     */
    public static final int KChooseForVideoConcat = 0x05;
    /**
     * 操作入口类型：视频倒放
     */
    public static final int KChooseForVideoReverse = 0x06;
    /**
     * 操作入口类型：视频剪裁
     */
    public static final int KChooseForVideoClip = 0x07;
    /**
     * 操作入口类型：视频滤镜
     */
    public static final int KChooseForVideoFilter = 0x08;
    /**
     * 操作入口类型：视频配乐
     */
    public static final int KChooseForVideoReplaceAudio = 0x09;
    /**
     * 操作入口类型：视频去水印
     */
    public static final int KChooseForVideoWaterMarkErase = 0x0A;
    /**
     * 操作入口类型：视频加水印
     */
    public static final int KChooseForVideoWaterMarkAdd = 0x0B;
    /**
     * 操作入口类型：视频转GIF
     */
    public static final int KChooseForVideoToGIF = 0x0C;
    /**
     * 操作入口类型：视频变声
     */
    public static final int KChooseForVideoVoiceChange = 0x0D;
    /**
     * 操作入口类型：视频背景
     */
    public static final int KChooseForVideoBackground = 0x0E;
    /**
     * 操作入口类型：画中画
     */
    public static final int KChooseForVideoPIP = 0x12;
    /**
     * 启动 Activity 参数类型标记
     */
    public static final String TYPE = "operation_type";

    /**
     * 预览 GridView 的列数
     */
    public static final int KColumnCount = 3;
    /**
     * RecyclerGridView 之间 Item 的间距
     */
    public static final int KItemSpace = 10;

    /**
     * 当前的操作类型
     */
    private int mType;
    /**
     * 标记是否单选
     */
    private boolean mIsSingleChoose;

    /**
     * Views are looked up in initView, and initData and the click listeners use them, so initView
     * has to run before either of those.
     */
    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView, mTitleActionTextView;
    /**
     * Shows the loading, empty-library or missing-permission message. It is hidden with INVISIBLE,
     * not GONE, once the grid has content.
     */
    private TextView mStateTextView;
    private RecyclerView mMediaForChooseRecyclerView;
    private RecyclerView mMediaChosenRecyclerView;
    /**
     * Kept as a field so the click and remove callbacks can turn adapter positions into child
     * indexes through findFirstVisibleItemPosition.
     */
    private GridLayoutManager mContentGridLayoutManagerForChoose;

    /**
     * Adapter over every queried video. It is created by the first completed load in getLocalMedia
     * and is null before that.
     */
    private MediaFileAdapter mMediaFileForChooseAdapter;
    /**
     * Adapter over the chosen files. It is created lazily on the first grid click, so it is null
     * until then, and the Next handler and callbacks treat null as nothing chosen yet.
     */
    private MediaFileAdapter mMediaChosenAdapter;

    /**
     * Set while a media query runs so that initData and onResume cannot start a second query at
     * the same time. It is cleared on the UI thread only after the results are applied.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);

    /**
     * Matched in onRequestPermissionsResult; results carrying any other request code are ignored
     * there.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x3E9;
    /**
     * Read by both isPermissionsGranted and onResume; if any entry is not granted, media loading
     * does not start.
     */
    private static String[] KPermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_select;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleActionTextView = (TextView) findViewById(R.id.tv_title_action);

        mMediaForChooseRecyclerView = (RecyclerView) findViewById(R.id.rcv_media_for_choose);
        mStateTextView = (TextView) findViewById(R.id.tv_state);
        mMediaChosenRecyclerView = (RecyclerView) findViewById(R.id.rcv_media_chosen);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which matches no case below. The title stays unset,
        // mIsSingleChoose keeps its default false, and Next then neither validates nor opens
        // anything.
        mType = getIntent().getIntExtra(TYPE, 0);

        // The decoration below uses the same KColumnCount to tell which cells are in the first
        // row.
        mContentGridLayoutManagerForChoose = new GridLayoutManager(this, KColumnCount);
        mMediaForChooseRecyclerView.setLayoutManager(mContentGridLayoutManagerForChoose);
        // Item offsets are in pixels, so KItemSpace spaces cells by 10 px.
        mMediaForChooseRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMediaChosenRecyclerView.setLayoutManager(layoutManager);
        mMediaChosenRecyclerView.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));

        // The twelve types in the first group take exactly one video; the three in the second
        // group take several.
        switch (mType) {
            case KChooseForVideoExtractAudio: // 视频提取音频
            case KChooseForVideoChangeSpeed: // 视频变速
            case KChooseForVideoCameraPuzzle: // 合拍模式
            case KChooseForVideoReverse: // 视频倒放
            case KChooseForVideoClip: // 视频剪裁
            case KChooseForVideoFilter: // 视频滤镜
            case KChooseForVideoReplaceAudio: // 视频配乐
            case KChooseForVideoWaterMarkErase: // 视频去水印
            case KChooseForVideoWaterMarkAdd: // 视频加水印
            case KChooseForVideoToGIF: // 视频转GIF
            case KChooseForVideoVoiceChange: // 视频变声
            case KChooseForVideoBackground: { // 视频背景
                String title = "";
                if (mType == KChooseForVideoExtractAudio) {
                    title = "音频提取";
                } else if (mType == KChooseForVideoChangeSpeed) {
                    title = "视频变速";
                } else if (mType == KChooseForVideoCameraPuzzle) {
                    title = "合拍模式";
                } else if (mType == KChooseForVideoReverse) {
                    title = "视频倒放";
                } else if (mType == KChooseForVideoClip) {
                    title = "区域裁剪";
                } else if (mType == KChooseForVideoFilter) {
                    title = "视频滤镜";
                } else if (mType == KChooseForVideoReplaceAudio) {
                    title = "视频配乐";
                } else if (mType == KChooseForVideoWaterMarkErase) {
                    title = "视频去水印";
                } else if (mType == KChooseForVideoWaterMarkAdd) {
                    title = "视频加水印";
                } else if (mType == KChooseForVideoToGIF) {
                    title = "视频转GIF";
                } else if (mType == KChooseForVideoVoiceChange) {
                    title = "视频变声";
                } else if (mType == KChooseForVideoBackground){
                    title = "视频背景";
                }
                // Both adapters read this flag only when they are created, which happens later in
                // getLocalMedia and onMediaItemClicked, so it must be set here first.
                mIsSingleChoose = true;
                mTitleTextView.setText(title);
                mTitleActionTextView.setText("下一步");
            }
            break;
            case KChooseForVideoPuzzle: // 视频拼图
            case KChooseForVideoConcat: // 视频拼接
            case KChooseForVideoPIP: { // 画中画
                String title = "";
                if (mType == KChooseForVideoPuzzle) {
                    title = "视频拼图";
                } else if (mType == KChooseForVideoConcat) {
                    title = "视频拼接";
                }else if (mType == KChooseForVideoPIP) {
                    title = "画中画";
                }
                // For multi-choose modes the Next handler later requires between 2 and 4 chosen
                // files.
                mIsSingleChoose = false;
                mTitleTextView.setText(title);
                mTitleActionTextView.setText("下一步");
            }
            break;
        }
        // 如果当前已有 SDCard 读的权限，则开始查询 SDCard
        if (isPermissionsGranted()) {
            // When the permission is missing, isPermissionsGranted has already requested it.
            // Loading then starts from onRequestPermissionsResult or from onResume, and mIsLoading
            // keeps overlapping starts to a single query.
            getLocalMedia();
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
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation phase: any return here stops the handler before the dispatch chain
                // below runs.
                switch (mType) {
                    case KChooseForVideoExtractAudio: // 视频提取音频
                    case KChooseForVideoChangeSpeed: // 视频变速
                    case KChooseForVideoCameraPuzzle: // 合拍模式
                    case KChooseForVideoReverse: // 视频倒放
                    case KChooseForVideoClip: // 视频剪裁
                    case KChooseForVideoFilter: // 视频滤镜
                    case KChooseForVideoReplaceAudio: // 视频配乐
                    case KChooseForVideoWaterMarkErase: // 视频去水印
                    case KChooseForVideoWaterMarkAdd: // 视频加水印
                    case KChooseForVideoToGIF: // 视频转GIF
                    case KChooseForVideoVoiceChange: // 视频变声
                    case KChooseForVideoBackground: { // 视频背景
                        // Single-choose modes need at least one chosen file. A null adapter means
                        // no grid item has been clicked yet.
                        if (mMediaChosenAdapter == null
                                || mMediaChosenAdapter.getMediaFiles() == null
                                || mMediaChosenAdapter.getMediaFiles().isEmpty()) {
                            // 提示选择视频
                            ToastUtils.s(VideoChooseActivity.this, getString(R.string.choose_video_string));
                            return;
                        }
                    }
                    break;
                    case KChooseForVideoPuzzle: // 视频拼图
                    case KChooseForVideoConcat: // 视频拼接
                    case KChooseForVideoPIP: { // 画中画
                        // In multi-choose modes a null adapter shows the generic data-error toast,
                        // so tapping Next before any pick shows that toast instead of the count
                        // message.
                        if (mMediaChosenAdapter == null
                                || mMediaChosenAdapter.getMediaFiles() == null) {
                            Toast.makeText(VideoChooseActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Bounds are inclusive: 1 file is rejected, 2 to 4 pass, and 5 is
                        // rejected.
                        if (mMediaChosenAdapter.getMediaFiles().size() < 2) {
                            ToastUtils.s(VideoChooseActivity.this, "请选择至少 2 个媒体文件");
                            return;
                        }
                        if (mMediaChosenAdapter.getMediaFiles().size() > 4) {
                            ToastUtils.s(VideoChooseActivity.this, "请选择最多 4 个媒体文件");
                            return;
                        }
                    }
                    break;
                }
                // Dispatch phase. Single-choose modes pass only the path at index 0, which the
                // validation above has ensured exists.
                if (mType == KChooseForVideoExtractAudio) { // 视频提取音频
                    VideoToAudioPickerActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoChangeSpeed) { // 视频变速
                    VideoSpeedActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoCameraPuzzle) { // 合拍模式
                    VideoCameraPuzzleActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoPuzzle) { // 视频拼图
                    // Multi-choose modes copy every chosen path, in chosen-list order, into the
                    // CharSequence list the target activity takes.
                    ArrayList<CharSequence> list = new ArrayList<>();
                    for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                        list.add(mediaFile.getPath());
                    }
                    VideosPuzzleActivity.actionStart(VideoChooseActivity.this, list);
                } else if (mType == KChooseForVideoConcat) { // 视频拼接
                    ArrayList<CharSequence> list = new ArrayList<>();
                    for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                        list.add(mediaFile.getPath());
                    }
                    VideoConcatActivity.actionStart(VideoChooseActivity.this, list);
                } else if (mType == KChooseForVideoPIP) { // 画中画
                    ArrayList<CharSequence> list = new ArrayList<>();
                    for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                        list.add(mediaFile.getPath());
                    }
                    VideosPIPActivity.actionStart(VideoChooseActivity.this, list);
                } else if (mType == KChooseForVideoReverse) { // 视频倒放
                    VideoReverseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoClip) { // 视频剪裁
                    VideoClipActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoFilter) { // 视频滤镜
                    VideoFilterActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoReplaceAudio) { // 视频配乐
                    VideoBuiltInAudioChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }else if (mType == KChooseForVideoWaterMarkErase) { // 视频去水印
                    VideoWaterMarkEraseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }else if (mType == KChooseForVideoWaterMarkAdd) { // 视频加水印
                    VideoWaterMarkAddActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }else if (mType == KChooseForVideoToGIF) { // 视频转GIF
                    VideoToGifActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }else if (mType == KChooseForVideoVoiceChange) { // 视频变声
                    VideoVoiceChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }else if (mType == KChooseForVideoBackground) { // 视频背景
                    VideoBackgroundActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }
            }
        });
    }

    @Override
    public void onResume() {
        // 检查是否已经取得了 SDCard 读取权限
        super.onResume();
        // Collects the missing permissions. Unlike isPermissionsGranted, this only reports through
        // the state text and never issues a request.
        List<String> list = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (list.isEmpty()) {
            mStateTextView.setVisibility(View.INVISIBLE);
            // Clears the grid before reloading, because a later load appends through addMediaFiles
            // instead of replacing the list.
            if (mMediaFileForChooseAdapter != null) {
                mMediaFileForChooseAdapter.clearAllMediaFiles();
            }
            getLocalMedia();
        } else {
            mStateTextView.setVisibility(View.VISIBLE);
            mStateTextView.setText("媒体读取权限未授予！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array produces no action, neither a load nor the settings dialog.
        if (requestCode == REQUEST_CODE_PERMISSION
                && grantResults.length > 0) {
            List<String> list = new ArrayList<>();
            String permission;
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its own result.
                permission = permissions[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
            if (list.isEmpty()) {
                // All requested permissions were granted, so loading starts at once.
                getLocalMedia();
                return;
            }

            // 跳转到设置界面去授权
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");

            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    // NEW_TASK lets the settings screen open as its own task. On API 9 and above
                    // it opens this package's details page through a package URI.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        i.setAction(Intent.ACTION_VIEW);
                        i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                        i.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(i);
                }
            });
            builder.setNegativeButton("否",null);
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public int onGetContainerViewOrientSize(int orient) {
        // The grid adapter is built with HORIZONTAL and gets the grid's width; the chosen adapter
        // is built with VERTICAL and gets the strip's height. Before the first layout pass
        // getWidth and getHeight return 0, and any other orient value also returns 0.
        if (orient == RecyclerView.HORIZONTAL) {
            if (mMediaForChooseRecyclerView == null) {
                return 0;
            }
            return mMediaForChooseRecyclerView.getWidth();
        } else if (orient == RecyclerView.VERTICAL) {
            if (mMediaChosenRecyclerView == null) {
                return 0;
            }
            return mMediaChosenRecyclerView.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMediaItemShouldChecked(MediaFile mediaFile, int position) {
        if (mMediaChosenAdapter == null) {
            return false;
        }
        ArrayList<MediaFile> mediaFiles = mMediaChosenAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return false;
        }
        return mediaFiles.contains(mediaFile);
    }

    @Override
    public void onMediaItemClicked(MediaFile mediaFile, int position) {
        if (mMediaChosenAdapter == null) {
            // Created on the first click with the same single-choose flag. It gets the remove
            // listener but no click listener.
            mMediaChosenAdapter = new MediaFileAdapter(this, RecyclerView.VERTICAL, false);
            mMediaChosenAdapter.setIsSingleChoose(mIsSingleChoose);
            mMediaChosenRecyclerView.setAdapter(mMediaChosenAdapter);
            mMediaChosenAdapter.setOnGetContainerViewOrientSizeListener(this);
            mMediaChosenAdapter.setOnItemCheckStatusListener(this);
            mMediaChosenAdapter.setOnChosenItemRemoveListener(this);
        }
        mMediaChosenAdapter.addMediaFile(mediaFile);
        // Scrolls the strip so the newest entry, at the last index, is in view.
        mMediaChosenRecyclerView.smoothScrollToPosition(mMediaChosenAdapter.getMediaFiles().size() - 1);

        // Multi-choose mode stops here. Only single-choose mode recomputes the check marks on the
        // visible grid cells.
        if (!mIsSingleChoose) {
            return;
        }

        if (mContentGridLayoutManagerForChoose == null) {
            return;
        }

        if (mMediaFileForChooseAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return;
        }

        // Child views are indexed from the first visible position. For example, with first=6 and
        // last=14, children 0..8 pair with mediaFiles entries 6..14. A cell with no child view is
        // skipped.
        int first = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
        int last = mContentGridLayoutManagerForChoose.findLastVisibleItemPosition();
        View view;
        RecyclerView.ViewHolder viewHolder;
        boolean isChosen;
        for (int i = first; i <= last; i ++) {
            view = mMediaForChooseRecyclerView.getChildAt(i - first);
            if (view == null) {
                continue;
            }

            viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(view);
            if (viewHolder == null) {
                continue;
            }

            if (mMediaChosenAdapter == null) {
                return;
            }
            ArrayList<MediaFile> chosenMediaFiles = mMediaChosenAdapter.getMediaFiles();
            if (chosenMediaFiles == null) {
                return;
            }
            // Each visible cell's mark is recomputed from membership in the chosen list. Any cell
            // whose file left that list during addMediaFile is updated as well as the clicked one.
            isChosen = chosenMediaFiles.contains(mediaFiles.get(i));

            viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(view);
            mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isChosen);
        }
    }

    @Override
    public void onMediaItemRemoved(MediaFile mediaFile) {
        if (mContentGridLayoutManagerForChoose == null) {
            return;
        }

        if (mMediaFileForChooseAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return;
        }

        // indexOf uses equals; a file that is not in the grid list changes nothing.
        int position = mediaFiles.indexOf(mediaFile);
        if (position < 0) {
            return;
        }
        // Converts the list index to a child index. Index 10 with first visible 6 gives child 4,
        // while index 3 gives -3, meaning above the screen, and returns. An index below the screen
        // passes the child count, so getChildAt returns null and the method returns at the next
        // check.
        position -= mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
        if (position < 0) {
            return;
        }

        View view = mMediaForChooseRecyclerView.getChildAt(position);
        if (view == null) {
            return;
        }

        RecyclerView.ViewHolder viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(view);
        if (viewHolder == null) {
            return;
        }

        if (mMediaChosenAdapter == null) {
            return;
        }
        ArrayList<MediaFile> chosenMediaFiles = mMediaChosenAdapter.getMediaFiles();
        if (chosenMediaFiles == null) {
            return;
        }
        // Membership is looked up again rather than assumed false, so the mark reflects whatever
        // the chosen list still holds.
        boolean isChosen = chosenMediaFiles.contains(mediaFile);

        viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(view);
        mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isChosen);


    }

    /**
     * Returns true when every permission is granted. Otherwise it requests only the missing ones
     * and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean isPermissionsGranted() {
        List<String> list = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), REQUEST_CODE_PERMISSION);
            return false;
        } else {
            return true;
        }
    }

    private void getLocalMedia() {
        // getAndSet returns the previous value, so only the caller that flips the flag from false
        // proceeds. A call made during a load is dropped, not queued.
        if (mIsLoading.getAndSet(true)) {
            // 如果标记为当前正在加载中，则终止
            return;
        }
        mStateTextView.setVisibility(View.VISIBLE);
        mStateTextView.setText("数据加载中...");
        final MediaUtils.EMediaType mediaType = MediaUtils.EMediaType.EVideo;
        // The media query runs off the main thread. Its results are posted back through
        // runOnUiThread because the views and adapters are touched only on the main thread.
        new Thread() {
            @Override
            public void run() {
                final List<MediaFile> mediaFiles = MediaUtils.getLocalMedia(VideoChooseActivity.this, mediaType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the no-data message, yet the adapter is
                        // still created with that result on the first load.
                        if (mediaFiles == null || mediaFiles.size() <= 0) {
                            mStateTextView.setVisibility(View.VISIBLE);
                            mStateTextView.setText("媒体库暂无数据！");
                        } else {
                            mStateTextView.setVisibility(View.INVISIBLE);
                        }
                        if (mMediaFileForChooseAdapter == null) {
                            // The first load builds the grid adapter with the single-choose flag
                            // and all three listeners, including the click listener that drives
                            // selection. Later loads append to the existing adapter instead.
                            mMediaFileForChooseAdapter = new MediaFileAdapter(VideoChooseActivity.this, RecyclerView.HORIZONTAL, mediaFiles, false);
                            mMediaFileForChooseAdapter.setIsSingleChoose(mIsSingleChoose);
                            mMediaFileForChooseAdapter.setOnGetContainerViewOrientSizeListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemCheckStatusListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemClickListener(VideoChooseActivity.this);
                            mMediaForChooseRecyclerView.setAdapter(mMediaFileForChooseAdapter);
                        } else {
                            mMediaFileForChooseAdapter.addMediaFiles(mediaFiles);
                        }
                        // The flag is cleared only after the results are applied, so a load
                        // started in onResume cannot run while this one is still filling the
                        // adapter.
                        mIsLoading.getAndSet(false);
                    }
                });
            }
        }.start();
    }



    /**
     * Item 水平方向的分隔线
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration{
        /**
         * Gap in pixels applied on the left of each item.
         */
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter positions divisible by KColumnCount get no left gap: 0 gives 0, 1 and 2 give
            // space, 3 gives 0. For a view with no adapter position, getChildAdapterPosition
            // returns -1, and -1 % 3 is -1 in Java, so that view gets space.
            if ((parent.getChildAdapterPosition(view)) % KColumnCount == 0) {
                outRect.left = 0;
            }else{
                outRect.left = space;
            }
            outRect.top = 0;
            outRect.bottom = 0;
        }

    }

    /**
     * Item 垂直方向的分隔线
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration{
        /**
         * Gap in pixels used for the top, left and right offsets.
         */
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer division marks the first row: positions 0 to 2 give 0 and get no top gap,
            // while position 3 gives 1 and gets space. Left and right both get space, so with
            // KItemSpace 10 adjacent columns sit 20 px apart and the outer edges 10 px in.
            if ((parent.getChildAdapterPosition(view)) / KColumnCount == 0) {
                outRect.top = 0;
            }else{
                outRect.top = space;
            }
            outRect.left  = space;
            outRect.right = space;
            outRect.bottom = 0;
        }

    }

}
