/*
 * Adapts the RxImagePickerLoader display callback to Glide, loading the path into the view
 * center-cropped and resized to the requested width and height.
 */
package com.ixlato.camera.app;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rx.img.display.RxImagePickerLoader;

/**
 * description: Glide实现图片加载类
 */
public class GlideImageLoader implements RxImagePickerLoader {

    @Override
    public void displayImage(ImageView imageView, String path, int width, int height) {
        Glide.with(imageView.getContext())
                .load(path)
                .centerCrop()
                .override(width, height)
                .into(imageView);
    }
}
