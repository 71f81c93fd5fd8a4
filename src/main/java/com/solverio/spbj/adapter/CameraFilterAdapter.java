/*
 * Shows one tile per camera filter, each with the filter's preview image and name taken from
 * ConstantFilters.filterModels, and highlights the tile whose index equals the filter choice
 * stored in CoreData. Tapping a tile's image reports its index to the optional listener, stores it
 * through CoreData.setFilter_choose and rebinds every tile so the highlight moves.
 */
package com.solverio.spbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.solverio.spbj.configs.CoreData;
import com.solverio.spbj.filter.ConstantFilters;

public class CameraFilterAdapter extends RecyclerView.Adapter<CameraFilterAdapter.ViewHolder> {
    private Context mCtx;
    private OnItemClickListener mOnItemClickListener;

    public  class  ViewHolder  extends  RecyclerView.ViewHolder{
        private TextView icf_tv_name;
        private ImageView  icf_iv_image;
        public  ViewHolder(View view){
            super(view);
            icf_tv_name=(TextView)view.findViewById(R.id.icf_tv_name);
            icf_iv_image=(ImageView)view.findViewById(R.id.icf_iv_image);
        }
    }

    public CameraFilterAdapter(Context ctx){

    }

    @Override
    public CameraFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here rather than in the constructor; onBindViewHolder reads it
        // for colours, so it relies on a holder having been created first.
        mCtx = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_filter,parent,false);
        CameraFilterAdapter.ViewHolder holder=new CameraFilterAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CameraFilterAdapter.ViewHolder holder, int position) {
        // Each entry is a pair whose second value is an image resource and whose first is the name
        // text; filterModels needs at least as many entries as FILTERS has, since getItemCount
        // counts FILTERS.
        holder.icf_iv_image.setImageResource(ConstantFilters.filterModels.get(position).second);
        holder.icf_tv_name.setText(ConstantFilters.filterModels.get(position).first);

        holder.icf_iv_image.setOnClickListener(view->{
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClickListener(position);
            }

            CoreData.setFilter_choose(position);


            // A full refresh rebinds all tiles so the previous selection loses its highlight and
            // the new one gains it.
            notifyDataSetChanged();

        });



        // Both branches set a colour because a recycled holder would otherwise keep the background
        // from its previous position.
        if(position==CoreData.getFilter_choose()){
            holder.itemView.setBackgroundColor(mCtx.getResources().getColor(R.color.main_color));
        }else{
            holder.itemView.setBackgroundColor(mCtx.getResources().getColor(R.color.colorWhite));
        }

    }

    @Override
    public int getItemCount() {
        return ConstantFilters.FILTERS.length;
    }

    //添加点击监听事件
    public interface  OnItemClickListener{
        void  onItemClickListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }
}
