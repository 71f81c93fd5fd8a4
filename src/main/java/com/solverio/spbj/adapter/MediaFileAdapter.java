/*
 * Backs a RecyclerView of local videos, images and audio in one of two modes chosen at
 * construction: TYPE_MEDIA_SHOW lays files out as square grid cells sized from the container
 * width, with a type label, duration and check mark, while TYPE_MEDIA_CHOSEN shows selected files
 * as square tiles with a close icon that remove themselves when tapped. Sizes, check state and
 * removals go through listener interfaces set by the owner. The adapter keeps its own list in
 * mDataSource, which the add methods grow without duplicates or, in single-choice mode, replace.
 * Thumbnails come from Glide, or for audio from the file's embedded cover picture.
 */
package com.solverio.spbj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.solverio.spbj.R;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地媒体文件视图适配器类，支持展示本地视频、音频、图片
 *
 */

public class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.MediaItemViewHolder> {

    /**
     * Starts as a new list filled from the constructor argument, so later changes to the caller's
     * list are not seen; it is never reassigned after construction.
     */
    private ArrayList<MediaFile> mDataSource;

    private Context mContext;

    /**
     * Must be TYPE_MEDIA_SHOW or TYPE_MEDIA_CHOSEN; it picks the item layout, how items are sized
     * and what a tap does.
     */
    private int mType; //0 表示展示所有资源，1 表示选中的资源展示

    /**
     * Holds the position of the last tapped item, or -1 before any tap, and is passed to the click
     * and check-status listeners.
     */
    private int mCurrentSelectedPosition = -1;

    private boolean mIsShowType; // 是否展示类型

    /**
     * When true, addMediaFile replaces the whole list with the new file instead of appending it.
     */
    private boolean mIsSingleChoose; // 是否是单选（只能选择一个资源）

    public static final int TYPE_MEDIA_SHOW = 0;

    public static final int TYPE_MEDIA_CHOSEN = 1;

    private OnGetContainerViewOrientSizeListener mOnGetContainerViewOrientSizeListener;

    private OnItemCheckStatusListener mOnItemCheckStatusListener;

    private OnItemClickListener mOnItemClickListener;

