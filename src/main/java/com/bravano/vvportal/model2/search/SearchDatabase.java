/*
 * Opens an SQLite file read-only as soon as it is constructed and runs raw SQL against it,
 * wrapping each result in a SearchCursor; the database stays open until close is called.
 */
package com.bravano.vvportal.model2.search;

import android.database.sqlite.SQLiteDatabase;

/**
 * The full-text search index that comes with a downloaded book (an SQLite file in the book's
 * folder), opened read-only for one search and closed afterwards.
 */
public class SearchDatabase {

    private final SQLiteDatabase database;

    public SearchDatabase(String path) {
        this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /** Runs a search statement of the index and hands its rows on as a search cursor. */
    public SearchCursor query(String sql) {
        // No bind arguments are passed, so the SQL string must carry all of its own values.
        return new SearchCursor(database.rawQuery(sql, null));
    }

    public void close() {
        database.close();
    }
}
