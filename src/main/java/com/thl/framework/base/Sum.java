package com.thl.framework.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sum 框架
 */
public class Sum {

    /**
     * 承载 BaseFragment 页面的 Activity
     */
    public static class SumFragmentActivity extends AppCompatActivity {
    }
}
