/*
 * Each getter and setter opens the preferences file and touches one key, so nothing is cached and
 * a saved value is seen by the next read; writes go through apply(). When unset, font size and
 * background color fall back to AppSettings, line spacing to its constant, font names to an empty
 * string and the theme to day. Night mode is not stored on its own: it is the theme key compared
 * with the night value.
 */
package com.bravano.vvportal.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.preference.AppSettings;

/**
 * The reader's settings, kept across books and launches in the SharedPreferences file
 * {@link #PREFS_NAME}: font, size, line spacing, background, theme, brightness and the
 * orientation lock. Unset values fall back to the app's reading defaults.
 */
public class ReaderSettings {

    public static final String PREFS_NAME = "reader_settings";

    private static final String KEY_FONT_NAME = "font_name";
    private static final String KEY_FONT_FILE = "font_file";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_LINE_SPACING = "line_spacing";
    private static final String KEY_BG_COLOR = "bg_color";
    private static final String KEY_THEME = "theme";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_BRIGHTNESS_MODE = "brightness_mode";
    private static final String KEY_ORIENTATION_LOCKED = "orientation_locked";

    /** Line height as a multiple of the text size when the user never chose one. */
    private static final float DEFAULT_LINE_SPACING = 1.5f;
    /** Theme 0 is the day theme; the night theme is 1. */
    private static final int THEME_NIGHT = 1;
    /** Brightness mode 1 follows the system, 2 is the reader's own level. */
    private static final int BRIGHTNESS_SYSTEM = 1;

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getFontName() {
        // Empty when no font family has been saved.
        return prefs().getString(KEY_FONT_NAME, "");
    }

    /** The font family chosen in the reader. */
    public static void saveFontFamily(String family) {
        prefs().edit().putString(KEY_FONT_NAME, family).apply();
    }

    public static String getFontFileName() {
        return prefs().getString(KEY_FONT_FILE, "");
    }

    public static void setFontFileName(String fileName) {
        prefs().edit().putString(KEY_FONT_FILE, fileName).apply();
    }

    public static int getFontSize() {
        // The default is asked of AppSettings on each read, so it follows the app's text size
        // until a size is saved here.
        return prefs().getInt(KEY_FONT_SIZE, AppSettings.getTextSize());
    }

    public static void saveFontSize(int size) {
        prefs().edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    public static float getLineHeight() {
        // getLineHeight and saveLineSpacing share one key, so the spacing that was saved is the
        // height that is read.
        return prefs().getFloat(KEY_LINE_SPACING, DEFAULT_LINE_SPACING);
    }

    public static void saveLineSpacing(float spacing) {
        prefs().edit().putFloat(KEY_LINE_SPACING, spacing).apply();
    }

    public static int getBackgroundColor() {
        // Like the font size: the app's reading background is used until a color is saved here.
        return prefs().getInt(KEY_BG_COLOR, AppSettings.getReadColorBackground());
    }

    public static void saveBgColor(int color) {
        prefs().edit().putInt(KEY_BG_COLOR, color).apply();
    }

    public static int getTheme() {
        return prefs().getInt(KEY_THEME, 0);
    }

    public static boolean isNightMode() {
        return getTheme() == THEME_NIGHT;
    }

    /** Night mode on gives the night theme, off the day theme (0). */
    public static void saveNightMode(boolean night) {
        // Rewrites the shared theme key, so any other theme value stored earlier is replaced by 1
        // or 0.
        prefs().edit().putInt(KEY_THEME, night ? THEME_NIGHT : 0).apply();
    }

    public static void saveBrightness(int brightness) {
        prefs().edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public static void saveBrightnessMode(int mode) {
        // Mode 0 is stored as 1, the system mode; other values are kept as they are, so 2 stays 2.
        prefs().edit().putInt(KEY_BRIGHTNESS_MODE, mode == 0 ? BRIGHTNESS_SYSTEM : mode).apply();
    }

    public static void setOrientationLocked(boolean locked) {
        prefs().edit().putBoolean(KEY_ORIENTATION_LOCKED, locked).apply();
    }
}
