// Stand-in for XBanner's SimpleBannerInfo: base of banner items without a title.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo implements BaseBannerInfo {

    @Override
    public String getXBannerTitle() {
        return null;
    }
}
