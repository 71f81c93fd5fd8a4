/*
 * Shows a two-column grid of jigsaw templates loaded from the network and turns a tap on one into
 * a collage session. initData builds the list, the adapter and the spacing, then requests the
 * template list and swaps it into the adapter on success. initEvent relies on the adapter created
 * in initData and sends taps to doClickWaterModel. A tap downloads the template file into the disk
 * cache, opens the image picker for exactly the number of photos the template asks for, and passes
 * the chosen images and the template file path to JigsawActivity.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.http.download.DownloadListener;
import com.ixlato.camera.adapter.JigsawAdapter;
import com.thl.waterframe.bean.WaterModel;
import com.ixlato.camera.network.WaterMarkMethod;
import com.ixlato.camera.utils.FileUtil;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.JigsawActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JigsawShopFragment extends BaseFragment {

    /**
     * Gap in pixels that SpacesItemDecorationHorizontal adds on every side of each cell, so two
     * neighbouring cells end up 40 px apart.
     */
    public static final int KItemSpace = 20;
    private RecyclerView ajsRvImage;
    /**
     * Backing list handed to the adapter; it is replaced by the server list when a load succeeds.
     */
    private List<WaterModel> jigsawList;
    private JigsawAdapter jigsawAdapter;

    @Override
    protected void initView(View view) {
        ajsRvImage = (RecyclerView) view.findViewById(R.id.ajs_rv_image);
    }

    @Override
    protected void initData() {
        jigsawList = new ArrayList<>();
        jigsawAdapter = new JigsawAdapter(jigsawList);
        ajsRvImage.setLayoutManager(new GridLayoutManager(mContext, 2));
        ajsRvImage.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));
        ajsRvImage.setAdapter(jigsawAdapter);
        // Lets the adapter ask the RecyclerView for its current width whenever it needs it; before
        // the first layout pass getWidth() returns 0.
        jigsawAdapter.setOnGetContainerViewOrientSizeListener(new JigsawAdapter.OnGetContainerViewOrientSizeListener() {
            @Override
            public int onGetContainerViewOrientSize() {
                return ajsRvImage.getWidth();
            }
        });
        WaterMarkMethod.GetPintuDetailList(new BaseObserver<BaseModel<List<WaterModel>>>() {

            @Override
            public void onNext(BaseModel<List<WaterModel>> listBaseModel) {
                // Only a successful response replaces the list; an unsuccessful BaseModel leaves
                // the grid as it was, while transport errors reach onError below.
                if (listBaseModel.isSuccess()) {
                    jigsawList = listBaseModel.getData();
                    jigsawAdapter.setWaterModelList(jigsawList);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initEvent() {
        jigsawAdapter.setOnItemClickListener(new JigsawAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(WaterModel waterModel) {
                doClickWaterModel(waterModel);
            }

            @Override
            public void onClickVip() {

            }
        });
    }

    private void doClickWaterModel(final WaterModel waterModel) {

        // The local file name is the URL's last path segment, e.g. "a/b/frame.svg" gives
        // "frame.svg"; with no '/' lastIndexOf returns -1, so the +1 keeps the whole string.
        final String f_MarkFileUrl = waterModel.getF_MarkFileUrl();
        final String filePathLocal = FileUtil.getDiskCachePath(mContext)
                + File.separator + f_MarkFileUrl.substring(f_MarkFileUrl.lastIndexOf("/") + 1);


        WaterMarkMethod.downloadWaterMark(waterModel.getF_MarkFileUrl(), filePathLocal, new DownloadListener() {
            @Override
            public void onStartDownload() {

            }

            @Override
            public void onProgress(int currentProgress) {

            }

            @Override
            public void onFinishDownload(final File file) {
                //设置图片的张数范围
                int f_IsDefault = waterModel.getF_IsDefault();
                // Min and max are both the template's F_IsDefault count, so the picker accepts
                // exactly that many images, e.g. 3 means three photos, no fewer and no more.
                RxImagePicker.with()
                        .single(false)
                        .minAndMax(f_IsDefault,f_IsDefault)
                        .showCamera(true)
                        .start(JigsawShopFragment.this)
                        .subscribe(new BaseObserver<List<Image>>() {
                            @Override
                            public void onNext(List<Image> images) {
                                // A cancelled or empty pick does nothing, so JigsawActivity always
                                // starts with at least one image.
                                if (images == null || images.size() == 0) return;
                                Bundle bundle = new Bundle();
                                // JigsawActivity receives the picks under "imageList" and the
                                // downloaded template path under "svgPath"; the list is cast to
                                // Serializable to fit the Bundle.
                                bundle.putSerializable("imageList", (Serializable) images);
                                bundle.putString("svgPath", file.getAbsolutePath());
                                readyGo(JigsawActivity.class,bundle);

                            }
                        });

            }

            @Override
            public void onFail(Throwable errorInfo) {
                // A failed download only shows a network-error toast; the picker is not opened.
                Toast.makeText(mContext, "出现异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jigsaw_shop;
    }


    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        /**
         * Applies the same space to all four sides of every item, whatever its place in the grid.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            /** 给item四周添加间隔 **/
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
