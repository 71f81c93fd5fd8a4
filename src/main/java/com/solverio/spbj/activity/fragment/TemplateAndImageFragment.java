/*
 * Shows two pages, TemplateFragment and JigsawShopFragment, in a ViewPager under two tab headers.
 * Tapping a header calls switchFragment, which moves the pager and marks that header selected.
 * Swiping fires onPageSelected, which updates both the selected state and the text sizes.
 * mCurrentFragmentIndex records the current page for both paths; it starts at -1 so the first
 * switchFragment call always moves the pager.
 */
package com.solverio.spbj.activity.fragment;

import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAndImageFragment extends BaseFragment {

    private LinearLayout templateLinearLayout;
    private TextView templateTextView;
    private LinearLayout imageLinearLayout;
    private TextView imageTextView;
    private ViewPager mainViewPager;
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;
    /**
     * -1 means no page has been chosen yet, so the switchFragment(0) call in initView is not
     * skipped as a repeat.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * Fixes the page order: index 0 is the template page and 1 is the jigsaw page. The adapter
     * reads this list directly for getItem and getCount.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template_image;
    }

    class TemplateTypeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public TemplateTypeFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }
        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Returning null means this adapter saves no page state of its own across re-creation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        templateLinearLayout = (LinearLayout) view.findViewById(R.id.ll_template);
        templateTextView = (TextView) view.findViewById(R.id.tv_template);
        imageLinearLayout = (LinearLayout) view.findViewById(R.id.ll_image);
        imageTextView = (TextView) view.findViewById(R.id.tv_image);
        mainViewPager = (ViewPager) view.findViewById(R.id.vp_main);


        TemplateFragment templateFragment = new TemplateFragment();
        JigsawShopFragment jigsawFragment = new JigsawShopFragment();
        fragments.add(templateFragment);
        fragments.add(jigsawFragment);
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        // A limit of 2 covers both pages, so neither page is destroyed while the other is shown.
        mainViewPager.setOffscreenPageLimit(2);
        switchFragment(0);
    }

    @Override
    protected void initEvent() {
        templateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(0);
            }
        });
        imageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(1);
            }
        });

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's header text is set to 20sp and the other to 16sp.
                // switchFragment sets only the selected state, so the sizes change here, when the
                // page actually changes.
                mCurrentFragmentIndex = position;
                if (mCurrentFragmentIndex == 0) {
                    templateLinearLayout.setSelected(true);
                    imageLinearLayout.setSelected(false);
                    templateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                } else if (mCurrentFragmentIndex == 1) {
                    templateLinearLayout.setSelected(false);
                    imageLinearLayout.setSelected(true);
                    templateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void switchFragment(int index) {

        // Indexes outside the list are ignored. The pager moves only when the index differs from
        // the current one, but the headers are re-marked either way.
        if (index >= 0 && index < fragments.size()) {
            if (mCurrentFragmentIndex != index) {
                mCurrentFragmentIndex = index;
                mainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
            }
            if (index == 0) {
                templateLinearLayout.setSelected(true);
                imageLinearLayout.setSelected(false);
            } else {
                templateLinearLayout.setSelected(false);
                imageLinearLayout.setSelected(true);
            }
        }
    }
}
