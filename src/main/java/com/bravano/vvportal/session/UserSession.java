/*
 * Every accessor opens the same private preferences file through the application instance and
 * reads or writes one key, with no state cached here. Writes use apply(), so they are queued and
 * return before reaching disk. The pending page and the current entry are each stored as two keys
 * and read back together as a Pair.
 */
package com.bravano.vvportal.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;

/**
 * Per-user state that outlives a launch, in the SharedPreferences file {@link #PREFS_NAME}: the
 * start-up ad rotation, the pending web page and the current baby entry, and whether the
 * legacy dialogs are on.
 */
public class UserSession {

    public static final String PREFS_NAME = "user_session";

    public static final String KEY_AD_INDEX = "ad_index";
    public static final String KEY_AD_SHOW_TIME = "ad_show_time";
    public static final String KEY_PENDING_PAGE_ID = "pending_page_id";
    public static final String KEY_PENDING_PAGE_URL = "pending_page_url";
    public static final String KEY_ENTRY_ID = "entry_id";
    public static final String KEY_ENTRY_KEY = "entry_key";
    public static final String KEY_LEGACY_DIALOGS = "legacy_dialogs";

    /**
     * Looked up on every call rather than kept; BaseApplication.instance must already be set.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Index of the next start-up ad to show. */
    public static int getAdIndex() {
        // 0 when nothing was stored, so a fresh install starts from the first ad.
        return prefs().getInt(KEY_AD_INDEX, 0);
    }

    public static void setAdIndex(int index) {
        prefs().edit().putInt(KEY_AD_INDEX, index).apply();
    }

    /** When (ms) a start-up ad was last shown; 0 when never. */
    public static long getAdShowTime() {
        return prefs().getLong(KEY_AD_SHOW_TIME, 0L);
    }

    public static void setAdShowTime(long time) {
        prefs().edit().putLong(KEY_AD_SHOW_TIME, time).apply();
    }

    /** Id and URL of the web page waiting to be shown; (-1, "") when none. */
    public static Pair<Integer, String> getPendingArgs() {
        SharedPreferences p = prefs();
        // Each half has its own default, so a stored id without a URL reads as (id, "").
        return new Pair<>(p.getInt(KEY_PENDING_PAGE_ID, -1), p.getString(KEY_PENDING_PAGE_URL, ""));
    }

    /** Id and key of the current entry; (-1, "") when none. */
    public static Pair<Integer, String> getCurrentEntry() {
        SharedPreferences p = prefs();
        return new Pair<>(p.getInt(KEY_ENTRY_ID, -1), p.getString(KEY_ENTRY_KEY, ""));
    }

    public static boolean isEnabled() {
        // Off unless the legacy_dialogs key was stored as true.
        return prefs().getBoolean(KEY_LEGACY_DIALOGS, false);
    }
}
