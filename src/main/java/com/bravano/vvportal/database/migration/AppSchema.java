/*
 * Creates the app table with columns for a token, its creation time and send_check.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AppSchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app(app_token TEXT DEFAULT '',app_create_time INTEGER DEFAULT 0,send_check INTEGER DEFAULT 0)");
    }
}
