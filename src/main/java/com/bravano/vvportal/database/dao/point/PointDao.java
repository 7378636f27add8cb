/*
 * Queues earned points in point_record and reads them back in insertion order, where each
 * PointEntry holds an assignment, a user and a point value.
 */
package com.bravano.vvportal.database.dao.point;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.model.PointEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO for earned points that wait to be reported (table point_record).
 */
public class PointDao {

    private static volatile PointDao instance;

    private PointDao() {
    }

    /**
     * This uses the same double-checked locking as the other DAOs: the volatile field and the
     * second null check give one instance across threads.
     */
    public static PointDao getInstance() {
        if (instance == null) {
            synchronized (PointDao.class) {
                if (instance == null) {
                    instance = new PointDao();
                }
            }
        }
        return instance;
    }

    public void insertPoints(DatabaseConnection connection, List<PointEntry> entries) {
        // The whole list is written in one transaction, marked successful only after every insert
        // returns, so an exception reaches endTransaction without that mark; an empty list writes
        // nothing.
        connection.beginTransaction();
        try {
            for (PointEntry entry : entries) {
                ContentValues cv = new ContentValues();
                cv.put("assignment_id", entry.assignmentId);
                cv.put("user_id", entry.userId);
                cv.put("point", entry.point);
                connection.insert("point_record", null, cv);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    /** Every entry not yet reported, oldest first. */
    public List<PointEntry> getPendingPoints(DatabaseConnection connection) {
        List<PointEntry> list = new ArrayList<>();
        // Ordering by rowid gives insertion order, and columns are looked up by name because all
        // columns are selected.
        Cursor cursor = connection.query("point_record", null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(new PointEntry(
                        cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("point")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("assignment_id"))));
            }
        } finally {
            connection.closeCursor(cursor);
        }
        return list;
    }
}
