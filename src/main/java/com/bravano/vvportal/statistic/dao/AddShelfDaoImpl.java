/*
 * Implements access to the api table on top of a RoomDatabase. The constructor builds one
 * insertion adapter, which turns a StatisticEntry into an INSERT OR REPLACE. findByType runs a
 * pooled one-argument query and maps at most one row back into a new entry. Both methods pass
 * Room's suspending-transaction guard before blocking on the database. Every cursor and pooled
 * query is released in a finally block.
 */
package com.bravano.vvportal.statistic.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.statistic.store.StatisticEntry;

/**
 * Room-style implementation of {@link AddShelfDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class AddShelfDaoImpl implements AddShelfDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StatisticEntry> __insertionAdapterOfStatisticEntry;

    public AddShelfDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Built once and reused for every insert. The adapter compiles the text from createQuery
        // and calls bind for each entity before executing.
        this.__insertionAdapterOfStatisticEntry = new EntityInsertionAdapter<StatisticEntry>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that an insert hitting an existing unique key deletes the old
                // row first instead of throwing, so repeated saves for one type keep a single row.
                return "INSERT OR REPLACE INTO `api` (`id`,`time`,`statDomain`,`statSD`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StatisticEntry value) {
                // Placeholders are filled by position: id, timestamp, statisticUrl and statPath go
                // into id, time, statDomain and statSD. findByType reads these columns back into
                // the same fields, so both sides must change together.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.timestamp);
                // An absent string is bound as SQL NULL because bindString does not accept null.
                if (value.statisticUrl == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.statisticUrl);
                }
                if (value.statPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.statPath);
                }
            }
        };
    }

    @Override
    public void insert(final StatisticEntry entry) {
        __db.assertNotSuspendingTransaction();
        // The single write runs in its own transaction. If the adapter throws,
        // setTransactionSuccessful is skipped, and endTransaction rolls the write back while the
        // exception reaches the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfStatisticEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public StatisticEntry findByType(final int type) {
        final String _sql = "SELECT * FROM api WHERE id = ?";
        // Takes a pooled query object sized for one bind argument. The finally block below hands
        // it back with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name, so a renamed or dropped column throws here rather
            // than reading the wrong value.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStatDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "statDomain");
            final int _cursorIndexOfStatSD = CursorUtil.getColumnIndexOrThrow(_cursor, "statSD");
            final StatisticEntry _result;
            // Only the first row is mapped. An id with no row returns null, which every caller
            // must allow for.
            if (_cursor.moveToFirst()) {
                _result = new StatisticEntry();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTime);
                _result.statisticUrl = _cursor.getString(_cursorIndexOfStatDomain);
                _result.statPath = _cursor.getString(_cursorIndexOfStatSD);
                // For id 2 only, token and uploadToken both take statisticUrl and pullToken takes
                // statPath. Entries with any other id leave these three fields untouched.
                if (_result.id == 2) {
                    // A type 2 entry keeps the record token and the pull token in these columns.
                    _result.token = _result.statisticUrl;
                    _result.uploadToken = _result.statisticUrl;
                    _result.pullToken = _result.statPath;
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when a column lookup throws, so the cursor is closed and the pooled query
            // goes back to the pool on every path.
            _cursor.close();
            _statement.release();
        }
    }
}
