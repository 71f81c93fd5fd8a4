/*
 * Model for one list row: it carries its data, an optional click callback and a selection state,
 * and it creates and binds its own ViewHolder. RecyclerAdapter asks each holder for its view type,
 * has the first holder of a type create views, and has the holder at each position bind them.
 */
package com.thl.recycleviewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项：持有数据，创建并绑定自己的 ViewHolder
 *
 * @param <T> 数据
 */
public abstract class RecyclerDataHolder<T> {

    //选中状态
    public static final int STATE_CHECKED = 2;
    public static final int STATE_NORMAL = 0;

    protected T data;
    protected RecycleItemCallBack<T> itemCallBack;
    /**
     * Starts as STATE_NORMAL; RecyclerRadioAdapter switches it between STATE_CHECKED and
     * STATE_NORMAL.
     */
    private int holderState = STATE_NORMAL;

    public RecyclerDataHolder(T data) {
        this.data = data;
    }

    /**
     * The adapter has only the first holder of a given type create views, so the ViewHolder made
     * here must also suit every other holder that returns the same getType.
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, T data);

    /**
     * 视图类型，同一列表里不同布局的 DataHolder 须返回不同的值
     */
    public int getType() {
        return 0;
    }

    public T getData() {
        return data;
    }

    public void setItemCallBack(RecycleItemCallBack<T> itemCallBack) {
        this.itemCallBack = itemCallBack;
    }

    /**
     * 2 为选中
     */
    public int getHolderState() {
        return holderState;
    }

    public void setHolderState(int holderState) {
        this.holderState = holderState;
    }

    protected View createView(Context context, ViewGroup parent, int layoutId) {
        // Passing parent supplies the layout params, while attachToRoot stays false because
        // RecyclerView attaches item views itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
