/*
 * Forwards each call unchanged to the SQLCipher handle. DAOs get query, write and transaction
 * calls but never the handle itself, which only this package reaches, so DbConnection can close
 * it.
 */
package com.bravano.vvportal.microlib.database;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * An open, encrypted micro-library database of one library server, handed out by
 * {@link DbConnection#openDatabase(String)}. The DAOs of microlib.persistence run their SQL on it.
 */
public class MicroLibDatabase {

    private final SQLiteDatabase database;

    MicroLibDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The cursor comes back open; the caller closes it, for example through closeCursor in a
     * finally block.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Each value in selectionArgs binds to the next ? mark in the SQL.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * Pair with endTransaction in a finally block. Writes are kept only if
     * setTransactionSuccessful runs before it; otherwise they roll back.
     */
    public void beginTransaction() {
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
        // The isClosed check makes closing the same cursor twice harmless.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Package-private, so only this package, where DbConnection closes the handle when its count
     * reaches zero, can reach it.
     */
    SQLiteDatabase getDatabase() {
        return database;
    }
}
