/*
 * Base for the bottom-sheet dialogs in this package. onCreate applies a custom theme. onStart then
 * sets up the window in one of two modes, chosen by isFullScreen on each start. One mode is a
 * full-height, non-cancelable sheet with a white background and a peek height equal to the
 * content's measured height. The other is a full-window sheet with a transparent background that
 * is canceled on outside touch. The class also offers a loading indicator created on first use and
 * hidden on every pause, and it reports resume and pause to MobclickAgent.
 */
package com.solverio.spbj.activity.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.solverio.spbj.R;
import com.syvilor.library.loading.LoadingView;
import com.syvilor.library.loading.LoadingViewImpl;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Argument keys that subclasses share for the Bundle passed through setArguments.
     */
    public static final String EXTRA_IMG_PATH = "extra_img_path";
    public static final String EXTRA_MARK_CELL = "extra_mark_cell";
    public static final String EXTRA_CELL_POSITION = "extra_cell_position";

    /**
     * Created on the first showLoading call and reused after that; it stays null until then, so
     * hideLoading does nothing before any showLoading.
     */
    private LoadingView loadingView;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens; a
            // subclass can replace this after calling super.onStart.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (isFullScreen()) {
                // design_bottom_sheet is the sheet container inside the material dialog layout; a
                // MATCH_PARENT height makes the sheet fill the window.
                View bottomSheet = (View) dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);
            } else {
                // In windowed mode the dialog window fills the screen, and the sheet's own
                // background is swapped for a fully transparent drawable so only the content's
                // background shows.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                //去掉原来的背景
                dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(0x00000000));
            }

        }
        // The peek height needs the content's measured height, so this work is posted to the view
        // and runs later instead of inside onStart.
        if (isFullScreen()) {
            final View view = getView();
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The parent of the fragment view is the sheet container, whose
                    // CoordinatorLayout params carry the BottomSheetBehavior; a peek height equal
                    // to the full content height shows all of the content while collapsed.
                    View parent = (View) view.getParent();
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                    BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                    behavior.setPeekHeight(view.getMeasuredHeight());
                    parent.setBackgroundColor(Color.WHITE);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate so that it applies when the dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    public void showLoading(String text) {
        if (loadingView == null) {
            loadingView = new LoadingViewImpl(getContext());
        }
        loadingView.showLoading(text);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding on pause keeps a loading indicator from staying up once the fragment leaves the
        // foreground.
        hideLoading();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void dismiss() {
        // dismiss is skipped whenever the fragment has no fragment manager, for example before it
        // has been added.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    /**
     * Defaults to windowed, transparent mode; a subclass returns true to take the full-height path
     * in onStart.
     */
    public boolean isFullScreen() {
        return false;
    }

    public void showToast(final String msg, final int duration) {
        Toast.makeText(getContext(), msg, duration).show();
    }

    /**
     * Lets the owner learn when the dialog has been dismissed; sub-interfaces add editing
     * callbacks to it.
     */
    public interface BottomDialogHideListener {
        void onDismiss();
    }

}
