/*
 * Shows a full-width sheet anchored to the bottom of the screen for choosing a payment channel.
 * Tapping a channel passes "wexin" or "alipay" to onDialogCallback, which is inherited from
 * BaseDialog, and does not dismiss the dialog. The cancel entry only dismisses.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;

public class PayDialog extends BaseDialog {

    private TextView dpTvWx;
    private TextView dpTvAli;
    private TextView dpTvCancel;

    public PayDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay;
    }

    @Override
    protected void initView() {
        dpTvWx = findViewById(R.id.dp_tv_wx);
        dpTvAli = findViewById(R.id.dp_tv_ali);
        dpTvCancel = findViewById(R.id.dp_tv_cancel);
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // getWindow can return null, and in that case the gravity, background and size changes are
        // skipped.
        if (window!=null){
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initEvent() {
        // The dialog stays open after a channel is tapped, so the callback decides when it closes.
        dpTvWx.setOnClickListener(v -> {
            if (onDialogCallback != null) onDialogCallback.onClick("wexin");
        });
        dpTvAli.setOnClickListener(v -> {
            if (onDialogCallback != null) onDialogCallback.onClick("alipay");
        });
        dpTvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }
}
