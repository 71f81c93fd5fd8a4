// Stand-in for XBanner's LocalImageInfo: a banner item showing a drawable resource.
package com.stx.xhb.xbanner.entity;

public class LocalImageInfo extends SimpleBannerInfo {

    private final int bannerRes;

    public LocalImageInfo(int bannerRes) {
        this.bannerRes = bannerRes;
    }

    /**
     * The drawable resource id, as an Integer.
     */
    @Override
    public Integer getXBannerUrl() {
        return bannerRes;
    }
}
