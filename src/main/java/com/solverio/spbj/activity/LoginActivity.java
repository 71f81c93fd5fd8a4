/*
 * Runs a sign-in screen that logs the user in with WeChat or QQ, but only after they accept the
 * user agreement and privacy policy. A provider button starts that provider's login, and its
 * listener gets the profile back. The listener builds a LoginRequestBean and calls either
 * bandLogin (link to the current account) or login. On a successful login, the user is stored in
 * MainApplication.userInfo, saved locally and posted on EventBus. The activity then either opens
 * MainActivity or, when started for a result, sends back a boolean through KLoginResult. The flags
 * mIsBindLogin, mIsShouldReturn and mIsChecked, set at launch or by clicks, decide which of these
 * branches each callback takes.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.QQUserInfo;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.LoginRequestBean;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.constants.URLConfig;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Result extra: true after a successful login, false when the user presses back or the back
     * arrow. It is only written when mIsShouldReturn is set.
     */
    public static final String KLoginResult = "login_result";
    /**
     * Serves as the request code for startActivityForResult and also as the result code given to
     * setResult. A caller should therefore check resultCode against this value, not RESULT_OK.
     */
    public static final int KLoginResultRequestCode = 80;
    private static final String KIsBindLogin = "is_bind_login";
    private static final String KIsShouldReturn = "is_should_return";

    private FrameLayout titleBackFrameLayout;
    private ImageView titleBackImageView;
    private LinearLayout weixinLoginLinearLayout;
    private LinearLayout qqLoginLinearLayout;
    private ImageView agreeCheckImageView;
    private TextView privacyTextView, userAgreementTextView;

    /**
     * mIsBindLogin asks to link the third-party account to the current user; mIsShouldReturn means
     * the screen reports back through a result instead of opening MainActivity. Both stay false
     * unless the launch intent carries them.
     */
    private boolean mIsBindLogin, mIsShouldReturn;

    //隐私政策 用户协议
    private boolean mIsPrivacyOpen, mIsUserAgreementOpen, mIsChecked;


    /**
     * The should-return extra is only added when true, because the reader in initData defaults to
     * false. Only in that case is startActivityForResult used, so only then does the caller get
     * onActivityResult.
     */
    public static void actionStart(Activity activity, boolean isBindLogin, boolean isShouldReturn) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KIsBindLogin, isBindLogin);
        if (isShouldReturn) {
            intent.putExtra(KIsShouldReturn, isShouldReturn);
            activity.startActivityForResult(intent, KLoginResultRequestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    protected void initView() {
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        titleBackImageView = findViewById(R.id.iv_title_back);
        weixinLoginLinearLayout = findViewById(R.id.ll_login_weixin);
        qqLoginLinearLayout = findViewById(R.id.ll_login_qq);
        agreeCheckImageView = findViewById(R.id.iv_check);
        privacyTextView = findViewById(R.id.tv_privacy);
        userAgreementTextView = findViewById(R.id.tv_user_agreement);


        // Tints the back arrow dark so it reads against the light, full-screen status bar set up
        // in initData.
        titleBackImageView.setColorFilter(Color.parseColor("#222222"));

        privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTextView.getPaint().setAntiAlias(true);
        userAgreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementTextView.getPaint().setAntiAlias(true);

        // Registers for EventBus so WxMsg events reach onReceiveWxEvent; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    protected void initData() {
        // Draws content behind the status bar and switches its icons and text to black.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        Intent intent = getIntent();
        // Each flag is read only when its extra is present, so a bare launch leaves both false.
        if (null != intent) {
            if (intent.hasExtra(KIsBindLogin))
                mIsBindLogin = intent.getBooleanExtra(KIsBindLogin, false);

            if (intent.hasExtra(KIsShouldReturn))
                mIsShouldReturn = intent.getBooleanExtra(KIsShouldReturn, false);

        }
    }

    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Skip();
            }
        });

        //微信登录
        weixinLoginLinearLayout.setOnClickListener(view -> {
            // Consent gate: without mIsChecked, the WeChat login is never started and a toast asks
            // the user to accept the terms.
            if (!mIsChecked) {
                Toast.makeText(this, "请先阅读并同意用户协议与隐私政策！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same wXchatListener also receives WeChat responses that arrive as WxMsg events
            // through onReceiveWxEvent.
            WxRequest.goLogin(mContext, wXchatListener);
        });

        //QQ登录
        qqLoginLinearLayout.setOnClickListener(view -> {
            if (!mIsChecked) {
                Toast.makeText(this, "请先阅读并同意用户协议与隐私政策！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Result and failure come back through tencentListener.
            TencentHelper.toTencentlogin(mContext, tencentListener);
        });
        //同意协议勾选框
        agreeCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-way toggle: a second tap does not uncheck the box.
                if (mIsChecked) return;//目前仅支持点选一次
                mIsChecked = true;
                agreeCheckImageView.setImageResource(R.mipmap.icon_xuanzhong);
            }
        });
        //跳转隐私政策
        privacyTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(this, URLConfig.PRIVACY_POLICY, "隐私政策");
            // Opening both documents, in either order, ticks the box. For example, tapping privacy
            // sets mIsPrivacyOpen; a later tap on the agreement then sees it true and checks. The
            // flags are set when the page is opened, not when it is read to the end.
            mIsPrivacyOpen = true;
            if (mIsUserAgreementOpen) {
                mIsChecked = true;
                agreeCheckImageView.setImageResource(R.mipmap.icon_xuanzhong);
            }
        });
        //跳转用户协议
        userAgreementTextView.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(this, URLConfig.USER_AGREEMENT, "用户协议");
            mIsUserAgreementOpen = true;
            if (mIsPrivacyOpen) {
                mIsChecked = true;
                agreeCheckImageView.setImageResource(R.mipmap.icon_xuanzhong);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The false result is set before super.onBackPressed finishes the activity, so the caller
        // gets it; outside return mode no result is set.
        if (mIsShouldReturn) {
            Intent intent = new Intent();
            intent.putExtra(KLoginResult, false);
            setResult(KLoginResultRequestCode, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //微信回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxMsg wxMsg) {
        // Hands the WeChat response to WxMgr, which reports through the same listener as a direct
        // login.
        WxMgr.handlerResp(wxMsg.getResp(), wXchatListener);
    }

    private void saveLoginState(UserVo userInfo, String mobile) {
        // A non-empty mobile overrides the user's number; each caller here passes null, so the
        // number is left as is.
        if (!TextUtils.isEmpty(mobile))
            userInfo.setMobile(mobile);

        // The global user is set before MyUtils.saveUserToLocal, since that call is given no user
        // object. The user is then posted so EventBus subscribers can refresh.
        MainApplication.userInfo = userInfo;
        MyUtils.saveUserToLocal();
        MyUtils.setLoginFlag(true);
        EventBus.getDefault().post(userInfo);
    }

    private void Skip() {
        // Normal launch: readyGoThenKill goes to MainActivity. Return mode: a false result is set
        // and the screen finishes.
        if (!mIsShouldReturn) readyGoThenKill(MainActivity.class);
        else {
            if (mIsShouldReturn) {
                Intent intent = new Intent();
                intent.putExtra(KLoginResult, false);
                setResult(KLoginResultRequestCode, intent);
            } else MainActivity.actionStart(this);
            finish();
        }
    }

    /**
     * Handles WeChat login results: it builds the server request from the WeChat profile and
     * navigates once the server replies.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onLoginSuccess(WXUserInfo user) {
            super.onLoginSuccess(user);

            LoginRequestBean bean = new LoginRequestBean();
            boolean isBandLogin = false;
            // Binding needs bind mode, a current user and a non-zero id. If any is missing, even a
            // bind-mode launch falls back to a plain login. User type 2 marks WeChat, and QQ below
            // uses 3.
            if (mIsBindLogin && null != MainApplication.userInfo && 0 != MainApplication.userInfo.getId()) {
                isBandLogin = true;

                bean.setUserType(2);
                bean.setOpenid(user.getOpenid());
                bean.setNickname(user.getNickname());
                bean.setAvatar(user.getHeadimgurl());

                // Only the bind request carries the existing user's id.
                bean.setUserId(MainApplication.userInfo.getId());
            } else {
                bean.setUserType(2);
                bean.setOpenid(user.getOpenid());
                bean.setNickname(user.getNickname());
                bean.setAvatar(user.getHeadimgurl());
            }

            if (isBandLogin) {
                // bandLogin returns no user, so on success the current global user is updated in
                // place with the WeChat nickname and avatar and type 2.
                MethodsRequest.bandLogin(bean, new BaseObserver<BaseEntity<Object>>() {
                    @Override
                    public void onNext(BaseEntity<Object> bean) {
                        if (MyUtils.isResponseSuccess(bean)) {
                            MainApplication.userInfo.setNickname(user.getNickname());
                            MainApplication.userInfo.setAvatar(user.getHeadimgurl());
                            MainApplication.userInfo.setUserType(2);

                            Toast.makeText(LoginActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
                            saveLoginState(MainApplication.userInfo, null);
                            // With a result expected, sets true instead of opening MainActivity;
                            // finish runs in both cases.
                            if (!mIsShouldReturn) MainActivity.actionStart(LoginActivity.this);
                            else {
                                Intent intent = new Intent();
                                intent.putExtra(KLoginResult, true);
                                setResult(KLoginResultRequestCode, intent);
                            }
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(LoginActivity.this, "微信服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // login returns the server's UserVo. The WeChat nickname and avatar replace the
                // server's values, and the user type is kept as the server gave it.
                MethodsRequest.login(bean, new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> bean) {
                        if (MyUtils.isResponseSuccess(bean)) {
                            UserVo userVo = bean.getData();
                            // A success with null data shows no toast and leaves the screen open.
                            if (userVo != null) {
                                userVo.setNickname(user.getNickname());
                                userVo.setAvatar(user.getHeadimgurl());
                                Toast.makeText(LoginActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
                                saveLoginState(userVo, null);
                                if (!mIsShouldReturn) MainActivity.actionStart(LoginActivity.this);
                                else {
                                    Intent intent = new Intent();
                                    intent.putExtra(KLoginResult, true);
                                    setResult(KLoginResultRequestCode, intent);
                                }
                                finish();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(LoginActivity.this, "微信服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onFailed(Exception e) {
            // The exception message is added to the toast.
            Toast.makeText(LoginActivity.this, "微信登录异常，请换其他方式登录:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    // qq登录回调
    private TencentListener tencentListener = new TencentListener() {
        @Override
        public void onLoginSuccess(QQUserInfo userInfo, String openId) {
            super.onLoginSuccess(userInfo, openId);

            LoginRequestBean bean = new LoginRequestBean();
            boolean isBandLogin = false;
            // Same bind rule as WeChat: bind mode, a current user and a non-zero id, else a plain
            // login.
            if (mIsBindLogin && null != MainApplication.userInfo && 0 != MainApplication.userInfo.getId()) {
                isBandLogin = true;

                bean.setUserType(3);
                bean.setOpenid(openId);
                bean.setNickname(userInfo.getNickname());
                bean.setAvatar(userInfo.getFigureurl_qq_2());

                bean.setUserId(MainApplication.userInfo.getId());
            } else {
                bean.setUserType(3);
                bean.setOpenid(openId);
                bean.setNickname(userInfo.getNickname());
                bean.setAvatar(userInfo.getFigureurl_qq_2());
            }

            if (isBandLogin) {
                MethodsRequest.bandLogin(bean, new BaseObserver<BaseEntity<Object>>() {
                    @Override
                    public void onNext(BaseEntity<Object> bean) {
                        // A reply that fails isResponseSuccess is checked with isResponseInvalid
                        // next; a match shows a token-expired toast, anything else a generic QQ
                        // error.
                        if (MyUtils.isResponseSuccess(bean)) {
                            MainApplication.userInfo.setNickname(userInfo.getNickname());
                            MainApplication.userInfo.setAvatar(userInfo.getFigureurl_qq_2());
                            MainApplication.userInfo.setUserType(3);

                            Toast.makeText(LoginActivity.this, "QQ登录成功", Toast.LENGTH_SHORT).show();
                            saveLoginState(MainApplication.userInfo, null);
                            if (!mIsShouldReturn) MainActivity.actionStart(LoginActivity.this);
                            else {
                                Intent intent = new Intent();
                                intent.putExtra(KLoginResult, true);
                                setResult(KLoginResultRequestCode, intent);
                            }
                            finish();
                        } else if (MyUtils.isResponseInvalid(bean))
                            Toast.makeText(LoginActivity.this, "Token 过期", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(LoginActivity.this, "QQ服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                        // The stack trace printed belongs to a new exception built here, not to e.
                        new Exception(TAG + ": qq onError ").printStackTrace();
                    }
                });

            } else {
                //login
                MethodsRequest.login(bean, new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> bean) {
                        if (MyUtils.isResponseSuccess(bean)) {
                            UserVo userVo = bean.getData();
                            if (userVo != null) {
                                userVo.setNickname(userInfo.getNickname());
                                userVo.setAvatar(userInfo.getFigureurl_qq_2());
                                // Unlike the WeChat path, the QQ login path also sets user type 3
                                // on the returned user.
                                userVo.setUserType(3);
                                Toast.makeText(LoginActivity.this, "QQ登录成功", Toast.LENGTH_SHORT).show();
                                saveLoginState(userVo, null);
                                if (!mIsShouldReturn) MainActivity.actionStart(LoginActivity.this);
                                else {
                                    Intent intent = new Intent();
                                    intent.putExtra(KLoginResult, true);
                                    setResult(KLoginResultRequestCode, intent);
                                }
                                finish();
                            }
                        } else if (MyUtils.isResponseInvalid(bean))
                            Toast.makeText(LoginActivity.this, "Token 过期", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(LoginActivity.this, "QQ服务器异常，请换其他方式登录", Toast.LENGTH_SHORT).show();
                        new Exception(TAG + ": qq onError ").printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onFailed(Exception e) {
            // The exception's message is not shown, unlike the WeChat failure toast.
            Toast.makeText(LoginActivity.this, "QQ登录异常,请换其他方式登录", Toast.LENGTH_SHORT).show();
        }
    };
}
