/*
 * Defines the channel table and the steps that grew it over time. createTables, which has an
 * Android overload and an SQLCipher overload, builds the complete current table plus a location,
 * order and id index from two private SQL builders. Each add method appends columns that the full
 * schema already contains, so it applies only to an older table that lacks them. On a freshly
 * created table its ALTER fails on the duplicate column. Every appended column defaults to 0 or
 * '', and SQLite fills that value into rows already present.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ChannelTable {

    private static final String TABLE_CHANNEL = "channel";
    private static final String TABLE_CHANNEL_INDEX = "tbl_channel_l_o_ci";

    /**
     * Led by channel_location, then channel_order. This suits queries such as WHERE
     * channel_location = 1 ORDER BY channel_order, where the index supplies both the filter and
     * the sort order.
     */
    private static String createLocationIndexSql() {
        String indexSql = "CREATE INDEX " + TABLE_CHANNEL_INDEX
                + " ON " + TABLE_CHANNEL
                + "("
                + "channel_location,"
                + "channel_order,"
                + "channel_id"
                + ")";
        return indexSql;
    }

    /**
     * Creates the table before the index. This fails if either already exists.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(createChannelTableSql());
        database.execSQL(createLocationIndexSql());
    }

    /**
     * Parameter order is appIdentifier, companyIdentifier, companyId, unlike the category classes.
     * The company id goes into channel_company, not a column ending in _id. Old rows receive these
     * defaults, and the app id default is a fixed literal. Run it only on a channel table that
     * does not yet have these four columns.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase database, String appIdentifier, String companyIdentifier, int companyId) {
        String addCompanyId = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_company INTEGER "
                + " DEFAULT " + companyId;
        String addCompanyIdentifier = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_company_identifier TEXT "
                + " DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier);
        String addAppId = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_app_id INTEGER "
                + " DEFAULT " + 1490087072;
        String addAppIdentifier = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_app_identifier TEXT "
                + " DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier);
        database.execSQL(addCompanyId);
        database.execSQL(addCompanyIdentifier);
        database.execSQL(addAppId);
        database.execSQL(addAppIdentifier);
    }

    /**
     * Same statements run on an SQLCipher database.
     */
    public static void createTables(net.sqlcipher.database.SQLiteDatabase database) {
        database.execSQL(createChannelTableSql());
        database.execSQL(createLocationIndexSql());
    }

    /**
     * The column set is the original columns plus everything the add methods append. A column
     * added here reaches only newly created databases. Existing databases get a column only
     * through an ALTER such as those in the add methods.
     */
    private static String createChannelTableSql() {
        String createSql = "CREATE TABLE " + TABLE_CHANNEL
                + "("
                + "channel_id INTEGER DEFAULT 0,"
                + "channel_company INTEGER DEFAULT 0,"
                + "channel_app_id INTEGER DEFAULT 0,"
                + "channel_app_identifier TEXT DEFAULT '',"
                + "channel_company_identifier TEXT DEFAULT '',"
                + "channel_name TEXT DEFAULT '',"
                + "channel_show_type INTEGER DEFAULT 0,"
                + "channel_show_in_client INTEGER DEFAULT 0,"
                + "channel_type INTEGER DEFAULT 0,"
                + "channel_order INTEGER DEFAULT 0,"
                + "channel_series_id TEXT DEFAULT '',"
                + "channel_location INTEGER DEFAULT 0,"
                + "channel_identifier TEXT DEFAULT '',"
                + "channel_page_line_count INTEGER DEFAULT 0,"
                + "channel_second_name TEXT DEFAULT '',"
                + "channel_inside_split INTEGER DEFAULT 0,"
                + "channel_top_split_phone INTEGER DEFAULT 0,"
                + "channel_top_split_pad INTEGER DEFAULT 0,"
                + "channel_top_split_pad_land INTEGER DEFAULT 0,"
                + "channel_inside_split_phone INTEGER DEFAULT 0,"
                + "channel_inside_split_pad INTEGER DEFAULT 0,"
                + "channel_inside_split_pad_land INTEGER DEFAULT 0,"
                + "view_count INTEGER DEFAULT 0,"
                + "view_count_status INTEGER DEFAULT 0,"
                + "channel_show_style INTEGER DEFAULT 0,"
                + "in_page INTEGER DEFAULT 0,"
                + "top_split INTEGER DEFAULT 0,"
                + "model_pc INTEGER DEFAULT 0,"
                + "model_phone INTEGER DEFAULT 0,"
                + "color_phone INTEGER DEFAULT 0,"
                + "picture_position INTEGER DEFAULT 0,"
                + "logo_phone TEXT DEFAULT ''"
                + ")";
        return createSql;
    }

    /**
     * Adds one integer column. Existing channels read 0 for it.
     */
    public static void addPageLineCountColumn(SQLiteDatabase database) {
        String addPageLineCount = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_page_line_count INTEGER"
                + " DEFAULT 0";
        database.execSQL(addPageLineCount);

    }

    /**
     * Appends six layout columns. logo_phone is text defaulting to ''; the other five are integers
     * defaulting to 0.
     */
    public static void addPageLayoutColumns(SQLiteDatabase database) {
        String addInPage = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD in_page INTEGER"
                + " DEFAULT 0";
        String addTopSplit = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD top_split INTEGER"
                + " DEFAULT 0";
        String addModelPc = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD model_pc INTEGER"
                + " DEFAULT 0";
        String addModelPhone = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD model_phone INTEGER"
                + " DEFAULT 0";
        String addPhoneColor = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD color_phone INTEGER"
                + " DEFAULT 0";
        String addLogoPhone = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD logo_phone TEXT"
                + " DEFAULT ''";
        database.execSQL(addInPage);
        database.execSQL(addTopSplit);
        database.execSQL(addModelPc);
        database.execSQL(addModelPhone);
        database.execSQL(addPhoneColor);
        database.execSQL(addLogoPhone);
    }

    /**
     * One integer column; existing channels read picture_position 0.
     */
    public static void addPicturePositionColumn(SQLiteDatabase database) {
        String addPicturePosition = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD picture_position INTEGER"
                + " DEFAULT 0";
        database.execSQL(addPicturePosition);
    }

    /**
     * Appends channel_second_name as text and four integer split columns. All of them already
     * exist on a table from createTables.
     */
    public static void addSplitColumns(SQLiteDatabase database) {
        String addSecondName = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_second_name TEXT"
                + " DEFAULT ''";
        String addInsideSplit = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_inside_split INTEGER"
                + " DEFAULT 0";
        String addTopSplitPhone = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_top_split_phone INTEGER"
                + " DEFAULT 0";
        String addTopSplitPad = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_top_split_pad INTEGER"
                + " DEFAULT 0";
        String addTopSplitPadLand = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_top_split_pad_land INTEGER"
                + " DEFAULT 0";
        database.execSQL(addSecondName);
        database.execSQL(addInsideSplit);
        database.execSQL(addTopSplitPhone);
        database.execSQL(addTopSplitPad);
        database.execSQL(addTopSplitPadLand);
    }

    /**
     * Appends three inside-split integers, view_count, view_count_status and channel_show_style.
     * After this runs, existing rows read 0 in each of them.
     */
    public static void addViewAndStyleColumns(SQLiteDatabase database) {
        String addInsideSplitPhone = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_inside_split_phone INTEGER"
                + " DEFAULT 0";
        String addInsideSplitPad = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_inside_split_pad INTEGER"
                + " DEFAULT 0";
        String addInsideSplitPadLand = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_inside_split_pad_land INTEGER"
                + " DEFAULT 0";
        String addViewCount = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD view_count INTEGER"
                + " DEFAULT 0";
        String addViewCountStatus = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD view_count_status INTEGER"
                + " DEFAULT 0";
        String addShowStyle = "ALTER TABLE " + TABLE_CHANNEL
                + " ADD channel_show_style INTEGER"
                + " DEFAULT 0";
        database.execSQL(addInsideSplitPhone);
        database.execSQL(addInsideSplitPad);
        database.execSQL(addInsideSplitPadLand);
        database.execSQL(addViewCount);
        database.execSQL(addViewCountStatus);
        database.execSQL(addShowStyle);
    }
}
