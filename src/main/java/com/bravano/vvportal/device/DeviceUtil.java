/*
 * Static helpers that read the application's Resources on every call, so each result follows the
 * current configuration, such as orientation after a rotation. All of them need
 * BaseApplication.instance to be set. The size classes use smallest width in dp, which stays the
 * same when the device turns. isDoublePageMode puts the tablet class together with the current
 * orientation, and isLoggedIn reads the user held by the application.
 */
package com.bravano.vvportal.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bravano.vvportal.BaseApplication;

/**
 * The device's screen: its size, density and orientation, and the tablet / large-screen
 * classes that pick layouts and image sizes.
 */
public class DeviceUtil {

    /** Smallest width (dp) from which a device counts as a tablet. */
    private static final int TABLET_MIN_DP = 600;
    /** Smallest width (dp) from which a tablet counts as a large one. */
    private static final int LARGE_TABLET_MIN_DP = 720;

    private static Resources res() {
        return BaseApplication.instance.getResources();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return res().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        // Display metrics follow orientation: width and height swap when the device turns.
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /** The window's full size in pixels. */
    public static Point getScreenSize(WindowManager windowManager) {
        Point size = new Point();
        // getRealSize gives the full size of the display, which can be larger than getScreenWidth
        // and getScreenHeight report.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** Height over width of the screen. */
    public static float getScreenAspectRatio() {
        // Example: 1080 x 1920 gives 1920 / 1080 ≈ 1.78; this is float division, so a width of 0
        // gives Infinity rather than an exception.
        return (float) getScreenHeight() / getScreenWidth();
    }

    /** Height over width of the screen area left when reservedHeight pixels are taken away. */
    public static float getAspectRatio(int reservedHeight) {
        // Example: 1080 x 1920 with 120 reserved gives (1920 − 120) / 1080 ≈ 1.67.
        return (float) (getScreenHeight() - reservedHeight) / getScreenWidth();
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's dimension by name; getIdentifier returns 0 when it is not found,
        // and the method then returns a height of 0.
        int id = res().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res().getDimensionPixelSize(id) : 0;
    }

    public static boolean isPad() {
        // Example: a smallest width of 600 dp counts as a tablet and 599 dp does not; this stays
        // the same across rotation.
        return res().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_DP;
    }

    public static boolean isTablet() {
        return isPad();
    }

    public static boolean isLargeTablet() {
        // Every large tablet, at 720 dp or more, also passes isPad.
        return res().getConfiguration().smallestScreenWidthDp >= LARGE_TABLET_MIN_DP;
    }

    /** The system's large or extra-large screen class. */
    public static boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout; the size constants rise from small to
        // extra-large, so >= LARGE covers both large and extra-large.
        int size = res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Two pages side by side: a tablet held in landscape. */
    public static boolean isDoublePageMode() {
        return isPad() && isLandscape();
    }

    /** Blurring images is left out on low-RAM devices. */
    public static boolean isBlurSupported() {
        ActivityManager am = (ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager gives false, the same answer as a low-RAM device.
        return am != null && !am.isLowRamDevice();
    }

    public static boolean supportsBlur() {
        return isBlurSupported();
    }

    public static boolean isLoggedIn() {
        // Both a missing user and a guest user count as not logged in.
        return BaseApplication.instance.userInfo != null && !BaseApplication.instance.userInfo.isGuest();
    }
}
