/*
 * Stores and reads rows of table set_token through a RoomDatabase supplied by the caller. The
 * constructor builds two reusable statements: an insertion adapter that maps one SetTokenRecord
 * onto six placeholders, and a shared DELETE. insert and deleteAll each run one of these in its
 * own transaction. queryAll builds a pooled SELECT on every call and copies each cursor row into a
 * new SetTokenRecord. Three record fields live under other column names: sessionId in openAppId,
 * userStyle in userType and accessTime in actTime.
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
import com.bravano.vvportal.statistic.data.SetTokenRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link SetTokenDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class SetTokenDaoImpl implements SetTokenDao {
    /**
     * The one database all three methods open transactions and cursors on.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and shared by every insert call instead of being rebuilt per
     * row.
     */
    private final EntityInsertionAdapter<SetTokenRecord> __insertionAdapterOfSetTokenRecord;
    /**
     * Cached DELETE statement: acquire hands it out and release must give it back, which deleteAll
     * does in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SetTokenDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSetTokenRecord = new EntityInsertionAdapter<SetTokenRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is left out of the column list, so insert never writes record.id;
                // placeholder n takes the n-th listed column, six in all.
                return "INSERT INTO `set_token` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`ntk`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SetTokenRecord value) {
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
                stmt.bindLong(6, value.ntk);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM set_token";
                return _query;
            }
        };
    }

    /**
     * Wraps the insert in its own transaction: if the adapter throws, for example on a constraint
     * conflict, setTransactionSuccessful is skipped and endTransaction rolls the row back. The
     * first call throws when used from inside a suspending Room transaction.
     */
    @Override
    public void insert(final SetTokenRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSetTokenRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every row in ascending _id order, or an empty list for an empty table. Column
     * indexes are looked up by name before the loop, so a missing column throws before any record
     * is built. accessTime is read with getLong and the other numbers with getInt, so int values
     * stored by bind come back unchanged.
     */
    @Override
    public List<SetTokenRecord> queryAll() {
        final String _sql = "SELECT * FROM set_token ORDER BY _id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor itself rather than a copy, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfNtk = CursorUtil.getColumnIndexOrThrow(_cursor, "ntk");
            final List<SetTokenRecord> _result = new ArrayList<SetTokenRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SetTokenRecord _item;
                _item = new SetTokenRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.ntk = _cursor.getInt(_cursorIndexOfNtk);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally frees both even when a
            // read throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The shared statement is acquired before the transaction and released only after
     * endTransaction, so a later call can reuse it even if the delete throws; the count of deleted
     * rows is dropped.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
