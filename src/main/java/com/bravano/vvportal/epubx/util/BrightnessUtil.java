/*
 * Stateless static helpers that read Settings.System through the activity's content resolver and
 * write the activity window's LayoutParams. The window level lasts only as long as that window's
 * attributes carry it. Callers pass and receive the same 0-255 scale on both sides.
 */
package com.bravano.vvportal.epubx.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of the reader: the system's level and mode, and the reader window's own level
 * (0-255), which does not change the system setting.
 */
public class BrightnessUtil {

    /**
     * Top of the 0-255 scale that Settings.System.SCREEN_BRIGHTNESS uses.
     */
    private static final int MAX = 255;

    public static boolean isAutoBrightness(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /** The system brightness 0-255; full when the device does not report one. */
    public static int getSystemBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX);
    }

    /** Sets the reader window's brightness, 0-255. */
    public static void setWindowBrightness(Activity activity, int brightness) {
        // The attributes are read, changed and set back; changing the returned object alone would
        // not update the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamps to 0-255 and divides by 255 to get the 0.0-1.0 float the window expects. For
        // example, 128 gives about 0.502, -5 gives 0 and 300 gives 1.0.
        lp.screenBrightness = Math.max(0, Math.min(MAX, brightness)) / (float) MAX;
        activity.getWindow().setAttributes(lp);
    }
}
