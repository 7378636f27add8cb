/*
 * Defines three Room Migration objects that upgrade the schema one version at a time, from 1 to 2,
 * from 2 to 3 and from 3 to 4. Room chains migrations by their version pairs, so a version 1
 * database reaches version 4 by running them in that order. Each migrate body runs raw SQL on the
 * SupportSQLiteDatabase that Room passes in.
 */
package com.bravano.vvportal.database;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrations {
    /**
     * Adds three columns to open_close_book; SQLite requires a non-null default for an added NOT
     * NULL column, so every existing row gets -1.
     */
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN tt INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN bot INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN tct INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * Adds tt and bot to share but not tct, which only open_close_book receives in the next step.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE share ADD COLUMN tt INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE share ADD COLUMN bot INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * Creates set_token with two indexes, and adds userType to each listed event table, defaulting
     * to -1 for existing rows.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS set_token (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, openAppId TEXT, userId INTEGER NOT NULL, userType INTEGER NOT NULL, oldVerName TEXT, actTime INTEGER NOT NULL, ntk INTEGER NOT NULL)");
            // CREATE INDEX has no IF NOT EXISTS here, so the migration fails on a database that
            // already has these indexes.
            database.execSQL("CREATE  INDEX index_set_token_userId ON set_token (userId)");
            database.execSQL("CREATE  INDEX index_set_token_actTime ON set_token (actTime)");

            database.execSQL("ALTER TABLE add_shelf ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE bookmark ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_audio ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_link ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_video ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE first_wake_sleep ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE flow_download ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE lesson_click ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE lesson_study ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE share ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE view_detail ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE viewer_study ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE view_page ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            // sectionName is nullable and has no default, so rows already in view_page get NULL.
            database.execSQL("ALTER TABLE view_page ADD COLUMN sectionName TEXT");
            database.execSQL("ALTER TABLE wake_sleep ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE micro_lib_search ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
        }
    };

}
