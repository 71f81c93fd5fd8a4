/*
 * Lets the user pick a membership product and pay for it with WeChat Pay or Alipay, then refreshes
 * the stored user's VIP state. initData loads the product list into mVipTypeList, which the
 * horizontal VipTypeAdapter renders; card clicks write the chosen position into mChosenTypeIndex.
 * The pay button reads that index and the payment-method flag, asks the server for order data and
 * hands it to the payment SDK. Payment outcomes arrive through wXchatListener or the EventBus
 * subscribers and lead to paySuccess, which reloads user info and shows PaySuccessDialog. When
 * launched for a result, the activity reports KPayResult back with result code KPayForReturnCode.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_third.alipay.AlipayUtils;
import apache.rio.kluas_third.alipay.PayResult;
import apache.rio.kluas_third.alipay.event.AliPayEvent;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxPayMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.PayRequestBean;
import com.solverio.spbj.bean.response.GoodsInfoCliVo;
import com.solverio.spbj.bean.response.OrderVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.PaySuccessDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP中心界面
 */

public class VIPCenterActivity extends BaseActivity {
    //支付界面返回码
    public final static int KPayForReturnCode = 144;
    //支付界面返回intent中是否成功
    public final static String KPayResult = "is_pay_success";
    //是否返回
    public final static String KIsPayShouldReturn = "is_pay_should_return";
    //微信支付
    public final static int WEIXIN_PAY = 1;
    //支付宝支付
    public final static int ALI_PAY = 2;

    private FrameLayout titleBackFrameLayout;

    private RecyclerView vipTypeRecyclerView;

    /**
     * Kept as a field because card clicks call findFirstVisibleItemPosition on it to locate the
     * previously selected child view.
     */
    private LinearLayoutManager vipTypeLinearLayoutManager;

    private VipTypeAdapter vipTypeAdapter;

    private LinearLayout aliPayLinearLayout;
    private ImageView aliPayCheckImageView;
    private LinearLayout weixinPayLinearLayout;
    private ImageView weixinPayCheckImageView;

    private TextView doPayTextView;

    /**
     * Used as pixels by SpacesItemDecoration, above and below each card only; neighbouring cards
     * get no horizontal gap.
     */
    private static final int KItemSpace = 10;//Item间距

    //VIP信息集合
    private ArrayList<GoodsInfoCliVo> mVipTypeList = new ArrayList<>();

    //当前选中的VIP类型索引
    private int mChosenTypeIndex = -1;

    /**
     * Defaults to WeChat, which matches the check images set in initView. The two payment rows
     * toggle it, and the pay button reads it.
     */
    private boolean isWeixinPayChosen = true;

    /**
     * Set only when the user accepts the login prompt shown by the pay button. onActivityResult
     * uses it to tell that login apart, and then just reloads the products instead of leaving the
     * screen.
     */
    private boolean mIsCurrentLoginForVivoPayPre;//登录是否为购买VIP而登录

