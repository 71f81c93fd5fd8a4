/*
 * Base for fragments that inflate a subclass layout and then, once the view exists, store the host
 * activity and run initView, initData and initEvent in order. Helpers start activities with
 * optional extras, can finish the host activity afterward or start one for a result, and
 * setBarPadding pads a view's top by the system status bar height.
 */
package com.green.mainlibrary.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mContext;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);
    //数据初始化，如果子类需要提前获取传递过来的值，不能写在这里
    protected abstract void initData();

    protected abstract void initEvent();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mContext is set only here, so the navigation helpers and setBarPadding depend on
        // onViewCreated having run; before that it is null.
        mContext = getActivity();
        initView(view);
        initData();
        initEvent();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //子类需要获取传递的Bundle值的
    protected void getBundleExtras(Bundle extras) {}


    /**
     * 跳转到下一个页面
     * @param clz
     */
    protected void readyGo(Class<?> clz){
        readyGo(clz, null);
    }

    /**
     * 跳转到下一个页面
     * @param clz
     * @param bundle
     */
    protected void readyGo(Class<?> clz, Bundle bundle){
        Intent intent = new Intent(mContext, clz);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clz){
        readyGoThenKill(clz, null);
    }

    protected void readyGoThenKill(Class<?> clz, Bundle bundle){
        readyGo(clz, bundle);
        // The host activity is finished right after the next one starts, so back navigation does
        // not return to it.
        mContext.finish();
    }

    /**
     * 跳转到下一个页面并返回结果
     * @param clz
     * @param requestCode
     */
    protected void readyGoForResult(Class<?> clz, int requestCode){
        startActivityForResult(new Intent(mContext, clz), requestCode);
    }

    /**
     * 跳转到下一个页面并返回结果
     * @param clz
     * @param requestCode
     * @param bundle
     */
    protected void readyGoForResult(Class<?> clz, int requestCode, Bundle bundle){
        Intent intent = new Intent(mContext, clz);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
    /*设置状态栏高度*/
    public void setBarPadding(View view){
        view.setPadding(view.getPaddingLeft(),getStatusBarHeight(mContext), view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension status_bar_height by name; an identifier of 0 means not
        // found, so the height stays 0 and setBarPadding adds no top gap.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0){
            height=resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
