/*
 * Binds a filter entry, made of a label and a drawable resource id, to a list item that shows the
 * preview image and the name. The item gets a red border when it is in the selected holder state.
 * Both the selection report and the click report pass ConstantFilters.FILTERS[position] rather
 * than the Pair. So position must be a valid index into that array, and the order of the holders
 * must match it.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;
import com.solverio.spbj.filter.ConstantFilters;

/**
 * <pre>
 *     description: 滤镜Item项
 * </pre>
 */
public class FiltersSelectDataHolder extends RecyclerDataHolder<Pair<String, Integer>> {

    public FiltersSelectDataHolder(Pair<String, Integer> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_new, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, Pair<String, Integer> data) {
        ImageView imgFilterView = holder.itemView.findViewById(R.id.imgFilterView);
        TextView txtFilterName = holder.itemView.findViewById(R.id.txtFilterName);
        txtFilterName.setText(data.first);
        imgFilterView.setImageResource(data.second);
        // holder state 2 means the item is selected
        if (getHolderState() == 2) {
            holder.itemView.setBackgroundResource(R.drawable.border_red);
            itemCallBack.onItemCheck(holder.getLayoutPosition(), ConstantFilters.FILTERS[position], true);
        } else {
            // Resetting the background to transparent here keeps a recycled view from carrying the
            // red border of an earlier selected item.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        //添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at this bind, while the first argument is read
                // from the holder when the item is tapped.
                itemCallBack.onItemClick(holder.getLayoutPosition(), ConstantFilters.FILTERS[position], -1);
            }
        });
    }
}
