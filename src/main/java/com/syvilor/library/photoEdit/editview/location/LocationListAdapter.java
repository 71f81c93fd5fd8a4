/*
 * Shows a list of PoiItems as rows of title and snippet, and reports a tapped row's title through
 * an OnItemClickListener.
 */
package com.syvilor.library.photoEdit.editview.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.syvilor.library.R;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * Held by reference, not copied, so the owner's changes show after the next notify; it must
     * not be null, since getItemCount reads its size.
     */
    private List<PoiItem> poiItemList;

    public LocationListAdapter(Context mContext, List<PoiItem> poiItemList) {
        this.mContext = mContext;
        this.poiItemList = poiItemList;
    }

    /**
     * Swaps the list reference and redraws every row; returns this so calls can be chained.
     */
    public LocationListAdapter setPoiItemList(List<PoiItem> poiItemList) {
        this.poiItemList = poiItemList;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_svg_location, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiItem poiItem = poiItemList.get(position);
        String text = poiItem.getTitle();
        String tvLocation = poiItem.getSnippet();
        // Title and snippet are always set, so a recycled holder keeps no text of an earlier row.
        holder.textView.setText(text);
        holder.tvLocation.setText(tvLocation);


        // Set again on each bind, so a recycled holder reports the title of the row it now shows,
        // not an earlier one.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClickListener(text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return poiItemList.size();
    }

    /**
     * Caches the two text views so each bind skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView tvLocation;

        ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_name);
            tvLocation = view.findViewById(R.id.tv_location);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<String> l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Generic, but this adapter always passes a title string.
     */
    public interface OnItemClickListener<T> {
        void onItemClickListener(T text);
    }
}
