/*
 * Fragment base that follows the same order as BaseActivity. onCreateView inflates
 * thisLayoutResourceId into rootView, and onViewCreated then calls initializeView and initData, so
 * both run with rootView already set. getSumContext gives pages typed access to a host that is a
 * SumFragmentActivity.
 */
package com.thl.framework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment 基类：布局 thisLayoutResourceId 放在 rootView，然后 initializeView、initData
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    public abstract int thisLayoutResourceId();

    public abstract void initializeView();

    public abstract void initData();

    //页面是否需要登录
    public abstract boolean isMustLogin();

    public abstract boolean isLogin();

    //公共标题栏
    protected abstract void initPubTitleBar(String titleText, boolean isBack);

    /**
     * 进入页面时传入的数据
     */
    public void onEnter(Object data, int requestCode) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would add it twice.
        rootView = inflater.inflate(thisLayoutResourceId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView();
        initData();
    }

    /**
     * 宿主 Activity，不是 SumFragmentActivity 时为 null
     */
    public Sum.SumFragmentActivity getSumContext() {
        // getActivity is null while the fragment is detached, so the method also returns null
        // then, not only when the host is a different Activity type.
        FragmentActivity activity = getActivity();
        if (activity instanceof Sum.SumFragmentActivity) {
            return (Sum.SumFragmentActivity) activity;
        }
        return null;
    }
}