    private OnChosenItemRemoveListener mOnChosenItemRemoveListener;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     * @param type 类型 0 表示展示所有资源，1 表示选中的资源展示
     * @param mediaFiles 本地媒体文件集合
     * @param isShowType 是否展示类型
     */
    public MediaFileAdapter(Context context, int type, List<MediaFile> mediaFiles, boolean isShowType) {
        mContext = context;
        mType = type;
        mDataSource = new ArrayList<>();
        if (mediaFiles != null) {
            mDataSource.addAll(mediaFiles);
        }
        mIsShowType = isShowType;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param type 类型 0 表示展示所有资源，1 表示选中的资源展示
     * @param isShowType 是否展示类型
     */
    public MediaFileAdapter(Context context, int type, boolean isShowType) {
        // Starts with an empty list.
        this(context, type, null, isShowType);
    }

    /**
     * 设置监听显示的ContainerView的Size
     *
     * @param listener
     */
    public void setOnGetContainerViewOrientSizeListener(OnGetContainerViewOrientSizeListener listener) {
        mOnGetContainerViewOrientSizeListener = listener;
    }

    public void setOnItemCheckStatusListener(OnItemCheckStatusListener listener) {
        mOnItemCheckStatusListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnChosenItemRemoveListener(OnChosenItemRemoveListener listener) {
        mOnChosenItemRemoveListener = listener;
    }

    public void setIsSingleChoose(boolean isSingleChoose) {
        mIsSingleChoose = isSingleChoose;
    }

    /**
     * 添加一个资源
     *
     * @param mediaFile 本地媒体文件对象
     */
    public void addMediaFile(MediaFile mediaFile) {
        // position is read before the add, so it is the index the new file will take, for example
        // 3 when three files are already present.
        if (mDataSource != null) {
            int position = mDataSource.size();
            // Single choice keeps at most one file, so the old one is dropped and the whole list
            // refreshed even if the same file was already present.
            if (mIsSingleChoose) {
                mDataSource.clear();
                mDataSource.add(mediaFile);
                notifyDataSetChanged();
            } else {
                // Duplicates are detected with equals through contains, and a duplicate is ignored
                // without any notification.
                if (!mDataSource.contains(mediaFile)) {
                    mDataSource.add(mediaFile);
                    notifyItemInserted(position);
                }
            }
        }
    }

    /**
     * 添加多个资源
     *
     * @param mediaFiles 本地媒体文件集合
     */
    public void addMediaFiles(List<MediaFile> mediaFiles) {
        if (mDataSource != null) {
            boolean isChanged = false;
            // mediaFiles must be non-null. Because contains checks the growing list, duplicates
            // inside the argument are also added only once; single-choice mode is not applied
            // here.
            for (MediaFile mediaFile : mediaFiles) {
                if (!mDataSource.contains(mediaFile)) {
                    isChanged = true;
                    mDataSource.add(mediaFile);
                }
            }
            // One full refresh covers every added file, and none is sent if all were already
            // present.
            if (isChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 清空所有数据
     */
    public void clearAllMediaFiles() {
        if (mDataSource != null) {
            mDataSource.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 获取到所有选中的文件对象集合
     * @return 选中的文件对象集合
     */
    public ArrayList<MediaFile> getMediaFiles() {
        // Returns the adapter's own list, so changes made through it reach the display only after
        // the adapter is notified.
        return mDataSource;
    }

    /**
     * 选中的文件对象状态改变
     *
     * @param holder
     * @param isChecked
     */
    public void onChooseItemCheckStatusChange(RecyclerView.ViewHolder holder, boolean isChecked) {
        // holder must be a MediaItemViewHolder from this adapter, as it is cast without a check.
        if (holder == null) {
            return;
        }
        MediaItemViewHolder mediaItemHolder = (MediaItemViewHolder)holder;
        if (isChecked) {
            // Uses the same check icon as binding, so the two stay consistent; unchecking hides
            // the icon but keeps its space.
            mediaItemHolder.actionImageView.setVisibility(View.VISIBLE);
            mediaItemHolder.actionImageView.setImageResource(R.mipmap.xiangce_icon_choice);
        } else {
            mediaItemHolder.actionImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root leaves the item without layout params, which is why
        // onBindViewHolder creates them when getLayoutParams returns null.
        View itemView = null;
        if (mType == TYPE_MEDIA_SHOW) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file, null, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file_chosen, null, false);
        }
        return new MediaItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MediaItemViewHolder holder, int position) {
        final MediaFile mediaFile = mDataSource.get(position);
        int itemSize = 0;

        if (mType == TYPE_MEDIA_SHOW) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            int size = 0;
            if (mOnGetContainerViewOrientSizeListener != null) {
                size = mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize(mType);
            }
            // Example: a container width of 1080 leaves 1040 after the 40 is taken off, giving
            // cells of 1040 / 3 = 346 pixels, so three cells fill a row.
            size -= 40; // 减去还未知的固定的左右边距、间隙
            itemSize = size / 3;
            if (layoutParams == null) {
                // New params must be attached to the view explicitly, while existing ones are the
                // view's own object and only need their fields changed.
                layoutParams = new ViewGroup.LayoutParams(itemSize, itemSize);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
            }
        } else if (mType == TYPE_MEDIA_CHOSEN) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            int height = 0;
            if (mOnGetContainerViewOrientSizeListener != null) {
                // In chosen mode the listener's value is used as both sides of a square tile, with
                // no margin subtracted.
                height = mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize(mType);
            }
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(height, height);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = height;
                layoutParams.height = height;
            }
        }

        if (holder.mediaFile != mediaFile) {
            // 类型 0 为视频，1 为图片，2 为音频
            if (mediaFile.getType() == 0 || mediaFile.getType() == 1) {
                // Videos and images are both handed to Glide by path; the chosen strip adds
                // corners through RoundedCornersTransformation(5, 0).
                if (mType == TYPE_MEDIA_CHOSEN) {
                    Glide.with(mContext).load(mediaFile.getPath()).transform(new RoundedCornersTransformation(5, 0)).into(holder.thumbnailImageView);
                } else {
                    Glide.with(mContext).load(mediaFile.getPath()).into(holder.thumbnailImageView);
                }
            } else if (mediaFile.getType() == 2) {
                byte[] coverPicture = null;
                try {
                    // Audio has no frame to show, so the cover picture embedded in the file is
                    // read instead; any failure while reading leaves coverPicture null.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(mediaFile.getPath());
                        coverPicture = mediaMetadataRetriever.getEmbeddedPicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // release runs in finally so the retriever is freed even when reading
                        // fails.
                        mediaMetadataRetriever.release();
                    }

                    if (mType == TYPE_MEDIA_CHOSEN) { //chooseView
                        // With no cover picture the tile falls back to the plain gray_b colour,
                        // still rounded to match the other chosen tiles.
                        if (coverPicture == null) {
                            ColorDrawable drawable = new ColorDrawable(mContext.getResources().getColor(R.color.gray_b));
                            Glide.with(mContext).load(drawable).transform(new RoundedCornersTransformation(5, 0)).into(holder.thumbnailImageView);
                        } else {
                            // The embedded bytes are decoded to a Bitmap here, during binding,
                            // before Glide displays it.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(coverPicture, 0, coverPicture.length);
                            Glide.with(mContext).load(bitmap).transform(new RoundedCornersTransformation(5, 0)).into(holder.thumbnailImageView);
                        }
                    } else {
                        if (coverPicture == null) {
                            holder.thumbnailImageView.setImageResource(R.color.gray_b);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(coverPicture, 0, coverPicture.length);
                            Glide.with(mContext).load(bitmap).into(holder.thumbnailImageView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This setting lasts only in show mode, since the chosen branch below hides the type label
        // again.
        if (mIsShowType) {
            holder.typeTextView.setVisibility(View.VISIBLE);
        } else {
            holder.typeTextView.setVisibility(View.INVISIBLE);
        }
        // The title starts hidden on every bind and is shown again only for audio, so a reused
        // view does not keep an old title.
        holder.titleTextView.setVisibility(View.INVISIBLE);
        if (mType == TYPE_MEDIA_CHOSEN) {
            holder.typeTextView.setVisibility(View.INVISIBLE);
            holder.actionImageView.setVisibility(View.VISIBLE);
            holder.actionImageView.setImageResource(R.mipmap.icon_close_edit);
            holder.durationTextView.setVisibility(View.GONE);
            if (mediaFile.getType() == 2) {
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(mediaFile.getDisplayName());
            }
        } else {

            // The owner decides check state through the listener; with no listener every item
            // shows unchecked.
            boolean isShouldChecked = false;
            if (mOnItemCheckStatusListener != null) {
                isShouldChecked = mOnItemCheckStatusListener.onMediaItemShouldChecked(mediaFile, position);
            }
            if (isShouldChecked) {
                holder.actionImageView.setVisibility(View.VISIBLE);
                holder.actionImageView.setImageResource(R.mipmap.xiangce_icon_choice);
            } else {
                holder.actionImageView.setVisibility(View.INVISIBLE);
            }
            // The label is cleared first so images, which match neither branch below, show an
            // empty type.
            holder.typeTextView.setText("");
            if (mediaFile.getType() == 0) {
                holder.typeTextView.setText("视频");
                holder.durationTextView.setVisibility(View.VISIBLE);
                holder.durationTextView.getPaint().setAntiAlias(true);//抗锯齿
                String durationTem = "";
                // getDuration is divided by 1000 to get whole seconds, and anything under one
                // second is shown as one: 450 gives 0 and is shown as 00:00:01, while 75000 gives
                // 75 and is shown as 00:01:15.
                if ((int) (mediaFile.getDuration() / 1000) >= 1) {
                    durationTem = (int) (mediaFile.getDuration() / 1000) + "";
                } else {
                    durationTem = 1 + "";
                }
                durationTem = secToTime(Integer.parseInt(durationTem));
                holder.durationTextView.setText(durationTem);
            } else if(mediaFile.getType() == 2) {
                holder.typeTextView.setText("音频");
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.durationTextView.setVisibility(View.VISIBLE);
                holder.durationTextView.getPaint().setAntiAlias(true);//抗锯齿
                String durationTem = "";
                // Same rounding as for video; audio also puts its display name in the title.
                if ((int) (mediaFile.getDuration() / 1000) >= 1) {
                    durationTem = (int) (mediaFile.getDuration() / 1000) + "";
                } else {
                    durationTem = 1 + "";
                }
                durationTem = secToTime(Integer.parseInt(durationTem));
                holder.titleTextView.setText(mediaFile.getDisplayName());
                holder.durationTextView.setText(durationTem);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was bound.
                mCurrentSelectedPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMediaItemClicked(mediaFile, mCurrentSelectedPosition);
                }

                if (mType == TYPE_MEDIA_CHOSEN) {
                    // The index is looked up by the file rather than by the bound position, which
                    // can be out of date after earlier removals.
                    int index = mDataSource.indexOf(mediaFile);
                    mDataSource.remove(mediaFile);
                    notifyItemRemoved(index);
                    // Items after the removed one are rebound so that their click handlers capture
                    // their new positions.
                    notifyItemRangeChanged(index, mDataSource.size());//刷新被删除数据，以及其后面的数据
                    if (mOnChosenItemRemoveListener != null) {
                        mOnChosenItemRemoveListener.onMediaItemRemoved(mediaFile);
                    }
                } else {
                    // The check-status listener is asked after the click listener has run, so the
                    // mark reflects any selection change the click made.
                    boolean isShouldChecked = false;
                    if (mOnItemCheckStatusListener != null) {
                        isShouldChecked = mOnItemCheckStatusListener.onMediaItemShouldChecked(mediaFile, mCurrentSelectedPosition);
                    }
                    if (isShouldChecked) {
                        holder.actionImageView.setVisibility(View.VISIBLE);
                        holder.actionImageView.setImageResource(R.mipmap.xiangce_icon_choice);
                    } else {
                        holder.actionImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * 格式化显示时间
     * @param time 时间，单位为秒
     * @return 格式化后的时间串
     */
    private String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input gives 00:00:00.
        if (time <= 0) {
            return "00:00:00";
        } else {
            // Example: 3725 seconds gives 62 minutes, which splits into 1 hour and 2 minutes with
            // 3725 - 3600 - 120 = 5 seconds left, formatted as 01:02:05; 75 seconds stays in the
            // first branch as 00:01:15.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = String.format("%02d:%02d:%02d", 0, minute, second);
            } else {
                hour = minute / 60;
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
            }
        }
        return timeStr;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView reuses a holder only for the
        // position it was created for; onCreateViewHolder ignores the type.
        return position;
    }

    class MediaItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Compared with the file being bound to decide whether a thumbnail load is started.
         */
        MediaFile mediaFile;

        ImageView thumbnailImageView, actionImageView;

        TextView typeTextView;

        TextView durationTextView;

        TextView titleTextView;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
            typeTextView = itemView.findViewById(R.id.tv_type);
            actionImageView = itemView.findViewById(R.id.iv_action);
            durationTextView = itemView.findViewById(R.id.duration_text);
            titleTextView = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListener {
        public void onMediaItemClicked(MediaFile mediaFile, int position);
    }

    public interface OnGetContainerViewOrientSizeListener {
        /**
         * Receives mType and returns the width available to the grid in show mode, or the tile
         * side length in chosen mode.
         */
        public int onGetContainerViewOrientSize(int type);
    }

    public interface OnItemCheckStatusListener {
        /**
         * Consulted on every bind and after every tap in show mode to decide whether the check
         * icon appears.
         */
        public boolean onMediaItemShouldChecked(MediaFile mediaFile, int position);
    }

    public interface OnChosenItemRemoveListener {
        /**
         * Called after a chosen item has been removed from the list and the removal notified.
         */
        public void onMediaItemRemoved(MediaFile mediaFile);
    }
}
