/*
 * Shows jigsaw templates from the server in a two-column grid, loading the list again each time
 * the screen resumes. Tapping a template downloads its file into the disk cache. The user must
 * then pick exactly as many photos as the template's F_IsDefault value. The chosen photos and the
 * downloaded file's path are passed in a bundle to JigsawActivity.
 */
package com.solverio.spbj.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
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
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JigsawShopActivity extends BaseActivity {

    /**
     * Spacing in pixels is added on all four sides of each item, so neighbouring items end up 40
     * apart and items sit 20 from the edges.
     */
    public static final int KItemSpace = 20;
    private List<WaterModel> jigsawList;
    private RecyclerView ajsRvImage;
    private JigsawAdapter jigsawAdapter;
    private FrameLayout titleBackFrameLayout;
    private ImageView titleBackImageView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_jigsaw_shop;
    }


    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        titleBackImageView = findViewById(R.id.iv_title_back);
        ajsRvImage = findViewById(R.id.ajs_rv_image);
        titleBackImageView.setColorFilter(Color.WHITE);
    }

    @Override
    protected void initData() {
        // The adapter starts with an empty list, and onResume replaces it once the server
        // responds.
        jigsawList = new ArrayList<>();
        jigsawAdapter = new JigsawAdapter(jigsawList);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        ajsRvImage.setLayoutManager(layoutManager);
        SpacesItemDecorationHorizontal spacesItemDecorationHorizontal = new SpacesItemDecorationHorizontal(KItemSpace);
        ajsRvImage.addItemDecoration(spacesItemDecorationHorizontal);
        ajsRvImage.setAdapter(jigsawAdapter);
        // The adapter asks for the RecyclerView's current width, which is 0 before the first
        // layout.
        jigsawAdapter.setOnGetContainerViewOrientSizeListener(new JigsawAdapter.OnGetContainerViewOrientSizeListener() {
            @Override
            public int onGetContainerViewOrientSize() {
                return ajsRvImage.getWidth();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded on every resume. A response that is not marked successful is ignored,
        // and a request error shows its message in a toast.
        WaterMarkMethod.GetPintuDetailList(new BaseObserver<BaseModel<List<WaterModel>>>() {
            @Override
            public void onNext(BaseModel<List<WaterModel>> listBaseModel) {
                if (listBaseModel.isSuccess()) {
                    jigsawList = listBaseModel.getData();
                    jigsawAdapter.setWaterModelList(jigsawList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(JigsawShopActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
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

        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doClickWaterModel(WaterModel waterModel) {
        // The local file name is the last path segment of the template URL. For example,
        // ".../tpl/a.svg" is saved as "a.svg" in the disk cache folder.
        String f_markFileUrl = waterModel.getF_MarkFileUrl();


        String saveNameWithPath = FileUtil.getDiskCachePath(mContext) + File.separator +
                f_markFileUrl.substring(f_markFileUrl.lastIndexOf("/") + 1);


        WaterMarkMethod.downloadWaterMark(waterModel.getF_MarkFileUrl(),  saveNameWithPath,
                new DownloadListener() {
                    @Override
                    public void onStartDownload() {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFinishDownload(File file) {
                        int f_IsDefault = waterModel.getF_IsDefault();
                        RxImagePicker.with()
                                .single(false)
                                .minAndMax(f_IsDefault, f_IsDefault)
                                .showCamera(true)
                                .start(mContext)
                                .subscribe(new BaseObserver<List<Image>>() {
                                    @Override
                                    public void onNext(List<Image> images) {
                                        // If the user picks nothing, the jigsaw screen is not
                                        // opened.
                                        if (images == null || images.size() == 0)
                                            return;
                                        Bundle bundle = new Bundle();
                                        // These bundle keys must match the ones JigsawActivity
                                        // reads in getBundleExtras.
                                        bundle.putSerializable("imageList", (Serializable) images);
                                        bundle.putString("svgPath", file.getAbsolutePath());
                                        readyGo(JigsawActivity.class, bundle);
                                    }
                                });

                    }

                    @Override
                    public void onFail(Throwable errorInfo) {
                        // Every download failure shows the same network message.
                        Toast.makeText(mContext, "出现异常，请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /**
     * Gives every grid item the same padding on all sides, whatever its position.
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
