/*
 * Remembers the sheet view each time the behavior lays it out and offers a way to force another
 * layout pass later. The static from() fetches this behavior type from a view's CoordinatorLayout
 * params.
 */
package com.syvilor.library.bottomdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

/**
 * BottomSheetBehavior for a sheet that holds a ViewPager: after the page changes,
 * updateScrollingChild lays the sheet out again so the behavior looks up its scrolling child anew.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Weak, so the behavior does not keep the sheet view alive; null until the first layout pass.
     */
    private WeakReference<V> viewRef;

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Refreshed on every layout pass, so it always points at the latest child laid out.
        viewRef = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    //页面切换后重新查找可滚动的子 view
    public void updateScrollingChild() {
        // Before the first layout, or once the view is gone, this does nothing.
        V view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.requestLayout();
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // from() fails fast with IllegalArgumentException when the view is not inside a
        // CoordinatorLayout or carries a different behavior type.
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }
}
