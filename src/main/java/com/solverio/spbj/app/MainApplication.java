package com.solverio.spbj.app;

import com.blankj.utilcode.util.Utils;
import com.fh.amap.api.base.FhAmapBuildConfig;
import com.solverio.spbj.BuildConfig;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.configs.ServerSetting;
import com.solverio.spbj.configs.VideoConfig;
import com.syvilor.library.init.SvgParseConfig;
import com.thl.thl_advertlibrary.utils.WebH5Init;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.utils.DeviceUtils;

import org.litepal.LitePal;

/**
 * The app: holds the user of the business API and the tab to show when MainActivity comes back,
 * and initialises what the libraries' getInstance()/init() wait for.
 */
public class MainApplication extends FrameApplication {

    private static MainApplication instance;

    /** The user the business API answered (a guest until signed in); null before the first answer. */
    public static UserVo userInfo;

    /** Set by screens that want MainActivity to show the home / personal tab on its next resume. */
    public static boolean isShouldSwitchHomeTab = false;
    public static boolean isShouldSwitchPersonalTab = false;

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean isVipUser() {
        return userInfo != null && userInfo.getVip() > 0;
    }

    @Override
    public void onCreate() {
        instance = this;
        ServerSetting.apply();
        Utils.init(this);
        LitePal.initialize(this);
        DeviceUtils.init(getPackageName(), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.FLAVOR);
        FhAmapBuildConfig.init(getPackageName(), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.FLAVOR, BuildConfig.DEBUG);
        super.onCreate();
        SvgParseConfig.init(this);
        VideoConfig.initTempVideoDir(this);
        WebH5Init.init(this, BuildConfig.FLAVOR);
        initWaterData();
    }
}
