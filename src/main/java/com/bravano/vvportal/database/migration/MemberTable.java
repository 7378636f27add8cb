/*
 * Creates the member table and upgrades older copies of it. createMemberTable builds every column
 * plus an index on type, login status and id. The four add methods append columns that the create
 * statement already includes, so they apply only to older tables; on a new table the ALTER fails
 * on a duplicate column.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class MemberTable {

    private static final String TABLE_MEMBER = "member";
    private static final String TABLE_MEMBER_INDEX = "tbl_member_t_ls_mi";

    public static void createMemberTable(SQLiteDatabase database) {
        // Text columns default to '' and numeric ones to 0. This includes the canvasser, student
        // number, VIP and real-name columns that the add methods supply to older tables.
        String sql = "CREATE TABLE " + TABLE_MEMBER
                + "("
                + "member_id INTEGER DEFAULT 0,"
                + "member_type INTEGER DEFAULT 0,"
                + "member_gender INTEGER DEFAULT 0,"
                + "member_birthday INTEGER DEFAULT 0,"
                + "member_yue REAL DEFAULT 0,"
                + "member_identifier TEXT DEFAULT '',"
                + "member_login_token TEXT DEFAULT '',"
                + "member_nickname TEXT DEFAULT '',"
                + "member_account TEXT DEFAULT '',"
                + "member_mobile TEXT DEFAULT '',"
                + "member_mail TEXT DEFAULT '',"
                + "member_logo_url TEXT DEFAULT '',"
                + "member_province INTEGER DEFAULT 0,"
                + "member_login_status INTEGER DEFAULT 0,"
                + "member_login_time INTEGER DEFAULT 0,"
                + "member_is_canvasser INTEGER DEFAULT 0,"
                + "member_stu_num TEXT DEFAULT '',"
                + "member_vip_type INTEGER DEFAULT 0,"
                + "member_vip_start INTEGER DEFAULT 0,"
                + "member_vip_end INTEGER DEFAULT 0,"
                + "member_user_real_name TEXT DEFAULT ''"
                + ")";
        // Led by member_type, then member_login_status. For example, WHERE member_type = 1 AND
        // member_login_status = 1 can use both leading columns.
        String sql1 = "CREATE INDEX " + TABLE_MEMBER_INDEX
                + " ON " + TABLE_MEMBER
                + "("
                + "member_type,"
                + "member_login_status,"
                + "member_id"
                + ")";
        database.execSQL(sql);
        database.execSQL(sql1);
    }

    /**
     * Existing members read member_is_canvasser 0 after this runs.
     */
    public static void addCanvasserColumn(SQLiteDatabase database) {
        String addIsCanvasser = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_is_canvasser INTEGER"
                + " DEFAULT 0";
        database.execSQL(addIsCanvasser);
    }

    /**
     * Existing members read an empty member_stu_num.
     */
    public static void addStuNumColumn(SQLiteDatabase database) {
        String addStuNum = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_stu_num TEXT"
                + " DEFAULT ''";
        database.execSQL(addStuNum);
    }

    /**
     * Adds three integer columns. Existing members read 0 for the type, the start and the end.
     */
    public static void addVipColumns(SQLiteDatabase database) {
        String vipType = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_vip_type INTEGER"
                + " DEFAULT 0";
        String vipStart = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_vip_start INTEGER"
                + " DEFAULT 0";
        String vipEnd = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_vip_end INTEGER"
                + " DEFAULT 0";
        database.execSQL(vipType);
        database.execSQL(vipStart);
        database.execSQL(vipEnd);
    }

    /**
     * Existing members read an empty member_user_real_name.
     */
    public static void addRealNameColumn(SQLiteDatabase database) {
        String addRealName = "ALTER TABLE " + TABLE_MEMBER
                + " ADD member_user_real_name TEXT"
                + " DEFAULT ''";
        database.execSQL(addRealName);
    }
}
