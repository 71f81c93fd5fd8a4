/*
 * A full-width dialog that cannot be dismissed by back or outside touch, showing the app agreement
 * text and two buttons. The caller supplies the layout and a listener. The listener styles the
 * agreement text and is told which button was pressed, after which the dialog closes itself.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.config.AdvertConfig;

public class AgreementDialog extends Dialog {
    OnAgreementDialogListener listener;
    private int layoutResID;

    /**
     * The layout passed here must contain the views fhad_tv_agreement, fhad_tv_agree and
     * fhad_tv_dis_agree, or onCreate fails on a null view. The listener must be non-null.
     */
    public AgreementDialog(Context context, int layoutId, OnAgreementDialogListener listener) {
        super(context);
        this.listener = listener;
        this.layoutResID = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        String content = getContext().getString(R.string.fhad_app_agreement);
        // The agreement resource is a format string whose placeholder gets AdvertConfig.appName,
        // so the app name only has to be set in one place.
        String allMsg = String.format(content, AdvertConfig.appName);
        TextView tv_agreement = (TextView) findViewById(R.id.fhad_tv_agreement);
        TextView tv_agree = (TextView) findViewById(R.id.fhad_tv_agree);
        TextView tv_dis_agree = (TextView) findViewById(R.id.fhad_tv_dis_agree);
        // The listener gets the whole formatted message, not just the app name, and decides how to
        // style or link it in the TextView.
        listener.initSpannableString(tv_agreement, allMsg);
        tv_agree.setOnClickListener(v -> {
            listener.onConfirm();
            dismiss();
        });
        tv_dis_agree.setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        // With both forms of cancel turned off, the only way out is one of the two buttons, so
        // exactly one of onConfirm or onCancel runs.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // MATCH_PARENT width plus a transparent window background lets the layout's own background
        // and margins define how the dialog looks.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface OnAgreementDialogListener {
        void initSpannableString(TextView tvContent, String appName);

        void onConfirm();

        void onCancel();
    }

}
