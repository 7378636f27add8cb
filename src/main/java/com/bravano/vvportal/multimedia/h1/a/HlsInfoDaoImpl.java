/*
 * Runs HlsInfoDao's query on the given RoomDatabase, copying each cursor row into a new HlsInfo in
 * id order; the cursor and pooled statement are closed in finally, also when a read throws.
 */
package com.bravano.vvportal.multimedia.h1.a;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link HlsInfoDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class HlsInfoDaoImpl implements HlsInfoDao {
    private final RoomDatabase __db;

    public HlsInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<HlsInfo> getAll() {
        final String _sql = "SELECT * FROM hls_info ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws when any of the three columns is missing from the table.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            // Sized to the row count up front; an empty table returns this empty list, never null.
            final List<HlsInfo> _result = new ArrayList<HlsInfo>(_cursor.getCount());
            // moveToNext starts before the first row, so every row, the first included, is read
            // exactly once.
            while (_cursor.moveToNext()) {
                final HlsInfo _item;
                _item = new HlsInfo();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.duration = _cursor.getString(_cursorIndexOfDuration);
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
