/*
 * Runs the rel_class_book lookup for one classroom and maps every returned row to a
 * ClassroomCourse, copying the columns one by one.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.bravano.vvportal.model.ClassroomCourse;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link ClassroomBookDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomBookDao_Impl implements ClassroomBookDao {
    private final RoomDatabase __db;

    public ClassroomBookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ClassroomCourse> getByClassroom(final int classroomId) {
        final String _sql = "SELECT * FROM rel_class_book WHERE classroomId = ?";
        // A pooled one-argument query, bound at index 1 and released in finally along with the
        // cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, classroomId);
        __db.assertNotSuspendingTransaction();
        // Runs on the calling thread without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved once, before the first row; a missing column throws here.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            // Sized to the row count; no rows gives an empty list, never null.
            final List<ClassroomCourse> _result = new ArrayList<ClassroomCourse>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ClassroomCourse _item;
                _item = new ClassroomCourse();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.classroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                _item.bookId = _cursor.getInt(_cursorIndexOfBookId);
                // The bookCompanyId column fills the companyId field.
                _item.companyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
