/*
 * Creates the growth_record table of per-user weight, height and head measurements, with an index
 * on the user id and the gr_ct column.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class GrowthRecordTable {

    private static final String TABLE_GROWTH_RECORD = "growth_record";
    private static final String TABLE_GROWTH_RECORD_INDEX = "tbl_growth_record_uid_ct";

    public static void createGrowthRecordTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE " + TABLE_GROWTH_RECORD
                + "("
                + "gr_id INTEGER DEFAULT 0,"
                + "gr_user_id INTEGER DEFAULT 0,"
                + "gr_weight REAL DEFAULT 0,"
                + "gr_height REAL DEFAULT 0,"
                + "gr_head_cir REAL DEFAULT 0,"
                + "gr_ct INTEGER DEFAULT 0"
                + ")";

        // With gr_user_id first, the index serves lookups for one user and can also return that
        // user's rows ordered by gr_ct. A filter on gr_ct alone cannot use it.
        String indexSql = "CREATE INDEX " + TABLE_GROWTH_RECORD_INDEX
                + " ON " + TABLE_GROWTH_RECORD
                + "("
                + "gr_user_id,"
                + "gr_ct"
                + ")";

        // The table must exist before its index is created.
        database.execSQL(sql);
        database.execSQL(indexSql);
    }
}
