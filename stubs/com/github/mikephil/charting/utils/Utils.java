// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Size helpers of the chart: dp to pixels and text measuring.
 */
public final class Utils {

    private Utils() {
    }

    /** Converts dp to pixels with the system display density. */
    public static float convertDpToPixel(float dp) {
        // The system density is used with no init step, whereas MPAndroidChart's Utils returns dp
        // unchanged until Utils.init has run.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The width of this text in this paint, in whole pixels. */
    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    /** The height of this text's bounds in this paint. */
    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
