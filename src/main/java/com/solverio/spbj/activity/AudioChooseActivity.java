/*
 * Lets the user pick one local media file and returns its path to the caller in the result intent.
 * It checks read-storage permission and requests it if missing; once permission is granted,
 * getLocalMedia queries media on a worker thread and fills a three-column grid adapter. Tapping a
 * grid item adds it to a second, horizontal "chosen" adapter that is built on the first tap, and
 * the activity then re-syncs the check marks on the grid's visible cells. Removing an entry from
 * the chosen list unchecks its grid cell. Both adapters call back here for their container size
 * and checked state, and onResume reloads the grid whenever permission is present.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 选择音频界面
 */
public class AudioChooseActivity extends BaseActivity implements MediaFileAdapter.OnItemClickListener, MediaFileAdapter.OnItemCheckStatusListener, MediaFileAdapter.OnChosenItemRemoveListener, MediaFileAdapter.OnGetContainerViewOrientSizeListener {
    /**
     * Extra key under which the chosen file's path is returned.
     */
    public static final String KChooseResult = "choose_result";
    /**
     * Passed to setResult as the result code, so a caller must compare resultCode with 46 rather
     * than RESULT_OK.
     */
    public static final int KChooseAudioRequestCode = 46;

    /* 管理并获取本地媒体库权限（读取操作权限） */
    private static String[] KPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Matched in onRequestPermissionsResult so that only this activity's own permission prompt is
     * handled.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    /* 每行显示的数据项的数量 3 */
    public static final int KColumnCount = 3;
    /* 数据项之间的间距 */
    public static final int KItemSpace = 10;

