/*
 * Binds an AMap PoiItem to a list row showing its title and snippet. A check icon is shown only
 * when the row is in the selected holder state. A selected row reports itself through onItemCheck
 * during bind, and tapping the row reports onItemClick with the PoiItem and -1.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class LocationDataHolder extends RecyclerDataHolder<PoiItem> {

    public LocationDataHolder(PoiItem s) {
        super(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, PoiItem data) {
        TextView tv_location_name = holder.itemView.findViewById(R.id.tv_location_name);
        TextView tv_location_detail = holder.itemView.findViewById(R.id.tv_location_detail);
        ImageView iv_select_show = holder.itemView.findViewById(R.id.iv_select_show);
        // holder state 2 means the item is selected
        if (getHolderState() == 2) {
            iv_select_show.setVisibility(View.VISIBLE);
            itemCallBack.onItemCheck(holder.getLayoutPosition(), data, true);
        } else {
            // Hiding the icon in this branch keeps a recycled row from showing the check icon of a
            // previously selected place.
            iv_select_show.setVisibility(View.GONE);
        }

        tv_location_name.setText(data.getTitle());
        tv_location_detail.setText(data.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, so it reflects moves made
                // since this bind.
                itemCallBack.onItemClick(holder.getLayoutPosition(), data, -1);
            }
        });
    }
}
