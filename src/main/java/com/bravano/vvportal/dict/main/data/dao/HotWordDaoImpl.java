/*
 * Runs the hot-word SQL for DatabaseDictMain: it reads up to a given number of rows into HotWord
 * objects, inserts a list, and deletes every row. Each call first checks that it is off the main
 * thread. The write methods wrap their statement in a transaction on the shared database, and
 * prepared statements are reused through Room's adapters and released after use.
 */
package com.bravano.vvportal.dict.main.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.dict.main.data.entry.HotWord;

import java.util.ArrayList;
import java.util.List;

public final class HotWordDaoImpl implements HotWordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<HotWord> __insertionAdapterOfHotWord;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    public HotWordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a HotWord whose index matches an existing indexXID overwrites
        // that row instead of failing.
        this.__insertionAdapterOfHotWord = new EntityInsertionAdapter<HotWord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `HotWord` (`indexXID`,`showWordValue`,`offsetXId`,`entryXId`,`refId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HotWord value) {
                // Bind positions 1 to 5 follow the column list in createQuery; null strings get
                // bindNull because bindString does not accept null.
                stmt.bindLong(1, value.getIndex());
                if (value.getWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWord());
                }
                stmt.bindLong(3, value.getOffsetXId());
                stmt.bindLong(4, value.getEntryXId());
                if (value.getRefId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getRefId());
                }
            }
        };
        // One statement is reused across clear calls; the lowercase table name still reaches
        // HotWord because SQLite matches table names without regard to case.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM hotword";
                return _query;
            }
        };
    }

    @Override
    public List<HotWord> queryHotWords(int max) {
        // LIMIT binds max: queryHotWords(10) returns at most 10 rows, 0 returns an empty list, and
        // a negative value removes the limit in SQLite. There is no ORDER BY, so rows come back in
        // whatever order SQLite chooses.
        final String _sql = "SELECT * FROM hotword LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, max);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is looked up once, and a missing column throws rather than reading the
            // wrong field.
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXID");
            final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final List<HotWord> _result = new ArrayList<HotWord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final HotWord _item;
                final int _tmpIndex;
                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                final String _tmpWord;
                _tmpWord = _cursor.getString(_cursorIndexOfWord);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                // Each row becomes a new HotWord, whose constructor also formats the word text for
                // display.
                _item = new HotWord(_tmpIndex,_tmpWord,_tmpOffsetXId,_tmpEntryXId,_tmpRefId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertHotWords(List<HotWord> list) {
        __db.assertNotMainThread();
        // One transaction covers the whole list, so either every item is written or none is; an
        // empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfHotWord.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotMainThread();
        // The statement is taken before the transaction and handed back in finally, after the
        // transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }
}
