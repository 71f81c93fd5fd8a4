/*
 * Shows customer-service QQ and mail contacts. It first uses values cached through SPUtils, then
 * refreshes them with getServerQQ, and the first returned config overwrites both the cache and the
 * text views. The submit button opens a QQ chat with the current number through the mqqwpa URI
 * scheme when the client is installed, and otherwise shows a toast.
 */
package com.solverio.spbj.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.CheckAppInstall;
import apache.rio.kluas_base.utils.SPUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.util.List;
import java.util.Objects;

/**
 * 联系客服界面
 */
public class ConsumerActivity extends BaseActivity {
    private FrameLayout titleBackFrameLayout;
    private TextView serviceQQTextView;
    private TextView serviceMailTextView;
    private Button contactServiceButton;

    private String cosumer_QQ;
    private String cosumer_Mail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consumer;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        serviceQQTextView = findViewById(R.id.tv_qq);
        serviceMailTextView = findViewById(R.id.tv_mail);
        contactServiceButton = findViewById(R.id.ac_btn_submit);
    }

    @Override
    protected void initData() {
        // Cached values are shown at once. The defaults apply only until a server reply has been
        // stored, and the cast expects SPUtils to return a String.
        cosumer_QQ = (String) SPUtils.get(mContext, "consumer_qq","1234567890");
        cosumer_Mail = (String) SPUtils.get(mContext, "consumer_mail","");
        serviceQQTextView.setText(cosumer_QQ);
        serviceMailTextView.setText(cosumer_Mail);
        // The request starts after the cached values are on screen, so a later reply replaces them
        // in place.
        initOptions();
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(view -> finish());
        contactServiceButton.setOnClickListener(view -> {
            if (CheckAppInstall.isQQClientAvailable(Objects.requireNonNull(mContext))) {
                // Reads the field when the button is clicked, so a number refreshed from the
                // server is the one opened.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" +cosumer_QQ;
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } else
                Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
        });
    }

    private void initOptions(){
        MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
            @Override
            public void onNext(BaseEntity<List<ConfigCsdSerVo>> entity) {
                // A failed or unsuccessful response leaves the cached values untouched.
                if (MyUtils.isResponseSuccess(entity)){
                    List<ConfigCsdSerVo> serverQQVo = entity.getData();
                    // Only the first config entry is used. An empty list keeps the cached
                    // contacts.
                    if (serverQQVo.size()>0){
                        String qq = serverQQVo.get(0).getQq();
                        cosumer_QQ = qq;
                        // Storing the value means the next visit shows this number before the
                        // request returns.
                        SPUtils.put(mContext, "consumer_qq",cosumer_QQ);
                        serviceQQTextView.setText(cosumer_QQ);
                        String mail = serverQQVo.get(0).getEmail();
                        cosumer_Mail = mail;
                        SPUtils.put(mContext, "consumer_mail",cosumer_Mail);
                        serviceMailTextView.setText(cosumer_Mail);
                    }

                }
            }
        });
    }
}
