/*
 * Keeps a comma-separated list of earlier device ids in private SharedPreferences, adding each old
 * id only once and logging every change. getInstance hands out a single shared instance.
 */
package com.bravano.vvportal.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;

/**
 * Moves what was kept under an earlier device id to the current one when the device id
 * changed (e.g. after a system update): the earlier id is remembered so records made under it
 * can still be matched.
 */
public class DeviceIdMigrator {

    private static final String PREFS = "device_id_history";
    private static final String KEY_PREVIOUS = "previous_ids";
    private static final DeviceIdMigrator INSTANCE = new DeviceIdMigrator();

    public static DeviceIdMigrator getInstance() {
        return INSTANCE;
    }

    public void migrate(String oldId) {
        SharedPreferences p = BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String ids = p.getString(KEY_PREVIOUS, "");
        // Commas are added around both sides so that only whole ids match: with "ab,cd" stored,
        // "b" is not found and is appended, giving "ab,cd,b".
        if (!("," + ids + ",").contains("," + oldId + ",")) {
            // The first id is stored without a leading comma, and apply writes the change in the
            // background.
            p.edit().putString(KEY_PREVIOUS, ids.isEmpty() ? oldId : ids + "," + oldId).apply();
        }
        LogFiles.logInfo("device id changed from " + oldId);
    }
}
