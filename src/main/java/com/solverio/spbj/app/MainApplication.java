/*
 * Sets itself as the static instance and base-library context, then applies server settings and
 * initialises the utility, database, device-info and location libraries. After that it runs the
 * framework's onCreate and the SVG, temp-video-directory and H5 setup. The static userInfo and tab
 * flags are state that screens read and write directly. Adverts are fetched at launch only after
 * the stored is_agree flag is true, and a successful reply replaces the whole LitePal AdvertModel
 * table.
 */
package com.solverio.spbj.app;

import com.green.mainlibrary.app.BaseApplication;
import com.blankj.utilcode.util.Utils;
import com.fh.amap.api.base.FhAmapBuildConfig;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.solverio.spbj.BuildConfig;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.net.APIFunctions;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.net.retrofit.RetrofitFactory_Adv;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.configs.ServerSetting;
import com.solverio.spbj.configs.VideoConfig;
import com.syvilor.library.init.SvgParseConfig;
import com.thl.thl_advertlibrary.utils.WebH5Init;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.utils.DeviceUtils;

import org.litepal.LitePal;

import apache.rio.kluas_base.utils.SPUtils;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app: holds the user of the business API and the tab to show when MainActivity comes back,
 * and initialises what the libraries' getInstance()/init() wait for.
 */
public class MainApplication extends FrameApplication {

    /**
     * Null until onCreate runs, so getInstance() returns null before then.
     */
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
        // False for a null user and for any vip value of 0 or below.
        return userInfo != null && userInfo.getVip() > 0;
    }

    @Override
    public void onCreate() {
        instance = this;
        BaseApplication.mContext = this;
        ServerSetting.apply();
        Utils.init(this);
        LitePal.initialize(this);
        DeviceUtils.init(getPackageName(), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.FLAVOR);
        FhAmapLocationManager.initInstance(false);
        FhAmapBuildConfig.init(getPackageName(), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.FLAVOR, BuildConfig.DEBUG);
        // The framework's onCreate runs after the server, database, device and location setup and
        // before the SVG, video and H5 setup; moving an init call across it changes whether that
        // call precedes the framework's start-up.
        super.onCreate();
        SvgParseConfig.init(this);
        VideoConfig.initTempVideoDir(this);
        WebH5Init.init(this, BuildConfig.FLAVOR);
        initWaterData();
        // SPUtils.get returns the default false when the key was never written, so a fresh install
        // skips the advert fetch here; the cast expects a stored Boolean.
        if ((boolean) SPUtils.get(this, "is_agree", false)) {
            updateAdvert();
        }
    }

    /**
     * Fetches the advert list from the advert server and keeps it where AdvertUtils searches it.
     */
    public void updateAdvert() {
        // The request carries the package name, version code and flavour; the reply is delivered
        // on the main thread.
        RetrofitFactory_Adv.getAdvInstance().createAdv(APIFunctions.class)
                .updateAdvert(getPackageName(), BuildConfig.VERSION_CODE, BuildConfig.FLAVOR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseEntity<List<AdvertModel>>>() {
                    @Override
                    public void onNext(BaseEntity<List<AdvertModel>> entity) {
                        // If the code fails or data is null, the stored adverts stay untouched; an
                        // empty list still clears the table.
                        if (entity.isSuccess() && entity.getData() != null) {
                            LitePal.deleteAll(AdvertModel.class);
                            LitePal.saveAll(entity.getData());
                        }
                    }
                });
    }
}
