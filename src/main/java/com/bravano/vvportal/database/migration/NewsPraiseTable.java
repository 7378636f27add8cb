/*
 * Creates the news_praise table of user and service pairs and manages its index under two names.
 * createNewsPraiseTable uses the current index name, while createNewsPraiseTableWithIndex uses the
 * old name. Both index the same three columns. dropPraiseIndexAndRecreate moves a database from
 * the old name to the current one. It needs the old index to exist, so it fails on a table made by
 * createNewsPraiseTable.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class NewsPraiseTable {

    private static final String TABLE_NEWS_PRAISE = "news_praise";
    private static final String TABLE_NEWS_PRAISE_INDEX = "tbl_news_praise_si_st_ui";
    // Earlier name of the index, dropped and replaced by TABLE_NEWS_PRAISE_INDEX
    private static final String TABLE_NEWS_PRAISE_OLD_INDEX = "tbl_news_praise";

    /**
     * The column order is service_id, service_type, user_id. A check of whether a user praised a
     * given service can use the index on all three columns.
     */
    private static void createPraiseIndex(SQLiteDatabase database) {
        String indexSql = "CREATE INDEX " + TABLE_NEWS_PRAISE_INDEX
                + " ON " + TABLE_NEWS_PRAISE
                + "("
                + "service_id,"
                + "service_type,"
                + "user_id"
                + ")";
        database.execSQL(indexSql);
    }

    /**
     * Creates the table, then the index under the current name.
     */
    public static void createNewsPraiseTable(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_NEWS_PRAISE
                + "("
                + "user_id INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0"
                + ")";
        database.execSQL(createSql);
        createPraiseIndex(database);
    }

    /**
     * Same table, but the index gets the old name. Only a database set up this way can later go
     * through dropPraiseIndexAndRecreate.
     */
    public static void createNewsPraiseTableWithIndex(SQLiteDatabase database) {
        String createSql = "CREATE TABLE " + TABLE_NEWS_PRAISE
                + "("
                + "user_id INTEGER DEFAULT 0,"
                + "service_id INTEGER DEFAULT 0,"
                + "service_type INTEGER DEFAULT 0"
                + ")";
        database.execSQL(createSql);

        String sql1 = "CREATE INDEX " + TABLE_NEWS_PRAISE_OLD_INDEX
                + " ON " + TABLE_NEWS_PRAISE
                + "("
                + "service_id,"
                + "service_type,"
                + "user_id"
                + ")";
        database.execSQL(sql1);
    }

    /**
     * Drops the old index before creating the new one. Plain DROP INDEX fails if the old name is
     * absent, and in that case the new index is not created.
     */
    public static void dropPraiseIndexAndRecreate(SQLiteDatabase database) {
        String drop = " DROP INDEX " + TABLE_NEWS_PRAISE_OLD_INDEX;
        database.execSQL(drop);

        createPraiseIndex(database);
    }
}
