/*
 * Creates and extends a table of order rows with pay status, price and order number, indexed on
 * status, order number, type and member.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AlipaySchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0,pay_status INTEGER DEFAULT 0,price REAL DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0,pay_order_period_goods_id INTEGER DEFAULT 0,pay_method INTEGER DEFAULT 0,name TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_alipay_status_order_type_mem_id ON alipay(pay_status,order_no,type,member_id)");
    }

    /**
     * create already includes both columns, and SQLite rejects adding an existing column, so this
     * only suits a table made without them; they are appended after name.
     */
    public static void addPayFields(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE alipay ADD pay_order_period_goods_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE alipay ADD pay_method INTEGER DEFAULT 0");
    }
}
