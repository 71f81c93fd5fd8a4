package com.thl.recycleviewutils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder
 * 1持有一个BaseViewHolder,便于快捷的操作
 * 2holder的创建工作
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /* 1持有一个BaseViewHolder,便于快捷的操作*/
    private BaseViewHolder baseViewHolder;

    /**
     * The BaseViewHolder is built once per item view here, so each rebind reuses it instead of
     * creating a new one.
     */
    public RecyclerViewHolder(View itemView) {
        super(itemView);
        baseViewHolder=BaseViewHolder.getViewHolder(itemView);
    }
    public BaseViewHolder getViewHolder() {
        return baseViewHolder;
    }
}
