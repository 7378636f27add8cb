/*
 * Builds the period_goods table either in one step or in stages. create makes all 36 columns,
 * while createBase makes the first 14. Running addPartFields and then addTeamBuyFields appends the
 * remaining 18 and 4 columns in the same order with the same defaults. Both paths therefore end
 * with identical columns.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class PeriodGoodsSchema {
    /**
     * For a database without period_goods only; the CREATE TABLE has no IF NOT EXISTS, so running
     * it again, or after createBase, fails.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0,period_goods_item_id INTEGER DEFAULT 0,period_goods_item_type INTEGER DEFAULT 0,period_goods_status INTEGER DEFAULT 0,period_goods_days INTEGER DEFAULT 0,period_goods_start INTEGER DEFAULT 0,period_goods_end INTEGER DEFAULT 0,period_goods_is_active INTEGER DEFAULT 0,period_goods_enable INTEGER DEFAULT 0,period_goods_discount_start INTEGER DEFAULT 0,period_goods_discount_end INTEGER DEFAULT 0,period_goods_discount_price REAL DEFAULT 0,period_goods_cur_price REAL DEFAULT 0,period_goods_ori_price REAL DEFAULT 0,period_goods_charge INTEGER DEFAULT 0,period_goods_discount_status INTEGER DEFAULT 0,period_goods_item_memo TEXT DEFAULT '',period_goods_item_source INTEGER DEFAULT 0,period_goods_item_trial INTEGER DEFAULT 0,period_goods_sale_channel INTEGER DEFAULT 0,period_sale_part_status INTEGER DEFAULT 0,period_sale_whole_status INTEGER DEFAULT 0,period_update_time INTEGER DEFAULT 0,period_goods_part_status INTEGER DEFAULT 0,period_goods_part_days INTEGER DEFAULT 0,period_goods_part_start INTEGER DEFAULT 0,period_goods_part_end INTEGER DEFAULT 0,period_goods_part_price REAL DEFAULT 0,period_goods_part_discount_status INTEGER DEFAULT 0,period_goods_part_discount_start INTEGER DEFAULT 0,period_goods_part_discount_price REAL DEFAULT 0,period_goods_part_discount_end INTEGER DEFAULT 0,pg_team_buy_status INTEGER DEFAULT 0,pg_team_buy_price REAL DEFAULT 0,pg_team_buy_times INTEGER DEFAULT 0,pg_team_buy_total INTEGER DEFAULT 0)");
        // The index leads with period_goods_id, then is_active, item_id and item_type, so it
        // serves lookups that filter on period_goods_id first; createBase creates the same index
        // name, so only one of the two can run on a database.
        db.execSQL("CREATE INDEX tbl_period_goods_gi_ii_it ON period_goods(period_goods_id,period_goods_is_active,period_goods_item_id,period_goods_item_type)");
    }

    /**
     * Makes the 14-column starting table: ids, status, days, start and end, is_active and enable,
     * the discount window and the three prices.
     */
    public static void createBase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0,period_goods_item_id INTEGER DEFAULT 0,period_goods_item_type INTEGER DEFAULT 0,period_goods_status INTEGER DEFAULT 0,period_goods_days INTEGER DEFAULT 0,period_goods_start INTEGER DEFAULT 0,period_goods_end INTEGER DEFAULT 0,period_goods_is_active INTEGER DEFAULT 0,period_goods_enable INTEGER DEFAULT 0,period_goods_discount_start INTEGER DEFAULT 0,period_goods_discount_end INTEGER DEFAULT 0,period_goods_discount_price REAL DEFAULT 0,period_goods_cur_price REAL DEFAULT 0,period_goods_ori_price REAL DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_period_goods_gi_ii_it ON period_goods(period_goods_id,period_goods_is_active,period_goods_item_id,period_goods_item_type)");
    }

    /**
     * Adds 18 columns: charge, discount status, memo, source, trial, sale channel and statuses,
     * update time, and the part period with its own price and discount window. SQLite rejects
     * adding an existing column, so this runs once, on a table from createBase, and before
     * addTeamBuyFields so the column order matches create.
     */
    public static void addPartFields(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE period_goods ADD period_goods_charge INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_discount_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_item_memo TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_item_source INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_item_trial INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_sale_channel INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_sale_part_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_sale_whole_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_update_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_days INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_start INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_end INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_price REAL DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_discount_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_discount_start INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_discount_price REAL DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD period_goods_part_discount_end INTEGER DEFAULT 0");
    }

    /**
     * Appends the four pg_team_buy columns last; with the earlier steps run in order, the table
     * then matches create column for column.
     */
    public static void addTeamBuyFields(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE period_goods ADD pg_team_buy_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD pg_team_buy_price REAL DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD pg_team_buy_times INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE period_goods ADD pg_team_buy_total INTEGER DEFAULT 0");
    }
}
