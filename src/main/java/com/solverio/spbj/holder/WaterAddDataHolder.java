/*
 * Binds the add entry of a list: a row with a fixed layout whose view type is the Integer it was
 * built with. Tapping it reports onItemClick with the bound position, null data and -1.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class WaterAddDataHolder extends RecyclerDataHolder<Integer> {

    private int type;

    public WaterAddDataHolder(Integer s) {
        super(s);
        // The value is unboxed and kept as the view type, so a null argument would throw here.
        type = s;
    }

    @Override
    public int getType() {
        // Returns the constructor's Integer, so holders built with different values get separate
        // view types.
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new WaterAddView(createView(context, parent, R.layout.item_water_view_add));
    }

    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder holder, Integer data) {
        WaterAddView view = (WaterAddView) holder;
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final value captured at bind, not read from the holder at tap
                // time, so it can be stale if the list shifts without a rebind.
                itemCallBack.onItemClick(position, null, -1);
            }
        });
    }

    static class WaterAddView extends RecyclerViewHolder {

        WaterAddView(View view) {
            super(view);
        }
    }
}
