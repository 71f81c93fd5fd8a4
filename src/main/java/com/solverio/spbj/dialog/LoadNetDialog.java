/*
 * Shows a network-loading indicator as a ProgressDialog that uses a custom layout and leaves the
 * screen behind undimmed.
 */
package com.solverio.spbj.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solverio.spbj.R;

public class LoadNetDialog extends ProgressDialog {

    public LoadNetDialog(Context context) {
        super(context);
    }

    public LoadNetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the content after super.onCreate replaces the layout that the parent progress
        // dialog builds.
        setContentView(R.layout.load_net_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //背景不变暗
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }
}
