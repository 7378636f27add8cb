/*
 * Creates the category_new table of categories in a full or a basic shape, and upgrades the basic
 * shape by appending company and app columns. The full and basic creators share one index name and
 * plain CREATE statements, so a database gets only one of them. quoteDefault turns each text
 * argument into a SQL literal for the DEFAULT clauses. A null argument becomes the NULL keyword
 * instead of a quoted string.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryNewTable {

    private static final String TABLE_CATEGORY = "category_new";
    private static final String TABLE_CATEGORY_INDEX = "tbl_category_new_id_ci_or";

    /**
     * Complete schema with every column defaulting to 0 or ''. This fails if category_new already
     * exists.
     */
    public static void createCategoryTable(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_CATEGORY
                + "("
                + "category_id INTEGER DEFAULT 0,"
                + "category_company_id INTEGER DEFAULT 0,"
                + "category_company_identifier TEXT DEFAULT '',"
                + "category_app_id INTEGER DEFAULT 0,"
                + "category_app_identifier TEXT DEFAULT '',"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";
        // Composite index led by category_id. Lookups by category_id, or by category_id and
        // category_channel_id, can use it; lookups by category_channel_id alone cannot.
        String indexSql = "CREATE INDEX " + TABLE_CATEGORY_INDEX
                + " ON " + TABLE_CATEGORY
                + "("
                + "category_id,"
                + "category_channel_id,"
                + "category_order"
                + ")";
        // The table must be created before its index.
        database.execSQL(createSql);
        database.execSQL(indexSql);
    }

    /**
     * Meant for a table from createBasicCategoryTable; on the full table the first ALTER fails on
     * a duplicate column. Existing rows receive the defaults. For example, a null company gives
     * them NULL rather than '' in category_company_identifier. The app id default is a fixed
     * literal.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase database, int company_id, String company, String app_indentifier) {
        String addCompanyId = "ALTER TABLE " + TABLE_CATEGORY
                + " ADD category_company_id INTEGER "
                + " DEFAULT " + company_id;
        String addCompanyIdentifier = "ALTER TABLE " + TABLE_CATEGORY
                + " ADD category_company_identifier TEXT "
                + " DEFAULT " + quoteDefault(company);
        String addAppId = "ALTER TABLE " + TABLE_CATEGORY
                + " ADD category_app_id INTEGER "
                + " DEFAULT " + 1490087072;
        String addAppIdentifier = "ALTER TABLE " + TABLE_CATEGORY
                + " ADD category_app_identifier TEXT "
                + " DEFAULT " + quoteDefault(app_indentifier);
        database.execSQL(addCompanyId);
        database.execSQL(addCompanyIdentifier);
        database.execSQL(addAppId);
        database.execSQL(addAppIdentifier);
    }

    /**
     * null maps to the bare keyword NULL; any other value is quoted and escaped, so "abc" becomes
     * 'abc' and a'b becomes 'a''b'.
     */
    private static String quoteDefault(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * The schema without the four company and app columns; addCompanyAndAppColumns appends them
     * later.
     */
    public static void createBasicCategoryTable(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_CATEGORY
                + "("
                + "category_id INTEGER DEFAULT 0,"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";
        String indexSql = "CREATE INDEX " + TABLE_CATEGORY_INDEX
                + " ON " + TABLE_CATEGORY
                + "("
                + "category_id,"
                + "category_channel_id,"
                + "category_order"
                + ")";
        database.execSQL(createSql);
        database.execSQL(indexSql);
    }
}
