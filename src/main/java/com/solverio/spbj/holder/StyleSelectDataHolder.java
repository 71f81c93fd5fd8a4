/*
 * Binds a font asset path to a list item whose label is drawn in that font. The selected item
 * shows a check mark and black text; the others use the unchecked color. An empty or null path
 * stands for the default typeface. Selection is reported through onItemCheck during bind, and taps
 * through onItemClick with the path and -1.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class StyleSelectDataHolder extends RecyclerDataHolder<String> {

    public StyleSelectDataHolder(String s) {
        super(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeface, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, String data) {
        View view = holder.itemView;

        final TextView textView = view.findViewById(R.id.tv_name);
        ImageView checkBox = view.findViewById(R.id.cb_selected);
        if (TextUtils.isEmpty(data)) {
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            // A new Typeface is loaded from assets on each bind. createFromAsset throws if the
            // path does not name a font asset.
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), data));
        }
        // Reset on every bind so a recycled view never keeps a check mark. INVISIBLE rather than
        // GONE keeps the mark's space in the layout.
        checkBox.setVisibility(View.INVISIBLE);
        // holder state 2 means the item is selected
        if (getHolderState() == 2) {
            checkBox.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.BLACK);
            itemCallBack.onItemCheck(holder.getLayoutPosition(), data, true);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.text_no_checked));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallBack.onItemClick(holder.getLayoutPosition(), data, -1);
            }
        });
    }
}
