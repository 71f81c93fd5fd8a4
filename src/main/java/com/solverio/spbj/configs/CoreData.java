/*
 * Process-wide static holder for an image-path key and two selection indexes, shared by every
 * caller through plain static fields with no locking. filter_choose starts at 0 and bili_choose at
 * -1.
 */
package com.solverio.spbj.configs;

public class CoreData {
    public static String IMG_PATH = "img_path";
    private static int filter_choose;
    private static int bili_choose = -1;

    public static int getFilter_choose() {
        return filter_choose;
    }

    public static void setFilter_choose(int filter_choose) {
        CoreData.filter_choose = filter_choose;
    }

    public static int getBili_choose() {
        return bili_choose;
    }

    public static void setBili_choose(int bili_choose) {
        CoreData.bili_choose = bili_choose;
    }
}
