/*
 * Fragment base that binds ButterKnife views and keeps the Unbinder for teardown, reports resume,
 * pause and named events to MobclickAgent, and offers a membership check and a way into
 * VIPCenterActivity.
 */
package com.solverio.spbj.app.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.umeng.analytics.MobclickAgent;

public abstract class RootFragment extends BaseFragment {

    protected Unbinder unbinder;

    @Override
    protected void onBindButterKnife(View view) {
        // The Unbinder is null until binding happens, which the null check on unbind relies on.
        unbinder = ButterKnife.bind(this,view);
    }

    @Override
    protected void onUnBindButterKnife() {
        if(unbinder!=null)
            unbinder.unbind();
    }

    /**
     * 是否是会员
     */
    protected boolean isVip(){
        // Only a getVip value of 1 counts as a member; any exception, such as a missing userInfo,
        // is treated as not a member.
        try {
           return MainApplication.userInfo.getVip() == 1 ;
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    protected void goVipWithType(int type,int subType,boolean isGuide){
        VIPCenterActivity.actionStart(mContext,true);
    }
    protected void setUmengActivityFuncs(String key){
        MobclickAgent.onEvent(mContext, key);
    }
}
