/*
 * Dialog base that follows an activity's creation steps. onCreate sets the layout from
 * getLayoutId, then calls initView, initData and initEvent in that order, so subclasses find their
 * views before filling them and attaching listeners. Each constructor stores the given context in
 * mContext, and a String callback can be set for subclasses to call.
 */
package com.syvilor.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 模仿activity的生命周期，在oncreate添加回调方法
 */

public abstract class BaseDialog extends Dialog {
    public Context mContext;
    protected OnDialogCallback<String> onDialogCallback;

    public BaseDialog(Context context) {
        super(context);
        initDialog(context);
    }

    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        initDialog(activity);
    }

    public BaseDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        initDialog(activity);
    }

    private void initDialog(Context context){
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups in initView depend on this layout being set first.
        setContentView(getLayoutId());
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public void setOnDialogCallback(OnDialogCallback<String> onDialogCallback) {
        this.onDialogCallback = onDialogCallback;
    }
}
