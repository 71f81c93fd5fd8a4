/*
 * Shows centered, prompt-style dialogs for an Activity, all through one shared static Dialog. Each
 * show method first dismisses whatever dialog is stored, then builds a new one, shows it and sets
 * its width to 328 dp. Only after that does it wire the buttons. The methods differ in layout,
 * whether back can cancel, whether a countdown is attached to the confirm button, and the order in
 * which dismiss and the listener run.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.utils.TimerCountUtils;

public class DialogManager {

    /**
     * Holds the most recently shown dialog, so at most one of these dialogs is open at a time; the
     * button handlers dismiss whichever dialog is stored here when they run.
     */
    private static Dialog mCommonDialog;


    public static void showXm(final Activity activity, String title, String content, final OnConfirmListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fhad_cancel_user_dialog, null);
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        // 创建自定义样式的Dialog
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(view);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        // The width is converted from dp to pixels using screen density, e.g. at density 3.0 it
        // becomes 984 px. It is set after show() so it applies to the created window.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        // The confirm TextView is passed to TimerCountUtils along with 10000 and started before
        // the texts are filled; only this variant does so.
        TimerCountUtils timerCountUtils = new TimerCountUtils(activity, 10000, tv_confirm);
        timerCountUtils.start();
        tv_title.setText(title);
        tv_content.setText(content);

        // The cancel button here only closes the dialog and never calls listener.cancel().
        tv_cancel.setOnClickListener(v -> {
            mCommonDialog.dismiss();
        });

        // The dialog is dismissed first, so confirm() runs with mCommonDialog already closed; a
        // new dialog shown from confirm() replaces it cleanly.
        tv_confirm.setOnClickListener(v -> {
            mCommonDialog.dismiss();
            listener.confirm();
        });
    }

    /**
     * Same layout and width as showXm, but with no countdown on the confirm button, and it calls
     * the listener before dismissing.
     */
    public static void showXmTrue(final Activity activity, String title, String content, final OnConfirmListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fhad_cancel_user_dialog, null);
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        // 创建自定义样式的Dialog
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(view);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_title.setText(title);
        tv_content.setText(content);

        tv_cancel.setOnClickListener(v -> {
            mCommonDialog.dismiss();
        });

        // Here confirm() runs before dismiss. If confirm() shows another dialog through this
        // class, mCommonDialog then points at the new one, and this dismiss closes the new dialog
        // instead.
        tv_confirm.setOnClickListener(v -> {
            listener.confirm();
            mCommonDialog.dismiss();
        });
    }


    /**
     * Shows the agreement layout, which cannot be cancelled with back, so one of the listener's
     * two callbacks always runs.
     */
    public static void showAgreement(final Activity activity, final OnConfirmListener listener) {

        View view = LayoutInflater.from(activity).inflate(R.layout.fhad_dialog_agrement, null);
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        // 创建自定义样式的Dialog
        mCommonDialog = new Dialog(activity, R.style.fhad_dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(view);
        mCommonDialog.setCancelable(false); // 不可以用“返回键”取消
        mCommonDialog.show();

        WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328, activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(params);

        TextView tv_confirm= view.findViewById(R.id.tv_confirm);
        // Both buttons call the listener before dismissing, so a dialog opened from the callback
        // is dismissed here right away.
        tv_confirm.setOnClickListener(v -> {
            listener.confirm();
            mCommonDialog.dismiss();
        });
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> {
            listener.cancel();
            mCommonDialog.dismiss();
        });


    }

    /**
     * Implementations must provide cancel() even though only showAgreement calls it.
     */
    public interface OnConfirmListener {
        void confirm();
        void cancel();
    }


}
