/*
 * Writes CourseCardUpdate rows through a reusable insert adapter inside a transaction, and reads
 * one back by binding the three key values to a pooled query. The entity's updateTime field maps
 * to the reqTime column in both directions; the other fields share their column names.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.coursecard.db.entity.CourseCardUpdate;

/**
 * Room-style implementation of {@link CourseApiTimeDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class CourseApiTimeDaoImpl implements CourseApiTimeDao {
    private final RoomDatabase __db;
    /**
     * Built once per DAO and reused for every insert; it holds the insert SQL and the binding of
     * one entity to it.
     */
    private final EntityInsertionAdapter<CourseCardUpdate> __insertionAdapterOfCourseCardUpdate;

    public CourseApiTimeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseCardUpdate = new EntityInsertionAdapter<CourseCardUpdate>(__db) {
            @Override
            public String createQuery() {
                // The placeholder order here must match the bind indexes below: apiId 1, reqTime
                // 2, userId 3, bookId 4.
                return "INSERT OR REPLACE INTO `course_api_time` (`apiId`,`reqTime`,`userId`,`bookId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseCardUpdate value) {
                stmt.bindLong(1, value.apiId);
                stmt.bindLong(2, value.updateTime);
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.bookId);
            }
        };
    }

    @Override
    public void insert(final CourseCardUpdate update) {
        // Fails fast when called inside a suspending transaction; the write then runs in its own
        // transaction and is committed only if setTransactionSuccessful is reached before
        // endTransaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseCardUpdate.insert(update);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CourseCardUpdate get(final int bookId, final int userId, final int apiId) {
        final String _sql = "SELECT * FROM course_api_time WHERE bookId = ? AND userId = ? AND apiId = ?";
        // The statement comes from a shared pool, sized for three arguments, and must be released,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, apiId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name, so a missing column throws instead of filling
            // the wrong field.
            final int _cursorIndexOfApiId = CursorUtil.getColumnIndexOrThrow(_cursor, "apiId");
            final int _cursorIndexOfReqTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reqTime");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final CourseCardUpdate _result;
            // Only the first row is read, and no matching row yields null.
            if (_cursor.moveToFirst()) {
                _result = new CourseCardUpdate();
                _result.apiId = _cursor.getInt(_cursorIndexOfApiId);
                _result.updateTime = _cursor.getLong(_cursorIndexOfReqTime);
                _result.userId = _cursor.getInt(_cursorIndexOfUserId);
                _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
