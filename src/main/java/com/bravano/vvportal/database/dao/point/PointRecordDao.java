/*
 * Keeps one progress row per assignment and user in point_progress: getRecord loads it into a
 * PointRecord, callers change that record, and saveRecord writes the whole record back. A missing
 * row reads as a record holding only the two ids.
 */
package com.bravano.vvportal.database.dao.point;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.model.PointRecord;

/**
 * Singleton DAO for each user's daily progress in the point assignments (table point_progress).
 */
public class PointRecordDao {

    private static volatile PointRecordDao instance;

    private PointRecordDao() {
    }

    public static PointRecordDao getInstance() {
        if (instance == null) {
            synchronized (PointRecordDao.class) {
                if (instance == null) {
                    instance = new PointRecordDao();
                }
            }
        }
        return instance;
    }

    /** The stored progress, or a fresh one (nothing done yet) when the user has none. */
    public PointRecord getRecord(DatabaseConnection connection, int assignmentId, int userId) {
        // The record is built before the query so that this fresh record is returned when the
        // cursor has no row, and only the first matching row is read.
        PointRecord record = new PointRecord(assignmentId, userId);
        Cursor cursor = connection.query("point_progress", null, "assignment_id =? AND user_id =?",
                new String[]{String.valueOf(assignmentId), String.valueOf(userId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                record.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
                record.times = cursor.getInt(cursor.getColumnIndexOrThrow("times"));
                record.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                record.completedUnits = cursor.getInt(cursor.getColumnIndexOrThrow("completed_units"));
                record.points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
            }
        } finally {
            connection.closeCursor(cursor);
        }
        return record;
    }

    /**
     * Every column is written on each save, so fields the caller left unset are stored as they
     * stand.
     */
    public void saveRecord(DatabaseConnection connection, PointRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("assignment_id", record.id);
        cv.put("user_id", record.userId);
        cv.put("start_time", record.startTime);
        cv.put("times", record.times);
        cv.put("duration", record.duration);
        cv.put("completed_units", record.completedUnits);
        cv.put("points", record.points);
        // replace is SQLite's INSERT OR REPLACE: a row that clashes on a unique or primary key is
        // removed before the new row goes in.
        connection.replace("point_progress", null, cv);
    }
}
