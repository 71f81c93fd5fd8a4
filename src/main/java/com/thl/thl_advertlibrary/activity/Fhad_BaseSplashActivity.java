/*
 * Puts consent before any ad on a splash screen. onCreate fills AdvertConfig.appName if it is
 * empty, lets the subclass build its views, then either shows the agreement dialog or goes
 * straight to loading the ad. The agreement dialog, the DialogManager refusal prompt and the ad
 * helper all call back into subclass hooks, and every path ends in skip() or finish(). initView
 * must assign rl_content and tv_skip, because they are handed to the ad helper.
 */
package com.thl.thl_advertlibrary.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.dialog.AgreementDialog;
import com.thl.thl_advertlibrary.dialog.DialogManager;
import com.thl.thl_advertlibrary.helper.TTSplashAdvHelper;

/**
 * Splash base: the subclass sets up its views in initView (rl_content holds the splash ad,
 * tv_skip skips it). While showAgreement() says so, the agreement dialog (layout initAgreement())
 * is shown first: agreeing calls onAgreement(true) and goes on; refusing asks again, and leaving
 * closes the splash. Once agreed the splash ad runs and, when it closes, skip() takes over.
 */
public abstract class Fhad_BaseSplashActivity extends AppCompatActivity {
    protected RelativeLayout rl_content;
    protected TextView tv_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before initView and the dialog so both can use the label; a value the app set
        // earlier is kept.
        if (TextUtils.isEmpty(AdvertConfig.appName)) {
            AdvertConfig.appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        initView();
        if (showAgreement()) {
            showAgreementDialog();
        } else {
            loadSplashAdvert();
        }
    }

    private void showAgreementDialog() {
        // Each retry after a refusal builds a fresh dialog, so the user can move between the two
        // dialogs any number of times.
        new AgreementDialog(this, initAgreement(), new AgreementDialog.OnAgreementDialogListener() {
            @Override
            public void initSpannableString(TextView tvContent, String appName) {
                Fhad_BaseSplashActivity.this.initSpannableString(tvContent, appName);
            }

            @Override
            public void onConfirm() {
                // The subclass records consent first, because loadSplashAdvert checks isAgree and
                // skips the ad when it is false.
                onAgreement(true);
                loadSplashAdvert();
            }

            @Override
            public void onCancel() {
                DialogManager.showAgreement(Fhad_BaseSplashActivity.this, new DialogManager.OnConfirmListener() {
                    @Override
                    public void confirm() {
                        showAgreementDialog();
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                });
            }
        }).show();
    }

    /**
     * The splash ad runs only with consent; without it the splash moves straight on.
     */
    private void loadSplashAdvert() {
        // This path is also reached when showAgreement is false, so the ad runs only if isAgree
        // already reports consent.
        if (!isAgree()) {
            skip();
            return;
        }
        // skip is handed to the helper as the callback to run when it is done.
        TTSplashAdvHelper.showSplashAdv(this, rl_content, tv_skip, this::skip);
    }

    public abstract void initView();

    public abstract boolean showAgreement();

    public abstract boolean isAgree();

    public abstract void onAgreement(boolean isAgree);

    public abstract int initAgreement();

    public abstract void initSpannableString(TextView tvAgreement, String agreeStr);

    public abstract void skip();
}
