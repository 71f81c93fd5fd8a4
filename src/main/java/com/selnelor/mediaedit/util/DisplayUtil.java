/*
 * Converts dp to pixels; at density 2.75, 10 dp gives (int)(27.5 + 0.5) = 28.
 */
package com.selnelor.mediaedit.util;

import android.content.Context;

public class DisplayUtil {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
