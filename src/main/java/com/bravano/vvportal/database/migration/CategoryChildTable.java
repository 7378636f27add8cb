/*
 * Creates the category_child_new table of child categories in one of two schema shapes and can
 * widen the smaller shape later. createCategoryChildTable builds the full schema in one step.
 * createBasicCategoryChildTable builds it without the four company and app columns, which
 * addCompanyAndAppColumns then appends. Both creators add the same four-column index under the
 * same name and use plain CREATE statements, so only one of them can run against a given database.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildTable {

    private static final String TABLE_CATEGORY_CHILD = "category_child_new";
    /**
     * Shared by both create methods. A second CREATE INDEX with this name fails, just as a second
     * CREATE TABLE does.
     */
    private static final String TABLE_CATEGORY_CHILD_INDEX = "tbl_category_child_new_id_ci_pi_or";

    /**
     * Builds the complete schema. Every column defaults to 0 or empty text, so an insert may leave
     * out any of them. This fails if category_child_new already exists.
     */
    public static void createCategoryChildTable(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_CATEGORY_CHILD
                + "("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_child_app_id INTEGER DEFAULT 0,"
                + "category_child_app_identifier TEXT DEFAULT '',"
                + "category_child_company_id INTEGER DEFAULT 0,"
                + "category_child_company_identifier TEXT DEFAULT '',"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";
        // SQLite can use this composite index for lookups that constrain a leading prefix of its
        // columns. Examples are category_child_id alone, or category_child_id plus
        // category_channel_id; a filter on category_parent_id alone cannot use it.
        String indexSql = "CREATE INDEX " + TABLE_CATEGORY_CHILD_INDEX
                + " ON " + TABLE_CATEGORY_CHILD
                + "("
                + "category_child_id,"
                + "category_channel_id,"
                + "category_parent_id,"
                + "category_order"
                + ")";
        // The table has to exist before the index can be built on it, so these two statements
        // cannot swap places.
        database.execSQL(createSql);
        database.execSQL(indexSql);
    }

    /**
     * Only valid on a table made by createBasicCategoryChildTable. After createCategoryChildTable
     * each ALTER fails because the column already exists. Rows already in the table take the given
     * defaults: for example, company_id 7 gives every old row category_child_company_id 7. The app
     * id default is a fixed literal, not a parameter.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase database, int company_id, String company, String app_indentifier) {
        String addCompanyId = "ALTER TABLE " + TABLE_CATEGORY_CHILD
                + " ADD category_child_company_id INTEGER "
                + " DEFAULT " + company_id;
        String addCompanyIdentifier = "ALTER TABLE " + TABLE_CATEGORY_CHILD
                + " ADD category_child_company_identifier TEXT "
                + " DEFAULT " + DatabaseUtils.sqlEscapeString(company);
        String addAppId = "ALTER TABLE " + TABLE_CATEGORY_CHILD
                + " ADD category_child_app_id INTEGER "
                + " DEFAULT " + 1490087072;
        String addAppIdentifier = "ALTER TABLE " + TABLE_CATEGORY_CHILD
                + " ADD category_child_app_identifier TEXT "
                + " DEFAULT " + DatabaseUtils.sqlEscapeString(app_indentifier);
        database.execSQL(addCompanyId);
        database.execSQL(addCompanyIdentifier);
        database.execSQL(addAppId);
        database.execSQL(addAppIdentifier);
    }

    /**
     * Same table and index as createCategoryChildTable, minus the company and app columns. After
     * addCompanyAndAppColumns those four columns sit at the end of the column order, not next to
     * category_child_id.
     */
    public static void createBasicCategoryChildTable(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_CATEGORY_CHILD
                + "("
                + "category_child_id INTEGER DEFAULT 0,"
                + "category_channel_id INTEGER DEFAULT 0,"
                + "category_parent_id INTEGER DEFAULT 0,"
                + "category_name TEXT DEFAULT '',"
                + "category_book_count INTEGER DEFAULT 0,"
                + "category_open_book_count INTEGER DEFAULT 0,"
                + "category_order INTEGER DEFAULT 0,"
                + "category_cover_url TEXT DEFAULT ''"
                + ")";
        String indexSql = "CREATE INDEX " + TABLE_CATEGORY_CHILD_INDEX
                + " ON " + TABLE_CATEGORY_CHILD
                + "("
                + "category_child_id,"
                + "category_channel_id,"
                + "category_parent_id,"
                + "category_order"
                + ")";
        database.execSQL(createSql);
        database.execSQL(indexSql);
    }
}
