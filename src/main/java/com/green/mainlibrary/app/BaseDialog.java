/*
 * Base for dialogs whose subclasses supply a layout and three setup hooks. onCreate sets the
 * layout, then runs initView, initData and initEvent in that order, so views exist before data or
 * listeners touch them. Every constructor records the passed context in mContext, and a String
 * callback can be attached for subclasses to call.
 */
package com.green.mainlibrary.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvilor.library.dialog.OnDialogCallback;

public abstract class BaseDialog extends Dialog {

    public Context mContext;

    //自定义回调
    protected OnDialogCallback<String> onDialogCallback;

    //抽象函数
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();


    public BaseDialog(Context context) {
        super(context);
        initDialog(context);
    }

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public BaseDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initDialog(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before initView, or subclass lookups of child views would find
        // nothing.
        setContentView(getLayoutId());

        initView();

        initData();

        initEvent();
    }

    public void setOnDialogCallback(OnDialogCallback<String> onDialogCallback) {
        this.onDialogCallback = onDialogCallback;
    }
}
