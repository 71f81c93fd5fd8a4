/*
 * Builds its dialog as a SheetDialog that wraps the fragment's inflated layout in a
 * CoordinatorLayout holding a full-screen tap catcher and a bottom-sheet frame. The fragment keeps
 * the behavior created inside that dialog so that subclasses can call onPageChange when their
 * pager flips. Order matters: onCreateView inflates and runs initView then setListener, the dialog
 * wraps that content, and only at onStart is behavior copied out.
 */
package com.syvilor.library.bottomdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * 底部弹出的对话框(内容里可放 ViewPager)：子类给出布局(setLayoutId)，在 initView/setListener 里取 mRootView 中的控件，
 * 在 onStart 之后可用 behavior 调整弹出高度。下滑收起或点外部关闭。
 */
public abstract class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    /**
     * Set from getActivity in onAttach, so it is available by the time initView and setListener
     * run.
     */
    protected Activity mActivity;
    protected View mRootView;
    /**
     * Null until onStart; it refers to the behavior created by the current dialog's
     * setContentView.
     */
    protected ViewPagerBottomSheetBehavior<FrameLayout> behavior;

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected void setListener() {
    }

    //ViewPager 翻页后，让 behavior 在新的一页里查找可滚动的子 view
    protected void onPageChange(ViewPager viewPager) {
        // post runs the refresh after the current message, once the page switch has been applied;
        // behavior must already be set, so call this only after onStart.
        viewPager.post(() -> behavior.updateScrollingChild());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning SheetDialog here is what makes the cast in onStart hold.
        return new SheetDialog(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog, not the container, receives this view through
        // setContentView.
        mRootView = inflater.inflate(setLayoutId(), container, false);
        // initView runs before setListener, so listeners can use the views looked up in initView.
        initView();
        setListener();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read here rather than earlier because the dialog creates its behavior only when
        // setContentView wraps the content.
        behavior = ((SheetDialog) getDialog()).behavior;
    }

    /**
     * 把内容放进 CoordinatorLayout 底部的 sheet 里，sheet 由 ViewPagerBottomSheetBehavior 控制
     */
    private static class SheetDialog extends AppCompatDialog {
        /**
         * Replaced on every setContentView call, so the fragment reads it only after content is
         * set.
         */
        private ViewPagerBottomSheetBehavior<FrameLayout> behavior;

        SheetDialog(Context context) {
            super(context);
            // No title bar, so the coordinator can fill the whole window.
            supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }

        @Override
        public void setContentView(View view) {
            Context context = getContext();
            CoordinatorLayout coordinator = new CoordinatorLayout(context);
            View touchOutside = new View(context);
            // This full-size view sits under the sheet; taps that miss the sheet land on it and
            // cancel the dialog.
            touchOutside.setOnClickListener(v -> cancel());
            coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout sheet = new FrameLayout(context);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            behavior = new ViewPagerBottomSheetBehavior<>();
            // Hideable lets a downward drag reach STATE_HIDDEN, and the callback turns that state
            // into cancel, closing the dialog.
            behavior.setHideable(true);
            behavior.addBottomSheetCallback(new com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN) {
                        cancel();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            params.setBehavior(behavior);
            // The caller's view goes into the sheet frame, which is the child the behavior
            // controls.
            sheet.addView(view);
            coordinator.addView(sheet, params);
            super.setContentView(coordinator);
            if (getWindow() != null) {
                // A transparent, full-size window lets the coordinator cover the screen and leaves
                // the area outside the sheet clear.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
