/*
 * Reads the physical display size through WindowManager on every call, so the results follow fold
 * and rotation changes without caching. It also keeps one process-wide flag for whether the status
 * bar is hidden, which a window set-up writes and other code reads. The unfolded test needs both a
 * large configuration width and a nearly square real display.
 */
package com.bravano.vvportal.epubx.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.bravano.vvportal.device.DeviceUtil;

/**
 * Foldable phones: whether the screen is unfolded (a large, nearly square screen) and its real
 * size, which the reader uses instead of the app-window metrics.
 */
public class FoldScreenUtil {

    /** Long side over short side below which a large screen counts as an unfolded foldable. */
    private static final float UNFOLDED_MAX_RATIO = 1.4f;
    /**
     * The smallestScreenWidthDp a configuration needs to count as a large screen.
     */
    private static final int LARGE_MIN_DP = 600;

    /** Set while a full-screen (viewer) window hides the status bar. */
    private static volatile boolean statusBarHidden;

    private static Point realSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes the system-bar areas that the app window's own metrics leave out.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isUnfolded(Context context) {
        Point size = realSize(context);
        int longSide = Math.max(size.x, size.y);
        // At least 1, so a zero-sized report cannot divide by zero below.
        int shortSide = Math.max(1, Math.min(size.x, size.y));
        // For example, a 2200x1800 display with a 673 dp smallest width gives 2200/1800 ≈ 1.22,
        // which is below 1.4, so it is unfolded. A 2400x1080 phone gives 2.22 and is not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= LARGE_MIN_DP
                && (float) longSide / shortSide < UNFOLDED_MAX_RATIO;
    }

    public static int getScreenWidth(Context context) {
        // x and y follow the current rotation, so width and height swap when the device turns.
        return realSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return realSize(context).y;
    }

    public static int getStatusBarHeight(Context context) {
        // Delegates to DeviceUtil; the context argument is not used.
        return DeviceUtil.getStatusBarHeight();
    }

    public static boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    /** Told by the window set-up whether the current screen hides the status bar. */
    public static void setStatusBarHidden(boolean hidden) {
        statusBarHidden = hidden;
    }
}
