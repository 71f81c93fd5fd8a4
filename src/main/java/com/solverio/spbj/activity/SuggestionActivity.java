/*
 * Collects a feedback message and an optional contact from the user and submits them, while
 * showing a customer-service QQ number. initView binds the views, initData fills the QQ field from
 * local preferences and then refreshes it from the server, and initEvent wires the back and submit
 * buttons. initData and initEvent use views bound in initView, so initView must run first. A
 * successful submission shows a dialog, and dismissing it closes the screen.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import apache.rio.kluas_base.utils.SPUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.SuggestRequestBean;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.dialog.TipsDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.util.List;

public class SuggestionActivity extends BaseActivity {
    private FrameLayout titleBackFrameLayout;
    private EditText asEtSuggestion;
    private EditText asEtContact;
    private TextView serviceQQTextView;
    private Button summitButton;
    //服务端QQ号
    private String cosumer_QQ;

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void actionStart(Activity from) {
        from.startActivity(new Intent(from, SuggestionActivity.class));
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(SuggestionActivity.this)
                .setTextBlack(false);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        asEtSuggestion = findViewById(R.id.as_et_suggestion);
        asEtContact = findViewById(R.id.as_et_contact);
        serviceQQTextView = findViewById(R.id.tv_qq);
        summitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // Shows the value cached under "consumer_qq" at once, or the literal default when nothing
        // has been stored, so the field is filled before the network call returns.
        cosumer_QQ = (String) SPUtils.get(mContext, "consumer_qq", "123456789");
        serviceQQTextView.setText(cosumer_QQ);
        MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
            @Override
            public void onNext(BaseEntity<List<ConfigCsdSerVo>> bean) {
                if (MyUtils.isResponseSuccess(bean)) {
                    List<ConfigCsdSerVo> data = bean.getData();
                    // Only the first entry's QQ is used, and an empty list leaves the cached value
                    // in place. The new value is stored so the next launch shows it without
                    // waiting for the server.
                    if (data.size() > 0) {
                        cosumer_QQ = data.get(0).getQq();
                        SPUtils.put(mContext, "consumer_qq", cosumer_QQ);
                        serviceQQTextView.setText(cosumer_QQ);
                    }
                }
            }
        });

    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(v -> finish());
        summitButton.setOnClickListener(v -> {
            String suggestString = asEtSuggestion.getText().toString();
            String contact = asEtContact.getText().toString();
            // Only the message is required, so an empty contact is still sent as the mobile field.
            if (TextUtils.isEmpty(suggestString)) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            SuggestRequestBean suggestRequestBean = new SuggestRequestBean();
            suggestRequestBean.setMessage(suggestString);
            suggestRequestBean.setMobile(contact);
            MethodsRequest.suggestion(suggestRequestBean, new BaseObserver<BaseEntity<SuggestVo>>(this) {
                @Override
                public void onNext(BaseEntity<SuggestVo> bean) {
                    if (MyUtils.isResponseSuccess(bean)) {
                        TipsDialog tipsDialog = new TipsDialog(mContext);
                        tipsDialog.setContent("反馈成功！谢谢您的宝贵意见！");
                        tipsDialog.setConfirm("好的");
                        // Dismissing the success dialog finishes the activity and returns to the
                        // previous screen.
                        tipsDialog.setOnDismissListener(view -> {
                            finish();
                        });
                        tipsDialog.show();
                    } else {
                        // Any response that MyUtils.isResponseSuccess rejects ends here, and the
                        // text stays in the fields so the user can retry.
                        Toast.makeText(getApplicationContext(), "反馈失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggesttion;

    }
}
