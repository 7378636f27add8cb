/*
 * Looks up the display data for one offset id by joining tIndex, tEntry, tHgXmlContent and
 * tOffset, and packs the first matching row into an InterpretItem. The constructor keeps the Room
 * database handle, and the single method acquires a pooled statement, runs the query, and frees
 * the cursor and statement in a finally block whatever the outcome.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.interpret.model.InterpretItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class XmlContentDaoImpl implements XmlContentDao {
    private final RoomDatabase __db;

    public XmlContentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public InterpretItem getXmlContentByOffset(int offsetXId) {
        // Only type 0 index rows are matched; tHgXmlContent is joined on the entry's id column
        // rather than its XId, and tOffset supplies dataOffset, dataSize and fileName for the
        // given offset id. An index row lacking XML content or an offset row is dropped by these
        // inner joins.
        final String _sql = "SELECT i.XId AS indexXId, i.offsetXId, i.entryXId, e.value AS entryValue, i.wordValue, h.xmlContent, o.dataOffset, o.dataSize, o.fileName, e.id AS entryId, i.type FROM tIndex AS i, tEntry AS e, tHgXmlContent AS h, tOffset AS o WHERE e.XId = i.entryXId AND h.entryId = e.id AND o.XId = i.offsetXId AND i.offsetXId = ? AND i.type = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, offsetXId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes come from the SELECT aliases; a renamed alias makes
            // getColumnIndexOrThrow throw rather than return wrong values.
            final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfEntryValue = CursorUtil.getColumnIndexOrThrow(_cursor, "entryValue");
            final int _cursorIndexOfWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
            final int _cursorIndexOfDataOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "dataOffset");
            final int _cursorIndexOfDataSize = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSize");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final InterpretItem _result;
            // Only the first row is read; if several index rows share this offset id, which one is
            // returned depends on SQLite's row order, as there is no ORDER BY.
            if(_cursor.moveToFirst()) {
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpEntryValue;
                _tmpEntryValue = _cursor.getString(_cursorIndexOfEntryValue);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpXmlContent;
                _tmpXmlContent = _cursor.getString(_cursorIndexOfXmlContent);
                final int _tmpDataOffset;
                _tmpDataOffset = _cursor.getInt(_cursorIndexOfDataOffset);
                final int _tmpDataSize;
                _tmpDataSize = _cursor.getInt(_cursorIndexOfDataSize);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpEntryId;
                _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                // Arguments follow the SELECT order, ending with entryId and then type.
                _result = new InterpretItem(_tmpIndexXId,_tmpOffsetXId,_tmpEntryXId,_tmpEntryValue,_tmpWordValue,_tmpXmlContent,_tmpDataOffset,_tmpDataSize,_tmpFileName,_tmpEntryId,_tmpType);
            } else {
                // No matching row gives null, so callers must check for it before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
