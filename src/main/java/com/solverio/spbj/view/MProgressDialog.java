/*
 * Modal loading dialog with a spinning progress indicator tinted in the accent colour and an
 * optional message line below it. The window, layout and cancel rules are all set up in the
 * constructor. The stored message is applied to the view each time the dialog's window is
 * attached.
 */
package com.solverio.spbj.view;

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

import com.solverio.spbj.R;

public class MProgressDialog extends Dialog {

    private String message;
    private TextView tipTextView;

    public MProgressDialog(Context context) {
        super(context);
        // Requesting no title must come before setContentView, which runs inside initView just
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Dims the screen behind the transparent dialog window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.load_view, null);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // MULTIPLY blends the accent colour into the spinner's indeterminate drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        tipTextView = rootView.findViewById(R.id.tipTextView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    /**
     * Only stores the text. The view is updated in onAttachedToWindow, so a call made while the
     * dialog is already attached is not seen until the window is attached again.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null or empty text hides the message view entirely; any other text is shown.
        if (message != null && !"".equals(message)) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(this.message);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
