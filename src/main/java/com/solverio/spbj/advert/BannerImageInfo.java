/*
 * Adapts one AdvertModel to XBanner's SimpleBannerInfo item type so a list of adverts can feed a
 * banner; the model is fixed when the item is constructed.
 */
package com.solverio.spbj.advert;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * A banner slide of a server advert; getXBannerUrl() gives the AdvertModel itself.
 */
public class BannerImageInfo extends SimpleBannerInfo {

    private final AdvertModel advertModel;

    public BannerImageInfo(AdvertModel advertModel) {
        this.advertModel = advertModel;
    }

    @Override
    public Object getXBannerUrl() {
        return advertModel;
    }
}
