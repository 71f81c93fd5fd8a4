/*
 * Shows a list of WaterModel items as a RecyclerView grid and reports taps on them through
 * OnItemClickListener. Each item's image is loaded with Glide from a URL made by prefixing
 * HttpConfig.pintu_url to the model's demo file path. The item size is recomputed on every bind
 * from a container dimension supplied by OnGetContainerViewOrientSizeListener. The Context used
 * for image loading is captured when a holder is created, and RecyclerView always creates a holder
 * before it binds it.
 */
package com.ixlato.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.config.HttpConfig;
import com.ixlato.camera.R;
import com.thl.waterframe.bean.WaterModel;
import com.solverio.spbj.lib.RoundedCornersTransformation;

import java.util.List;

public class JigsawAdapter extends RecyclerView.Adapter<JigsawAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read this list directly, so
     * it must not be null, and edits made through the caller's list need a notify call to show.
     */
    private List<WaterModel> waterModelList;
    /**
     * Overwritten by each onCreateViewHolder and then used by Glide in onBindViewHolder.
     */
    private Context mCtx;
    private OnItemClickListener mOnItemClickListener;
    private OnGetContainerViewOrientSizeListener mOnGetContainerViewOrientSizeListener;
    /**
     * 条目间隔
     */
    public static final int KItemSpace = 20;


    public JigsawAdapter(List<WaterModel> waterModelList) {
        this.waterModelList = waterModelList;

    }

    public List<WaterModel> getWaterModelList() {
        return waterModelList;
    }

    /**
     * Swaps the list and rebinds everything through notifyDataSetChanged, returning this so calls
     * can be chained.
     */
    public JigsawAdapter setWaterModelList(List<WaterModel> waterModelList) {
        this.waterModelList = waterModelList;
        notifyDataSetChanged();
        return this;
    }

    public void setOnGetContainerViewOrientSizeListener(OnGetContainerViewOrientSizeListener listener) {
        this.mOnGetContainerViewOrientSizeListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mCtx = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_jigsaw, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Queried on every bind and falls back to 0 when no listener is set. Example: 1080 gives
        // itemWidth (1080 - 60) / 2 = 510 and itemHeight 510 * 600 / 480 = 637, with integer
        // division dropping the .5.
        int orientSize = mOnGetContainerViewOrientSizeListener != null
                ? mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize()
                : 0;
        // 两列显示，先从容器尺寸中减去 60
        int itemWidth = (orientSize - 60) / 2;
        /**
         * 高度，按 480x600 的图片比例计算
         */
        int itemHeight = itemWidth * 600 / 480;
        // Views inflated with a parent and attachToRoot false already carry params, and those are
        // edited in place; new params are created only when the view has none.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
        final WaterModel model = waterModelList.get(position);
        String url = HttpConfig.pintu_url + model.getF_DemoFileUrl();
        Glide.with(mCtx).load(url)
                .transform(new RoundedCornersTransformation(10, 0))
                .into(holder.iwmIvWatermark);
        // The listener is read at click time, so one set after binding still works; the model is
        // the one captured when this holder was bound.
        holder.itemView.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClickListener(model);
            }
        });

    }

    @Override
    public int getItemCount() {
        return waterModelList.size();
    }

    /**
     * onItemClickListener receives the bound model when its item is tapped.
     */
    public interface OnItemClickListener {
        void onItemClickListener(WaterModel WaterModel);

        void onClickVip();
    }

    public interface OnGetContainerViewOrientSizeListener {
        /**
         * 获取容器的宽度或高度
         */
        int onGetContainerViewOrientSize();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iwmIvWatermark;
        private ImageView ijRlView;

        ViewHolder(View view) {
            super(view);
            // Both ids are looked up in the item_jigsaw layout inflated in onCreateViewHolder.
            iwmIvWatermark = view.findViewById(R.id.iwm_iv_watermark);
            ijRlView = view.findViewById(R.id.iv_flag);
        }


    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
