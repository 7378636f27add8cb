/*
 * Builds the template lookup's SQL at call time, because the IN list needs one placeholder per
 * requested id. It then binds the ids in order and maps each matching row to a ListEntry. The
 * pooled query and the cursor are both released in finally whatever happens.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import com.bravano.vvportal.classroom.ListEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link ClassroomDownloadDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomDownloadDao_Impl implements ClassroomDownloadDao {
    private final RoomDatabase __db;

    public ClassroomDownloadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ListEntry> findByIds(final List<Integer> templateIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM course_expand_template WHERE templateId IN (");
        final int _inputSize = templateIds.size();
        // One placeholder per id, e.g. three ids give "IN (?,?,?)". The argument count equals the
        // list size, since the query has no other parameters.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : templateIds) {
            // A null id is bound as SQL NULL, which equals nothing in an IN test, so it matches no
            // row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // Runs without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Every index is resolved before the first row, so a table lacking one of these
            // columns makes the call throw.
            final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
            final int _cursorIndexOfTemplateOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "templateOrder");
            final int _cursorIndexOfTemplateDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDisplay");
            final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "templateType");
            final int _cursorIndexOfTemplateContent = CursorUtil.getColumnIndexOrThrow(_cursor, "templateContent");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            // Rows come in SQLite's scan order, not the order of templateIds, and a repeated id
            // does not repeat a row.
            final List<ListEntry> _result = new ArrayList<ListEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ListEntry _item;
                _item = new ListEntry();
                _item.courseId = _cursor.getInt(_cursorIndexOfCourseId);
                // The template-prefixed columns drop their prefix: templateId fills id,
                // templateName fills title, templateOrder fills order, and so on.
                _item.id = _cursor.getInt(_cursorIndexOfTemplateId);
                _item.title = _cursor.getString(_cursorIndexOfTemplateName);
                _item.order = _cursor.getInt(_cursorIndexOfTemplateOrder);
                _item.display = _cursor.getInt(_cursorIndexOfTemplateDisplay);
                _item.type = _cursor.getInt(_cursorIndexOfTemplateType);
                _item.content = _cursor.getString(_cursorIndexOfTemplateContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
