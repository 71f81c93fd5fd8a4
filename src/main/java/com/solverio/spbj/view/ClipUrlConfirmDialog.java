/*
 * Modal confirmation dialog offering only a cancel and a confirm text button, each of which closes
 * the dialog and then tells an optional listener which one was pressed. The layout and window
 * sizing are applied in onCreate, when the dialog is first created. The window wraps its content
 * on a transparent background, so only the layout's own drawing is visible.
 */
package com.solverio.spbj.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solverio.spbj.R;

public class ClipUrlConfirmDialog extends ProgressDialog {

    private TextView cancelTextView;
    private TextView confirmTextView;

    /**
     * Read when a button is clicked, not when it is wired up, so it can be set before or after the
     * dialog is shown; null means clicks only dismiss.
     */
    private OnStateChangeListener mOnStateChangeListener;


    public ClipUrlConfirmDialog(Context context) {
        super(context);
    }

    public ClipUrlConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());

    }

    /**
     * Cancelable false blocks the back key and outside-touch cancel is off, so the two buttons or
     * an explicit dismiss call are the only ways to close the dialog. setContentView must run
     * before the findViewById calls, which would otherwise return null.
     */
    private void init(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_view_clip_url_confirm_dialog);
        // The window attributes are changed after the content is set, making the window exactly as
        // large as the layout in both directions.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelTextView = findViewById(R.id.tv_cancel);
        confirmTextView = findViewById(R.id.tv_confirm);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closing when onCancel runs.
                dismiss();
                if (mOnStateChangeListener != null) {
                    mOnStateChangeListener.onCancel();
                }
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as cancel: dismiss, then onConfirm.
                dismiss();
                if (mOnStateChangeListener != null) {
                    mOnStateChangeListener.onConfirm();
                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Receives exactly one of the two calls per button press.
     */
    public interface OnStateChangeListener {
        void onCancel();

        void onConfirm();
    }

}
