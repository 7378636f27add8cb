/*
 * Creates rel_web_url_series either in full or as a legacy table that addColumns later extends.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlSeriesSchema {
    public static void create(SQLiteDatabase db) {
        // The app_id default here differs from the 0 that addColumns gives, so rows that omit
        // app_id get different values depending on which path built the table.
        db.execSQL("CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,series_secondary_status INTEGER DEFAULT 0,app_id INTEGER  DEFAULT 1490087072)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    public static void createLegacy(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }


    /**
     * Run only on a table from createLegacy; it appends app_id and then series_secondary_status,
     * the reverse of their order in create.
     */
    public static void addColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }
}
