/*
 * Creates the menu_list table of menu entries, keyed by menu_id.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MenuListTable {

    private static final String TABLE_MENU_LIST = "menu_list";

    public static void createMenuListTable(SQLiteDatabase database) {
        // menu_id is an INTEGER PRIMARY KEY, so SQLite rejects a second row with the same menu_id.
        // This fails if menu_list already exists.
        String sql = "CREATE TABLE " + TABLE_MENU_LIST
                + "("
                + "menu_id INTEGER DEFAULT 0 PRIMARY KEY,"
                + "menu_name TEXT DEFAULT '',"
                + "menu_type INTEGER DEFAULT 0,"
                + "menu_url TEXT DEFAULT '',"
                + "menu_order INTEGER DEFAULT 0"
                + ")";
        database.execSQL(sql);
    }
}
