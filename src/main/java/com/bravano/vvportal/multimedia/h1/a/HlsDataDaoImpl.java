/*
 * Runs HlsCacheBuilder's single-row query on the given RoomDatabase and maps the cursor to an
 * HlsCache by hand. Column indexes are looked up by name once, the first row, if there is one, is
 * copied field by field, and the finally block always releases the cursor and pooled statement,
 * also when a read throws.
 */
package com.bravano.vvportal.multimedia.h1.a;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Room-style implementation of {@link HlsCacheBuilder}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class HlsDataDaoImpl implements HlsCacheBuilder {
    private final RoomDatabase __db;

    public HlsDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public HlsCache getInfo() {
        final String _sql = "SELECT * FROM hls_data ORDER BY id LIMIT 1";
        // Taken from Room's shared statement pool with no bind arguments; it must be released,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's own check that the call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws when a column is missing, so a table lacking any of
            // these ten columns fails here instead of yielding wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The key is stored under keyContent, the name set by @ColumnInfo on HlsCache.key.
            final int _cursorIndexOfKeyContent = CursorUtil.getColumnIndexOrThrow(_cursor, "keyContent");
            final int _cursorIndexOfXHead = CursorUtil.getColumnIndexOrThrow(_cursor, "xHead");
            final int _cursorIndexOfXFoot = CursorUtil.getColumnIndexOrThrow(_cursor, "xFoot");
            final int _cursorIndexOfXVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "xVersion");
            final int _cursorIndexOfXDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "xDuration");
            final int _cursorIndexOfXSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "xSequence");
            final int _cursorIndexOfXKeyStart = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyStart");
            final int _cursorIndexOfXKeyURI = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyURI");
            final int _cursorIndexOfXKeyIV = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyIV");
            final HlsCache _result;
            // An empty table gives null rather than an empty object, so callers must check the
            // result.
            if (_cursor.moveToFirst()) {
                _result = new HlsCache();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.key = _cursor.getBlob(_cursorIndexOfKeyContent);
                _result.xHead = _cursor.getString(_cursorIndexOfXHead);
                _result.xFoot = _cursor.getString(_cursorIndexOfXFoot);
                _result.xVersion = _cursor.getString(_cursorIndexOfXVersion);
                _result.xDuration = _cursor.getString(_cursorIndexOfXDuration);
                _result.xSequence = _cursor.getString(_cursorIndexOfXSequence);
                _result.xKeyStart = _cursor.getString(_cursorIndexOfXKeyStart);
                _result.xKeyURI = _cursor.getString(_cursorIndexOfXKeyURI);
                _result.xKeyIV = _cursor.getString(_cursorIndexOfXKeyIV);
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
