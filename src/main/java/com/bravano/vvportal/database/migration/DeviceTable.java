/*
 * Creates the device table, which holds a device token, its creation time and a send_check flag,
 * with no index.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class DeviceTable {

    private static final String TABLE_DEVICE = "device";

    /**
     * Plain CREATE TABLE, so this fails if device already exists.
     */
    public static void createDeviceTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE " + TABLE_DEVICE
                + "("
                + "device_token TEXT DEFAULT '',"
                + "device_create_time INTEGER DEFAULT 0,"
                + "send_check INTEGER DEFAULT 0"
                + ")";
        database.execSQL(sql);
    }
}
