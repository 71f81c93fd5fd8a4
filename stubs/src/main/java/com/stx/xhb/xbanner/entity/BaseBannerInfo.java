// Stand-in for XBanner's BaseBannerInfo: a banner item exposing what it shows.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {

    Object getXBannerUrl();

    String getXBannerTitle();
}
