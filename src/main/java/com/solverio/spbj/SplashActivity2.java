/*
 * Alternative splash screen on BaseSplashActivity that supplies only hooks: the layout, the skip
 * button and advert container views, agreement dialog style STYLE_05, and where to go next. Both
 * the guide and main routes open MainActivity and finish, so no separate guide screen opens from
 * here. The two agreement links open in Fhad_WebPageActivity, and accepting the agreement
 * refreshes adverts through MainApplication.
 */
package com.solverio.spbj;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sqm.advert_helper.adv.AgreementStyle;
import com.sqm.advert_helper.adv.BaseSplashActivity;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.constants.URLConfig;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

/**
 * 启动页
 */
public class SplashActivity2 extends BaseSplashActivity {

    @Override
    protected void onAgreement() {
        MainApplication.getInstance().updateAdvert();
    }

    @Override
    protected AgreementStyle getAgreementStyle() {
        return AgreementStyle.STYLE_05;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_splash;
    }

    @Override
    protected TextView getAdvSkipView() {
        // Looked up on each call with no caching; the cast requires bt_confirm to be a TextView.
        return (TextView) findViewById(R.id.bt_confirm);
    }

    @Override
    protected ViewGroup getAdvContainer() {
        return (ViewGroup) findViewById(R.id.rl_content);
    }

    @Override
    protected void goGuideActivity() {
        MainActivity.actionStart(this);
        finish();
    }

    @Override
    protected void goMainActivity() {
        MainActivity.actionStart(this);
        finish();
    }

    @Override
    protected void onUserAgreementClick() {
        Fhad_WebPageActivity.openActivity(this, URLConfig.USER_AGREEMENT, "用户协议");
    }

    @Override
    protected void onPrivacyPolicyClick() {
        Fhad_WebPageActivity.openActivity(this, URLConfig.PRIVACY_POLICY, "隐私政策");
    }
}
