/*
 * Reads the advert rows LitePal holds and filters them in memory by location. searchAllAdvert
 * loads the whole table, searchAdvertByLocation keeps the exact matches, and
 * searchFirstAdvertByLocation takes the first of those. clickAdvert and showAdvert then act on a
 * single advert found this way.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.syvilor.library.util.Lg;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the stored advert list (as the server sent it) and acts on an advert.
 */
public class AdvertUtils {

    /**
     * Every stored advert, in stored order; never null.
     */
    public static List<AdvertModel> searchAllAdvert() {
        List<AdvertModel> adverts = LitePal.findAll(AdvertModel.class);
        // The null check is what makes the result safe to loop over without a check.
        return adverts == null ? new ArrayList<>() : adverts;
    }

    /**
     * The adverts whose location equals the given one; never null, possibly empty.
     */
    public static List<AdvertModel> searchAdvertByLocation(String location) {
        List<AdvertModel> result = new ArrayList<>();
        // Every call reloads the whole table, so the cost grows with the number of stored adverts.
        for (AdvertModel advert : searchAllAdvert()) {
            // A null location matches nothing, and neither does a row whose location is null,
            // because equals is called on the argument.
            if (advert != null && location != null && location.equals(advert.getAdvert_location())) {
                result.add(advert);
            }
        }
        return result;
    }

    /**
     * The first advert at the location, or null when there is none.
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        List<AdvertModel> adverts = searchAdvertByLocation(location);
        // First means first in the order findAll returned the rows.
        return adverts.isEmpty() ? null : adverts.get(0);
    }

    /**
     * Opens the advert's page (advert_param_1) in the web page screen, titled with the advert title.
     */
    public static void clickAdvert(Activity activity, AdvertModel advert) {
        // A null advert or an empty page link makes the click do nothing.
        if (advert == null || TextUtils.isEmpty(advert.getAdvert_param_1())) return;
        Fhad_WebPageActivity.openActivity(activity, advert.getAdvert_param_1(), advert.getAdvert_title());
    }

    /**
     * Notes that the advert has been shown in the given view.
     */
    public static void showAdvert(Activity activity, AdvertModel advert, View view) {
        if (advert == null) return;
        // Only the location and title are logged; the activity and view are not used.
        Lg.d("showAdvert :" + advert.getAdvert_location() + ", " + advert.getAdvert_title());
    }
}
