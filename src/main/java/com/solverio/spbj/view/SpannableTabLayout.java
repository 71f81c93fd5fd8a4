/*
 * Keeps a list of tab entries that runs parallel to the child views added through addItem, so a
 * list index is also a tab's position. Each entry routes its view's clicks to the layout's click
 * listener and pushes its selected state to the layout's select listener. Both listeners are read
 * from the layout's fields when an event happens, so they can be set before or after tabs are
 * added. removeAllViews resets the list and the views together so the two never drift apart.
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
 * A row of tabs that keep their own width (for a scrolling row), each with its own margins.
 * Positions follow addItem order; a click reports the tab's id and extra.
 */
public class SpannableTabLayout extends LinearLayout {

    /**
     * One entry per added tab in insertion order; setItemSelected indexes into it, so it must stay
     * in step with the views added by addItem.
     */
    private List<MenuItem> mMenuItems = new ArrayList<>();
    private MenuItem mSelectItem;

    private OnTabItemClickListener mOnTabItemClickListener;
    private OnTabItemSelectListener mOnTabItemSelectListener;

    public SpannableTabLayout(Context context) {
        super(context);
    }

    public SpannableTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        this.mOnTabItemClickListener = listener;
    }

    public void setTabItemSelectListener(OnTabItemSelectListener listener) {
        this.mOnTabItemSelectListener = listener;
    }

    /**
     * Adds a tab of its content's width with the given margins (px). A null view is ignored.
     */
    public void addItem(int id, View itemView, int left, int top, int right, int bottom, Object extra) {
        if (itemView == null) {
            return;
        }
        // WRAP_CONTENT width keeps each tab at its content width instead of sharing the row out;
        // MATCH_PARENT height stretches it to the row's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(left, top, right, bottom);
        // Any layout params the view already had are replaced, so the margins passed here are the
        // only ones applied.
        itemView.setLayoutParams(params);
        addView(itemView);
        MenuItem menuItem = new MenuItem(itemView, id, extra);
        mMenuItems.add(menuItem);
    }

    @Override
    public void removeAllViews() {
        // Clearing the list here keeps positions in step with the views: after a reset, the next
        // addItem is position 0 again.
        mMenuItems.clear();
        mSelectItem = null;
        super.removeAllViews();
    }

    /**
     * Marks the tab at position selected and the others not; each change is told to the select
     * listener.
     */
    public void setItemSelected(int position) {
        // Every tab is visited, so the select listener fires once per tab on each call, including
        // tabs whose state did not change; a position outside 0..size-1 deselects all tabs and
        // leaves mSelectItem as it was.
        for (int i = 0; i < mMenuItems.size(); i++) {
            MenuItem item = mMenuItems.get(i);
            if (i == position) {
                mSelectItem = item;
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
        }
    }

    private class MenuItem {
        private final View rootView;
        private final int id;
        private final Object extra;

        MenuItem(View rootView, int id, Object extra) {
            this.rootView = rootView;
            this.id = id;
            this.extra = extra;
            // The listener field is read when the click happens, so a listener set later still
            // gets clicks from tabs added earlier; with no listener set, the click is dropped.
            this.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTabItemClickListener != null) {
                        mOnTabItemClickListener.onClick(MenuItem.this.id, MenuItem.this.extra);
                    }
                }
            });
        }

        void setSelect(boolean isSelect) {
            rootView.setSelected(isSelect);
            if (mOnTabItemSelectListener != null) {
                mOnTabItemSelectListener.onSelect(rootView, isSelect, id, extra);
            }
        }
    }

    public interface OnTabItemClickListener {
        void onClick(int id, Object object);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View view, boolean isSelect, int id, Object object);
    }
}
