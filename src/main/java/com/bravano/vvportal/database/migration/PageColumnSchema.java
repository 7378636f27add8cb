/*
 * Creates page_column with counts per channel and book, indexed on channel_id then book_id for
 * lookups by channel or by both.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class PageColumnSchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE page_column(channel_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,column_count INTEGER DEFAULT 0,column_is_over INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl__id ON page_column(channel_id,book_id)");
    }
}
