// Stand-in for XBanner (com.stx.xhb.xbanner): a ViewPager of ImageViews filled by the caller's loader, reporting clicks, with looping auto play.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 5000;

    private final ViewPager viewPager;
    private final List<Object> models = new ArrayList<>();
    private XBannerAdapter bannerAdapter;
    private OnItemClickListener itemClickListener;
    private boolean autoPlay;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (models.size() > 1) {
                // From the last page this wraps to page 0 with a smooth scroll that runs back
                // across every page, while XBanner keeps scrolling forward through its looping
                // pages.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % models.size(), true);
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerPagerAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(List<?> data) {
        models.clear();
        if (data != null) {
            models.addAll(data);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.bannerAdapter = adapter;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Auto play here keeps running while the user touches the banner, while XBanner stops it on
     * touch down and starts it again on release.
     */
    public void startAutoPlay() {
        autoPlay = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final Object model = models.get(position);
            if (bannerAdapter != null) {
                bannerAdapter.loadBanner(XBanner.this, model, imageView, position);
            }
            imageView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(XBanner.this, model, imageView, position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
