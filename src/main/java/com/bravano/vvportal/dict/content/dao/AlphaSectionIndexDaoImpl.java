/*
 * Reads the whole tAlphaSectionIndex table through the Room database passed to the constructor and
 * turns each row into a DictEntry. The statement and cursor exist only within one call, so calls
 * share nothing but the database handle.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.dict.content.entity.DictEntry;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlphaSectionIndexDaoImpl implements AlphaSectionIndexDao {
    private final RoomDatabase __db;

    public AlphaSectionIndexDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<DictEntry> getAlphaSectionIndexes() {
        final String _sql = "SELECT * FROM tAlphaSectionIndex";
        // Takes a pooled statement with no bound arguments; it must go back to the pool through
        // release, which the finally block does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks Room not to copy the rows into an in-memory cursor, and null means the query
        // cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is looked up by name once before the loop; a missing column throws at
            // once instead of yielding misread values.
            final int _cursorIndexOfXId = CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha");
            final int _cursorIndexOfIndexOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "indexOffset");
            final int _cursorIndexOfIndexSize = CursorUtil.getColumnIndexOrThrow(_cursor, "indexSize");
            final int _cursorIndexOfExampleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleOffset");
            final int _cursorIndexOfExampleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleSize");
            final int _cursorIndexOfPhraseOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseOffset");
            final int _cursorIndexOfPhraseSize = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseSize");
            // Presized from the row count, so an empty table gives an empty list, never null.
            final List<DictEntry> _result = new ArrayList<DictEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DictEntry _item;
                final String _tmpAlpha;
                _tmpAlpha = _cursor.getString(_cursorIndexOfAlpha);
                final int _tmpIndexOffset;
                _tmpIndexOffset = _cursor.getInt(_cursorIndexOfIndexOffset);
                final int _tmpIndexSize;
                _tmpIndexSize = _cursor.getInt(_cursorIndexOfIndexSize);
                final int _tmpExampleOffset;
                _tmpExampleOffset = _cursor.getInt(_cursorIndexOfExampleOffset);
                final int _tmpExampleSize;
                _tmpExampleSize = _cursor.getInt(_cursorIndexOfExampleSize);
                final int _tmpPhraseOffset;
                _tmpPhraseOffset = _cursor.getInt(_cursorIndexOfPhraseOffset);
                final int _tmpPhraseSize;
                _tmpPhraseSize = _cursor.getInt(_cursorIndexOfPhraseSize);
                // The constructor takes no id, so XId is read and set separately after the object
                // is built; dropping the setter call would leave the id unset on every entry.
                _item = new DictEntry(_tmpAlpha,_tmpIndexOffset,_tmpIndexSize,_tmpExampleOffset,_tmpExampleSize,_tmpPhraseOffset,_tmpPhraseSize);
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                _item.setXId(_tmpXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