    /* 选择界面标题栏“返回”以及“下一步” */
    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleActionTextView;
    /* 选择界面数据选择、条目，以及相关提示 */
    private RecyclerView mMediaForChooseRecyclerView;
    private TextView mStateTextView;
    /**
     * Created on the first load that returns, and null until then, which is why every callback
     * checks it before use.
     */
    private MediaFileAdapter mMediaFileForChooseAdapter;
    /* 选择界面已选定的数据集 */
    private RecyclerView mMediaChosenRecyclerView;
    /**
     * Created on the first grid tap, and null until then.
     */
    private MediaFileAdapter mMediaChosenAdapter;
    /* 子条目布局 */
    private GridLayoutManager mContentGridLayoutManagerForChoose;
    /* 数据是否正在加载 */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);

    /**
     * A picked file comes back with result code 46. Leaving through the back control finishes
     * without setting a result.
     */
    public static void actionStartForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AudioChooseActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mMediaForChooseRecyclerView = findViewById(R.id.rcv_media_for_choose);
        mStateTextView = findViewById(R.id.tv_state);
        mMediaChosenRecyclerView = findViewById(R.id.rcv_media_chosen);
    }

    @Override
    protected void initData() {
        // This manager's visible range is used later to map adapter positions in the grid to
        // on-screen child views.
        mContentGridLayoutManagerForChoose = new GridLayoutManager(this, KColumnCount);
        mMediaForChooseRecyclerView.setLayoutManager(mContentGridLayoutManagerForChoose);
        // Gives the grid row and column gaps of KItemSpace (10) pixels, as traced in
        // SpacesItemDecorationVertical.
        mMediaForChooseRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMediaChosenRecyclerView.setLayoutManager(linearLayoutManager);
        // Gives the chosen strip left gaps following the rule in SpacesItemDecorationHorizontal.
        mMediaChosenRecyclerView.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));

        mTitleActionTextView.setText("下一步");
        /* 获取权限 */
        if (isPermissionsGranted()) {
            /* 权限已授予，开始加载数据 */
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
                // At least one chosen file is required. With none, a toast is shown and the screen
                // stays open.
                if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null || mMediaChosenAdapter.getMediaFiles().isEmpty()) {
                    ToastUtils.s(AudioChooseActivity.this, getString(R.string.choose_video_string));
                    return;
                }
                Intent intent = new Intent();
                // Only the first chosen entry's path is returned.
                String filePath = mMediaChosenAdapter.getMediaFiles().get(0).getPath();
                intent.putExtra(KChooseResult, filePath);
                setResult(KChooseAudioRequestCode, intent);
                AudioChooseActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Permission is checked again on every resume, so a grant made in system settings while
        // the activity was paused takes effect here.
        List<String> KNoPermission = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                KNoPermission.add(permission);
            }
        }
        if (KNoPermission.isEmpty()) {
            mStateTextView.setVisibility(View.INVISIBLE);
            /* 清空已有数据后重新加载本地媒体 */
            if (mMediaFileForChooseAdapter != null) {
                // The list is cleared first because a load into an existing adapter appends
                // through addMediaFiles. Without the clear, each resume would duplicate the list.
                mMediaFileForChooseAdapter.clearAllMediaFiles();
            }
            // On first launch initData may already have started a load. The mIsLoading guard then
            // makes this call return early while that load runs.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, and so is an empty grantResults array,
        // which Android delivers when the permission interaction is cancelled.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            List<String> KNoPermission = new ArrayList<>();
            int i = 0;
            for (int grantResult : grantResults) {
                // permissions and grantResults are parallel arrays, so the shared index pairs each
                // result with its permission.
                String permission = permissions[i++];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    /* 存在禁止的操作权限 */
                    KNoPermission.add(permission);
                }
            }
            if (KNoPermission.isEmpty()) {
                getLocalMedia();
            } else {
                // Any single denial shows a non-cancelable dialog. It offers to open this app's
                // page in system settings so the permission can be granted there.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The flag lets the settings screen start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The two branches cover every SDK_INT value. API 9 and above use the app
                        // details settings action with a package URI; lower versions name the
                        // settings component directly and pass the package name as an extra.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                });
                // Declining only closes the dialog. onResume then leaves the missing-permission
                // message visible.
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    public int onGetContainerViewOrientSize(int orient) {
        // Each adapter passes the orientation it was built with. The grid adapter was built with
        // HORIZONTAL and gets the grid's width; the chosen adapter was built with VERTICAL and
        // gets the chosen strip's height. The method returns 0 for other values or before the
        // views exist.
        switch (orient) {
            case LinearLayout.HORIZONTAL:
                return mMediaForChooseRecyclerView == null ? 0 : mMediaForChooseRecyclerView.getWidth();
            case LinearLayout.VERTICAL:
                return mMediaChosenRecyclerView == null ? 0 : mMediaChosenRecyclerView.getHeight();
            default:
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
            // Built on the first tap, in single-choose mode. Unlike the grid adapter, it registers
            // the removal listener and no click listener.
            mMediaChosenAdapter = new MediaFileAdapter(AudioChooseActivity.this, LinearLayout.VERTICAL, true);
            mMediaChosenAdapter.setIsSingleChoose(true);
            mMediaChosenRecyclerView.setAdapter(mMediaChosenAdapter);
            mMediaChosenAdapter.setOnGetContainerViewOrientSizeListener(AudioChooseActivity.this);
            mMediaChosenAdapter.setOnItemCheckStatusListener(AudioChooseActivity.this);
            mMediaChosenAdapter.setOnChosenItemRemoveListener(AudioChooseActivity.this);
        }
        /* 为已选列表添加一个新的数据项 */
        mMediaChosenAdapter.addMediaFile(mediaFile);
        /* 将已选列表滚动至最后（最新）的位置 */
        mMediaChosenRecyclerView.smoothScrollToPosition(mMediaChosenAdapter.getMediaFiles().size() - 1);
        /* mMediaChosenAdapter数据集已更新为加入“mediaFile，此时需比较“mMediaChosenAdapter”是否有“mMediaFileForChooseAdapter”的数据项
         * 1）确定“mMediaFileForChooseAdapter”适配器的布局管理器；
         * 2）确定“mMediaFileForChooseAdapter”适配器中选中数据项的位置；
         * 3）根据上诉信息检查“mMediaChosenAdapter”是否存在该数据项，若存在则需选择标记为选中状态
         */
        if (mContentGridLayoutManagerForChoose == null || mMediaFileForChooseAdapter == null) {
            // Before the grid adapter exists there are no grid cells to re-mark.
            return;
        }
        ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return;
        }
        /* 获取数据项集合中可（屏幕内）见的首项及尾项数据的位置，
         * 根据“mMediaChosenAdapter”手动设置显示界面中各数据项的选中状态
         */
        int startPosition = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
        int endPosition = mContentGridLayoutManagerForChoose.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View childView = mMediaForChooseRecyclerView.getChildAt(i - startPosition);
            // A position in the visible range may have no attached child yet, for example during
            // layout, so it is skipped.
            if (childView == null || mMediaForChooseRecyclerView.getChildViewHolder(childView) == null) {
                continue;
            }
            /* 重新判断“mMediaChosenAdapter”是否存在 */
            if (mMediaChosenAdapter == null) {
                return;
            }
            /* 获取“mMediaChosenAdapter”已选择的项目信息，
             * 判断是否存在该项目信息，若存在则标记为选中状态
             */
            ArrayList<MediaFile> mediaFilesForChoose = mMediaChosenAdapter.getMediaFiles();
            if (mediaFilesForChoose == null) {
                return;
            }
            // i is an adapter position, so it indexes the grid's own list, not the child views.
            boolean isContain = mediaFilesForChoose.contains(mediaFiles.get(i));
            /* 获取当前显示界面加载项目的 ViewHolder信息。 */
            RecyclerView.ViewHolder viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(childView);
            /* 数据项状态变化时的回调处理函数 */
            mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isContain);
        }
    }

    @Override
    public void onMediaItemRemoved(MediaFile mediaFile) {
        if (mContentGridLayoutManagerForChoose == null || mMediaFileForChooseAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return;
        }
        /* 确定被删除的项目需要变为取消选中状态 */
        /* 获取该数据项在屏幕中对应“RecyclerView”的位置索引 */
        int position = mediaFiles.indexOf(mediaFile);
        if (position < 0) {
            return;
        }
        // Converts the adapter index to a child index. For example, a file at index 7 with first
        // visible position 3 maps to child 4. A negative result means the cell is scrolled above
        // the screen, and getChildAt returns null for a cell below it; either way nothing is
        // updated.
        position -= mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
        if (position < 0) {
            return;
        }
        View childView = mMediaForChooseRecyclerView.getChildAt(position);
        if (childView == null) {
            return;
        }
        if (mMediaForChooseRecyclerView.getChildViewHolder(childView) == null) {
            return;
        }
        /* 识别该数据项是否仍处于选中状态，若完全删除则应为未选中状态，否则仍为选中状态 */
        if (mMediaChosenAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFilesForChoose = mMediaChosenAdapter.getMediaFiles();
        if (mediaFilesForChoose == null) {
            return;
        }
        // After a removal the file counts as chosen only if the chosen list still holds an equal
        // entry, in which case its cell stays checked.
        boolean isContain = mediaFilesForChoose.contains(mediaFile);
        RecyclerView.ViewHolder viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(childView);
        mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isContain);
    }

    /**
     * 判断是否需要动态获取权限
     */
    private boolean isPermissionsGranted() {
        // Collects only the permissions not yet granted.
        List<String> KNoPermission = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                KNoPermission.add(permission);
            }
        }
        if (KNoPermission.isEmpty()) {
            return true;
        } else {
            // Requests only the missing permissions and reports false. The load then starts from
            // onRequestPermissionsResult once the grant arrives.
            ActivityCompat.requestPermissions(this, KNoPermission.toArray(new String[KNoPermission.size()]), REQUEST_CODE_PERMISSION);
            return false;
        }
    }

    /**
     * 获取本地媒体文件列表
     */
    private void getLocalMedia() {
        // getAndSet returns the previous value, so true means a load is already running and this
        // call is dropped. Because the check and the set are one atomic step, two calls cannot
        // both start a query.
        if (mIsLoading.getAndSet(true)) {
            return;
        }
        mStateTextView.setVisibility(View.VISIBLE);
        mStateTextView.setText("数据加载中...");

        // The query asks for both audio and video entries.
        final MediaUtils.EMediaType mediaType = MediaUtils.EMediaType.EAudioAndVideo;
        // The media query runs off the main thread. Results are posted back with runOnUiThread
        // because the views and adapters are touched only on the UI thread.
        Thread queryThread = new Thread() {
            @Override
            public void run() {
                final List<MediaFile> mediaFiles = MediaUtils.getLocalMedia(AudioChooseActivity.this, mediaType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the "no data" message instead of hiding the
                        // state text.
                        if (mediaFiles != null && mediaFiles.size() > 0) {
                            mStateTextView.setVisibility(View.INVISIBLE);
                        } else {
                            mStateTextView.setVisibility(View.VISIBLE);
                            mStateTextView.setText("媒体库暂无数据！");
                        }
                        if (mMediaFileForChooseAdapter == null) {
                            // The first load creates and attaches the grid adapter in
                            // single-choose mode. Later loads append to the existing adapter.
                            mMediaFileForChooseAdapter = new MediaFileAdapter(AudioChooseActivity.this, LinearLayout.HORIZONTAL, mediaFiles, true);
                            mMediaFileForChooseAdapter.setIsSingleChoose(true);
                            mMediaFileForChooseAdapter.setOnGetContainerViewOrientSizeListener(AudioChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemCheckStatusListener(AudioChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemClickListener(AudioChooseActivity.this);
                            mMediaForChooseRecyclerView.setAdapter(mMediaFileForChooseAdapter);
                        } else {
                            mMediaFileForChooseAdapter.addMediaFiles(mediaFiles);
                        }
                        // The flag is cleared only after the adapter holds the new data, so the
                        // next getLocalMedia call can start a fresh query.
                        mIsLoading.getAndSet(false);
                    }
                });
            }
        };
        queryThread.start();
    }

    /**
     * Spacing for the three-column grid: left and right gaps on every cell, and a top gap on every
     * row after the first.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //设置垂直间距规则（从第二行开始算起）
            if (parent.getChildAdapterPosition(view) / KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

    /**
     * Spacing for the single-row chosen strip, applied only on the left side.
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //设置水平间距规则
            if (parent.getChildAdapterPosition(view) % KColumnCount == 0) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }

            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
