/*
 * Binds an Integer color to a list item that shows it as a filled circle with a thin grey rim. A
 * ring view is shown only when the item is in the selected holder state. On bind, a selected item
 * reports itself through onItemCheck, and tapping the swatch reports onItemClick with -1. Both
 * callbacks pass the holder's layout position and the color, and the swatch drawable is rebuilt on
 * every bind.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class ColorSelectDataHolder extends RecyclerDataHolder<Integer> {

    public ColorSelectDataHolder(Integer s) {
        super(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, Integer data) {
        TextView tv_color_show = holder.itemView.findViewById(R.id.tv_color_show);
        View viewRing = holder.itemView.findViewById(R.id.view_ring);
        // holder state 2 means the item is selected
        if (getHolderState() == 2) {
            viewRing.setVisibility(View.VISIBLE);
            itemCallBack.onItemCheck(holder.getLayoutPosition(), data, true);
        } else {
            // Every branch sets the ring's visibility, so a recycled view never keeps the previous
            // item's ring. Only the unselected branch clears the swatch text.
            tv_color_show.setText("");
            viewRing.setVisibility(View.GONE);
        }

        // data is unboxed to int here, so a null color would throw.
        buildColorPickerView(tv_color_show, data);
        tv_color_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallBack.onItemClick(holder.getLayoutPosition(), data, -1);
            }
        });
    }

    /**
     * Builds a two-layer LayerDrawable with the grey oval drawn first and the colored oval on top.
     * The grey layer has 1px padding, so LayerDrawable insets the later colored layer by that
     * padding, leaving a 1px grey edge around the color. The 20 and 10 sizes only set intrinsic
     * sizes; as a background, the layers are stretched to the view's bounds.
     */
    private void buildColorPickerView(View view, int color) {
        view.setVisibility(View.VISIBLE);
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.setIntrinsicHeight(20);
        sd.setIntrinsicWidth(20);
        sd.setBounds(new Rect(0, 0, 20, 20));
        sd.getPaint().setColor(color);

        ShapeDrawable sd2 = new ShapeDrawable(new OvalShape());
        sd2.setIntrinsicHeight(10);
        sd2.setIntrinsicWidth(10);
        sd2.setBounds(new Rect(0, 0, 10, 10));
        sd2.getPaint().setColor(Color.parseColor("#dedede"));
        sd2.setPadding(1, 1, 1, 1);

        Drawable[] drawables = new Drawable[]{sd2, sd};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        view.setBackgroundDrawable(layerDrawable);
    }
}
