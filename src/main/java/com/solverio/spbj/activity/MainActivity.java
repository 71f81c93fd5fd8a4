/*
 * Hosts the app's main screen: a ViewPager of four or five fragments, each paired with a tab in a
 * CommonTabLayout. Each tab is keyed by its fragment's hashCode, and switchFragment turns that
 * hash back into a pager position. The optional extra tab comes from the first "apptab" advert
 * record when its type is 0, so positions shift and the personal page sits at index 3 or 4. On
 * every resume the activity loads the cached user, sends the app start request and honours
 * one-shot flags on MainApplication that ask for the home or personal tab. Back handling either
 * shows an exit advert or asks for a second press, then ends the process.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.green.mainlibrary.app.BaseActivity;
import com.sqm.advert_helper.adv.CommonAdvertLoadHelper;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.fragment.HomeFragment;
import com.solverio.spbj.activity.fragment.MarkFragment;
import com.solverio.spbj.activity.fragment.PersonalFragment;
import com.solverio.spbj.activity.fragment.TabLoadH5Fragment;
import com.solverio.spbj.activity.fragment.TemplateAndImageFragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CommonTabLayout;
import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.Fhad_DeviceUtil;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {
    private ViewPager mMainViewPager;
    private CommonTabLayout mMainTabLayout;

    /**
     * Time in milliseconds of the last first back press. Zero means none yet, so the first press
     * always shows the prompt, because the current time minus zero is far above 2000.
     */
    private long exitTime = 0;

    /**
     * -1 means nothing shown yet, so the first switchFragment call always differs from it and
     * moves the pager.
     */
    private int mCurrentFragmentIndex = -1;//当前显示的Fragment

    private MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;

    /**
     * The order here must match the order tabs are added to mMainTabLayout, because a tab index
     * and a pager position are used interchangeably.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<AdvertModel> tabModels;

    public static void actionStart(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(true);
        mMainViewPager = (ViewPager) findViewById(R.id.vp_main);
        mMainTabLayout = (CommonTabLayout) findViewById(R.id.ctl_main);
        // Analytics and the main advert start only after the stored "is_agree" flag is true. The
        // isInit check keeps UMConfigure from being set up twice when the activity is created
        // again.
        if ((boolean)SPUtils.get(this,"is_agree",false)){
            if (!UMConfigure.isInit) {
                UMConfigure.preInit(getApplicationContext(), null, null);
                UMConfigure.init(getApplicationContext(),
                        null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
                MobclickAgent.setSessionContinueMillis(40 * 1000L);//40秒
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            }
            CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewTTExpressAdvHelper.TTExpressAdvListener() {
                @Override
                public void onSkip() {

                }

                @Override
                public void onNetworkError() {
                    ToastUtils.showShort("网络异常");
                }
            },"mainadmulti");
        }
    }

    @Override
    protected void initData() {
        HomeFragment fm1 = new HomeFragment();
        MarkFragment fm3 = new MarkFragment();
        TemplateAndImageFragment fm2=new TemplateAndImageFragment();
        PersonalFragment fm5 = new PersonalFragment();
        // Stays null unless the advert record qualifies; the tab-building code below checks it so
        // the extra tab only appears when its fragment exists.
        TabLoadH5Fragment fm4 = null;
        fragments.add(fm1);
        fragments.add(fm2);
        fragments.add(fm3);
         tabModels = AdvertUtils.searchAdvertByLocation("apptab");
        if (tabModels.size()>0){
            AdvertModel model = tabModels.get(0);
            // Only a non-null record of type 0 gives an H5 tab: param_3 is the page address and
            // param_1 is passed along with the device id.
            if (model!=null&&model.getAdvert_type()==0){
                String getUserInfoFromAndroid = model.getAdvert_param_1();
                String urlPath = model.getAdvert_param_3();
                String deviceIdKey = Fhad_DeviceUtil.getCustomDeviceID(this);
                fm4 = TabLoadH5Fragment.newFullInstance(urlPath,getUserInfoFromAndroid,"getUserInfoFromAndroid",deviceIdKey);
                fragments.add(fm4);
            }
        }
        // Appended last, so its index is 3 without the advert tab and 4 with it; onResume depends
        // on this position.
        fragments.add(fm5);
        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);

        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the stored index and the highlighted tab in step when the user swipes
                // instead of tapping.
                mCurrentFragmentIndex = position;
                mMainTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit equal to the page count keeps every fragment alive, so pages are not rebuilt
        // when the user moves between distant tabs.
        mMainViewPager.setOffscreenPageLimit(fragments.size());

        View tab1View = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivIcon1 = tab1View.findViewById(R.id.iv_icon);
        TextView tvTitle1 = tab1View.findViewById(R.id.tv_title);
        ivIcon1.setImageResource(R.drawable.tab_home);
        tvTitle1.setText("首页");
        // The tab id is the fragment's hashCode; switchFragment finds the pager position by
        // comparing hash codes, not by tab order.
        mMainTabLayout.addItem(fm1.hashCode(), tab1View, null);

        View tab2View = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivIcon2 = tab2View.findViewById(R.id.iv_icon);
        TextView tvTitle2 = tab2View.findViewById(R.id.tv_title);
        ivIcon2.setImageResource(R.drawable.tab_template);
        tvTitle2.setText("卡点相册");
        mMainTabLayout.addItem(fm2.hashCode(), tab2View, null);

        View tab3View = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivIcon3 = tab3View.findViewById(R.id.iv_icon);
        TextView tvTitle3 = tab3View.findViewById(R.id.tv_title);
        ivIcon3.setImageResource(R.drawable.tab_mark);
        tvTitle3.setText("水印");
        mMainTabLayout.addItem(fm3.hashCode(), tab3View, null);

        // Repeats the same test as the fragment step so this tab is added at the same position its
        // fragment took in the list.
        if (tabModels.size()>0){
            AdvertModel model = tabModels.get(0);
            if (model!=null&&model.getAdvert_type()==0){
                String advert_title = model.getAdvert_title();
                String advert_param_0 = model.getAdvert_param_0();
                View tab4View = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
                ImageView ivIcon4 = tab4View.findViewById(R.id.iv_icon);
                TextView tvTitle4 = tab4View.findViewById(R.id.tv_title);
                tvTitle4.setText(advert_title);
                // The local icon shows until Glide finishes loading the remote image named by
                // param_0.
                ivIcon4.setImageResource(R.drawable.tab_template);
                if (fm4!=null){
                    Glide.with(ivIcon4).load(advert_param_0).into(ivIcon4);
                    mMainTabLayout.addItem(fm4.hashCode(), tab4View, null);
                }
            }
        }

        View tab5View = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivIcon5 = tab5View.findViewById(R.id.iv_icon);
        TextView tvTitle5 = tab5View.findViewById(R.id.tv_title);
        ivIcon5.setImageResource(R.drawable.tab_user);
        tvTitle5.setText("我的");
        mMainTabLayout.addItem(fm5.hashCode(), tab5View, null);

        mMainTabLayout.setTabItemClickListener(new CommonTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int index, Object tag) {
                // The value reported by the tab layout is handed to switchFragment, which matches
                // it against each fragment's hashCode.
                switchFragment(index);
            }
        });

        mMainTabLayout.setTabItemSelectListener(new CommonTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View view, boolean isSelected, int index, Object tag) {
                // Guards against a callback without a view; otherwise the icon's selected state
                // follows the tab's.
                if (view == null) return;
                ImageView ivIcon = view.findViewById(R.id.iv_icon);
                ivIcon.setSelected(isSelected);
            }
        });
        //默认进入首页
        switchFragment(fm1.hashCode());
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onBackPressed() {
        //退出时，查询是否有退出闪屏
        if (MainApplication.userInfo!=null&&MainApplication.userInfo.getVip()>0){//会员退出时不弹闪屏广告
            exitHint();
        }else {
            // The exit advert shows only when a "quitmulti" record exists. Whether it is skipped
            // or fails on the network, the activity finishes and the process ends.
            AdvertModel advertModel = AdvertUtils.searchFirstAdvertByLocation("quitmulti");
            if (advertModel != null) {
                CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewTTExpressAdvHelper.TTExpressAdvListener() {
                    @Override
                    public void onSkip() {
                        MainActivity.this.supportFinishAfterTransition();
                        System.exit(0);
                    }

                    @Override
                    public void onNetworkError() {
                        MainActivity.this.supportFinishAfterTransition();
                        System.exit(0);
                    }
                }, "quitmulti");
            }else {
                exitHint();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getUserInfoFromLocal();
        appStartRequest();
        // The list is empty only before initData has run; the casts rely on home at index 0 and
        // personal at the last index.
        if(fragments.size()>0){
            HomeFragment fm1 = (HomeFragment)fragments.get(0);
            fm1.setUserVisibleHint(true);
            PersonalFragment fm2;
            // Five fragments means the advert tab exists, so the personal page is at 4; with four
            // it is at 3.
            if (fragments.size()>4){
                fm2 = (PersonalFragment) fragments.get(4);
                fm2.setUserVisibleHint(true);
            }else {
                fm2 = (PersonalFragment) fragments.get(3);
                fm2.setUserVisibleHint(true);
            }

            // If both flags are set, home wins. Each flag is cleared before switching, so it acts
            // on one resume only.
            if (MainApplication.isShouldSwitchHomeTab) {
                MainApplication.isShouldSwitchHomeTab = false;
                switchFragment(fm1.hashCode());
            } else if (MainApplication.isShouldSwitchPersonalTab) {
                MainApplication.isShouldSwitchPersonalTab = false;
                switchFragment(fm2.hashCode());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up. onKeyDown consumes the back key so it acts once per press
        // rather than on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return false;
    }

    /**
     * Serves pages straight from the activity's fragments list. Returning null from saveState
     * means the adapter saves no page state for restoration.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing when a user is already in memory. Otherwise it decrypts the "login_info"
     * string, parses it into a UserVo, and when online refreshes it from the server, saving it
     * again and posting it on EventBus so listeners update.
     */
    private void getUserInfoFromLocal() {
        if (MainApplication.userInfo != null) {
            return;
        }
        String userInfo = (String) SPUtils.get(this, "login_info", "");
        if (!TextUtils.isEmpty(userInfo)) {
            userInfo = MyUtils.decryptString(userInfo);

            MainApplication.userInfo = new GsonBuilder().disableHtmlEscaping().create().fromJson(userInfo, UserVo.class);
            if (NetworkUtil.isNetworkAvailable(this)) {
                MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> response) {
                        if (MyUtils.isResponseSuccess(response)) {
                            MainApplication.userInfo = response.getData();
                            if (MainApplication.userInfo != null) {
                                MyUtils.saveUserToLocal();
                                EventBus.getDefault().post(MainApplication.userInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    //App启动
    private void appStartRequest() {
        // Skipped when offline. The response fills userInfo only if it is still null, so a user
        // loaded from local storage is never replaced here; errors are ignored.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> response) {
                if (MyUtils.isResponseSuccess(response)) {
                    if (MainApplication.userInfo == null) {
                        MainApplication.userInfo = response.getData();
                        if (MainApplication.userInfo != null) {
                            // The encrypted toString of the user goes under "login_info", and the
                            // free save count is written to two keys, one kept as a backup.
                            SPUtils.put(MainApplication.getInstance(), "login_info", MyUtils.encryptString(MainApplication.userInfo.toString()));
                            SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                            SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());//备份
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void exitHint() {
        // Two presses within 2000 ms exit. For example, a press at 10000 shows the toast; a press
        // at 11500 (1500 apart) exits, but one at 12500 (2500 apart) shows the toast again and
        // resets the time.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            MainActivity.this.supportFinishAfterTransition();
            System.exit(0);
        }
    }

    /**
     * Searches linearly for the fragment whose hashCode equals hash; if none matches, index stays
     * -1.
     */
    private void switchFragment(int hash) {
        int index = -1;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.hashCode() == hash) {
                index = i;
                break;
            }
        }
        // Does nothing when the target page is already shown, so repeat taps do not re-animate the
        // pager.
        if (mCurrentFragmentIndex != index) {
            mCurrentFragmentIndex = index;
            mMainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
            mMainTabLayout.setItemSelected(index);
        }
    }
}
