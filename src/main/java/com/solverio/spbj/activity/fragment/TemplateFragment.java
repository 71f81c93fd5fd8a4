/*
 * Builds a tabbed screen of template categories: initData requests the category list, and each
 * entry not flagged as a hot label gets a tab in the SpannableTabLayout and a TemplateTypeFragment
 * in the shared fragments list, which the inner pager adapter reads by position. templateTypeList
 * and fragments are appended in the same loop step, so a category's index in templateTypeList
 * matches its pager page. switchFragment maps a category id to that index and moves the pager and
 * the tab strip together. Page swipes and tab clicks both go through mCurrentFragmentIndex, which
 * keeps the two in step. The load callback uses the views and adapter created in initView, so
 * initView must have run first.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.SpannableTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment {
    private TextView templateStateTextView;
    private SpannableTabLayout topTabLayout;
    private ViewPager mainViewPager;
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;
    /**
     * -1 means no page has been selected yet, so the first switchFragment call always moves to its
     * target.
     */
    private int mCurrentFragmentIndex = -1;
    private List<VideoModelTypeVo> templateTypeList;
    /**
     * The adapter reads this list directly, so notifyDataSetChanged must follow any change to it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView(View view) {
        templateStateTextView = (TextView) view.findViewById(R.id.tv_state);
        topTabLayout = (SpannableTabLayout) view.findViewById(R.id.ctl_top);
        mainViewPager = (ViewPager) view.findViewById(R.id.vp_main);
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        // Keeps two pages on each side of the current one attached instead of destroying them when
        // they scroll away.
        mainViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {
        MethodsRequest.getTemplateTypeList(new BaseObserver<BaseEntity<List<VideoModelTypeVo>>>() {
            @Override
            public void onNext(BaseEntity<List<VideoModelTypeVo>> listBaseEntity) {
                // A null envelope or a null payload is handled like a network error: the failure
                // message plus a toast.
                if (listBaseEntity == null || listBaseEntity.getData() == null) {
                    templateStateTextView.setText("数据加载失败!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<VideoModelTypeVo> list = listBaseEntity.getData();
                if (list.size() <= 0) {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // On a repeat load the list is cleared, so the id lookup in switchFragment only
                // sees entries from the latest response.
                if (templateTypeList == null) {
                    templateTypeList = new ArrayList<>();
                } else {
                    templateTypeList.clear();
                }
                boolean hasSetItem = false;
                // Sentinel meaning no default chosen yet; the first non-hot entry's id becomes the
                // default tab, e.g. ids [3 (hot), 7, 9] give 7.
                int defaultSelectId = Integer.MIN_VALUE;
                int margin = Utils.dip2px(getContext(), 15);
                for (int i = 0; i < list.size(); i++) {
                    VideoModelTypeVo data = list.get(i);
                    // Hot-label entries get neither a tab nor a page, so indexes in
                    // templateTypeList count only the non-hot entries.
                    if (data.isHotLabel()) {
                        continue;
                    }
                    if (defaultSelectId == Integer.MIN_VALUE) {
                        defaultSelectId = data.getId();
                    }
                    hasSetItem = true;
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_template_tab, null);
                    TextView titleTextView = (TextView) item.findViewById(R.id.tv_title);
                    titleTextView.setText(data.getTemplateTypeName());
                    // The entry at response index 0 is added with 0 where later entries pass the
                    // 15dp margin converted to pixels.
                    if (i == 0) {
                        topTabLayout.addItem(data.getId(), item, 0, 0, 0, 0, data);
                    } else {
                        topTabLayout.addItem(data.getId(), item, margin, 0, 0, 0, data);
                    }

                    TemplateTypeFragment fragment = new TemplateTypeFragment();
                    fragment.setTemplate(data);
                    fragments.add(fragment);
                    // Added in the same iteration as the fragment so both lists stay
                    // index-aligned.
                    templateTypeList.add(data);
                }
                // hasSetItem stays false when every entry was a hot label, and then the empty
                // message is shown as for an empty response.
                if (hasSetItem) {
                    templateStateTextView.setVisibility(View.INVISIBLE);
                    mainFragmentStatePagerAdapter.notifyDataSetChanged();
                    // Called after notifyDataSetChanged so the pager already has the new pages
                    // when setCurrentItem runs.
                    switchFragment(defaultSelectId);
                } else {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败!");
                templateStateTextView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initEvent() {
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recording the index here makes a later switchFragment call for the same page a
                // no-op.
                mCurrentFragmentIndex = position;
                topTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topTabLayout.setTabItemClickListener(new SpannableTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int id, Object object) {
                // Tab clicks deliver the category id rather than an index; switchFragment resolves
                // it.
                switchFragment(id);
            }
        });
        topTabLayout.setTabItemSelectListener(new SpannableTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View view, boolean isSelect, int id, Object object) {
                if (view == null) {
                    return;
                }
                TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
                if (isSelect) {
                    // Selection is shown only by the underline background; the text color is the
                    // same in both states.
                    titleTextView.setBackgroundResource(R.drawable.shape_bottom_line);
                    titleTextView.setTextColor(Color.parseColor("#333333"));
                } else {
                    titleTextView.setBackgroundColor(Color.TRANSPARENT);
                    titleTextView.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds the first entry whose id equals selectId; an unknown id returns with nothing changed.
     * Example: ids [7, 9] and selectId 9 give index 1, so if the current index is not 1 the pager
     * animates to page 1 and tab 1 is selected.
     */
    private void switchFragment(int selectId) {
        int selectIndex = -1;
        for (int i = 0; i < templateTypeList.size(); i++) {
            if (templateTypeList.get(i).getId() == selectId) {
                selectIndex = i;
                break;
            }
        }
        if (selectIndex < 0) {
            return;
        }
        if (mCurrentFragmentIndex != selectIndex) {
            mCurrentFragmentIndex = selectIndex;
            mainViewPager.setCurrentItem(selectIndex, true);
            topTabLayout.setItemSelected(selectIndex);
        }
    }

    /**
     * Serves the fragments prebuilt in initData by position; it never creates a fragment itself.
     */
    class TemplateTypeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public TemplateTypeFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no saved page state to restore.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
