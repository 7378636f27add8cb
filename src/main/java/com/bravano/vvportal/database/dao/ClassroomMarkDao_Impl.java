/*
 * Runs the template-id query against the RoomDatabase it is given. It binds both ids, reads the
 * single selected column of every row into a list, and closes the cursor and returns the pooled
 * query in finally, even when reading fails.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link ClassroomMarkDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomMarkDao_Impl implements ClassroomMarkDao {
    private final RoomDatabase __db;

    public ClassroomMarkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<Integer> findIds(final int bookId, final int classroomId) {
        final String _sql = "SELECT templateId FROM rel_course_expand_template WHERE bookId = ? AND classroomId = ? ORDER BY _id";
        // acquire takes a statement sized for two arguments from Room's shared pool. The release
        // in the finally block hands it back, so it must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, classroomId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // Column 0 is templateId, the only selected column. When no row matches, the
                // result is an empty list, not null.
                _item = _cursor.getInt(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
