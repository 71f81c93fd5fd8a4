/*
 * Shows and hides a ProgressDialog on the stored Context. Each showLoading call creates a new
 * dialog and keeps only the latest, which hideLoading dismisses if it is still showing.
 */
package com.syvilor.library.loading;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingViewImpl implements LoadingView {
    private Context mContext;

    private ProgressDialog mProgressDialog;

    public LoadingViewImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void showLoading(String message) {
        // The one-argument form always shows a dialog the user cannot cancel.
        showLoading(message, false);
    }

    @Override
    public void showLoading(String message, boolean isWindow) {
        // ProgressDialog.show already displays the dialog with an empty title; isWindow then only
        // sets whether the user may cancel it.
        mProgressDialog = ProgressDialog.show(mContext, "", message);
        mProgressDialog.setCancelable(isWindow);
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
