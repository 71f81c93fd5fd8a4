/*
 * Shows the user's made items in three pages, video, image and audio, each a MyMadesFragment
 * marked by one setter, inside a ViewPager with three clickable header tabs. Header clicks go
 * through switchFragment and swipes through the page listener. Both paths end in refreshTabState,
 * which marks exactly one header as selected for indices 0 to 2. The title back button and the
 * back key both just finish the activity.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.fragment.MyMadesFragment;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMadesActivity extends BaseActivity {

    private FrameLayout mTitleBackFrameLayout;

    private LinearLayout videoLinearLayout;

    private TextView videoTextView;

    private View videoFocusView;

    private LinearLayout imageLinearLayout;

    private TextView imageTextView;

    private View imageFocusView;

    private LinearLayout audioLinearLayout;

    private TextView audioTextView;

    private View audioFocusView;

    private ViewPager mMainViewPager;

    /**
     * Stays -1 only until initData sets it to 0.
     */
    private int mCurrentFragmentIndex = -1;//当前显示的Fragment

    MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;

    /**
     * The order video, image, audio gives pages 0, 1 and 2, the indices used by the header clicks
     * and by refreshTabState.
     */
    private List<MyMadesFragment> mFragmentList = new ArrayList<>();

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, MyMadesActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_mades;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        videoLinearLayout = (LinearLayout) findViewById(R.id.ll_video);
        videoTextView = (TextView) findViewById(R.id.tv_video);
        videoFocusView = (View) findViewById(R.id.view_focus_video);
        imageLinearLayout = (LinearLayout) findViewById(R.id.ll_image);
        imageTextView = (TextView) findViewById(R.id.tv_image);
        imageFocusView = (View) findViewById(R.id.view_focus_image);
        audioLinearLayout = (LinearLayout) findViewById(R.id.ll_audio);
        audioTextView = (TextView) findViewById(R.id.tv_audio);
        audioFocusView = (View) findViewById(R.id.view_focus_audio);
        mMainViewPager = (ViewPager) findViewById(R.id.vp_main);
    }

    @Override
    protected void initData() {
        MyMadesFragment fm1 = new MyMadesFragment();
        fm1.setIsVideo(true);
        mFragmentList.add(fm1);
        MyMadesFragment fm2 = new MyMadesFragment();
        fm2.setIsImage(true);
        mFragmentList.add(fm2);
        MyMadesFragment fm3 = new MyMadesFragment();
        fm3.setIsAudio(true);
        mFragmentList.add(fm3);

        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);

        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentFragmentIndex = position;
                refreshTabState(mCurrentFragmentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 with three pages keeps all of them alive from any position.
        mMainViewPager.setOffscreenPageLimit(2);
        // Setting 0 first makes switchFragment skip setCurrentItem, since the pager already starts
        // at 0, while still highlighting the video header.
        mCurrentFragmentIndex = 0;
        switchFragment(mCurrentFragmentIndex);
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoLinearLayout.setOnClickListener(new View.OnClickListener() {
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

        audioLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(2);
            }
        });
    }

    /**
     * refreshTabState runs even when the index is unchanged, so the first call still applies the
     * header highlight.
     */
    private void switchFragment(int index) {
        if (mCurrentFragmentIndex != index) {
            mCurrentFragmentIndex = index;
            mMainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
        }
        refreshTabState(index);
    }

    private void refreshTabState(int index) {
        // An index outside 0 to 2 matches no case and leaves every header as it was.
        switch (index) {
            case 0:
                videoLinearLayout.setSelected(true);
                imageLinearLayout.setSelected(false);
                audioLinearLayout.setSelected(false);
                break;
            case 1:
                videoLinearLayout.setSelected(false);
                imageLinearLayout.setSelected(true);
                audioLinearLayout.setSelected(false);
                break;
            case 2:
                videoLinearLayout.setSelected(false);
                imageLinearLayout.setSelected(false);
                audioLinearLayout.setSelected(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Pages come straight from mFragmentList. A null saveState means no page state is kept for
     * restoration.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int index) {
            return mFragmentList.get(index);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
