/*
 * Lists watermark templates as thumbnails loaded with Glide from a base URL joined with each
 * model's demo file path. Paid templates show an overlay and route taps to onClickVip unless the
 * current user's VIP level is above zero, in which case they behave like free ones and route taps
 * to onItemClickListener. The list can be swapped through setWaterModelList, which triggers a full
 * refresh.
 */
package com.solverio.spbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.util.Lg;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.green.mainlibrary.config.HttpConfig;
import com.thl.waterframe.bean.WaterModel;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;

import java.util.List;

public class JxWaterMarkAdapter extends RecyclerView.Adapter<JxWaterMarkAdapter.ViewHolder> {
    private Context mCtx;
    private  int    checked=0;
    private OnItemClickListener mOnItemClickListener;

    private List<WaterModel> waterModelList;
    public  JxWaterMarkAdapter(List<WaterModel> waterModelList){
        this.waterModelList=waterModelList;
    }

    /**
     * 更新列表
     * @param waterModelList
     * @return
     */
    public JxWaterMarkAdapter setWaterModelList(List<WaterModel> waterModelList){
        // Returns this so the call can be chained; the list reference itself is kept, so later
        // changes to that list show up on the next bind.
        this.waterModelList=waterModelList;
        this.notifyDataSetChanged();
        return this;
    }

    class  ViewHolder extends  RecyclerView.ViewHolder{
        private ImageView   iwm_iv_watermark;
        private RelativeLayout ij_rl_view;

        ViewHolder(View view){
            super(view);
            iwm_iv_watermark=(ImageView)view.findViewById(R.id.iwm_iv_watermark);
            ij_rl_view=(RelativeLayout)view.findViewById(R.id.ij_rl_view);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent when a holder is created and is later passed to
        // Glide in onBindViewHolder.
        mCtx = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_watermark,parent,false);

        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WaterModel waterModel=waterModelList.get(position);
        Lg.d("waterclassfy", "adapter,WaterModel:"+new Gson().toJson(waterModel));


        // The path is appended to the base URL by plain string concatenation, so the demo file URL
        // must fit directly after it.
        String imgPath= HttpConfig.pintu_url+waterModel.getF_DemoFileUrl();
        Lg.d("waterclassfy", "adapter, imgPath"+":"+imgPath);

        Glide.with(mCtx).load(imgPath).into(holder.iwm_iv_watermark);

        // Only a value of exactly 1 marks a paid template; any other value takes the free branch.
        // Every branch sets both the overlay visibility and the click listener, because a recycled
        // holder would otherwise keep those of an earlier item.
        if (waterModel.getF_NeedPay()==1) {

            // MainApplication.userInfo must be non-null whenever a paid item is bound.
            if(MainApplication.userInfo.getVip()>0){
                holder.ij_rl_view.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(view -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClickListener(waterModel);
                    }
                });

            }else{
                holder.ij_rl_view.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(view->{
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onClickVip(waterModel);
                    }
                });

            }


        }else{
            holder.ij_rl_view.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(waterModel);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return waterModelList.size();
    }

    //添加点击监听事件
    public interface  OnItemClickListener{
        /**
         * Called for free templates, and for paid ones when the user's VIP level is above zero.
         */
        void  onItemClickListener(WaterModel waterModel);
        /**
         * Called instead when a paid template is tapped by a user whose VIP level is zero or less.
         */
        void onClickVip(WaterModel waterModel);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }


}
