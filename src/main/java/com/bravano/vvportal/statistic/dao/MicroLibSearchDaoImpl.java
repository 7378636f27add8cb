/*
 * Implements the add_shelf contract over a RoomDatabase. An insertion adapter writes an
 * AddToShelfRecord as a 10-column row, and a shared statement deletes every row. queryAll rebuilds
 * one record per row, in _id order. Each write runs in its own transaction, so it either applies
 * in full or leaves the table unchanged. bind and queryAll use the same field-to-column pairs,
 * which must stay aligned.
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
import com.bravano.vvportal.statistic.data.AddToShelfRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link MicroLibSearchDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class MicroLibSearchDaoImpl implements MicroLibSearchDao {
    private final RoomDatabase __db;
    /**
     * Reused by every insert, so the INSERT text is compiled once and shared.
     */
    private final EntityInsertionAdapter<AddToShelfRecord> __insertionAdapterOfAddToShelfRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public MicroLibSearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAddToShelfRecord = new EntityInsertionAdapter<AddToShelfRecord>(__db) {
            @Override
            public String createQuery() {
                // The ten placeholders match the ten bind indexes below. _id is left out, so a
                // record's id is ignored when inserting.
                return "INSERT INTO `add_shelf` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`bookType`,`tct`,`targetCompanyId`,`targetType`,`targetId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddToShelfRecord value) {
                // Only sessionId and oldVerName are Strings that may be null; each is bound as SQL
                // NULL when absent, because bindString does not take null.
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
                // The last five fields are primitives, bound as longs in the column-list order:
                // bookType, tct, targetCompanyId, targetType, targetId.
                stmt.bindLong(6, value.bot);
                stmt.bindLong(7, value.tct);
                stmt.bindLong(8, value.tc);
                stmt.bindLong(9, value.tt);
                stmt.bindLong(10, value.ti);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM add_shelf";
                return _query;
            }
        };
    }

    @Override
    public void insert(final AddToShelfRecord record) {
        // Throws if called inside a suspending Room transaction, where this blocking call is not
        // allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // The insert is committed only when it returns normally. An exception skips
        // setTransactionSuccessful, and endTransaction then rolls back.
        try {
            __insertionAdapterOfAddToShelfRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AddToShelfRecord> queryAll() {
        final String _sql = "SELECT * FROM add_shelf ORDER BY _id";
        // Pooled query with no arguments; it is released in finally, after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false returns the live cursor rather than a copy, and null means the query cannot be
        // cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Lookup by name throws if the table lacks any expected column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            // An empty table yields an empty list, never null.
            final List<AddToShelfRecord> _result = new ArrayList<AddToShelfRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AddToShelfRecord _item;
                _item = new AddToShelfRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                // Column bookType fills field bot. The next four columns fill tct, tc, tt and ti
                // in that order, mirroring bind.
                _item.bot = _cursor.getInt(_cursorIndexOfBookType);
                _item.tct = _cursor.getInt(_cursorIndexOfTct);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.tt = _cursor.getInt(_cursorIndexOfTargetType);
                _item.ti = _cursor.getInt(_cursorIndexOfTargetId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if building a record throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it is freed on success and on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every add_shelf row; a throw here skips setTransactionSuccessful, so the
            // delete is rolled back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
