/*
 * Shows a static about screen with a back control that closes the activity, a fixed version label,
 * and two links. The links open the privacy policy and user agreement URLs from URLConfig in
 * Fhad_WebPageActivity, each with its own page title.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.constants.URLConfig;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.lanrevan.tino_statusbar.StatusBarUtils;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {
    private FrameLayout titleBackFrameLayout;
    private TextView versionTextView;
    private TextView privacyTextView;
    private TextView userAgreementTextView;

    /**
     * Needs no extras, so any activity can open this screen with a bare intent.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        versionTextView = findViewById(R.id.tv_version);
        privacyTextView = findViewById(R.id.tv_privacy);
        userAgreementTextView = findViewById(R.id.tv_user_agreement);

        titleBackFrameLayout.setOnClickListener(view -> finish());
        // The version label is a literal rather than read from package info, so it changes only
        // when this line is edited.
        versionTextView.setText("V4.3.132");
        privacyTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(AboutUsActivity.this, URLConfig.PRIVACY_POLICY, "隐私政策");
        });
        userAgreementTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(AboutUsActivity.this, URLConfig.USER_AGREEMENT, "用户协议");
        });
    }

    @Override
    protected void initData() {
        // Status bar setup runs in initData, after initView has bound the views, and asks for
        // non-black status bar text.
        StatusBarUtils.setFullView(this).setTextBlack(false);
    }

    @Override
    protected void initEvent() {

    }
}
