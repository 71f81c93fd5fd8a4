/*
 * Confirms a completed payment and offers follow-up actions: acknowledging, going home, or binding
 * a login. When MyUtils.isLogin reports no login, the message asks the user to log in soon and the
 * not-logged-in tip and the bind button are shown. Otherwise both stay hidden. The go-home entry
 * is shown unless setIsGoHomeVisible(false) is called before the views are built. Every action
 * dismisses the dialog first and then notifies the OnStateListener if one is set.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.MyUtils;

public class PaySuccessDialog extends BaseDialog {

    private TextView paySuccessTextView;
    private TextView goHomeTextView;
    private TextView bindLoginTextView;
    private TextView unloginTipTextView;
    /**
     * Defaults to true, so the go-home entry appears unless it is turned off.
     */
    private boolean misGoHomeVisible =true;

    public PaySuccessDialog(Context context) {
        super(context);
    }

    private OnStateListener mOnStateListener;

    public void setOnStateListener(OnStateListener onStateListener) {
        mOnStateListener = onStateListener;
    }

    public void setIsGoHomeVisible(boolean misGoHomeVisible) {
        this.misGoHomeVisible = misGoHomeVisible;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay_success;
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        if (window!=null){
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        paySuccessTextView = findViewById(R.id.tv_pay_success);
        unloginTipTextView = findViewById(R.id.tv_pay_unlogin_tip);
        goHomeTextView = findViewById(R.id.tv_go_home);
        bindLoginTextView = findViewById(R.id.tv_bind_login);

        if (misGoHomeVisible) {
            goHomeTextView.setVisibility(View.VISIBLE);
        } else {
            goHomeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The login state is read once here and is not checked again by this class.
        if (!MyUtils.isLogin()) {
            paySuccessTextView.setText("支付成功！为避免数据丢失， 请您尽快登录~");
            unloginTipTextView.setVisibility(View.VISIBLE);
            bindLoginTextView.setVisibility(View.VISIBLE);
        } else {
            unloginTipTextView.setVisibility(View.GONE);
            bindLoginTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        // The success message itself serves as the acknowledge button and triggers onPaySuccess.
        paySuccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnStateListener != null) {
                    mOnStateListener.onPaySuccess();
                }
            }
        });
        bindLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnStateListener != null) {
                    mOnStateListener.onGoBindLogIn();
                }
            }
        });
        goHomeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnStateListener != null) {
                    mOnStateListener.onGoHome();
                }
            }
        });
    }

    /**
     * Each callback runs after the dialog has been dismissed.
     */
    public interface OnStateListener {
        void onPaySuccess();

        void onGoHome();

        void onGoBindLogIn();
    }
}
