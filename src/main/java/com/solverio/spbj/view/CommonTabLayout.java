/*
 * Row of equal-width tab views, each added view wrapped in a MenuItem that stores the caller's id
 * as the view's id along with an extra object. A click on a tab reports its id and extra to the
 * click listener but does not change selection. The caller drives selection through
 * setItemSelected, which selects one position, deselects the rest and reports the changes to the
 * select listener. Positions are indexes into the list in the order items were added.
 */
package com.solverio.spbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用标签Layout
 *
 * */
public class CommonTabLayout extends LinearLayout {

    /**
     * Items in addItem order. setItemSelected and getItemView use indexes into this list, not the
     * id passed to addItem.
     */
    private List<MenuItem> mMenuItems = new ArrayList<>();
    /**
     * Item chosen by the last setItemSelected call whose position was in range; null until then.
     */
    private MenuItem mSelectItem;

    private OnTabItemClickListener mOnTabItemClickListener;
    private OnTabItemSelectListener mOnTabItemSelectListener;

    public CommonTabLayout(Context context) {
        super(context);
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setTabItemClickListener(OnTabItemClickListener listener){
        this.mOnTabItemClickListener = listener;
    }

    public void setTabItemSelectListener(OnTabItemSelectListener listener){
        this.mOnTabItemSelectListener = listener;
    }


    /**
     * A null view is ignored. A width of 0 with weight 1 splits the row equally, so with three
     * items each takes a third of the width. The given id replaces the view's own id, and
     * duplicate ids are not checked.
     */
    public void addItem(int id, View itemView, Object  extra){

        if (itemView == null){
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        itemView.setLayoutParams(params);
        addView(itemView);
        MenuItem menuItem = new MenuItem(itemView);
        menuItem.setData(id, extra);
        mMenuItems.add(menuItem);
    }

    /**
     * Clears the item list along with the child views, so positions restart from 0 for the next
     * addItem.
     */
    @Override
    public void removeAllViews() {
        mMenuItems.clear();
        super.removeAllViews();
    }


    /**
     * Binds one tab view to its extra object; the tab's id is kept only on the view itself.
     */
    private class MenuItem {
        private View rootView;
        private Object extra;

        public MenuItem(View rootView) {
            this.rootView = rootView;
            // The click listener field is read at click time, so it may be set after items are
            // added. The callback gets the id and extra, not the position.
            this.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v){
                    if (mOnTabItemClickListener == null){
                        return;
                    }
                    mOnTabItemClickListener.onClick(getId(), extra);
                }
            });
        }

        public void setData(int id, Object  extra){
            rootView.setId(id);
            this.extra = extra;
        }

        public int getId(){
            return rootView.getId();
        }

        /**
         * Changes the view's selected state, which drives any state-list drawables, and reports
         * the new state with the item's id and extra.
         */
        public void setSelect(boolean isSelect){
            rootView.setSelected(isSelect);
            if (mOnTabItemSelectListener != null){
                mOnTabItemSelectListener.onSelect(rootView, isSelect, rootView.getId(), extra);
            }
        }
    }

    /**
     * Example with three items and position 1: item 0 is deselected, the previous selection is
     * reported as unselected, item 1 becomes the selected item and is reported as selected, and
     * item 2 is deselected. A position outside the list matches no item, so every item is
     * deselected and the stored selection is left unchanged.
     */
    public void setItemSelected(int position){
        int size = mMenuItems.size();
        for (int i = 0; i < size; i++){
            MenuItem item = mMenuItems.get(i);
            if (i == position){
                if (mSelectItem != null && mOnTabItemSelectListener != null){
                    mOnTabItemSelectListener.onSelect(mSelectItem.rootView, false, mSelectItem.getId(), mSelectItem.extra);
                }
                mSelectItem = item;
                mSelectItem.setSelect(true);
                if (mOnTabItemSelectListener != null){
                    mOnTabItemSelectListener.onSelect(mSelectItem.rootView, true, mSelectItem.getId(), mSelectItem.extra);
                }
            }else{
                item.setSelect(false);
            }
        }
    }

    /**
     * Returns null for any position outside 0 to size minus 1, including when the list is empty.
     */
    public View getItemView(int position){
        if (position < 0 || position >= mMenuItems.size()){
            return null;
        }
        return mMenuItems.get(position).rootView;
    }



    public interface OnTabItemClickListener{
        void onClick(int id, Object extra);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View itemView, boolean isSelected, int id, Object extra);
    }

}
