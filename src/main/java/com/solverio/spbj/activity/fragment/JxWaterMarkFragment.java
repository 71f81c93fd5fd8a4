/*
 * Lists the watermarks of one category in a three-column grid and hands the chosen watermark's
 * local file path to a WaterChooseInterface. The category and the page position come from the
 * arguments or the setters, and each onResume reloads that category's list. A plain item click
 * goes straight to downloadAndShowWatermark. A VIP click first sends non-VIP users of paid items
 * to the VIP flow, and a matching PaySucessBack event posted on EventBus later resumes the same
 * step. That step saves the model to the local database if its template id is new, reuses the
 * cached file or downloads it, then reports "File:" plus the path and asks the chooser to dismiss.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.util.Lg;

import com.blankj.utilcode.util.ToastUtils;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.http.download.DownloadListener;
import com.thl.waterframe.bean.WaterModel;
import com.ixlato.camera.network.WaterMarkMethod;
import com.ixlato.camera.utils.FileUtil;
import com.syvilor.library.dialog.WaterChooseInterface;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.JxWaterMarkAdapter;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.app.base.RootFragment;
import com.solverio.spbj.model.PaySucessBack;
import com.thl.waterframe.bean.WaterClassfyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class JxWaterMarkFragment extends RootFragment {

    /**
     * Category whose list is loaded; while it is null, getDetailListByItemIdAll does nothing.
     */
    private WaterClassfyModel waterClassfyModel;
    private RecyclerView fwRvWatermark;
    private JxWaterMarkAdapter waterMarkListAdapter;
    private WaterChooseInterface waterChooseInterface;
    /**
     * Watermark last tapped, kept in a field so the pay-result event can resume the download for
     * it after the VIP screen returns.
     */
    private WaterModel mWaterPuzzleModel;
    /**
     * Page position of this fragment; it is sent with the VIP request and compared with the
     * event's position, so only the fragment that started the payment reacts.
     */
    private int mPos;
    private static final String TAG = JxWaterMarkFragment.class.getSimpleName();

    @Override
    protected void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is spelled "waterCalssfy" and must match whatever builds the arguments; a
            // missing "position" falls back to 0.
            waterClassfyModel = (WaterClassfyModel) arguments.getSerializable("waterCalssfy");
            mPos = arguments.getInt("position", 0);
        }

    }

    public void setWaterClassfyModel(WaterClassfyModel classfyModel) {
        this.waterClassfyModel = classfyModel;
        Log.d("waterCalssfy", "waterclass =" + classfyModel);
    }

    public void setWaterChooseInterface(WaterChooseInterface waterChooseInterface) {
        this.waterChooseInterface = waterChooseInterface;
    }

    public void setPos(int mPos) {
        this.mPos = mPos;
    }

    @Override
    protected void initView(View view) {
        fwRvWatermark = (RecyclerView) view.findViewById(R.id.fw_rv_watermark);

        // Registered here and unregistered in onDestroyView, so onUpdatePayStatus only receives
        // events while the view exists; EventBus throws if the same subscriber is registered twice
        // without an unregister in between.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initData() {

        fwRvWatermark.setLayoutManager(new GridLayoutManager(getContext(), 3));
        waterMarkListAdapter = new JxWaterMarkAdapter(new ArrayList<WaterModel>());
        fwRvWatermark.setAdapter(waterMarkListAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again after returning from the VIP screen
        // or any other screen.
        getDetailListByItemIdAll();
    }

    @Override
    protected void initListener() {

        waterMarkListAdapter.setOnItemClickListener(new JxWaterMarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(WaterModel waterModel) {
                mWaterPuzzleModel = waterModel;
                downloadAndShowWatermark();

            }

            @Override
            public void onClickVip(WaterModel waterModel) {
                mWaterPuzzleModel = waterModel;
                // A user counts as VIP only when userInfo is set and isVipUser() is true; a null
                // userInfo means not VIP.
                boolean notVip = !(MainApplication.userInfo != null && MainApplication.isVipUser());
                // Any F_NeedPay above 0 marks the item as paid.
                boolean needPay = waterModel.getF_NeedPay() > 0;
                if (needPay && notVip) {

                    // Example: a paid item on page 2 tapped by a non-VIP user sends type 4104 with
                    // position 2, and the download waits for a PaySucessBack carrying the same
                    // pair.
                    goVipWithType(4104, mPos, true);
                } else {
                    downloadAndShowWatermark();
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePayStatus(PaySucessBack paySucessBack) {
        int type = paySucessBack.getType();
        boolean shouldBack = paySucessBack.isShouldBack();
        Log.d("waterwater", "onUpdatePayStatus , PaySucessBack = " + paySucessBack + ",mPos = " + mPos);
        // Every registered instance receives the event, so both the type 4104 and the position
        // must match; e.g. an event for position 3 is ignored by the fragment at position 2.
        if (4104 == type && mPos == paySucessBack.getPos()) {
            // shouldBack chooses between downloading the watermark and a toast saying it can't be
            // used unpaid.
            if (shouldBack) {
                downloadAndShowWatermark();
            } else {
                ToastUtils.showShort("您尚未支付，无法使用该水印！");
            }
        }
    }

    private void downloadAndShowWatermark() {
        if (mWaterPuzzleModel == null) return;
        //保存所点击的水印
        List<WaterModel> allWaterModel = LitePal.where("F_TempletId = ?"
                , mWaterPuzzleModel.getF_TempletId()).find(WaterModel.class);
        // The model is stored in the database only when no row with the same F_TempletId exists,
        // so repeated taps do not add duplicate rows.
        if (allWaterModel.size() <= 0) {
            mWaterPuzzleModel.save();
        }


        final String f_MarkFileUrl = mWaterPuzzleModel.getF_MarkFileUrl();
        // The cache file name is the URL's last path segment, the same scheme JigsawShopFragment
        // uses, so a file downloaded by either screen is found here.
        final String filePathLocal = FileUtil.getDiskCachePath(getContext()) + File.separator + f_MarkFileUrl.substring(f_MarkFileUrl.lastIndexOf("/") + 1);

        File file = new File(filePathLocal);
        // An existing cached file skips the network; the path is reported with the same "File:"
        // prefix used after a download.
        if (file.exists()) {
            Lg.d("svg exit ,");
            // With no chooser set, the selection is dropped silently, both here and after a
            // download.
            if (waterChooseInterface != null) {
                waterChooseInterface.onSvgSelect("File:" + filePathLocal);
                waterChooseInterface.onDismiss();
            }
            return;
        }
        Lg.d(TAG, "click here" + filePathLocal);
        WaterMarkMethod.downloadWaterMark(mWaterPuzzleModel.getF_MarkFileUrl(), filePathLocal, new DownloadListener() {
            @Override
            public void onStartDownload() {

            }

            @Override
            public void onProgress(int currentProgress) {

            }

            @Override
            public void onFinishDownload(File file) {
                if (waterChooseInterface != null) {
                    waterChooseInterface.onSvgSelect("File:" + file.getAbsolutePath());
                    waterChooseInterface.onDismiss();
                }
            }

            @Override
            public void onFail(Throwable errorInfo) {
                // A failed download only shows a network-error toast; the chooser is neither
                // notified nor dismissed.
                Toast.makeText(mContext, "出现异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void getDetailListByItemIdAll() {
        if (waterClassfyModel == null) return;
        // Sends a fixed date "1990-01-01" with the category value; a successful response replaces
        // the adapter's whole list, and an unsuccessful one leaves the previous list shown.
        WaterMarkMethod.GetDetailListByItemIdAll("1990-01-01", waterClassfyModel.getValue(), new BaseObserver<BaseModel<List<WaterModel>>>() {

            @Override
            public void onNext(BaseModel<List<WaterModel>> listBaseModel) {
                if (listBaseModel.isSuccess()) {
                    waterMarkListAdapter.setWaterModelList(listBaseModel.getData());
                }

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pic_water_mark;
    }

    /**
     * Vertical-only spacing: space above and below each item and none on the sides.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            /** 给item上下添加间隔 **/
            outRect.left = 0;
            outRect.top = space;
            outRect.right = 0;
            outRect.bottom = space;
        }
    }
}
