/*
 * Creates the client_setting table of app, company, coin name and URL settings, and lets an older
 * copy gain the speed_oss_url column.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ClientSettingTable {

    private static final String TABLE_CLIENT_SETTING = "client_setting";

    /**
     * The create statement already includes speed_oss_url, so addSpeedOssUrlColumn must not run
     * after it. If it did, the ALTER would fail on a duplicate column.
     */
    public static void createClientSettingTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE " + TABLE_CLIENT_SETTING
                + "("
                + "app_type INTEGER DEFAULT 0,"
                + "app_identifier TEXT DEFAULT '',"
                + "company_id INTEGER DEFAULT 0,"
                + "company_identifier TEXT DEFAULT '',"
                + "coin_name TEXT DEFAULT '',"
                + "speed_url TEXT DEFAULT '',"
                + "share_url TEXT DEFAULT '',"
                + "speed_oss_url TEXT DEFAULT ''"
                + ")";

        database.execSQL(sql);
    }

    /**
     * For a table created before speed_oss_url existed. Existing rows read '' in the new column.
     */
    public static void addSpeedOssUrlColumn(SQLiteDatabase database) {
        String sql = "ALTER TABLE " + TABLE_CLIENT_SETTING
                + " ADD speed_oss_url TEXT"
                + " DEFAULT ''";
        database.execSQL(sql);
    }
}
