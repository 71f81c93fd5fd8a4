/*
 * Returns the running app's versionCode, read through AppUtils from the utilcode library.
 */
package apache.rio.kluas_base.utils;

import com.blankj.utilcode.util.AppUtils;

/**
 * 当前应用的包信息
 */
public class PackageUtil {

    /**
     * 当前应用的 versionCode
     */
    public static int getVersionCode() {
        return AppUtils.getAppVersionCode();
    }
}
