/*
 * Stores and reads rows of table micro_lib_search, the widest record in this package with sixteen
 * written columns. The constructor prepares an insertion adapter for LibSearchRecord and a shared
 * DELETE, both bound to the given RoomDatabase and reused across calls. insert and deleteAll each
 * run in their own transaction. queryAll runs a pooled SELECT and copies each cursor row into a
 * new record, field by field. Field and column names differ for most values: sessionId, userStyle
 * and accessTime go to openAppId, userType and actTime, and the short fields map by their position
 * in the INSERT column list.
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
import com.bravano.vvportal.statistic.data.LibSearchRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link LibSearchDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ShareDaoImpl implements LibSearchDao {
    /**
     * Database shared by the adapter, the DELETE statement and every query this class runs.
     */
    private final RoomDatabase __db;
    /**
     * Created once and reused, so each insert only binds values and executes.
     */
    private final EntityInsertionAdapter<LibSearchRecord> __insertionAdapterOfLibSearchRecord;
    /**
     * Cached DELETE FROM micro_lib_search; every acquire must be matched by a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ShareDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLibSearchRecord = new EntityInsertionAdapter<LibSearchRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is not listed, so record.id is never written; the sixteen placeholders
                // follow this column order exactly.
                return "INSERT INTO `micro_lib_search` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`isPurchase`,`keyword`,`adv`,`advType`,`searchScope`,`pageNo`,`pageCount`,`componentId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LibSearchRecord value) {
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
                stmt.bindLong(6, value.tc);
                stmt.bindLong(7, value.bi);
                stmt.bindLong(8, value.bv);
                stmt.bindLong(9, value.ip);
                // keyword, advType and searchScope are the only nullable columns past oldVerName;
                // each String is checked before binding.
                if (value.kw == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.kw);
                }
                stmt.bindLong(11, value.adv);
                if (value.advt == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.advt);
                }
                if (value.sco == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.sco);
                }
                stmt.bindLong(14, value.pn);
                stmt.bindLong(15, value.pco);
                stmt.bindLong(16, value.coi);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM micro_lib_search";
                return _query;
            }
        };
    }

    @Override
    public void insert(final LibSearchRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLibSearchRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LibSearchRecord> queryAll() {
        final String _sql = "SELECT * FROM micro_lib_search ORDER BY _id";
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
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfAdv = CursorUtil.getColumnIndexOrThrow(_cursor, "adv");
            final int _cursorIndexOfAdvType = CursorUtil.getColumnIndexOrThrow(_cursor, "advType");
            final int _cursorIndexOfSearchScope = CursorUtil.getColumnIndexOrThrow(_cursor, "searchScope");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
            final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "componentId");
            final List<LibSearchRecord> _result = new ArrayList<LibSearchRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LibSearchRecord _item;
                _item = new LibSearchRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getInt(_cursorIndexOfTargetCompanyId);
                _item.bi = _cursor.getInt(_cursorIndexOfBookId);
                _item.bv = _cursor.getLong(_cursorIndexOfBookViewNo);
                _item.ip = _cursor.getInt(_cursorIndexOfIsPurchase);
                _item.kw = _cursor.getString(_cursorIndexOfKeyword);
                _item.adv = _cursor.getInt(_cursorIndexOfAdv);
                _item.advt = _cursor.getString(_cursorIndexOfAdvType);
                _item.sco = _cursor.getString(_cursorIndexOfSearchScope);
                _item.pn = _cursor.getInt(_cursorIndexOfPageNo);
                _item.pco = _cursor.getInt(_cursorIndexOfPageCount);
                _item.coi = _cursor.getInt(_cursorIndexOfComponentId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Frees the cursor and returns the pooled query in every case, including a failed
            // read.
            _cursor.close();
            _statement.release();
        }
    }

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
