/*
 * Single-choice adapter: selectPosition marks exactly one holder STATE_CHECKED, resets every other
 * holder to STATE_NORMAL and rebinds all rows. A position outside the list clears the selection.
 */
package com.thl.recycleviewutils.adapter;

import android.content.Context;

import com.thl.recycleviewutils.RecyclerDataHolder;

/**
 * 单选适配器：选中项的 DataHolder 状态为 2，其余为 0
 */
public class RecyclerRadioAdapter extends RecyclerAdapter {

    public RecyclerRadioAdapter(Context context) {
        super(context);
    }

    /**
     * 选中 position，刷新后选中项绑定时回调 onItemCheck
     */
    public void selectPosition(int position) {
        for (int i = 0; i < mDataHolders.size(); i++) {
            mDataHolders.get(i).setHolderState(i == position ? RecyclerDataHolder.STATE_CHECKED : RecyclerDataHolder.STATE_NORMAL);
        }
        notifyDataSetChanged();
    }
}
