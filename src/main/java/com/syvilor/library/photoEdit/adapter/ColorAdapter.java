/*
 * Supplies a RecyclerView with a fixed row of six colour swatches and reports which one the user
 * taps. The constructor fills the list with colour resource ids. Binding turns each id into a
 * colour int through the stored context and uses it to tint the item's card. A tap hands the
 * position and that same colour int to the registered callback, so listeners get a ready colour
 * value rather than a resource id.
 */
package com.syvilor.library.photoEdit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    protected Context mContext;
    /**
     * Holds colour resource ids, not colour values, and the order of the adds is the order the
     * swatches appear in.
     */
    private List<Integer> colorList;
    private OnAdapterClickCallback<Integer> onAdapterClickCallback;

    public ColorAdapter(Context mContext) {
        this.mContext = mContext;
        colorList = new ArrayList<>();
        colorList.add(R.color.color_1);
        colorList.add(R.color.color_2);
        colorList.add(R.color.color_3);
        colorList.add(R.color.color_4);
        colorList.add(R.color.color_5);
        colorList.add(R.color.color_6);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.icCivClothes.setCardBackgroundColor(mContext.getResources().getColor(colorList.get(position)));
        // The click listener is set again on every bind, so a recycled holder reports the position
        // it is bound to now.
        holder.itemView.setOnClickListener(view -> {
            // The callback is read when the tap happens, not when the row is bound, so it may be
            // set after the list is shown.
            if (onAdapterClickCallback != null) {
                onAdapterClickCallback.onClick(position, mContext.getResources().getColor(colorList.get(position)));
            }
        });
    }


    @Override
    public int getItemCount() {
        return colorList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView icCivClothes;


        ViewHolder(View view) {
            super(view);
            icCivClothes = view.findViewById(R.id.ic_civ_clothes);

        }

    }

    /**
     * Returns this so the setter can be chained straight off the constructor.
     */
    public ColorAdapter setOnAdapterClickCallback(OnAdapterClickCallback<Integer> onAdapterClickCallback) {
        this.onAdapterClickCallback = onAdapterClickCallback;
        return this;
    }
}
