/*
 * Fixes the creation order for subclasses: onCreate sets the layout from thisLayoutResourceId,
 * then calls initializeView and afterwards initData, so initData can rely on views that are
 * already set up. The login queries are declared here but this class never calls them.
 */
package com.thl.framework.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类：布局 thisLayoutResourceId，然后 initializeView、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int thisLayoutResourceId();

    public abstract void initializeView();

    public abstract void initData();

    //页面是否需要登录
    public abstract boolean isMustLogin();

    public abstract boolean isLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(thisLayoutResourceId());
        initializeView();
        initData();
    }
}
