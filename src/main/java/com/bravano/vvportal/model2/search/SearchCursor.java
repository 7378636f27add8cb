/*
 * Wraps an Android Cursor so callers read the current row by column name instead of index. An
 * unknown column or an SQL NULL reads as null for text and 0 for numbers and never throws. Callers
 * call moveToNext before each read; close also closes the wrapped cursor.
 */
package com.bravano.vvportal.model2.search;

import android.database.Cursor;

import java.io.Closeable;

/**
 * The rows a query of a book's search database returned, read by column name.
 */
public class SearchCursor implements Closeable {

    private final Cursor cursor;

    public SearchCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    public boolean hasColumn(String name) {
        // getColumnIndex returns -1 for an unknown name, so any negative index means the column is
        // absent.
        return cursor.getColumnIndex(name) >= 0;
    }

    /** The text of a column of the current row; null when the column is absent or null. */
    public String getString(String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** The number of a column of the current row; 0 when the column is absent or null. */
    public int getInt(String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    @Override
    public void close() {
        cursor.close();
    }
}
