/*
 * Keeps a ViewPagerBottomSheetBehavior bottom sheet in step with a ViewPager. setupViewPager
 * searches up from the pager for the enclosing sheet and, if one exists, attaches a listener that
 * makes the sheet's behavior refresh its scrolling child each time a page is selected. Pagers
 * outside such a sheet are left untouched.
 */
package com.syvilor.library.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.syvilor.library.bottomdialog.ViewPagerBottomSheetBehavior;

public final class BottomSheetUtils {

    public static void setupViewPager(ViewPager viewPager) {

        View bottomSheet = findBottomSheetParent(viewPager);

        if (bottomSheet != null) {

            viewPager.addOnPageChangeListener(new BottomSheetViewPagerListener(viewPager, bottomSheet));
        }
    }

    /**
     * Checks the view itself first, then each ancestor, and returns the first whose
     * CoordinatorLayout params carry a ViewPagerBottomSheetBehavior. The walk ends with null at a
     * parent that is not a View.
     */
    private static View findBottomSheetParent(View view) {

        View current = view;

        while (current != null) {

            ViewGroup.LayoutParams params = current.getLayoutParams();

            if (params instanceof CoordinatorLayout.LayoutParams &&
                    ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return current;
            }

            ViewParent parent = current.getParent();

            current = (parent != null && parent instanceof View) ? (View) parent : null;
        }

        return null;
    }

    public static class BottomSheetViewPagerListener extends ViewPager.SimpleOnPageChangeListener {

        private final ViewPager viewPager;
        private final ViewPagerBottomSheetBehavior<View> behavior;

        public BottomSheetViewPagerListener(final ViewPager viewPager, final View bottomSheet) {

            this.viewPager = viewPager;
            this.behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        }

        @Override
        public void onPageSelected(int position) {

            // Posted rather than called directly, so the update runs on a later pass of the
            // message queue after the page change has been handled.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    behavior.updateScrollingChild();
                }
            });
        }
    }
}
