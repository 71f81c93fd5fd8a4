/*
 * Splash screen built on Fhad_BaseSplashActivity that keeps the user's consent to the terms in
 * SPUtils preferences under "is_agree". onCreate loads that flag, and showAgreement uses it to
 * decide whether the agreement dialog is needed. The dialog's layout comes from initAgreement and
 * its linked text from initSpannableString. onAgreement stores consent and refreshes adverts, and
 * skip leads to startBoot, which opens MainActivity after a one-second delay and closes the
 * splash.
 */
package com.solverio.spbj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apache.rio.kluas_base.utils.SPUtils;

import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.constants.URLConfig;
import com.thl.thl_advertlibrary.ComplexClickText;
import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Fhad_BaseSplashActivity {

    private Activity mContext;
    private boolean isAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set when the base class's creation
        // logic runs.
        isAgree = (boolean) SPUtils.get(this, "is_agree", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAgreement(boolean isAgree) {
        // The parameter is ignored; consent is always stored as true.
        SPUtils.put((Context) this, "is_agree", true);
        MainApplication.getInstance().updateAdvert();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        mContext = this;

        //设置状态栏全屏显示
        StatusBarUtils.setFullView(SplashActivity.this).setTextBlack(true);

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_skip = (TextView) findViewById(R.id.bt_confirm);
    }

    @Override
    public boolean showAgreement() {

        // Only users who have not agreed get the dialog, and "is_first" is set to false at the
        // same moment.
        if (!isAgree){
            SPUtils.put((Context) this, "is_first", false);
            return true;
        }

        return false;
    }

    @Override
    public void skip() {
        startBoot();
    }

    @Override
    public boolean isAgree() {
        // Reads preferences afresh instead of the cached field, so it reflects a consent written
        // by onAgreement after onCreate.
        return (boolean) SPUtils.get(this, "is_agree", false);
    }

    /**
     * 延迟启动应用首页
     */
    private void startBoot() {

        // Runs after 1000 ms on the looper of the calling thread; MainActivity is started before
        // the splash is finished.
        new Handler().postDelayed(() -> {

            MainActivity.actionStart(SplashActivity.this);
            finish();

        }, 1000);
    }

    @Override
    public int initAgreement() {
        return R.layout.fhad_dialog_agreement;
    }

    @Override
    public void initSpannableString(TextView tv_agreement_details, String agreeStr) {
        SpannableString mSpannableContent = new SpannableString(agreeStr);
        // agreeStr must contain both 《用户协议》 and 《隐私政策》. Each title is six characters including its
        // brackets, hence the +6 end index, and an indexOf of -1 would make setSpan throw.
        mSpannableContent.setSpan(new ComplexClickText(this, URLConfig.USER_AGREEMENT, "用户协议"), agreeStr.indexOf("《用户协议》"), agreeStr.indexOf("《用户协议》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableContent.setSpan(new ComplexClickText(this, URLConfig.PRIVACY_POLICY, "隐私政策"), agreeStr.indexOf("《隐私政策》"), agreeStr.indexOf("《隐私政策》")+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement_details.setText(mSpannableContent);
        tv_agreement_details.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
