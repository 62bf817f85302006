/*
 * Converts dp to pixels and reads the screen height in pixels, both from the context's display
 * metrics.
 */
package com.drabera.hnacommon.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * At density 2.0, 16 dp gives 32.0 px; the result stays a float.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
