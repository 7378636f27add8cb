/*
 * Stores, lists and clears rows of the wake_sleep table through the RoomDatabase it is given.
 * Insert and delete each run inside their own transaction, so a failure rolls the statement back,
 * while the query reads outside one. The insertion adapter and the delete statement are built once
 * in the constructor and reused on every call. The field-to-column mapping in bind must stay in
 * step with the columns read back in queryAll, or values land in the wrong fields.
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
import com.bravano.vvportal.statistic.data.WakeSleepAppRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link StatisticPaymentDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class WakeSleepDaoImpl implements StatisticPaymentDao {
    /**
     * Every call goes through this database, which also owns the transactions the write methods
     * open.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<WakeSleepAppRecord> __insertionAdapterOfWakeSleepAppRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public WakeSleepDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Built once here so that every insert call reuses the same adapter.
        this.__insertionAdapterOfWakeSleepAppRecord = new EntityInsertionAdapter<WakeSleepAppRecord>(__db) {
            @Override
            public String createQuery() {
                // `_id` is not in the column list, so an insert never takes it from the record;
                // placeholders 1 to 6 follow this column order, which bind must match.
                return "INSERT INTO `wake_sleep` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`openOrClose`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeSleepAppRecord value) {
                // bindString does not accept null, so a missing session id is written as SQL NULL;
                // oldVerName at slot 4 is handled the same way.
                if (value.sessionId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sessionId);
                }
                // Java names differ from the columns: userStyle goes to userType, accessTime to
                // actTime and oo to openOrClose.
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.userStyle);
                if (value.oldVerName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.oldVerName);
                }
                stmt.bindLong(5, value.accessTime);
                stmt.bindLong(6, value.oo);
            }
        };
        // The DELETE has no WHERE clause, so it empties the whole table.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM wake_sleep";
                return _query;
            }
        };
    }

    @Override
    public void insert(final WakeSleepAppRecord record) {
        // Throws when called while a suspending transaction is open on this database, before any
        // write starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWakeSleepAppRecord.insert(record);
            // Reached only when the insert did not throw; without this call, endTransaction rolls
            // the row back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<WakeSleepAppRecord> queryAll() {
        // Rows come back in ascending _id order.
        final String _sql = "SELECT * FROM wake_sleep ORDER BY _id";
        // Pooled query with no bind arguments; it must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up once before the loop; a missing column throws here rather than
            // on a row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfOpenOrClose = CursorUtil.getColumnIndexOrThrow(_cursor, "openOrClose");
            // Sized from the row count; an empty table gives an empty list, never null.
            final List<WakeSleepAppRecord> _result = new ArrayList<WakeSleepAppRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WakeSleepAppRecord _item;
                _item = new WakeSleepAppRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // getString yields null for a NULL column, so a null session id written by insert
                // comes back as null.
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.oo = _cursor.getInt(_cursorIndexOfOpenOrClose);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on success or on failure.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the finally block after it ends, so the
        // shared statement can be handed out again.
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
