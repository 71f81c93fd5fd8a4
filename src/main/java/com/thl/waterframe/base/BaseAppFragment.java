/*
 * Fragment counterpart of BaseAppActivity, with the same login check, lazily created PhotoHelper,
 * analytics tracking and title-bar setup and recoloring. Views are found under rootView instead of
 * the activity, and the photo Uri is saved under the activity's bundle key. It has no location or
 * weather logic.
 */
package com.thl.waterframe.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thl.framework.base.BaseFragment;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.R;
import com.thl.waterframe.utils.PhotoHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAppFragment extends BaseFragment implements View.OnClickListener {

    private PhotoHelper mPhotoHelper;

    @Override
    public void initData() {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    public boolean isLogin() {
        return FrameApplication.mContext.isLogin();
    }

    @Override
    public void onClick(View v) {

    }

    protected PhotoHelper getPhotoHelper() {
        if (mPhotoHelper == null) {
            // The helper is built with this fragment, not its host activity.
            mPhotoHelper = new PhotoHelper(this);
        }
        return mPhotoHelper;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Uri photo = getPhotoHelper().getPhoto();
        if (photo != null) {
            // Reuses the activity's key, so the fragment and its host store the Uri under the same
            // name in their own bundles.
            outState.putParcelable(BaseAppActivity.EXTRA_RESTORE_PHOTO, photo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Uri photo = savedInstanceState.getParcelable(BaseAppActivity.EXTRA_RESTORE_PHOTO);
            if (photo != null) {
                getPhotoHelper().setPhoto(photo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the host context's class name, so the page name is the activity's, not this
        // fragment's.
        MobclickAgent.onPageStart(getContext().getClass().getName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getContext().getClass().getName());
        MobclickAgent.onPause(getContext());
    }

    /**
     * The two-argument form overrides BaseFragment; the overloads chain to the four-argument one
     * with empty text and -1.
     */
    @Override
    protected void initPubTitleBar(String titleText, boolean isBack) {
        initPubTitleBar(titleText, isBack, "");
    }

    protected void initPubTitleBar(String titleText, boolean isBack, String menuText) {
        initPubTitleBar(titleText, isBack, menuText, -1);
    }

    protected void initPubTitleBar(String titleText, boolean isBack, String menuText, int menuImageResource) {
        // Views are searched under rootView, which must exist before this is called; missing views
        // are skipped.
        View back = rootView.findViewById(R.id.pub_title_back);
        TextView title = (TextView) rootView.findViewById(R.id.pub_title_title);
        View menu = rootView.findViewById(R.id.pub_title_menu);
        if (back != null) {
            if (isBack) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back calls onBackPressed on what getSumContext returns, rather than
                        // finishing an activity directly.
                        getSumContext().onBackPressed();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
        }
        if (title != null)
            title.setText(titleText);
        if (menu != null) {
            TextView menu_text = (TextView) rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menu_img = (ImageView) rootView.findViewById(R.id.pub_title_menu_img);
            menu.setOnClickListener(this);
            menu.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(menuText) && menu_text != null) {
                menu_text.setText(menuText);
            } else if (menuImageResource != -1 && menu_img != null) {
                menu_img.setImageResource(menuImageResource);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as the activity version: bgColor is a resource id, textColor a color value.
     */
    protected void changePubTitleColor(int bgColor, int textColor) {
        View pub = rootView.findViewById(R.id.pub_title);
        View back = rootView.findViewById(R.id.pub_title_back);
        TextView title = (TextView) rootView.findViewById(R.id.pub_title_title);
        View menu = rootView.findViewById(R.id.pub_title_menu);
        if (pub != null) {
            pub.setBackgroundResource(bgColor);
        }
        if (back != null) {
            if (back instanceof ImageView) {
                ((ImageView) back).setColorFilter(textColor);
            }

        }
        if (title != null)
            title.setTextColor(textColor);
        if (menu != null) {
            TextView menu_text = (TextView) rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menu_img = (ImageView) rootView.findViewById(R.id.pub_title_menu_img);
            menu.setOnClickListener(this);
            if (menu_text != null) {
                menu_text.setTextColor(textColor);
            } else if (menu_img != null) {
                menu_img.setColorFilter(textColor);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }
}
