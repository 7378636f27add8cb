/*
 * Stores FlowLogRecord values in flow_download and reads back, as UsedBandRecord values, the rows
 * whose actTime is at or before a given cutoff. It also provides a call that empties the table.
 * The constructor compiles a twelve-placeholder INSERT and a shared DELETE against the given
 * database, and insert and deleteAll each run in their own transaction. queryBefore binds the
 * cutoff as its single argument and maps a nine-column projection row by row. It then releases the
 * cursor and the pooled query in a finally block. deleteAll takes no cutoff and clears rows on
 * both sides of it.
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
import com.bravano.vvportal.statistic.data.FlowLogRecord;
import com.bravano.vvportal.statistic.data.UsedBandRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link FlowLogDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class LessonClickDaoImpl implements FlowLogDao {
    /**
     * Supplied once through the constructor; every statement and transaction here runs on it.
     */
    private final RoomDatabase __db;
    /**
     * Compiled INSERT reused across calls; bind must set all twelve placeholders in column-list
     * order.
     */
    private final EntityInsertionAdapter<FlowLogRecord> __insertionAdapterOfFlowLogRecord;
    /**
     * Compiled DELETE shared between calls; each acquire is matched by a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LessonClickDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFlowLogRecord = new EntityInsertionAdapter<FlowLogRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is left for the table to assign; placeholder n takes the n-th listed column.
                return "INSERT INTO `flow_download` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookFileType`,`bookFileSize`,`bookMediaId`,`bookItemType`,`flowLogType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FlowLogRecord value) {
                // bindString does not accept null, so a null sessionId is stored as SQL NULL.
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
                // The fields map by position: tc to targetCompanyId, bi to bookId, et to
                // bookFileType, sz to bookFileSize, ami to bookMediaId, it to bookItemType and flt
                // to flowLogType.
                stmt.bindLong(6, value.tc);
                stmt.bindLong(7, value.bi);
                stmt.bindLong(8, value.et);
                // sz is bound and later read back as a long, so sizes beyond the int range keep
                // their value.
                stmt.bindLong(9, value.sz);
                stmt.bindLong(10, value.ami);
                stmt.bindLong(11, value.it);
                stmt.bindLong(12, value.flt);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM flow_download";
                return _query;
            }
        };
    }

    @Override
    public void insert(final FlowLogRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs inside its own transaction; if it throws, endTransaction rolls the insert back.
            __insertionAdapterOfFlowLogRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UsedBandRecord> queryBefore(final long time) {
        final String _sql = "SELECT openAppId, userId, userType, actTime, targetCompanyId, bookId, bookItemType, bookFileType, bookFileSize FROM flow_download WHERE actTime <= ? ORDER BY _id";
        // One argument slot, which the next lines fill with the cutoff.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Arguments are 1-based; index 1 is the single ? in the WHERE clause.
        int _argIndex = 1;
        // The comparison is inclusive: with time 100, rows at actTime 100 are returned and rows at
        // 101 are not.
        _statement.bindLong(_argIndex, time);
        __db.assertNotSuspendingTransaction();
        // Reads the cursor directly, without copying it and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only the nine selected columns exist in the cursor, so oldVerName, bookMediaId and
            // flowLogType never reach the results.
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookItemType");
            final int _cursorIndexOfBookFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookFileType");
            final int _cursorIndexOfBookFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bookFileSize");
            // No matching rows gives an empty list, never null.
            final List<UsedBandRecord> _result = new ArrayList<UsedBandRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UsedBandRecord _item;
                _item = new UsedBandRecord();
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.bi = _cursor.getInt(_cursorIndexOfBookId);
                // bookItemType goes to it and bookFileType to et, the reverse of their SELECT
                // order; looking columns up by name keeps them apart.
                _item.it = _cursor.getInt(_cursorIndexOfBookItemType);
                _item.et = _cursor.getInt(_cursorIndexOfBookFileType);
                _item.sz = _cursor.getLong(_cursorIndexOfBookFileSize);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor closes before the query object returns to the pool, on every exit path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Taken before the transaction begins and released only after it ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes all rows, not only those up to an earlier queryBefore cutoff.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
