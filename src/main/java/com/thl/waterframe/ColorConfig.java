/*
 * Holds app-wide font path and RGB color palette lists, filled once by the static initializer when
 * the class is first loaded. The lists are public, static and mutable, so every reader shares the
 * same instances and sees any change made elsewhere.
 */
package com.thl.waterframe;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorConfig {

    /**
     * Relative font file paths, four entries kept in insertion order.
     */
    public static List<String> textStyles = new ArrayList<>();
    /**
     * Largest palette: 21 colors added in three groups of seven, indices 0 to 20.
     */
    public static List<Integer> colorColors = new ArrayList<>();
    /**
     * Nine-color palette; like the others it starts with white then black.
     */
    public static List<Integer> colorColors1 = new ArrayList<>();
    /**
     * Fourteen-color palette, filled first in the static block below.
     */
    public static List<Integer> colorColors2 = new ArrayList<>();

    static {
        textStyles.add("fonts/站酷小薇LOGO体.otf");
        textStyles.add("fonts/站酷庆科黄油体.ttf");
        textStyles.add("fonts/站酷文艺体.ttf");
        textStyles.add("fonts/站酷酷黑体.ttf");

        // Color.rgb packs the channels into an ARGB int with alpha fixed at 255, so every palette
        // color is fully opaque.
        colorColors2.add(Color.rgb(255, 255, 255));
        colorColors2.add(Color.rgb(0, 0, 0));
        colorColors2.add(Color.rgb(102, 102, 102));
        colorColors2.add(Color.rgb(153, 153, 153));
        colorColors2.add(Color.rgb(255, 97, 137));
        colorColors2.add(Color.rgb(255, 116, 98));
        colorColors2.add(Color.rgb(255, 207, 59));
        colorColors2.add(Color.rgb(255, 122, 41));
        colorColors2.add(Color.rgb(124, 255, 142));
        colorColors2.add(Color.rgb(114, 248, 193));
        colorColors2.add(Color.rgb(77, 209, 255));
        colorColors2.add(Color.rgb(96, 70, 255));
        colorColors2.add(Color.rgb(249, 87, 255));
        colorColors2.add(Color.rgb(143, 99, 254));

        colorColors1.add(Color.rgb(255, 255, 255));
        colorColors1.add(Color.rgb(0, 0, 0));
        colorColors1.add(Color.rgb(252, 141, 141));
        colorColors1.add(Color.rgb(254, 252, 69));
        colorColors1.add(Color.rgb(162, 119, 248));
        colorColors1.add(Color.rgb(116, 240, 148));
        colorColors1.add(Color.rgb(255, 166, 79));
        colorColors1.add(Color.rgb(255, 51, 51));
        colorColors1.add(Color.rgb(253, 169, 196));

        colorColors.add(Color.rgb(233, 27, 61));
        colorColors.add(Color.rgb(153, 51, 0));
        colorColors.add(Color.rgb(255, 255, 255));
        colorColors.add(Color.rgb(204, 204, 204));
        colorColors.add(Color.rgb(153, 153, 153));
        colorColors.add(Color.rgb(0, 0, 0));
        colorColors.add(Color.rgb(51, 51, 51));

        // The blank lines only group entries visually; the list stays flat, so this entry is index
        // 7.
        colorColors.add(Color.rgb(255, 0, 0));
        colorColors.add(Color.rgb(245, 196, 0));
        colorColors.add(Color.rgb(153, 102, 0));
        colorColors.add(Color.rgb(51, 102, 0));
        colorColors.add(Color.rgb(153, 0, 0));
        colorColors.add(Color.rgb(0, 51, 102));
        colorColors.add(Color.rgb(255, 204, 204));

        colorColors.add(Color.rgb(0, 102, 153));
        colorColors.add(Color.rgb(153, 255, 204));
        colorColors.add(Color.rgb(51, 204, 153));
        colorColors.add(Color.rgb(102, 102, 255));
        colorColors.add(Color.rgb(255, 255, 204));
        colorColors.add(Color.rgb(102, 204, 255));
        colorColors.add(Color.rgb(51, 102, 255));
    }
}
