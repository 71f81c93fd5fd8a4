/*
 * Base class for screens. onCreate runs a fixed sequence of hooks, and subscriptions added through
 * addDisposable are cleared when the screen is destroyed. The readyGo helpers start another screen
 * with an optional Bundle, and can also finish this one or wait for a result.
 */
package com.green.mainlibrary.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null before then.
     */
    protected AppCompatActivity mContext;

    //页面销毁时一起取消的订阅
    private CompositeDisposable mCompositeDisposable;

    protected abstract int getLayoutId();

    protected abstract void initView();
    //数据初始化，如果子类需要提前获取传递过来的值，重写getBundleExtras
    protected abstract void initData();

    protected abstract void initEvent();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Extras are handed over before setContentView and initView, so subclasses can already use
        // them while building views. getBundleExtras is skipped when the Intent carries no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        setContentView(getLayoutId());
        // initView, initData and initEvent run in this order, so data setup can use views found in
        // initView, and listeners are attached last.
        initView();
        initData();
        initEvent();
    }

    //子类需要获取传递的Bundle值的
    protected void getBundleExtras(Bundle extras) {}

    /**
     * 订阅随页面销毁取消
     * @param disposable
     */
    protected void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            // Created on first use, so a screen that never subscribes allocates nothing.
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        if (mCompositeDisposable != null) {
            // clear disposes every added subscription, so none of their callbacks reach a
            // destroyed screen.
            mCompositeDisposable.clear();
        }
        super.onDestroy();
    }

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
        // The next screen is started before finish, so this one leaves the back stack.
        finish();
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
}
