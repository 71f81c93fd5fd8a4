/*
 * Shows a single-button notice whose title, message and button label come from setters that
 * initView reads once. An empty title hides its row, and an empty confirm label keeps the layout's
 * default button text. Confirm dismisses the dialog and then notifies the listener if one is set.
 * The close icon and touches outside only dismiss it. The window spans the full width and has a
 * transparent background.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;

public class TipsDialog extends BaseDialog {
    private String title;
    private String content;
    private String confirm;
    private OnDialogClickListener listener;


    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        // Only a non-empty label replaces the button text, whereas an empty title hides the title
        // row entirely.
        if (!TextUtils.isEmpty(confirm)){
            tvConfirm.setText(confirm);
        }
        View view=findViewById(R.id.iv_close);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener check, so confirm still closes it
                // when no listener has been set.
                dismiss();
                if (listener!=null){
                    listener.onConfirmClick();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void initEvent() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setOnDialogListener(OnDialogClickListener listener){
        this.listener=listener;
    }

    /**
     * Only confirm is reported; closing through the icon, the back key or a touch outside gives no
     * callback.
     */
    public interface OnDialogClickListener{
        void onConfirmClick();
    }
}
