/*
 * Creates the message table and its index, and lets an older table gain the
 * message_period_goods_id column. The create statement already includes that column, so
 * addPeriodGoodsIdColumn applies only to a table built without it.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MessageTable {

    private static final String TABLE_MESSAGE = "message";
    private static final String TABLE_MESSAGE_INDEX = "tbl_msg_mem_id_msg_status_msg_id";

    public static void createMessageTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE " + TABLE_MESSAGE
                + "("
                + "member_id INTEGER DEFAULT 0,"
                + "member_type INTEGER DEFAULT 0,"
                + "message_read_status INTEGER DEFAULT 0,"
                + "message_content TEXT DEFAULT '',"
                + "message_title TEXT DEFAULT '',"
                + "message_id INTEGER DEFAULT 0,"
                + "message_time INTEGER DEFAULT 0,"
                + "accessory_type INTEGER DEFAULT 0,"
                + "message_action_type INTEGER DEFAULT 0,"
                + "message_period_goods_id INTEGER DEFAULT 0,"
                + "accessory_content TEXT DEFAULT '',"
                + "accessory_accessory TEXT DEFAULT ''"
                + ")";
        // Led by message_id, then message_read_status and member_id. A lookup by message_id can
        // use it; a filter on member_id alone cannot use it as a prefix.
        String sql1 = "CREATE INDEX " + TABLE_MESSAGE_INDEX
                + " ON " + TABLE_MESSAGE
                + "("
                + "message_id,"
                + "message_read_status,"
                + "member_id"
                + ")";
        // The table must exist before its index.
        database.execSQL(sql);
        database.execSQL(sql1);
    }

    /**
     * On a table from createMessageTable this fails on the duplicate column. On an older table,
     * existing messages read 0.
     */
    public static void addPeriodGoodsIdColumn(SQLiteDatabase database) {
        String addPeriodGoodsId = "ALTER TABLE " + TABLE_MESSAGE
                + " ADD message_period_goods_id INTEGER"
                + " DEFAULT 0";
        database.execSQL(addPeriodGoodsId);
    }
}
