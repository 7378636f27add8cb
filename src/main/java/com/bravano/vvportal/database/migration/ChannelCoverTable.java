/*
 * Creates the channel_cover table and an index on channel_id. Both SQL strings come from private
 * builders shared by two createTables overloads, one for Android's SQLiteDatabase and one for
 * SQLCipher's. This gives both kinds of database the same schema, and a change to a builder
 * reaches both.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ChannelCoverTable {

    private static final String TABLE_CHANNEL_COVER = "channel_cover";
    private static final String TABLE_CHANNEL_COVER_INDEX = "tbl_channel_cover_channel_id";

    /**
     * A single-column index, so any lookup filtered on channel_id can use it.
     */
    private static String createChannelCoverIndexSql() {
        String indexSql = "CREATE INDEX " + TABLE_CHANNEL_COVER_INDEX
                + " ON " + TABLE_CHANNEL_COVER
                + "("
                + "channel_id"
                + ")";
        return indexSql;
    }

    /**
     * Creates the table first and the index second, since the index needs the table. This fails if
     * either already exists.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(createChannelCoverTableSql());
        database.execSQL(createChannelCoverIndexSql());
    }

    /**
     * Same statements run on an SQLCipher database.
     */
    public static void createTables(net.sqlcipher.database.SQLiteDatabase database) {
        database.execSQL(createChannelCoverTableSql());
        database.execSQL(createChannelCoverIndexSql());
    }

    private static String createChannelCoverTableSql() {
        String createSql = "CREATE TABLE " + TABLE_CHANNEL_COVER
                + "("
                + "channel_id INTEGER DEFAULT 0,"
                + "series_channel_cover TEXT DEFAULT '',"
                + "cover_order INTEGER DEFAULT 0"
                + ")";
        return createSql;
    }
}
