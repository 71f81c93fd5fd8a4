/*
 * Holds one advert row as LitePal stores it, with plain getters and setters over private fields.
 * AdvertUtils reads these rows back, picks adverts by location and opens advert_param_1 when one
 * is clicked.
 */
package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One advert of the list the business server sends, kept in LitePal.
 * advert_location names the slot ("banner", "apptab", "quitmulti", "Lock", ...);
 * advert_type 0 is a web advert: advert_param_0 its image or icon, advert_param_1 its page,
 * advert_param_3 its site.
 */
public class AdvertModel extends LitePalSupport {
    /**
     * Used as the title of the web page screen when the advert is clicked, and written to the log
     * when it is shown.
     */
    private String advert_title;
    /**
     * Compared with equals in AdvertUtils.searchAdvertByLocation, so the match is exact and
     * case-sensitive.
     */
    private String advert_location;
    private int advert_type;
    private String advert_param_0;
    /**
     * clickAdvert opens nothing when this is null or empty.
     */
    private String advert_param_1;
    private String advert_param_3;

    public String getAdvert_title() {
        return advert_title;
    }

    public void setAdvert_title(String advert_title) {
        this.advert_title = advert_title;
    }

    public String getAdvert_location() {
        return advert_location;
    }

    public void setAdvert_location(String advert_location) {
        this.advert_location = advert_location;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public void setAdvert_type(int advert_type) {
        this.advert_type = advert_type;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public void setAdvert_param_0(String advert_param_0) {
        this.advert_param_0 = advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }

    public void setAdvert_param_1(String advert_param_1) {
        this.advert_param_1 = advert_param_1;
    }

    public String getAdvert_param_3() {
        return advert_param_3;
    }

    public void setAdvert_param_3(String advert_param_3) {
        this.advert_param_3 = advert_param_3;
    }
}
