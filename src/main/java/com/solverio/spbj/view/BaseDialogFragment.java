/*
 * Abstract base for dialog fragments that keeps a shown flag so a second show request is ignored
 * until the dialog is dismissed. It also removes the dialog's title bar and reports dismissal to
 * an optional listener. The three show overloads set the flag, and onDismiss clears it after
 * notifying the listener. Subclasses must implement the three abstract init hooks.
 */
package com.solverio.spbj.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {

    private OnDismissListener mOnDismissListener;
    public boolean mIsShouldFullScreen;
    /**
     * Set by each show overload and cleared in onDismiss. While true, further show calls return
     * early, so the same fragment is not added to a FragmentManager twice.
     */
    private boolean mIsShown;

    protected abstract void initViews(View rootView);
    protected abstract void initListeners();
    protected abstract void initData();

    public void setOnDismissListener(OnDismissListener listener){
        this.mOnDismissListener = listener;
    }

    public void setIsShouldFullScreen(boolean mIsShouldFullScreen) {
        this.mIsShouldFullScreen = mIsShouldFullScreen;
    }

    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Returns silently when already shown. The flag is set only after super.show returns, so if
     * that call throws, the flag stays false.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (mIsShown){
            return;
        }
        super.show(manager, tag);
        mIsShown = true;
    }

    /**
     * When already shown, returns -1 in place of the commit id that super.show would return. Here
     * the flag is set before delegating.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (mIsShown){
            return -1;
        }
        mIsShown = true;
        return super.show(transaction, tag);
    }

    /**
     * Same guard as show, but showNow commits the fragment synchronously before the flag is set.
     */
    @Override
    public void showNow(FragmentManager manager, String tag) {
        if (mIsShown){
            return;
        }
        super.showNow(manager, tag);
        mIsShown = true;
    }

    /**
     * The title-bar feature must be requested before the dialog's content view is set.
     * DialogFragment sets the content later, so requesting it here on the freshly created dialog
     * is in time.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The listener runs after the framework's own dismissal handling. The flag is cleared last, so
     * a later show call is accepted again.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null){
            mOnDismissListener.onDismiss();
        }
        mIsShown = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismissal callback that carries no arguments, for callers that only need to know the dialog
     * has closed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
