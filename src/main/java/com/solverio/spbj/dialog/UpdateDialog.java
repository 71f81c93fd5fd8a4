/*
 * Shows an update prompt with the description from a ConfigPackageUpdateVo and reports whether the
 * user chose to update or to ignore. The data object and the listener both come from the
 * constructor. A null data object leaves the layout's default text, and a null listener makes both
 * buttons only dismiss. The close icon dismisses without any callback.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;

import java.util.Objects;

public class UpdateDialog extends BaseDialog {
    /**
     * Package-private; initData reads it to fill in the description text.
     */
    ConfigPackageUpdateVo configPackageUpdateVo;

    private TextView contentTextView;
    private TextView doUpgradeTextView;
    private TextView ignoreTextView;
    private View ivClose;

    public UpdateDialog(Context context, ConfigPackageUpdateVo apkModel, OnUpdateChooseListener updateChooseListener) {
        super(context);
        this.configPackageUpdateVo = apkModel;
        listener = updateChooseListener;
    }

    private OnUpdateChooseListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void initView() {
        contentTextView = findViewById(R.id.tv_content);
        doUpgradeTextView = findViewById(R.id.tv_update);
        ignoreTextView = findViewById(R.id.tv_ignore);
        ivClose = findViewById(R.id.iv_close);
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.transparent);
        if (configPackageUpdateVo != null) {
            contentTextView.setText(configPackageUpdateVo.getDescription());
        }
    }

    @Override
    protected void initEvent() {
        // Dismisses before notifying, so the listener runs after the prompt has been asked to
        // close.
        doUpgradeTextView.setOnClickListener(v -> {
            dismiss();
            if (null != listener) listener.onUpdate();
        });
        ignoreTextView.setOnClickListener(v -> {
            dismiss();
            if (null != listener) listener.onIgnore();
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnUpdateChooseListener {
        void onUpdate();

        void onIgnore();
    }
}
