/*
 * Drives first-run consent on a splash screen: a stored flag decides between showing the consent
 * dialog and going straight to the splash ad. Subclasses supply the layout, the ad container and
 * skip view, the two navigation targets and what the two policy links open. The base class owns
 * the flag, the link styling and the loop of refusing and asking again. The flag is written before
 * the ad starts, so later launches skip the dialog and go to the main screen.
 */
package com.sqm.advert_helper.adv;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.dialog.AgreementDialog;
import com.thl.thl_advertlibrary.dialog.DialogManager;
import com.thl.thl_advertlibrary.helper.TTSplashAdvHelper;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * Splash base: until the user agrees (SP "is_agree") the agreement dialog of getAgreementStyle()
 * is shown, its 《用户协议》/《隐私政策》 opening the subclass's pages; refusing asks again, and
 * leaving closes the splash; agreeing calls onAgreement(). Then the splash ad runs in
 * getAdvContainer() and, when it closes, the first launch (just agreed) goes to the guide and later
 * launches to the main screen.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
    private static final String KEY_IS_AGREE = "is_agree";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        // The app label is filled in only when no name has been set, so a name configured before
        // this screen is kept.
        if (TextUtils.isEmpty(AdvertConfig.appName)) {
            AdvertConfig.appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        // SPUtils.get returns an Object; the false default makes a missing key count as not yet
        // agreed, which shows the dialog.
        if ((boolean) SPUtils.get(this, KEY_IS_AGREE, false)) {
            loadSplashAdvert(false);
        } else {
            showAgreementDialog();
        }
    }

    private void showAgreementDialog() {
        new AgreementDialog(this, getAgreementStyle().getLayoutId(), new AgreementDialog.OnAgreementDialogListener() {
            @Override
            public void initSpannableString(TextView tvContent, String agreeStr) {
                SpannableString content = new SpannableString(agreeStr);
                // Each phrase is linked only where it first occurs in the dialog text; a phrase
                // missing from the text simply gets no link.
                setLinkSpan(content, agreeStr, "《用户协议》", () -> onUserAgreementClick());
                setLinkSpan(content, agreeStr, "《隐私政策》", () -> onPrivacyPolicyClick());
                tvContent.setText(content);
                // ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onConfirm() {
                // The flag is saved before onAgreement and the ad, so the dialog is not shown on
                // the next launch; passing true marks this run as the first, which leads to the
                // guide.
                SPUtils.put(BaseSplashActivity.this, KEY_IS_AGREE, true);
                onAgreement();
                loadSplashAdvert(true);
            }

            @Override
            public void onCancel() {
                // Refusing opens a second prompt: confirming builds a fresh agreement dialog,
                // cancelling finishes the activity without loading the ad.
                DialogManager.showAgreement(BaseSplashActivity.this, new DialogManager.OnConfirmListener() {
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

    private void setLinkSpan(SpannableString content, String text, String phrase, Runnable onClick) {
        int start = text.indexOf(phrase);
        if (start < 0) return;
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Links take the fhad_link colour and drop the default underline.
                ds.setColor(ContextCompat.getColor(BaseSplashActivity.this, R.color.fhad_link));
                ds.setUnderlineText(false);
            }
        }, start, start + phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void loadSplashAdvert(boolean isFirstLaunch) {
        // The callback given to the helper picks the destination from isFirstLaunch, which is true
        // only when reached from onConfirm.
        TTSplashAdvHelper.showSplashAdv(this, getAdvContainer(), getAdvSkipView(), () -> {
            if (isFirstLaunch) {
                goGuideActivity();
            } else {
                goMainActivity();
            }
        });
    }

    /** Called once the user has agreed, before the splash ad. */
    protected void onAgreement() {
    }

    protected abstract AgreementStyle getAgreementStyle();

    protected abstract int getLayoutResID();

    protected abstract TextView getAdvSkipView();

    protected abstract ViewGroup getAdvContainer();

    protected abstract void goGuideActivity();

    protected abstract void goMainActivity();

    protected abstract void onUserAgreementClick();

    protected abstract void onPrivacyPolicyClick();
}
