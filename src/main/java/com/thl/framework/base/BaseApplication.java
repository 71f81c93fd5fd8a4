/*
 * Application base that keeps a login flag and leaves to subclasses how user data of type T logs
 * in and out.
 */
package com.thl.framework.base;

import android.app.Application;

/**
 * 带登录状态的项目基类
 *
 * @param <T> 用户信息
 */
public abstract class BaseApplication<T> extends Application {

    //是否已登录
    protected boolean isLogin;

    public abstract boolean isLogin();

    public abstract void setLoginIn(T data);

    public abstract void setLoginOut();
}
