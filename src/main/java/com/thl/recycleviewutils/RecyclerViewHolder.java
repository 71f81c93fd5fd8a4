/*
 * Base RecyclerView holder that caches the item view's Context when it is built, so subclasses can
 * reach resources without fetching the context again.
 */
package com.thl.recycleviewutils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder
 * 1持有条目视图的Context,便于快捷的操作
 * 2holder的创建工作
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /* 1持有条目视图的Context,便于快捷的操作*/
    protected Context mContext;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }
}
