// Stand-in for the media SDK's DisplayUtil: dp to px.
package com.smit.mediaeditbase.util;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
