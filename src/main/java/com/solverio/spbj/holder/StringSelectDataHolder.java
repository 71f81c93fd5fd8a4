/*
 * Binds a WaterClassfyModel to a text-only list item that shows its name. The selected item is
 * drawn larger in the accent color, and every other item smaller in the unchecked color. A
 * selected item reports itself through onItemCheck during bind, and a tap reports onItemClick with
 * the model and -1.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;
import com.thl.waterframe.bean.WaterClassfyModel;

public class StringSelectDataHolder extends RecyclerDataHolder<WaterClassfyModel> {

    public StringSelectDataHolder(WaterClassfyModel s) {
        super(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_select, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, WaterClassfyModel data) {
        View view = holder.itemView;
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(data.getName());
        // holder state 2 means the item is selected
        if (getHolderState() == 2) {
            itemCallBack.onItemCheck(holder.getLayoutPosition(), data, true);
            // getDimensionPixelSize already returns pixels, so the size is set with
            // COMPLEX_UNIT_PX. A unit such as sp would scale the value a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x36));
            textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            // Both branches set the color and the size, so a recycled view always drops the
            // previous item's styling.
            textView.setTextColor(context.getResources().getColor(R.color.text_no_checked));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x30));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallBack.onItemClick(holder.getLayoutPosition(), data, -1);
            }
        });
    }
}
