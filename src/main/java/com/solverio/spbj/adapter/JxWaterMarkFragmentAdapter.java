/*
 * Supplies a pager with one JxWaterMarkFragment per watermark category, using the category's name
 * as the page title. Each fragment receives its category and index through its arguments bundle
 * and the shared choice callback through a setter.
 */
package com.solverio.spbj.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvilor.library.dialog.WaterChooseInterface;
import com.solverio.spbj.activity.fragment.JxWaterMarkFragment;
import com.thl.waterframe.bean.WaterClassfyModel;

import java.util.List;

public class JxWaterMarkFragmentAdapter extends FragmentPagerAdapter {

    private List<WaterClassfyModel> waterClassfyModelList;
    private WaterChooseInterface waterChooseInterface;

    public JxWaterMarkFragmentAdapter(FragmentManager fm,List<WaterClassfyModel> waterClassfyModelList,WaterChooseInterface waterChooseInterface) {
        // With this behaviour only the fragment on screen is moved to the resumed state; the
        // others are kept at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.waterClassfyModelList=waterClassfyModelList;
        this.waterChooseInterface=waterChooseInterface;
    }
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already
        // attached, and each call builds a fresh instance.
        JxWaterMarkFragment jxWaterMarkFragment=new JxWaterMarkFragment();
        Bundle data=new Bundle();
        data.putSerializable("waterCalssfy",waterClassfyModelList.get(position));
        data.putInt("position", position);
        jxWaterMarkFragment.setArguments(data);
        jxWaterMarkFragment.setWaterChooseInterface(waterChooseInterface);
        return jxWaterMarkFragment;
    }

    @Override
    public int getCount() {
        return  waterClassfyModelList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  waterClassfyModelList.get(position).getName();
    }
}
