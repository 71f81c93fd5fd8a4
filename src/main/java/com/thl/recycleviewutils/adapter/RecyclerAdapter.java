/*
 * Generic RecyclerView adapter that leaves all per-row work to a list of RecyclerDataHolder
 * objects. Item count and view types come from the list. View creation goes to the first holder
 * with the requested type, and binding goes to the holder at each position together with its own
 * data. Each mutator changes the list and then sends the matching notify calls, so positions stay
 * consistent.
 */
package com.thl.recycleviewutils.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thl.recycleviewutils.RecyclerDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 由 RecyclerDataHolder 列表驱动的通用适配器
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<RecyclerDataHolder> mDataHolders = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        this.mContext = context;
    }

    public void setDataHolders(List<RecyclerDataHolder> dataHolders) {
        // A null list becomes an empty one, so getItemCount always works. The caller's list is
        // kept by reference, so edits made outside appear only after a notify.
        mDataHolders = dataHolders == null ? new ArrayList<>() : dataHolders;
        notifyDataSetChanged();
    }

    public void addDataHolder(RecyclerDataHolder dataHolder, int position) {
        mDataHolders.add(position, dataHolder);
        notifyItemInserted(position);
        // Rows after the insertion shift by one, so they are rebound too. For example, inserting
        // at 2 into 5 rows gives 6 rows, and positions 2 through 5 (count 4) are refreshed.
        notifyItemRangeChanged(position, mDataHolders.size() - position);
    }

    public void updateDataHolder(int position, RecyclerDataHolder dataHolder) {
        mDataHolders.set(position, dataHolder);
        notifyItemChanged(position);
    }

    public void removeDataHolder(int position) {
        mDataHolders.remove(position);
        notifyItemRemoved(position);
        // For example, removing at 1 from 5 rows leaves 4, and positions 1 through 3 (count 3) are
        // rebound.
        notifyItemRangeChanged(position, mDataHolders.size() - position);
    }

    @Override
    public int getItemCount() {
        return mDataHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataHolders.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //由该类型的第一个 DataHolder 创建
        for (RecyclerDataHolder holder : mDataHolders) {
            if (holder.getType() == viewType) {
                return holder.onCreateViewHolder(mContext, parent, viewType);
            }
        }
        throw new IllegalStateException("no data holder of type " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerDataHolder dataHolder = mDataHolders.get(position);
        // The raw holder type makes this call unchecked; each holder is given the data it carries
        // itself.
        dataHolder.onBindViewHolder(mContext, position, holder, dataHolder.getData());
    }
}
