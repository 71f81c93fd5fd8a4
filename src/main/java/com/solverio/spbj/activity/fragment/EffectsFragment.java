/*
 * Shows the effects screen, with a rotating banner on top and eight tool tiles below. initView
 * looks up the banner and tiles. initData fetches all adverts through AdvertUtils and hands them
 * to showAdvertModel. initEvent wires each tile to open VideoChooseActivity with its own
 * operation_type value. The banner shows adverts whose location is "banner", reports each advert
 * the first time it is drawn and forwards clicks to AdvertUtils; when there are none, it falls
 * back to one local image that opens VIPCenterActivity when clicked.
 */
package com.solverio.spbj.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.advert.BannerImageInfo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends BaseFragment {
    /**
     * The banner is configured in showAdvertModel, which installs its click listener and image
     * loader and then sets its pages.
     */
    private XBanner homeBanner;
    /**
     * Each tile gets a click listener in initEvent, so every tile id must exist in the layout from
     * getLayoutId, or setOnClickListener fails on a null reference.
     */
    private ConstraintLayout videoPuzzleConstraintLayout;
    private ConstraintLayout videoFilterConstraintLayout;
    private ConstraintLayout videoReplaceAudioConstraintLayout;
    private ConstraintLayout videoMarkEraseConstraintLayout;
    private ConstraintLayout videoMarkAddConstraintLayout;
    private ConstraintLayout videoToGIFConstraintLayout;
    private ConstraintLayout videoChangeVoiceConstraintLayout;
    private ConstraintLayout videoBackgroundConstraintLayout;

    @Override
    protected void initView(View view) {
        homeBanner = view.findViewById(R.id.home_banner);
        videoPuzzleConstraintLayout = view.findViewById(R.id.cl_video_puzzle);
        videoFilterConstraintLayout = view.findViewById(R.id.cl_video_filter);
        videoReplaceAudioConstraintLayout = view.findViewById(R.id.cl_video_replace_audio);
        videoMarkEraseConstraintLayout = view.findViewById(R.id.cl_video_mark_erase);
        videoMarkAddConstraintLayout = view.findViewById(R.id.cl_video_mark_add);
        videoToGIFConstraintLayout = view.findViewById(R.id.cl_video_to_gif);
        videoChangeVoiceConstraintLayout = view.findViewById(R.id.cl_video_voice_change);
        videoBackgroundConstraintLayout = view.findViewById(R.id.cl_video_background);
    }

    @Override
    protected void initData() {
        // The whole advert list is passed on, and filtering by location happens in
        // showAdvertModel; a null or empty result still produces the fallback banner.
        List<AdvertModel> advertModels = AdvertUtils.searchAllAdvert();
        showAdvertModel(advertModels);
    }

    @Override
    protected void initEvent() {
        // Each tile follows the same pattern and differs only in the operation_type value: puzzle
        // 4, filter 8, replace audio 9, mark erase 10, mark add 11, to GIF 12, voice change 13,
        // background 14.
        videoPuzzleConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                // setFlags replaces any flags already on the intent; with CLEAR_TOP, if a
                // VideoChooseActivity is already in the task, the activities above it are finished
                // first instead of a new one being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 4);
                startActivity(intent);
            }
        });
        videoFilterConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 8);
                startActivity(intent);
            }
        });
        videoReplaceAudioConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 9);
                startActivity(intent);
            }
        });
        videoMarkEraseConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 10);
                startActivity(intent);
            }
        });
        videoMarkAddConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 11);
                startActivity(intent);
            }
        });
        videoToGIFConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 12);
                startActivity(intent);
            }
        });
        videoChangeVoiceConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 13);
                startActivity(intent);
            }
        });
        videoBackgroundConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 14);
                startActivity(intent);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only defers to the base class and adds no visibility handling of its own.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 显示广告对象
     *
     * @param advertModelList
     */
    private void showAdvertModel(List<AdvertModel> advertModelList) {
        // mContext is cast to AppCompatActivity when an advert page is clicked, so the host must
        // be one, or the click throws ClassCastException.
        homeBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof BannerImageInfo) {
                //跳转页面
                BannerImageInfo bannerImageInfo = (BannerImageInfo) model;
                // The advert is carried inside BannerImageInfo as its banner URL object and is
                // cast back here.
                AdvertModel advertModel = (AdvertModel) bannerImageInfo.getXBannerUrl();
                AdvertUtils.clickAdvert((AppCompatActivity) mContext, advertModel);
            } else if (model instanceof LocalImageInfo) {
                //跳转会员页面
                startActivity(new Intent(getContext(), VIPCenterActivity.class));
            }
        });
        // This list lives for one call of this method and is captured by the loader below, so it
        // remembers which adverts were already reported across page rebinds during auto-play.
        List<AdvertModel> advertModels = new ArrayList<>();
        //自动轮播图
        homeBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (model instanceof BannerImageInfo) {
                BannerImageInfo bannerImageInfo = (BannerImageInfo) model;
                AdvertModel advertModel = (AdvertModel) bannerImageInfo.getXBannerUrl();
                // The image comes from the advert's first parameter, and Glide loads it again on
                // every bind of the page.
                Glide.with(view.getContext()).load(advertModel.getAdvert_param_0()).into(imageView);
                // showAdvert is called only the first time a given advert is bound; later rebinds
                // of the same page only reload the image.
                if (!advertModels.contains(advertModel)) {
                    advertModels.add(advertModel);
                    //轮播图展示
                    AdvertUtils.showAdvert((AppCompatActivity) mContext, advertModel, imageView);
                }
            } else if (model instanceof LocalImageInfo) {
                // Local pages carry a drawable resource id, boxed as their banner URL.
                int imgRes = (int) ((LocalImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load(imgRes).into(imageView);
            }
        });

        if (advertModelList != null && advertModelList.size() > 0) {
            List<BannerImageInfo> imageInfoList = new ArrayList<>();
            for (AdvertModel advertModel : advertModelList) {
                // Adverts with a null location, or any location other than "banner", are dropped.
                if (advertModel.getAdvert_location() != null && advertModel.getAdvert_location().equals("banner")) {
                    imageInfoList.add(new BannerImageInfo(advertModel));
                }
            }
            // If filtering leaves nothing, the banner gets the same fallback as an empty list: one
            // local effect_img_banner page, which the click listener sends to VIPCenterActivity.
            if (imageInfoList.size() > 0) {
                homeBanner.setBannerData(imageInfoList);
            } else {
                List<LocalImageInfo> imageInfo = new ArrayList<>();
                imageInfo.add(new LocalImageInfo(R.mipmap.effect_img_banner));
                homeBanner.setBannerData(imageInfo);
            }
        } else {
            // A null or empty advert list gets the same single local page.
            List<LocalImageInfo> imageInfo = new ArrayList<>();
            imageInfo.add(new LocalImageInfo(R.mipmap.effect_img_banner));
            homeBanner.setBannerData(imageInfo);
        }

        //开始自动轮播
        homeBanner.startAutoPlay();
    }

    @Override
    protected int getLayoutId() {
        // The inflated layout must contain home_banner and the eight cl_ tiles that initView looks
        // up.
        return R.layout.fragment_effect;
    }
}
