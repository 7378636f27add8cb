/*
 * Counts the course_card_collect rows for one book and user with a pooled two-argument query and
 * returns the count as an int.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

/**
 * Room-style implementation of {@link CourseCardCollectDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class CourseCardCollectDaoImpl implements CourseCardCollectDao {
    private final RoomDatabase __db;

    public CourseCardCollectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public int getRequestCode(final int bookId, final int userId) {
        final String _sql = "SELECT COUNT(*) FROM course_card_collect WHERE bookId = ? AND userId = ?";
        // Arguments bind by position, bookId first and userId second, as in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always gives one row, so the 0 fallback covers only an empty cursor; the
            // count is read from column 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
