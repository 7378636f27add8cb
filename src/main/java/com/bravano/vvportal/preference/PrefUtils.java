/*
 * Keeps player settings in their own private SharedPreferences file, apart from AppSettings,
 * looked up from BaseApplication.instance on every call. Only the subtitle switch can be written
 * here; the play mode is only read, and falls back to 1 when never stored.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * Player settings kept across launches in the SharedPreferences file {@link #PREFS_NAME}:
 * whether subtitles show (one setting for every player) and the play mode.
 */
public class PrefUtils {

    public static final String PREFS_NAME = "player_settings";

    public static final String KEY_SUBTITLE_ON = "subtitle_on";
    /** Play mode: 1 plays on to the next lesson, 2 repeats the current one. */
    public static final String KEY_PLAY_MODE = "play_mode";

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSubtitleOn() {
        // Subtitles count as on until the user turns them off.
        return prefs().getBoolean(KEY_SUBTITLE_ON, true);
    }

    public static void saveSubtitleOn(boolean on) {
        prefs().edit().putBoolean(KEY_SUBTITLE_ON, on).apply();
    }

    /**
     * Reads the same key as getSubtitleOn, and setSubtitleEnabled writes it through
     * saveSubtitleOn, so either pair of names may be used.
     */
    public static boolean isSubtitleEnabled() {
        return getSubtitleOn();
    }

    public static void setSubtitleEnabled(boolean on) {
        saveSubtitleOn(on);
    }

    public static int getPlayMode() {
        // Returns 1, playing on to the next lesson, when no mode was ever saved.
        return prefs().getInt(KEY_PLAY_MODE, 1);
    }
}
