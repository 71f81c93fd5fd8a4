package com.solverio.spbj.filter;

import android.util.Pair;

import com.solverio.spbj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture filters: FILTERS[i] is the filter rule given to the GL view (an empty rule is the
 * original picture), filterModels.get(i) its name and thumbnail, at the same position.
 */
public class ConstantFilters {

    public static final String[] FILTERS = {
            "",
            "@adjust saturation 0",
            "@adjust brightness 0.2",
            "@adjust saturation 1.6",
            "@adjust contrast 1.4",
            "@adjust whitebalance 0.3 1",
            "@adjust whitebalance -0.3 1",
            "@adjust exposure 0.4"
    };

    public static final List<Pair<String, Integer>> filterModels = new ArrayList<>();

    static {
        filterModels.add(new Pair<>("原图", R.drawable.app_filter_origin));
        filterModels.add(new Pair<>("黑白", R.drawable.app_filter_mono));
        filterModels.add(new Pair<>("明亮", R.drawable.app_filter_bright));
        filterModels.add(new Pair<>("鲜艳", R.drawable.app_filter_vivid));
        filterModels.add(new Pair<>("对比", R.drawable.app_filter_contrast));
        filterModels.add(new Pair<>("暖色", R.drawable.app_filter_warm));
        filterModels.add(new Pair<>("冷色", R.drawable.app_filter_cool));
        filterModels.add(new Pair<>("曝光", R.drawable.app_filter_exposure));
    }
}
