/*
 * Wraps one SQLiteDatabase and passes each call through unchanged, so results, return codes and
 * exceptions are those of SQLiteDatabase itself. DatabaseManager creates the wrapper and decides
 * when the database under it is closed; once the last user has closed it, calls through an old
 * wrapper no longer reach an open database.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the app's main database, handed out by {@link DatabaseManager}. The DAOs
 * take it as their first argument and run their SQL through it.
 */
public class DatabaseConnection {

    /**
     * Final, so the wrapper always works on the database it was built with.
     */
    private final SQLiteDatabase database;

    public DatabaseConnection(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The returned cursor starts before the first row and stays open until closeCursor is
        // called with it.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
        return database.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        // On a primary key or unique conflict, the old row is deleted and the new one inserted in
        // its place.
        return database.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        // A transaction needs the order begin, then setTransactionSuccessful, then endTransaction,
        // with the end in a finally block; the end commits only if it was marked successful after
        // the begin, and rolls back otherwise.
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** Closes a cursor from one of the queries above; a null cursor (no result) is allowed. */
    public void closeCursor(Cursor cursor) {
        // The isClosed check makes closing the same cursor twice do nothing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
