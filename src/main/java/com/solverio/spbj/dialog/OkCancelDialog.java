/*
 * Shows a two-button confirmation dialog whose title, message and button labels come from fields
 * set through the setters. initView reads those fields once, so they take effect only if they are
 * set before the views are built. Each button dismisses the dialog first and then, if a listener
 * is set, reports which side was tapped. The close icon and touches outside only dismiss it. The
 * window is stretched to full width and gets a transparent background.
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

public class OkCancelDialog extends BaseDialog {
    private String title;
    private String content;
    private String rightStr;
    private String leftStr;
    private OnDialogClickListener listener;


    public OkCancelDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ok_cancel;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        // TextUtils.isEmpty treats both null and an empty string as empty, so an unset title
        // removes the row with GONE instead of leaving blank space.
        if (TextUtils.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        TextView tvRight = findViewById(R.id.tv_confirm);
        tvRight.setText(rightStr);
        TextView tvLeft=findViewById(R.id.tv_cancel);
        tvLeft.setText(leftStr);
        View view=findViewById(R.id.iv_close);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener check, so the button still closes
                // the dialog when no listener has been set.
                dismiss();
                if (listener!=null){
                    listener.onRightClick();
                }
            }
        });
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null){
                    listener.onLeftClick();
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
        // A ColorDrawable of 0 is fully transparent, so only the layout itself is drawn and the
        // default window background is hidden.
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

    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }

    public void setLeftStr(String leftStr) {
        this.leftStr = leftStr;
    }

    public void setOnDialogListener(OnDialogClickListener listener){
        this.listener=listener;
    }

    /**
     * Receives the tapped side after the dialog has been dismissed; the close icon reports
     * nothing.
     */
    public interface OnDialogClickListener{
        void onLeftClick();
        void onRightClick();
    }
}
