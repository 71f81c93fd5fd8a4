/*
 * Keeps a process-wide Context for static callers and initializes LitePal at startup; getContext
 * returns the context captured in onCreate, falling back to mContext.
 */
package com.green.mainlibrary.app;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

//项目基类
public class BaseApplication extends Application {
    public static Context mContext;
    private static Context instance;

    public static Context getContext(){
        if(instance!=null){
            return instance;
        }else {
            return mContext;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = getApplicationContext();
        LitePal.initialize(this);
    }

}
