/*
 * Stateless helpers that read the density from the context's display metrics on every call, so
 * they follow the context they are given.
 */
package com.bravano.vvportal.epubx.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen's density, rounding to whole pixels / dp.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5, which Math.round turns into 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
