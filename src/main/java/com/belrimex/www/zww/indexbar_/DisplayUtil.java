/*
 * Converts dp to whole pixels with the given context's display density, rounding to nearest.
 */
package com.belrimex.www.zww.indexbar_;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
