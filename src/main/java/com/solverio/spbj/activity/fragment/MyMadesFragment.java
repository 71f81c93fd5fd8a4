/*
 * Shows the user's saved works in a three-column grid, filtered by three type flags that callers
 * set before initData runs. initData reads the matching records from MyMadesDBManager once and
 * copies them into mMediaDataList. The adapter reads that list, and the delete paths remove from
 * it. Each cell opens its file on tap. Its delete button asks for confirmation, then removes the
 * database record, the file, its media store row and the list entry. Its share button opens a
 * dialog whose three choices each send the file with ACTION_SEND to one app package.
 * onActivityResult removes the entry at mCurrentPlayItemIndex when the result carries
 * is_play_delete.
 */
package com.solverio.spbj.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.smit.mediaeditbase.FileManager;
import com.solverio.spbj.R;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.lib.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMadesFragment extends BaseFragment {

    private LinearLayout mEmptyNoteLinearLayout;

    private RecyclerView mContentRecyclerView;
    private MediaFileAdapter mContentAdapter;
    private GridLayoutManager mContentGridLayoutManager;

    /**
     * Backing list shared by the adapter, initData, onActivityResult and the delete handler. Every
     * removal is followed by a matching notifyItemRemoved so the grid stays in step with it.
     */
    private List<MyMadesDBManager.MediaData> mMediaDataList = new ArrayList<MyMadesDBManager.MediaData>();

    /**
     * -1 means no item is selected. onActivityResult removes an entry only when this is 0 or more,
     * then resets it to -1.
     */
    private int mCurrentPlayItemIndex = -1;

    //参数
    private boolean mIsAudio;
    private boolean mIsVideo;
    private boolean mIsImage;

    /**
     * Used by the grid layout manager, by the first-row test in the item decoration and by the
     * cell width calculation. Changing it changes all three together.
     */
    private static final int KColumnCount = 3;

    //  Recyclerview item之间的间隔像素值
    private static final int KItemSpace = 10;

    /**
     * The three flags are read only in initData, so they must be set before that runs.
     */
    public void setIsAudio(boolean isAudio) {
        mIsAudio = isAudio;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public void setIsImage(boolean isImage) {
        mIsImage = isImage;
    }

    @Override
    protected void initView(View view) {
        this.mEmptyNoteLinearLayout = (LinearLayout)view.findViewById(R.id.ll_empty_note);
        this.mContentRecyclerView = (RecyclerView)view.findViewById(R.id.rcv_my_mades);
        this.mContentGridLayoutManager = new GridLayoutManager(getContext(), KColumnCount);
        this.mContentRecyclerView.setLayoutManager(this.mContentGridLayoutManager);
        // Adds horizontal gaps around every cell and vertical gaps between rows.
        this.mContentRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));
        this.mContentAdapter = new MediaFileAdapter();
        this.mContentRecyclerView.setAdapter(this.mContentAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Results are appended to whatever the list already holds rather than replacing it.
        List<MyMadesDBManager.MediaData> mediaDataList = MyMadesDBManager.getInstance().getMediaDataList(this.mIsAudio, this.mIsVideo, this.mIsImage);
        if(mediaDataList != null && mediaDataList.size() > 0){
            // INVISIBLE hides the empty note but keeps its space in the layout.
            this.mEmptyNoteLinearLayout.setVisibility(View.INVISIBLE);
            this.mMediaDataList.addAll(mediaDataList);
            this.mContentAdapter.notifyDataSetChanged();
        }else {
            //  显示无内容图标
            this.mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_mades;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A result that comes back without an intent carries no delete flag, so it is ignored.
        if(data == null){
            return;
        }

        // 播放页面删除后返回，需要删除列表数据，刷新列表
        boolean pIsOperationDelete = data.getBooleanExtra("is_play_delete", false);
        if(pIsOperationDelete) {
            if (this.mCurrentPlayItemIndex >= 0) {
                // The item is removed and then notified at the same index, so the grid animates
                // that cell away. The reset stops a later result from removing another item.
                this.mMediaDataList.remove(this.mCurrentPlayItemIndex);
                this.mContentAdapter.notifyItemRemoved(this.mCurrentPlayItemIndex);
                this.mCurrentPlayItemIndex = -1;
            }
        }
    }

    /**
     * Each of the dialog's three callbacks shares the same mediaData captured here.
     */
    private void onShareClick(final MyMadesDBManager.MediaData mediaData) {
        ShareDialog shareDialog = new ShareDialog(mContext, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX(mediaData);
            }
            @Override
            public void sharedToQQFriend() {
                doSharedToQQ(mediaData);
            }
            @Override
            public void sharedToSina() {
                doSharedToWeibo(mediaData);
            }
        });
        shareDialog.show();
    }

    private void doSharedToWX(MyMadesDBManager.MediaData mediaData) {
        if (null == mediaData || mediaData.filePath == null) {
            return;
        }
        String type = "*/*";
        if (mediaData.isVideo) {
            type = "video/*";
        } else if (mediaData.isImage) {
            type = "image/*";
        } else if (mediaData.isAudio) {

        }


        Intent intent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(mediaData.filePath);
        intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(shareFile) : FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", shareFile));
        intent.setType(type);
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags set before it.
        intent.setFlags(0x10000000);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits resolution to that one app, so resolveActivity returns null when it
        // isn't installed or can't handle the intent. In that case a toast is shown instead of
        // starting anything.
        intent.setPackage("com.tencent.mm");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same steps as the first share method; only the target package and the toast text differ.
     */
    private void doSharedToQQ(MyMadesDBManager.MediaData mediaData) {
        if (null == mediaData || mediaData.filePath == null) {
            return;
        }
        String type = "*/*";
        if (mediaData.isVideo) {
            type = "video/*";
        } else if (mediaData.isImage) {
            type = "image/*";
        } else if (mediaData.isAudio) {

        }


        Intent intent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(mediaData.filePath);
        intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(shareFile) : FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", shareFile));
        intent.setType(type);
        intent.setFlags(0x10000000);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.tencent.mobileqq");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps again, with a third package and message.
     */
    private void doSharedToWeibo(MyMadesDBManager.MediaData mediaData) {
        if (null == mediaData || mediaData.filePath == null) {
            return;
        }
        String type = "*/*";
        if (mediaData.isVideo) {
            type = "video/*";
        } else if (mediaData.isImage) {
            type = "image/*";
        } else if (mediaData.isAudio) {

        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(mediaData.filePath);
        intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(shareFile) : FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", shareFile));
        intent.setType(type);
        intent.setFlags(0x10000000);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.sina.weibo");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For position p, p / KColumnCount is the row. Positions 0 to 2 are row 0 and get no top gap,
     * and position 3 starts row 1 and gets a top gap of space. Every cell gets space on its left
     * and right, so neighbouring cells sit 2 × space = 20 px apart. A position of -1 also divides
     * to 0 and is treated as first row.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position / KColumnCount == 0) {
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
     * Reads the outer fragment's mMediaDataList directly instead of keeping its own copy.
     */
    private class MediaFileAdapter extends RecyclerView.Adapter{
        /**
         * Click listeners are created once in the constructor and read the holder's mediaData
         * field. Each bind overwrites that field, so a tap always acts on the item currently
         * shown.
         */
        public class MediaItemViewHolder extends RecyclerView.ViewHolder{
            int position;
            MyMadesDBManager.MediaData mediaData;

            ImageView thumbnailImageView;
            TextView typeTextView;
            ImageView actionImageView;
            FrameLayout shareFrameLayout;
            ImageView shareImageView;
            TextView durationTextView;
            TextView titleTextView;

            //  每一项的布局中，控件的添加、布局、设置点击事件回调
            public MediaItemViewHolder(View itemView) {
                super(itemView);
                thumbnailImageView = (ImageView)itemView.findViewById(R.id.video_thumbnail);
                typeTextView = (TextView)itemView.findViewById(R.id.tv_type);
                actionImageView = (ImageView)itemView.findViewById(R.id.iv_action);
                shareFrameLayout = (FrameLayout)itemView.findViewById(R.id.fl_share);
                shareImageView = (ImageView)itemView.findViewById(R.id.iv_share);
                durationTextView = (TextView)itemView.findViewById(R.id.duration_text);
                titleTextView = (TextView)itemView.findViewById(R.id.tv_title);

                // Tints the share icon white whatever colour its source image has.
                shareImageView.setColorFilter(Color.WHITE);

                // 点击条目打开文件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens whatever path the holder was last bound to.
                        FileManager.openFile(getActivity(), mediaData.filePath);
                    }
                });
                actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog asks first; confirmDelete runs only from its left button.
                        OkCancelDialog deleteDialog = new OkCancelDialog(mContext);
                        deleteDialog.setTitle("");
                        deleteDialog.setContent("确定删除作品吗？");
                        deleteDialog.setLeftStr("确认删除");
                        deleteDialog.setRightStr("我再想想");
                        deleteDialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
                            @Override
                            public void onLeftClick() {
                                confirmDelete();
                            }
                            @Override
                            public void onRightClick() {

                            }
                        });
                        deleteDialog.show();
                    }

                    // Deletes in order: the database record if the manager exists, then the file
                    // and its media store row, then the list entry with its animation.
                    private void confirmDelete() {
                        MyMadesDBManager myMadesDBManager = MyMadesDBManager.getInstance();
                        if(myMadesDBManager !=null){
                            myMadesDBManager.deleteMedia(mediaData);
                        }
                        File mediaFile = new File(mediaData.filePath);
                        // The file, and then its media store row, are removed only when the path
                        // is an existing regular file.
                        if(mediaFile.exists() && mediaFile.isFile()){
                            mediaFile.delete();
                            try {
                                //  删除文件之后，手动触发系统更新媒体库
                                String title = "_data like ?";
                                // "_data like ?" with the path plus "%" matches rows whose data
                                // column starts with this path. Any exception is caught and
                                // printed, so the list update below still runs.
                                MyMadesFragment.this.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, title, new String[]{mediaData.filePath + "%"});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //  从数据中删除，并显示删除动画
                        int position = MyMadesFragment.this.mMediaDataList.indexOf(mediaData);
                        // The index comes from indexOf on the current list, not from the holder's
                        // position field. That field is only the index at the last bind, and
                        // earlier removals shift items without rebinding them.
                        MyMadesFragment.this.mMediaDataList.remove(position);
                        MyMadesFragment.this.mContentAdapter.notifyItemRemoved(position);
                        //  检查是否应该显示无内容提示
                        if(MyMadesFragment.this.mMediaDataList == null || MyMadesFragment.this.mMediaDataList.size() <= 0){
                            //  显示无内容图标
                            MyMadesFragment.this.mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Share works on the same bound mediaData as the tap and delete handlers.
                shareFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShareClick(mediaData);
                    }
                });
            }
        }

        public MediaFileAdapter(){}

        //  加载布局
        @Override
        public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_my_made, null, false);
            MediaItemViewHolder holder = new MediaItemViewHolder(itemView);
            return holder;
        }

        //  数据绑定
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaItemViewHolder itemHolder = (MediaItemViewHolder)holder;
            // The holder's mediaData and position are set first, so its listeners refer to this
            // item.
            MyMadesDBManager.MediaData mediaData = MyMadesFragment.this.mMediaDataList.get(position);
            itemHolder.mediaData = mediaData;
            itemHolder.position = position;

            //Adjust Thumbnail size of each Item
            ViewGroup.LayoutParams layoutParams = itemHolder.itemView.getLayoutParams();
            // Cell width is (grid width − 4 × KItemSpace) / KColumnCount. For a 1080 px grid that
            // is (1080 − 40) / 3 = 346, and the height is 346 × 1.5454545 = 534.7, truncated to
            // 534.
            int itemWidth = (MyMadesFragment.this.mContentRecyclerView.getWidth() - (MyMadesFragment.KItemSpace * 4)) / MyMadesFragment.KColumnCount;
            int itemHeight = (int)(itemWidth * 1.0f * 1.5454545f);
            // Items without layout params get new ones. Otherwise the existing params are changed
            // in place.
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                itemHolder.itemView.setLayoutParams(layoutParams);
            }else{
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }

            File mediaFile = new File(mediaData.filePath);
            //Load Thumbnail
            if(mediaFile.exists() && mediaFile.isFile()){
                if(mediaData.isVideo || mediaData.isImage){
                    // Glide decodes the thumbnail straight from the file path for both videos and
                    // images.
                    Glide.with(MyMadesFragment.this.mContext).load(mediaData.filePath).transform(new RoundedCornersTransformation(5,0)).into(itemHolder.thumbnailImageView);
                }else{
                    // If Audio, set thumbnail to Backgroud_Gray
                    itemHolder.thumbnailImageView.setImageResource(R.drawable.shape_round_10_gray);
                }
            }else{
                //if file not existed, set thumbnail to Broken icon
                itemHolder.thumbnailImageView.setImageResource(R.drawable.mymades_file_broken);
            }

            //显示文件名称
            File file = new File(mediaData.filePath);
            // The title is the last part of the path, e.g. /a/b/clip.mp4 gives clip.mp4.
            itemHolder.titleTextView.setText(file.getName());

            //设置视频时长
            if(mediaData.isVideo || mediaData.isAudio){
                // The duration is divided by 1000 into whole seconds and raised to at least 1. For
                // example, 400 becomes 0 and then 1, shown as 00:00:01, while 1500 becomes 1.
                int duration = (int)(mediaData.duration / 1000);
                if(duration < 1){
                    duration = 1;
                }
                String timeString = secToTime(duration);
                itemHolder.durationTextView.setText(timeString);
            }else{
                // Images show neither a title nor a duration.
                itemHolder.titleTextView.setVisibility(View.INVISIBLE);
                itemHolder.durationTextView.setVisibility(View.INVISIBLE);
            }
        }

        //  获取列表项数量
        @Override
        public int getItemCount() {
            return MyMadesFragment.this.mMediaDataList.size();
        }
        /**
         * Splits seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5,
         * shown as "01:02:05". Values of 0 or less give "00:00:00". Hours are not capped, so
         * 360000 gives "100:00:00".
         */
        private String secToTime(int time) {
            if(time<=0)
                return "00:00:00";
            int iHour = time / 3600;
            int iMinute = time %3600/60;
            int iSecond = time%3600%60;
            return String.format("%02d:%02d:%02d", iHour, iMinute, iSecond);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every position its own view type, so RecyclerView
            // reuses a holder only for the same position.
            return position;
        }
    }
}
