/*
 * Looks up stored classrooms by a list of group ids that the caller passes in. The SQL text is
 * built at call time because the IN list needs one placeholder per id. Each id is then bound in
 * list order, every row is copied field by field into a new ClassroomInfo, and the cursor and
 * pooled statement are released in finally.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import com.bravano.vvportal.model.ClassroomInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link ClassroomNoteDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomNoteDao_Impl implements ClassroomNoteDao {
    private final RoomDatabase __db;

    public ClassroomNoteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ClassroomInfo> getByIds(final List<Integer> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM classroom_data WHERE groupId IN (");
        // A null ids list fails here with NullPointerException before any query is built.
        final int _inputSize = ids.size();
        // appendPlaceholders writes one ? per id, separated by commas. For example, ids [3, 7, 9]
        // give IN (?,?,?), and _argCount is 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null element is bound as SQL NULL. groupId IN (NULL) is never true, so that
            // element matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. If a column is
            // missing, getColumnIndexOrThrow throws instead of reading the wrong index.
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            final int _cursorIndexOfGroupComment = CursorUtil.getColumnIndexOrThrow(_cursor, "groupComment");
            final int _cursorIndexOfGroupPeriodStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStatus");
            final int _cursorIndexOfGroupPeriodDay = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodDay");
            final int _cursorIndexOfGroupPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStart");
            final int _cursorIndexOfGroupPeriodEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodEnd");
            final int _cursorIndexOfGradeUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeUserCnt");
            final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
            // The query has no ORDER BY, so rows follow SQLite's order, not the order of ids. An
            // id listed twice still yields its row only once.
            final List<ClassroomInfo> _result = new ArrayList<ClassroomInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ClassroomInfo _item;
                _item = new ClassroomInfo();
                // Column and field names differ here: groupId goes to id, groupName to name and
                // gradeUserCnt to memberCount. The two period bounds and joinTime are read as
                // long.
                _item.id = _cursor.getInt(_cursorIndexOfGroupId);
                _item.name = _cursor.getString(_cursorIndexOfGroupName);
                _item.comment = _cursor.getString(_cursorIndexOfGroupComment);
                _item.periodStatus = _cursor.getInt(_cursorIndexOfGroupPeriodStatus);
                _item.periodDay = _cursor.getInt(_cursorIndexOfGroupPeriodDay);
                _item.periodStart = _cursor.getLong(_cursorIndexOfGroupPeriodStart);
                _item.periodEnd = _cursor.getLong(_cursorIndexOfGroupPeriodEnd);
                _item.memberCount = _cursor.getInt(_cursorIndexOfGradeUserCnt);
                _item.teacherName = _cursor.getString(_cursorIndexOfTeacherName);
                _item.joinTime = _cursor.getLong(_cursorIndexOfJoinTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
