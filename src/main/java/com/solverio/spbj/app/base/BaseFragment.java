/*
 * Gives every fragment one lifecycle. The fragment inflates getLayoutId() without attaching it,
 * lets the subclass bind views, then calls initArguments, initView, initData and initListener once
 * the view exists. When the view is torn down, it calls onUnBindButterKnife. mContext is the host
 * activity set at attach.
 */
package com.solverio.spbj.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments: inflates getLayoutId(), lets the subclass bind its views
 * (onBindButterKnife / onUnBindButterKnife), then runs initArguments, initView, initData and
 * initListener in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mContext;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected void initArguments() {
    }

    protected void initListener() {
    }

    protected void onBindButterKnife(View view) {
    }

    protected void onUnBindButterKnife() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null before onAttach; from then on it is the host activity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters, and the
        // fragment system adds the view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding happens here so the views are bound before the init steps in onViewCreated use
        // them.
        onBindButterKnife(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        initView(view);
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down; a subclass that binds in onBindButterKnife releases
        // that binding here.
        onUnBindButterKnife();
    }
}
