/*
 * Creates the api_request table, keyed by api_id, and fills it with interval rows.
 */
package com.bravano.vvportal.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ApiRequestSchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE api_request(api_id INTEGER DEFAULT 0 PRIMARY KEY,api_interval_time INTEGER DEFAULT 0,local_time INTEGER DEFAULT 0)");
    }

    /**
     * local_time is not set, so each new row takes its default of 0.
     */
    private static void insertRow(SQLiteDatabase db, int apiId, int interval) {
        ContentValues cv = new ContentValues();
        cv.put("api_id", apiId);
        cv.put("api_interval_time", interval);
        db.insert("api_request", null, cv);
    }

    // Every api gets an interval of one hour
    public static void insertDefaultRows(SQLiteDatabase db) {
        // Ids 0 to 10 each get one row, with 8 inserted first.
        insertRow(db, 8, 3600000);
        insertRow(db, 0, 3600000);
        insertRow(db, 1, 3600000);
        insertRow(db, 2, 3600000);
        insertRow(db, 3, 3600000);
        insertRow(db, 4, 3600000);
        insertRow(db, 5, 3600000);
        insertRow(db, 6, 3600000);
        insertRow(db, 7, 3600000);
        insertRow(db, 9, 3600000);
        insertRow(db, 10, 3600000);
    }

    /**
     * api_id is the primary key and SQLiteDatabase.insert returns -1 instead of throwing on a
     * conflict, so where row 10 already exists, as after insertDefaultRows, nothing changes.
     */
    public static void insertNewRow(SQLiteDatabase db) {
        insertRow(db, 10, 3600000);
    }
}
