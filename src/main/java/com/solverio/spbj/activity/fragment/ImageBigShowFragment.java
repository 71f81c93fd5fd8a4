/*
 * Shows a single image full-screen in a zoomable PhotoView: onEnter takes the image URL from the
 * data it is handed, initializeView sets up the view and makes a tap close the screen, and
 * initData loads that URL with Glide.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.solverio.spbj.R;
import com.thl.framework.base.Sum.SumFragmentActivity;
import com.thl.waterframe.base.BaseAppFragment;

public class ImageBigShowFragment extends BaseAppFragment {

    private PhotoView mScaleView;
    private String mImageUrl;

    @Override
    public void onEnter(Object data, int requestCode) {
        super.onEnter(data, requestCode);
        // Only String data is taken; anything else leaves mImageUrl unchanged, which is null if it
        // was never set.
        if (data != null && data instanceof String) {
            mImageUrl = (String) data;
        }
    }


    @Override
    public void initializeView() {
        mScaleView = rootView.findViewById(R.id.iv_pic_show);
        mScaleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mScaleView.setBackgroundColor(Color.TRANSPARENT);
        // A tap on the image goes back through the host activity, when there is one.
        mScaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SumFragmentActivity activity = getSumContext();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        mScaleView.setZoomable(true);
    }


    @Override
    public void initData() {
        // Loads whatever mImageUrl holds at the moment this runs.
        Glide.with(mScaleView).load(mImageUrl).into(mScaleView);
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_image_show;
    }
}
