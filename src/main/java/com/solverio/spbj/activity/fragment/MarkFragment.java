/*
 * Shows a home screen of five tiles, each of which opens a watermark tool, over a background image
 * and a banner ad. initView looks up the tiles and keeps them in fields, hands the background
 * drawable to Glide, and fills the ad container. initEvent adds a click handler to each of those
 * fields, so it needs initView to have run first. The two video tiles open the same chooser and
 * differ only in an integer extra. The two image tiles first run a single-image picker and pass
 * the chosen path on. The link tile opens its screen directly.
 */
package com.solverio.spbj.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.sqm.advert_helper.adv.CommonAdvertLoadHelper;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.ImageAddWaterActivity;
import com.solverio.spbj.activity.ImageWaterMarkEraseActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;

import java.util.List;

public class MarkFragment extends BaseFragment {

    /**
     * Tile views are kept as fields because they are looked up in initView but get their listeners
     * later, in initEvent.
     */
    private View videoMarkAddFrameLayout;
    private View videoMarkEraseFrameLayout;

    private View imageMarkAddConstraintLayout;
    private View imageMarkEraseConstraintLayout;

    private View linkMarkEraseConstraintLayout;


    /**
     * Container that the banner ad helper fills with its view.
     */
    private RelativeLayout llAdv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark;
    }

    @Override
    protected void initView(View view) {
        // The root is kept in a local variable so the Glide target below can set its background
        // once the image has been decoded, which happens after initView returns.
        View root = view.findViewById(R.id.root);
        videoMarkAddFrameLayout = view.findViewById(R.id.fl_video_mark_add);
        videoMarkEraseFrameLayout = view.findViewById(R.id.fl_video_mark_erase);
        imageMarkAddConstraintLayout = view.findViewById(R.id.cl_image_mark_add);
        imageMarkEraseConstraintLayout = view.findViewById(R.id.cl_image_mark_erase);
        linkMarkEraseConstraintLayout = view.findViewById(R.id.cl_link_mark_erase);

        llAdv = view.findViewById(R.id.ll_adv);

        // A CustomTarget is used because the drawable goes to the root's background rather than
        // into an ImageView.
        Glide.with(mContext).load(R.mipmap.sy_img_bg).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                root.setBackground(resource);
            }

            // Nothing happens here, so the background set earlier stays on the root when Glide
            // clears this request.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
        //banner广告
        CommonAdvertLoadHelper.loadContentBanner(((AppCompatActivity) mContext), llAdv);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    protected void initEvent() {

        // Both video tiles open VideoChooseActivity. CLEAR_TOP closes any activities above an
        // existing instance in the task instead of stacking a second one.
        videoMarkAddFrameLayout.setOnClickListener(v -> {
            Intent in = new Intent(getContext(), VideoChooseActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This tile sends 11 and the erase tile sends 10. That value is the only difference
            // between the two intents.
            in.putExtra("operation_type", 11);
            startActivity(in);
        });

        videoMarkEraseFrameLayout.setOnClickListener(v -> {
            Intent in = new Intent(getContext(), VideoChooseActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("operation_type", 10);
            startActivity(in);
        });

        // single(true) limits the pick to one image and showCamera(true) offers capture as well.
        // The result arrives through the subscriber. The host activity must be an
        // AppCompatActivity, or the cast throws.
        imageMarkAddConstraintLayout.setOnClickListener(v -> {
            RxImagePicker.with()
                    .single(true)
                    .showCamera(true)
                    .start(((AppCompatActivity) getActivity()))
                    .subscribe(new BaseObserver<List<Image>>() {
                        @Override
                        public void onNext(List<Image> images) {
                            // A null or empty result opens nothing. Otherwise only the first
                            // image's path is passed on.
                            if (images == null || images.size() == 0) {
                                return;
                            }
                            ImageAddWaterActivity.actionStart(mContext, images.get(0).path);

                        }
                    });
        });

        imageMarkEraseConstraintLayout.setOnClickListener(v -> {
            RxImagePicker.with()
                    .single(true)
                    .showCamera(true)
                    .start(((AppCompatActivity) getActivity()))
                    .subscribe(new BaseObserver<List<Image>>() {
                        @Override
                        public void onNext(List<Image> images) {
                            if (images == null || images.size() == 0) {
                                return;
                            }
                            // Same picker flow as the add tile, but the path goes to the erase
                            // screen.
                            ImageWaterMarkEraseActivity.actionStart(getActivity(), images.get(0).path);

                        }
                    });
        });

        // The link tile needs no picked file, so it only starts the link screen.
        linkMarkEraseConstraintLayout.setOnClickListener(v -> {
            VideoLinkMarkEraseActivity.actionStart(getActivity());
        });
    }
}
