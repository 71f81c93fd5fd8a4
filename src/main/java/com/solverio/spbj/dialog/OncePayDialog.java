/*
 * Offers three ways forward: paying for membership, a one-time payment, or watching a video. The
 * choice is reported through OnPayOptionStateListener after the dialog is dismissed. initView
 * shows the one-time option only if setOncePayVisible(true) was called beforehand. initData shows
 * the video option only when a locally stored advert has the "Lock" location. It then requests
 * goods from the server and writes the price of the first item whose goods type is 6 into the
 * one-time option's label. initData and initEvent both use the views that initView looks up.
 */
package com.solverio.spbj.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseDialog;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.GoodsInfoCliVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.List;
import java.util.Objects;

import org.litepal.LitePal;

public class OncePayDialog extends BaseDialog {

    private TextView payToVipTextView;
    private TextView onceUsePayTextView;
    private TextView watchVideoToSaveTextView;
    /**
     * Defaults to false, so the one-time option stays hidden unless it is enabled before the views
     * are built.
     */
    private boolean isOncePayVisible;

    public OncePayDialog(Context context) {
        super(context);
    }

    private OnPayOptionStateListener mOnPayOptionStateListener;

    public void setOnPayOptionStateListener(OnPayOptionStateListener onPayOptionStateListener) {
        mOnPayOptionStateListener = onPayOptionStateListener;
    }

    public void setOncePayVisible(boolean oncePayVisible) {
        isOncePayVisible = oncePayVisible;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_once_pay;
    }

    @Override
    protected void initView() {
        payToVipTextView = findViewById(R.id.tv_vip);
        onceUsePayTextView = findViewById(R.id.tv_once_pay);
        watchVideoToSaveTextView = findViewById(R.id.tv_watch_video);

        if (isOncePayVisible) {
            onceUsePayTextView.setVisibility(View.VISIBLE);
        } else {
            onceUsePayTextView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.alpha_black_99);
        // Reads every AdvertModel row stored through LitePal; a null or empty result leaves the
        // video option hidden.
        List<AdvertModel> advertModels = LitePal.findAll(AdvertModel.class);
        boolean isHasAdvert = false;

        if (advertModels != null && advertModels.size() > 0) {
            for (AdvertModel advert : advertModels) {
                // The null check skips adverts that have no location, and the first match ends the
                // scan.
                if (advert.getAdvert_location() != null && advert.getAdvert_location().equals("Lock")) {
                    isHasAdvert = true;
                    break;
                }
            }
        }
        if (isHasAdvert) {
            watchVideoToSaveTextView.setVisibility(View.VISIBLE);
        } else {
            watchVideoToSaveTextView.setVisibility(View.GONE);
        }
        // The request completes asynchronously, so the one-time label keeps its layout text until
        // a response arrives. It also keeps that text when no item matches.
        MethodsRequest.getVipInfo( new BaseObserver<BaseEntity<List<GoodsInfoCliVo>>>(){
            @Override
            public void onNext(BaseEntity<List<GoodsInfoCliVo>> listBaseEntity) {
                // A failed response shows a toast and leaves the label unchanged.
                if (!MyUtils.isResponseSuccess(listBaseEntity)) {
                    Toast.makeText(getContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<GoodsInfoCliVo> goodsInfoCliVos = listBaseEntity.getData();
                if (goodsInfoCliVos != null && goodsInfoCliVos.size() > 0) {
                    for (int i = 0; i < goodsInfoCliVos.size(); i++) {
                        GoodsInfoCliVo infoCliVo = goodsInfoCliVos.get(i);
                        // Only the first item of goods type 6 is used. Its discounted price is
                        // concatenated before the fixed suffix, so a price of 1.9 gives
                        // "1.9元解锁本次去水印".
                        if (infoCliVo.getGoodsType() == 6) {
                            onceUsePayTextView.setText(infoCliVo.getDisPrice() + "元解锁本次去水印");
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        // Each option dismisses first and then notifies the listener if one is set, so a tap with
        // no listener only closes the dialog.
        payToVipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnPayOptionStateListener != null) {
                    mOnPayOptionStateListener.onChoosePayToVip();
                }
            }
        });
        onceUsePayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnPayOptionStateListener != null) {
                    mOnPayOptionStateListener.onChooseOncePay();
                }
            }
        });
        watchVideoToSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnPayOptionStateListener != null) {
                    mOnPayOptionStateListener.onChooseWatchVideo();
                }
            }
        });
    }

    /**
     * Each method matches one option, and the dialog is already dismissed when it is called.
     */
    public interface OnPayOptionStateListener {
        void onChoosePayToVip();

        void onChooseOncePay();

        void onChooseWatchVideo();
    }
}
