/*
 * Shows camera filters in a horizontal list inside a bottom sheet and passes the tapped position
 * to a callback supplied by the caller. initView looks up the list view, and onViewCreated then
 * gives it a horizontal layout and a CameraFilterAdapter. onStart leaves the screen behind
 * undimmed and sets a peek height of 300. The callback must be set through setOnFilterClick before
 * any filter is tapped, because the click handler calls it directly.
 */
package com.solverio.spbj.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.bottomdialog.ViewPagerBottomSheetDialogFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.CameraFilterAdapter;

public class ImageFilterDialog extends ViewPagerBottomSheetDialogFragment {

    private RecyclerView dfRvFilter;
    private OnFilterClick onFilterClick;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_filter;
    }

    @Override
    protected void initView() {
        dfRvFilter = mRootView.findViewById(R.id.df_rv_filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager  layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dfRvFilter.setLayoutManager(layoutManager);
        CameraFilterAdapter adapter = new CameraFilterAdapter(mActivity);
        dfRvFilter.setAdapter(adapter);

        // The adapter's position is passed on unchanged, so the callback's index follows the
        // adapter's item order.
        adapter.setOnItemClickListener(position -> onFilterClick.position(position));
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //背景不变暗
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        behavior.setPeekHeight(300);
    }

    public OnFilterClick getOnFilterClick() {
        return onFilterClick;
    }

    /**
     * Returns this, so the callback can be chained right after construction.
     */
    public ImageFilterDialog setOnFilterClick(OnFilterClick onFilterClick) {
        this.onFilterClick = onFilterClick;
        return this;
    }

    public interface OnFilterClick{
         void position(int po);
    }
}
