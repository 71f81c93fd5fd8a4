package com.thl.recycleviewutils;

/**
 * 列表项回调
 *
 * @param <T> 列表项数据
 */
public interface RecycleItemCallBack<T> {

    /**
     * 点击
     *
     * @param type 由各 DataHolder 自定
     */
    void onItemClick(int position, T data, int type);

    /**
     * 选中（RecyclerRadioAdapter 选中项绑定时），不关心选中的可不实现
     */
    default void onItemCheck(int position, T data, boolean isCheck) {
    }
}
