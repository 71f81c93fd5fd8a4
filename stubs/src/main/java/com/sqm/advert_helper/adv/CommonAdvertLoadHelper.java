// Stand-in for the ad helper's common loader (express and banner ads): no ad shows; an express ad reports itself closed at once, a banner leaves its container hidden.
package com.sqm.advert_helper.adv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper;

public class CommonAdvertLoadHelper {

    public static void shoNewExpressAdv(Activity activity, NewTTExpressAdvHelper.TTExpressAdvListener listener, String location) {
        listener.onSkip();
    }

    public static void loadContentBanner(Activity activity, ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
