/*
 * Implements bookmark-table access over a RoomDatabase, using one insertion adapter and one shared
 * DELETE statement built in the constructor. insert writes a BookmarkRecord in its own
 * transaction. queryAll maps every row back into a fresh BookmarkRecord, and deleteAll runs the
 * shared statement inside a transaction. Cursors, pooled queries and the shared statement are all
 * released in finally blocks, so an exception never leaves one held.
 */
package com.bravano.vvportal.statistic.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.statistic.data.BookmarkRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link BookmarkDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class BookmarkDaoImpl implements BookmarkDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BookmarkRecord> __insertionAdapterOfBookmarkRecord;
    /**
     * A single compiled DELETE, reused across calls. Every acquire below is paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BookmarkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBookmarkRecord = new EntityInsertionAdapter<BookmarkRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is left out of the column list, so SQLite assigns it. queryAll's ORDER BY
                // _id then returns rows ordered by those assigned values.
                return "INSERT INTO `bookmark` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`pageNo`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                // Only sessionId and oldVerName are checked for null. Each goes in as SQL NULL
                // when absent, since bindString does not take null.
                if (value.sessionId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sessionId);
                }
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.userStyle);
                if (value.oldVerName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.oldVerName);
                }
                stmt.bindLong(5, value.accessTime);
                // Positions 6 to 10 take tc, bi, bv, ap and as, in that order. queryAll reads the
                // same fields back from targetCompanyId, bookId, bookViewNo, pageNo and status, so
                // the two mappings must change together.
                stmt.bindLong(6, value.tc);
                stmt.bindLong(7, value.bi);
                stmt.bindLong(8, value.bv);
                stmt.bindLong(9, value.ap);
                stmt.bindLong(10, value.as);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM bookmark";
                return _query;
            }
        };
    }

    @Override
    public void insert(final BookmarkRecord record) {
        __db.assertNotSuspendingTransaction();
        // A failing insert skips setTransactionSuccessful, so endTransaction rolls it back and the
        // exception propagates to the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBookmarkRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BookmarkRecord> queryAll() {
        final String _sql = "SELECT * FROM bookmark ORDER BY _id";
        // Pooled query with no bind arguments. It is released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved once before the loop and reused for every row. A column missing
            // from the table throws here, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // getCount only pre-sizes the list. An empty table gives an empty list, never null.
            final List<BookmarkRecord> _result = new ArrayList<BookmarkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookmarkRecord _item;
                _item = new BookmarkRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.bi = _cursor.getInt(_cursorIndexOfBookId);
                // Apart from accessTime, bv is the only field read with getLong. The remaining
                // numeric fields use getInt.
                _item.bv = _cursor.getLong(_cursorIndexOfBookViewNo);
                _item.ap = _cursor.getInt(_cursorIndexOfPageNo);
                _item.as = _cursor.getInt(_cursorIndexOfStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction begins and given back after
        // endTransaction, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Every bookmark row is removed regardless of session. The count returned by the
            // delete is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
