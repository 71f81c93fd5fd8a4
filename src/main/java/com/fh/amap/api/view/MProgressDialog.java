/*
 * Builds a modal loading dialog: a borderless, transparent, dimmed window that holds an inflated
 * progress-spinner layout and an optional tip text. The text stored by setMessage is applied only
 * when the dialog attaches to its window, so it must be set before show().
 */
package com.fh.amap.api.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fh.amap.R;

public class MProgressDialog extends Dialog {

    private TextView tipTextView;
    private String message;

    public MProgressDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this call comes before
        // initView's setContentView; reversing the order makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initView();
    }

    private void initView() {
        @SuppressLint("InflateParams") View localView = LayoutInflater.from(getContext()).inflate(R.layout.amap_load_view, null);
        ProgressBar progressBar = localView.findViewById(R.id.progressBar);
        // Tints the spinner by multiplying the accent color over the drawable's pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        tipTextView = localView.findViewById(R.id.tipTextView);
        // Neither a back press nor an outside tap dismisses it, so the caller must call dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(localView);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null or empty message hides the tip entirely, so the spinner stands alone.
        if (message == null || "".equals(message)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(message);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
