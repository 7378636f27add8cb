/*
 * Makes two one-off changes to the older category table, which is separate from category_new: it
 * adds a cover URL column that defaults to '', and it drops the table.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryTableUpdate {

    private static final String TABLE_CATEGORY = "category";

    public static void addCategoryCoverUrlColumn(SQLiteDatabase database) {
        String addCoverUrl = "ALTER TABLE " + TABLE_CATEGORY
                + " ADD category_cover_url TEXT"
                + " DEFAULT ''";
        database.execSQL(addCoverUrl);
    }

    /**
     * Plain DROP TABLE fails when category does not exist. SQLite also removes the table's indexes
     * along with it.
     */
    public static void dropCategoryTable(SQLiteDatabase database) {
        String drop = " DROP TABLE " + TABLE_CATEGORY;
        database.execSQL(drop);
    }
}
