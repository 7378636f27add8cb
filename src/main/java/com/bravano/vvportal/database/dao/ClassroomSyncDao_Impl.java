/*
 * Runs the membership query for one user. It binds the user id, copies the _id, userId and
 * classroomId columns of each row into a new ClassroomMember, and releases the cursor and pooled
 * statement in finally.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.bravano.vvportal.model.ClassroomMember;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link ClassroomSyncDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomSyncDao_Impl implements ClassroomSyncDao {
    private final RoomDatabase __db;

    public ClassroomSyncDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ClassroomMember> getByUser(final int userId) {
        final String _sql = "SELECT * FROM rel_user_class WHERE userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop. The _id column becomes
            // the member's id field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            // No order is requested, so rows arrive in SQLite's order. A user with no rows gets an
            // empty list, never null.
            final List<ClassroomMember> _result = new ArrayList<ClassroomMember>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ClassroomMember _item;
                _item = new ClassroomMember();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.classroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
