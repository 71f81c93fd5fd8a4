/*
 * Offers three share targets and forwards each tap to the matching method of the SharedListener
 * passed to the constructor. The window wraps its content, has a transparent background, and
 * closes on back or on a touch outside. Each share icon calls the listener before dismissing. The
 * close icon only dismisses.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;

import java.util.Objects;

public class ShareDialog extends BaseDialog {

    private ImageView dsIvWx, dsIvQq, dsIvWeibo, icClose;
    private SharedListener listener;

    /**
     * The listener is required, because every share icon calls it directly.
     */
    public ShareDialog(Context context, SharedListener mlistener) {
        super(context);
        listener = mlistener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void initView() {
        dsIvQq = findViewById(R.id.ds_iv_qq);
        dsIvWx = findViewById(R.id.ds_iv_wx);
        dsIvWeibo = findViewById(R.id.ds_iv_weibo);
        icClose = findViewById(R.id.iv_close);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initEvent() {
        // Here the listener runs before dismiss, so its work starts while the dialog is still
        // showing.
        dsIvWx.setOnClickListener(view -> {
            listener.sharedToWXFriend();
            dismiss();
        });
        dsIvQq.setOnClickListener(view -> {
            listener.sharedToQQFriend();
            dismiss();
        });
        dsIvWeibo.setOnClickListener(view -> {
            listener.sharedToSina();
            dismiss();
        });
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * One method is called per tap, before the dialog closes; the close icon calls none of them.
     */
    public interface SharedListener {
        void sharedToWXFriend();

        void sharedToQQFriend();

        void sharedToSina();
    }
}
