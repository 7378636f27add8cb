/*
 * Writes ViewPageRecord values into view_page and reads them back along two disjoint paths, chosen
 * by the pagePercent column. queryAll returns full rows whose pagePercent is negative and maps all
 * fifteen columns, including _id and sectionName. queryAllPercent returns a twelve-column
 * projection of rows whose pagePercent is zero or above, as ViewPagePercentRecord values. Both
 * reads borrow pooled query objects and release them together with the cursor. insert and
 * deleteAll run in their own transactions over statements compiled once in the constructor. The
 * path a row takes depends on the sign of the record's ppe field at insert time: ppe -1.0 lands in
 * queryAll, while ppe 0.0 and above land in queryAllPercent.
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
import com.bravano.vvportal.statistic.data.ViewPagePercentRecord;
import com.bravano.vvportal.statistic.data.ViewPageRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link FirstWakeSleepDao2}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class FlowDownloadDaoImpl implements FirstWakeSleepDao2 {
    /**
     * Supplied once through the constructor; all statements and transactions here use it.
     */
    private final RoomDatabase __db;
    /**
     * Compiled INSERT reused across calls; bind must fill all fourteen placeholders every time.
     */
    private final EntityInsertionAdapter<ViewPageRecord> __insertionAdapterOfViewPageRecord;
    /**
     * Compiled DELETE shared between calls; every acquire is paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FlowDownloadDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfViewPageRecord = new EntityInsertionAdapter<ViewPageRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is left for the table to assign; placeholder n takes the n-th column in this
                // list.
                return "INSERT INTO `view_page` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`pageNo`,`pagePercent`,`isPurchase`,`bookType`,`tct`,`sectionName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ViewPageRecord value) {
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
                // The fields map by position: tc to targetCompanyId, bi to bookId, bv to
                // bookViewNo and pn to pageNo.
                stmt.bindLong(6, value.tc);
                stmt.bindLong(7, value.bi);
                stmt.bindLong(8, value.bv);
                stmt.bindLong(9, value.pn);
                // ppe is bound as a double so fractional values are kept; its sign later decides
                // which read returns the row.
                stmt.bindDouble(10, value.ppe);
                // ip goes to isPurchase, tt to bookType and tct to the column of the same name.
                stmt.bindLong(11, value.ip);
                stmt.bindLong(12, value.tt);
                stmt.bindLong(13, value.tct);
                // sen goes to sectionName, with null stored as SQL NULL; only queryAll reads it
                // back.
                if (value.sen == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.sen);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM view_page";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ViewPageRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs inside its own transaction, so a thrown insert is rolled back by
            // endTransaction.
            __insertionAdapterOfViewPageRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ViewPageRecord> queryAll() {
        // Negative pagePercent only: a row stored with ppe -1.0 appears here, and one stored with
        // 0.0 does not.
        final String _sql = "SELECT * FROM view_page WHERE pagePercent < 0 ORDER BY _id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Reads the cursor directly, without copying it and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // SELECT * returns every column, so all fifteen are looked up, and a missing one
            // throws before any row is mapped.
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
            final int _cursorIndexOfPagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "pagePercent");
            final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
            // An empty result is an empty list, never null.
            final List<ViewPageRecord> _result = new ArrayList<ViewPageRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ViewPageRecord _item;
                _item = new ViewPageRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.bi = _cursor.getInt(_cursorIndexOfBookId);
                _item.bv = _cursor.getLong(_cursorIndexOfBookViewNo);
                _item.pn = _cursor.getInt(_cursorIndexOfPageNo);
                // getDouble keeps the negative percent exactly as it was stored.
                _item.ppe = _cursor.getDouble(_cursorIndexOfPagePercent);
                _item.ip = _cursor.getInt(_cursorIndexOfIsPurchase);
                _item.tt = _cursor.getInt(_cursorIndexOfBookType);
                _item.tct = _cursor.getInt(_cursorIndexOfTct);
                _item.sen = _cursor.getString(_cursorIndexOfSectionName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor closes before the query object goes back to the pool, on every exit path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ViewPagePercentRecord> queryAllPercent() {
        // Only twelve columns are selected, so _id, oldVerName and sectionName are never set on
        // these records.
        final String _sql = "SELECT openAppId, userId, userType, actTime, targetCompanyId, bookId, bookViewNo, isPurchase, bookType, tct, pagePercent, pageNo FROM view_page WHERE pagePercent >= 0 ORDER BY _id";
        // No bound arguments: the filter is fixed in the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the order of the SELECT list does not have to match
            // the order of the assignments below.
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
            final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final int _cursorIndexOfPagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "pagePercent");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            // An empty result is an empty list, never null.
            final List<ViewPagePercentRecord> _result = new ArrayList<ViewPagePercentRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ViewPagePercentRecord _item;
                _item = new ViewPagePercentRecord();
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.bi = _cursor.getInt(_cursorIndexOfBookId);
                _item.bv = _cursor.getLong(_cursorIndexOfBookViewNo);
                _item.ip = _cursor.getInt(_cursorIndexOfIsPurchase);
                _item.tt = _cursor.getInt(_cursorIndexOfBookType);
                _item.tct = _cursor.getInt(_cursorIndexOfTct);
                // ppe receives pagePercent, which the WHERE clause keeps at zero or above.
                _item.ppe = _cursor.getDouble(_cursorIndexOfPagePercent);
                // ppe2 takes the pageNo column, read as an int.
                _item.ppe2 = _cursor.getInt(_cursorIndexOfPageNo);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and then releases the pooled query, even if the mapping threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Taken before the transaction begins and released after it ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Clears every row regardless of pagePercent, so rows from both reads are removed
            // together.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