    //跳转到此界面
    public static void actionStart(Activity activity, boolean isPayShouldReturn) {
        Intent intent = new Intent(activity, VIPCenterActivity.class);
        intent.putExtra(KIsPayShouldReturn, isPayShouldReturn);
        // Only the for-result path lets the caller receive KPayResult. Callers must match result
        // code KPayForReturnCode, since every setResult call here passes that constant rather than
        // RESULT_OK.
        if (isPayShouldReturn) {
            activity.startActivityForResult(intent, KPayForReturnCode);

        } else {
            activity.startActivity(intent);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(true);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        vipTypeRecyclerView = findViewById(R.id.rcv_vip_type);
        aliPayLinearLayout = findViewById(R.id.ll_ali_pay);
        aliPayCheckImageView = findViewById(R.id.iv_alipay_check);
        weixinPayLinearLayout = findViewById(R.id.ll_weixin_pay);
        weixinPayCheckImageView = findViewById(R.id.iv_weixinpay_check);
        doPayTextView = findViewById(R.id.tv_do_pay);

        // Horizontal and not reversed, so cards sit side by side and scroll sideways in adapter
        // order.
        vipTypeLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vipTypeRecyclerView.setLayoutManager(vipTypeLinearLayoutManager);
        vipTypeRecyclerView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        vipTypeAdapter = new VipTypeAdapter();
        vipTypeRecyclerView.setAdapter(vipTypeAdapter);

        // The initial check marks must agree with isWeixinPayChosen, which starts as true.
        weixinPayCheckImageView.setImageResource(R.mipmap.btn_checked);
        aliPayCheckImageView.setImageResource(R.mipmap.btn_uncheck);
        vipTypeRecyclerView.setNestedScrollingEnabled(false);
        // Registration is what lets onReceiveWxEvent and onReceiveAliPayEvent receive events;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is absent, mIsPayShouldReturn keeps its default of false.
            if (intent.hasExtra(KIsPayShouldReturn)) {
                mIsPayShouldReturn = intent.getBooleanExtra(KIsPayShouldReturn, false);
            }
        }
        // Also called again after a pay-related login and after a successful payment. It therefore
        // has to be repeatable, which is why the list is cleared before it is refilled.
        MethodsRequest.getVipInfo(new BaseObserver<BaseEntity<List<GoodsInfoCliVo>>>() {
            @Override
            public void onNext(BaseEntity<List<GoodsInfoCliVo>> listBaseEntity) {
                // A failed response and an empty list both return early, leaving the previous list
                // and selection untouched.
                if (!MyUtils.isResponseSuccess(listBaseEntity)) {
                    Toast.makeText(getApplicationContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<GoodsInfoCliVo> list = listBaseEntity.getData();
                if (list == null || list.size() <= 0) {
                    Toast.makeText(getApplicationContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mVipTypeList.clear();
                // Every successful reload resets the selection to the first displayed card. If
                // every entry is filtered out, the index stays 0 with an empty list, and the pay
                // button's bounds check then reports that no type is chosen.
                mChosenTypeIndex = 0;
                // Walks the server list backwards, so display order is reversed. Server order A,
                // B, C shows as C, B, A, and index 0 selects C.
                for (int i = list.size() - 1; i >= 0; i--) {
                    GoodsInfoCliVo goodsInfoCliVo = list.get(i);
                    // Entries whose goods type equals 6 are never shown and so can never be bought
                    // from this screen.
                    if (goodsInfoCliVo.getGoodsType() == 6) {
                        continue;
                    }
                    mVipTypeList.add(goodsInfoCliVo);
                }
                // A full refresh is needed because both the contents and the selected index may
                // have changed.
                vipTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Each row sets the flag and both images together, so exactly one check mark is shown at a
        // time.
        weixinPayLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeixinPayChosen = true;
                weixinPayCheckImageView.setImageResource(R.mipmap.btn_checked);
                aliPayCheckImageView.setImageResource(R.mipmap.btn_uncheck);
            }
        });

        aliPayLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeixinPayChosen = false;
                weixinPayCheckImageView.setImageResource(R.mipmap.btn_uncheck);
                aliPayCheckImageView.setImageResource(R.mipmap.btn_checked);
            }
        });

        doPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check covers the state before data has loaded (index -1) and an empty
                // filtered list.
                if (mChosenTypeIndex >= 0 && mChosenTypeIndex < mVipTypeList.size()) {
                    GoodsInfoCliVo goodsInfoCliVo = mVipTypeList.get(mChosenTypeIndex);
                    if (goodsInfoCliVo == null) {
                        return;
                    }
                    // The flag is set just before the order request and cleared in both onNext and
                    // onError. It therefore blocks taps only while the server call for order data
                    // is outstanding, not while the payment app is open.
                    if (mIsPayInProgress) {
                        Toast.makeText(VIPCenterActivity.this, "操作过于频繁", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A user who is not logged in gets a non-cancelable prompt, and no request is
                    // sent. Choosing yes marks the login as pay-related and opens LoginActivity,
                    // whose result returns through onActivityResult.
                    if (!MyUtils.isLogin()) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VIPCenterActivity.this);
                        alertDialogBuilder.setMessage("支付前请先登录已保证您的数据安全\n是否登录？");
                        alertDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mIsCurrentLoginForVivoPayPre = true;
                                LoginActivity.actionStart(VIPCenterActivity.this, false,true);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("否", null);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                        return;
                    }
                    //微信支付
                    mIsPayInProgress = true;
                    // Order data comes from the server in a different form per method. WeChat gets
                    // an OrderVo that is converted to a WxPayBean; Alipay gets a string passed
                    // straight to AlipayUtils.ailiPay.
                    if (isWeixinPayChosen) {
                        PayRequestBean requestBean = new PayRequestBean();
                        // The payment type is sent as a Long: WEIXIN_PAY here, ALI_PAY in the
                        // Alipay branch below.
                        requestBean.setPayType(Long.valueOf(WEIXIN_PAY));
                        requestBean.setGoodsId(goodsInfoCliVo.getId());
                        MethodsRequest.payForVipWithWX(requestBean, new BaseObserver<BaseEntity<OrderVo>>(VIPCenterActivity.this) {
                            @Override
                            public void onNext(BaseEntity<OrderVo> stringBaseEntity) {
                                mIsPayInProgress = false;
                                if (MyUtils.isResponseSuccess(stringBaseEntity)) {
                                    OrderVo orderVo = stringBaseEntity.getData();
                                    WxPayBean wxPayBean = convertOrderVoToWxPayBean(orderVo);
                                    LogUtils.d("aaa wxpay request" + wxPayBean.toString());
                                    // The onSuccess of wXchatListener calls paySuccess; its
                                    // onFailed shows the exception message.
                                    WxRequest.goPay(VIPCenterActivity.this, wxPayBean, wXchatListener);
                                } else {
                                    Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The guard is cleared after the base error handling runs, so the
                                // user can tap pay again.
                                super.onError(e);
                                mIsPayInProgress = false;
                                LogUtils.d("aaa link" + e.getMessage());
                                Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {//支付宝支付
                        PayRequestBean requestBean = new PayRequestBean();
                        requestBean.setPayType(Long.valueOf(ALI_PAY));
                        requestBean.setGoodsId(goodsInfoCliVo.getId());
                        MethodsRequest.payForVipWithAli(requestBean, new BaseObserver<BaseEntity<Object>>(VIPCenterActivity.this) {
                            @Override
                            public void onNext(BaseEntity<Object> stringBaseEntity) {
                                mIsPayInProgress = false;
                                if (MyUtils.isResponseSuccess(stringBaseEntity)) {
                                    // The data is cast to String for the Alipay SDK. The payment
                                    // outcome is handled in onReceiveAliPayEvent when an
                                    // AliPayEvent is posted.
                                    String alipayString = (String) stringBaseEntity.getData();
                                    Log.d("aaa wxpay request", alipayString);
                                    AlipayUtils.ailiPay(alipayString, VIPCenterActivity.this);
                                } else {
                                    Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mIsPayInProgress = false;
                                LogUtils.d("aaa link" + e.getMessage());
                                Toast.makeText(VIPCenterActivity.this, "支付数据获取失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(VIPCenterActivity.this, "尚未选择会员类型", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In a for-result launch, the current mIsPaySuccess is reported with result code
        // KPayForReturnCode before the normal back handling runs. Otherwise back behaves as usual.
        if (mIsPayShouldReturn) {
            Intent intent = new Intent();
            intent.putExtra(KPayResult, mIsPaySuccess);
            setResult(KPayForReturnCode, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering payment events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored, and only the "login_result" boolean extra matters. A missing
        // intent or a false value does nothing.
        if (data == null) {
            return;
        }
        if (data.getBooleanExtra("login_result", false)) {
            // For a login started from the pay prompt, the flag is cleared so later logins take
            // the normal path, and the products are reloaded. The user still has to tap pay again.
            if (mIsCurrentLoginForVivoPayPre) {
                mIsCurrentLoginForVivoPayPre = false;
                initData();
            } else {
                // After any other successful login, a for-result caller gets a success result.
                // Otherwise the screen closes and MainActivity opens with the personal tab flag
                // set and the home tab flag cleared.
                if (mIsPayShouldReturn) {
                    Intent intent = new Intent();
                    intent.putExtra(KPayResult, true);
                    setResult(KPayForReturnCode, intent);
                    finish();
                } else {
                    initData();
                    finish();
                    //跳转到首页
                    MainApplication.isShouldSwitchHomeTab = false;
                    MainApplication.isShouldSwitchPersonalTab = true;
                    MainActivity.actionStart(VIPCenterActivity.this);
                }
            }
        }
    }

    /**
     * Copies the server's order fields into the bean that WxRequest.goPay expects. Nonce_str,
     * mch_id and prepay_id map to noncestr, partnerid and prepayid, and no field is checked.
     */
    public WxPayBean convertOrderVoToWxPayBean(OrderVo orderVo) {
        WxPayBean wxPayBean = new WxPayBean();
        wxPayBean.setAppid(orderVo.getAppid());
        wxPayBean.setNoncestr(orderVo.getNonce_str());
        wxPayBean.setPackage(orderVo.getPackage());
        wxPayBean.setPartnerid(orderVo.getMch_id());
        wxPayBean.setSign(orderVo.getSign());
        wxPayBean.setTimestamp(orderVo.getTimeStamp());
        wxPayBean.setPrepayid(orderVo.getPrepay_id());
        return wxPayBean;
    }

    /**
     * Reached from both payment paths. mIsPaySuccess is set first, so a later back press reports
     * success even if the refresh below does not complete.
     */
    public void paySuccess() {
        mIsPaySuccess = true;
        // When offline, a for-result launch returns success at once; otherwise nothing more
        // happens and no dialog is shown.
        if (!NetworkUtil.isNetworkAvailable(VIPCenterActivity.this)) {
            if (mIsPayShouldReturn) {
                Intent intent = new Intent();
                intent.putExtra(KPayResult, true);
                setResult(KPayForReturnCode, intent);
                finish();
            }
        } else {
            MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
                @Override
                public void onNext(BaseEntity<UserVo> userVoBaseEntity) {
                    if (MyUtils.isResponseSuccess(userVoBaseEntity)) {
                        UserVo userVo = userVoBaseEntity.getData();
                        if (userVo != null) {
                            // If MyUtils.isLogin is false, the fetched user replaces
                            // MainApplication.userInfo outright, and a VIP value of 0 or below is
                            // raised to 1 on that stored copy.
                            if (!MyUtils.isLogin()) {
                                MainApplication.userInfo = userVo;
                                if (userVo.getVip() <= 0) {
                                    MainApplication.userInfo.setVip(1);
                                }
                            } else {
                                // A logged-in user keeps the existing stored object, and only its
                                // VIP fields change. A non-positive server value becomes 1 with an
                                // empty expiry date; otherwise the server VIP and expiry are
                                // copied, with string concatenation turning the expiry into text.
                                if (userVo.getVip() <= 0) {
                                    MainApplication.userInfo.setVip(1);
                                    MainApplication.userInfo.setVipExpireDate("");
                                } else {
                                    //只更新VIP的信息
                                    MainApplication.userInfo.setVip(userVo.getVip());
                                    MainApplication.userInfo.setVipExpireDate(userVo.getVipExpireDate() + "");
                                }
                            }
                        }
                        //保存用户信息到本地
                        if (MainApplication.userInfo != null) {
                            // Persists the user, posts the updated object on EventBus for other
                            // subscribers, and reloads the product list.
                            MyUtils.saveUserToLocal();
                            EventBus.getDefault().post(MainApplication.userInfo);
                            initData();
                        } else {
                            Toast.makeText(MainApplication.getInstance(), "没有更新到用户信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // If the server call fails in a for-result launch, success is returned at
                        // once and the dialog is skipped. In a plain launch, execution falls
                        // through to the dialog.
                        if (mIsPayShouldReturn) {
                            Intent intent = new Intent();
                            intent.putExtra(KPayResult, true);
                            setResult(KPayForReturnCode, intent);
                            finish();
                            Toast.makeText(VIPCenterActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // For-result launches hide the go-home option, and onPaySuccess finishes with
                    // a success result. Plain launches leave onPaySuccess empty. Both variants can
                    // set MainApplication.isShouldSwitchHomeTab and close, or open LoginActivity.
                    if (mIsPayShouldReturn) {
                        PaySuccessDialog paySuccessDialog = new PaySuccessDialog(VIPCenterActivity.this);
                        paySuccessDialog.setIsGoHomeVisible(false);
                        paySuccessDialog.setOnStateListener(new PaySuccessDialog.OnStateListener() {
                            @Override
                            public void onPaySuccess() {
                                Intent intent = new Intent();
                                intent.putExtra(KPayResult, true);
                                setResult(KPayForReturnCode, intent);
                                finish();

                            }

                            @Override
                            public void onGoHome() {
                                MainApplication.isShouldSwitchHomeTab = true;
                                finish();
                            }

                            @Override
                            public void onGoBindLogIn() {
                                LoginActivity.actionStart(VIPCenterActivity.this, true,true);
                            }
                        });
                        paySuccessDialog.show();
                    } else {
                        PaySuccessDialog dialog = new PaySuccessDialog(VIPCenterActivity.this);
                        dialog.setOnStateListener(new PaySuccessDialog.OnStateListener() {
                            @Override
                            public void onPaySuccess() {

                            }

                            @Override
                            public void onGoHome() {
                                MainApplication.isShouldSwitchHomeTab = true;
                                finish();
                            }

                            @Override
                            public void onGoBindLogIn() {
                                LoginActivity.actionStart(VIPCenterActivity.this, true,true);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Reads mVipTypeList and mChosenTypeIndex straight from the activity, so it must be notified
     * whenever initData replaces the list.
     */
    private class VipTypeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Inflated with a null parent, so the layout's own root params are dropped;
            // onBindViewHolder supplies width and height instead.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_vip_type_2,null, false);
            return new VipTypeItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VipTypeItemViewHolder vipTypeItemViewHolder = (VipTypeItemViewHolder) holder;
            GoodsInfoCliVo entity = mVipTypeList.get(position);
            vipTypeItemViewHolder.position = position;
            ViewGroup.LayoutParams layoutParams = vipTypeItemViewHolder.itemView.getLayoutParams();
            // Each card takes a third of the screen width. For example, a 1080 px screen gives 360
            // px cards, so three fit across.
            int itemWidth = ScreenUtils.getScreenWidth() / 3;
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                vipTypeItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Selection is recomputed from mChosenTypeIndex on every bind, which also corrects
            // cards that were off-screen when the selection moved.
            if (position == mChosenTypeIndex) {
                vipTypeItemViewHolder.root.setSelected(true);
            } else {
                vipTypeItemViewHolder.root.setSelected(false);
            }
            // A positive recommend value shows the badge. INVISIBLE keeps its space, so all cards
            // keep the same layout.
            if (entity.getRecommend()>0){
                vipTypeItemViewHolder.timeLimitImageView.setVisibility(View.VISIBLE);
            }else{
                vipTypeItemViewHolder.timeLimitImageView.setVisibility(View.INVISIBLE);
            }
            // Both branches are needed because the flag is combined with the existing paint flags.
            // Strike-through is OR-ed in when the prices differ and masked out when they match.
            if (entity.getDisPrice() != entity.getOrgPrice()) {
                vipTypeItemViewHolder.priceOriginalTextView.setPaintFlags(vipTypeItemViewHolder.priceOriginalTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                vipTypeItemViewHolder.priceOriginalTextView.setPaintFlags(vipTypeItemViewHolder.priceOriginalTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            vipTypeItemViewHolder.priceCurrentTextView.setText("¥" + entity.getDisPrice());
            vipTypeItemViewHolder.typeNameTextView.setText(entity.getTitle());
            vipTypeItemViewHolder.priceOriginalTextView.setText("¥" + entity.getOrgPrice());
            // Savings are the original minus the discounted price. For example, 30 and 18 produce
            // 立省12元.
            vipTypeItemViewHolder.tvSaveMoney.setText(MessageFormat.format("立省{0}元", entity.getOrgPrice() - entity.getDisPrice()));

        }

        @Override
        public int getItemCount() {
            return mVipTypeList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // One view type per position means holders are never shared between positions, so the
            // position stored in each holder stays right for its click listener.
            return position;
        }

        class VipTypeItemViewHolder extends RecyclerView.ViewHolder {
            TextView priceCurrentTextView;
            TextView priceOriginalTextView;
            TextView typeNameTextView;
            View timeLimitImageView;
            ImageView checkImageView;
            TextView tvSaveMoney;
            View root;


            /**
             * Set on every bind and read by the click listener as the new selection.
             */
            int position;

            public VipTypeItemViewHolder(@NonNull View itemView) {
                super(itemView);
                priceCurrentTextView = itemView.findViewById(R.id.tv_price_current);
                priceOriginalTextView = itemView.findViewById(R.id.tv_price_original);
                typeNameTextView = itemView.findViewById(R.id.tv_type_name);
                timeLimitImageView = itemView.findViewById(R.id.iv_time_limit);
                checkImageView = itemView.findViewById(R.id.iv_check);
                tvSaveMoney = itemView.findViewById(R.id.tv_save_money);
                root = itemView.findViewById(R.id.root);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消之前选中项的选中状态
                        if (mChosenTypeIndex >= 0) {
                            // Clears the old card's state directly instead of notifying the
                            // adapter. The child index is the selected position minus the first
                            // visible position: selected 4 with first visible 2 gives child 2. A
                            // negative difference or a null child means the old card is
                            // off-screen, and its next bind corrects it.
                            int firstVisible = vipTypeLinearLayoutManager.findFirstVisibleItemPosition();
                            if (mChosenTypeIndex - firstVisible >= 0) {
                                View view = vipTypeRecyclerView.getChildAt(mChosenTypeIndex - firstVisible);
                                if (view != null) {
                                    VipTypeItemViewHolder holder = (VipTypeItemViewHolder) vipTypeRecyclerView.getChildViewHolder(view);
                                    View previousRoot = view.findViewById(R.id.root);
                                    previousRoot.setSelected(false);
                                }
                            }
                        }
                        // Only the index and this card's view change here; no adapter notification
                        // is issued.
                        mChosenTypeIndex = position;
                        View currentRoot = itemView.findViewById(R.id.root);
                        currentRoot.setSelected(true);
                    }
                });
            }
        }
    }

    /**
     * Item间距
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Applied as a pixel offset to each item's top and bottom.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space =  space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent
                , RecyclerView.State state) {
            // Left and right stay 0, so vertical padding is added around every item while
            // neighbours touch horizontally.
            outRect.left =0;
            outRect.top = space;
            outRect.right = 0;
            outRect.bottom = space;

        }

    }

    /**
     * Passed both to WxRequest.goPay and to WxMgr.handlerResp in onReceiveWxEvent. Failures toast
     * the exception's localized message, and success calls paySuccess after the base handling.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception e) {
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String orderId) {
            super.onSuccess(orderId);
            paySuccess();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg payMsg) {
        // Delivered on the main thread. The response goes to WxMgr.handlerResp with the same
        // listener used for the pay call.
        WxMgr.handlerResp(payMsg.getResp(), wXchatListener);
    }

    //支付宝支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(AliPayEvent event) {
        Map<String, String> result = event.getResult();
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResult();

        // Only the status string decides the outcome. TextUtils.equals returns false for a null
        // status, so a missing status also shows the failure toast.
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            paySuccess();

        } else {
            Toast.makeText(getApplicationContext(), "付款失败", Toast.LENGTH_SHORT).show();
        }

    }

    private boolean mIsPaySuccess;//支付是否成功
    /**
     * Read from the launch intent in initData. It decides whether onBackPressed, onActivityResult
     * and paySuccess report a result with setResult.
     */
    private boolean mIsPayShouldReturn;//支付是否应该返回到上一个界面
    /**
     * Set just before the order request and cleared when that request completes or fails.
     */
    private boolean mIsPayInProgress;//支付中，防止连续快速点击
}
