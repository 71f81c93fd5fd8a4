/*
 * Shows a bottom-sheet dialog with one tab and page per watermark category fetched from the
 * server. initView finds the tab strip and pager, then starts the request. The success callback
 * drops some categories, works out which page to open from type and curPos, and binds an adapter
 * and the tabs. Callers should set type, curPos and waterChooseInterface before the response
 * arrives, because the callback reads all three at that moment.
 */
package com.solverio.spbj.dialog;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.syvilor.library.bottomdialog.ViewPagerBottomSheetDialogFragment;
import com.syvilor.library.dialog.WaterChooseInterface;
import com.syvilor.library.util.Lg;
import com.syvilor.library.util.ScreenUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.JxWaterMarkFragmentAdapter;
import com.thl.utils.PackageUtil;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.http.BaseObserver;
import com.thl.waterframe.http.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkListDialog extends ViewPagerBottomSheetDialogFragment {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewpager;
    private WaterChooseInterface waterChooseInterface;
    //记录当前默认滚动到的列表索引
    private int curPos = 0;
    //1：默认滚动到"位置"分类，2：默认滚动到"微商"分类
    private int type = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_bottom_image_water_dialog;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tablayout);
        viewpager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        // A zero indicator height hides the underline beneath the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        GetWM_CategoryList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet first shows at one third of the screen height, using integer math: 1920 px
        // gives 640.
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(getContext()) * 1 / 3);
    }

    @Override
    protected void setListener() {
        super.setListener();

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page selection passes the pager to the base class's onPageChange.
                onPageChange(viewpager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * If the callback finds a match for type, it overwrites this value, then shifts it left for
     * each removed category before it.
     */
    public int getCurPos() {
        return curPos;
    }

    /**
     * 设置默认进入的Fragment 下标
     */
    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        //1：默认滚动到"位置"分类，2：默认滚动到"微商"分类
        this.type = type;
    }

    private void GetWM_CategoryList() {
        // The request runs on the IO scheduler and delivers on the main thread, so the callback
        // can touch views directly.
        RetrofitHelper.getInstance().GetWM_CategoryList(Utils.getApp().getPackageName(), PackageUtil.getVersionCode(Utils.getApp())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new BaseObserver<BaseModel<List<WaterClassfyModel>>>() {
            @Override
            public void success(BaseModel<List<WaterClassfyModel>> time) {
                // A response that is not successful leaves the dialog with no pages.
                if (time.isSuccess()) {
                    List<WaterClassfyModel> models = time.getData();
                    // The loop walks this unchanged copy while removing from models, so i stays
                    // the category's original index.
                    List<WaterClassfyModel> models_copy = new ArrayList<>();
                    models_copy.addAll(models);
                    int size = models_copy.size();
                    Lg.d("waterclassfy","size :" + size);

                    List<Integer> indexs = new ArrayList<>();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            WaterClassfyModel m = models_copy.get(i);
                            String name = m.getName();
                            Lg.d("waterclassfy","name :" + name);
                            //类型为拼图信息时，删除这个分类
                            if (1 == m.getIsPintu()) {
                                // A removed category is still checked by name below, so it can set
                                // curPos.
                                models.remove(m);
                                indexs.add(i);
                            } else if (name.equalsIgnoreCase("我的") || name.equalsIgnoreCase("自定义")
                                    || name.equalsIgnoreCase("拼图专用") || name.equalsIgnoreCase("涂鸦专用")) {
                                //按名称剔除不展示的分类
                                Lg.e("waterclassfy","remove waterclassfy name " + " :" + name + ", i = " + i);
                                models.remove(m);
                                indexs.add(i);
                            }
                            //根据不同的type，设置当前列表默认滚动到的位置
                            if (type == 1) {
                                // When several names match, the last one sets curPos.
                                if (m.getName().equalsIgnoreCase("位置")) {
                                    curPos = i;
                                }
                            } else if (type == 2) {
                                if (m.getName().equalsIgnoreCase("微商")) {
                                    curPos = i;
                                }
                            }
                        }
                    }

                    //被剔除的分类位于默认位置之前时，默认位置前移
                    int targetPos = curPos;
                    // targetPos is fixed before the loop so each comparison uses the unadjusted
                    // index. For example, with [我的, A, 位置] and type 1, curPos is 2. Index 0 was
                    // removed and is below 2, so curPos becomes 1, which is where 位置 sits in the
                    // filtered list.
                    for (int j = 0; j < indexs.size(); j++) {
                        int i = indexs.get(j);
                        if (i < targetPos) {
                            curPos = curPos - 1;
                        }
                    }
                    Lg.d("waterclassfy","curPos :" + curPos);

                    int deviation=0;
                    try {
                        // The response may arrive after the fragment is detached. Calling
                        // getChildFragmentManager then would throw, so the views are only bound
                        // while the fragment is added.
                        if (isAdded()) {
                            JxWaterMarkFragmentAdapter adapter = new JxWaterMarkFragmentAdapter(getChildFragmentManager(), models, waterChooseInterface);
                            // Setting the offscreen limit to the category count keeps every page
                            // alive instead of rebuilding it on swipe.
                            viewpager.setOffscreenPageLimit(models.size());
                            viewpager.setAdapter(adapter);
                            // Zero or a negative position falls back to the first page.
                            viewpager.setCurrentItem(curPos>0?curPos:deviation);
                            // This runs after setAdapter so the tabs are built from the adapter
                            // that was just attached.
                            tabLayout.setupWithViewPager(viewpager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setWaterChooseInterface(WaterChooseInterface waterChooseInterface) {
        this.waterChooseInterface = waterChooseInterface;
    }
}
