/*
 * Implements the LessonStatisticDao contract: it stores ContentViewRecord rows in lesson_study and
 * reads them back by session, the value held in column openAppId. getSessionIds lists the
 * sessions. getRecord returns the earliest row of one session in full, and getLatestSnapshot
 * returns only the id and time of its latest row; both return null when the session has no rows.
 * Inserts and the delete each run in their own transaction, while reads are single queries. The
 * field-to-column pairs in bind and getRecord must stay aligned so a record reads back unchanged.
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
import com.bravano.vvportal.statistic.data.ContentViewRecord;
import com.bravano.vvportal.statistic.data.StatisticSnapshot;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link LessonStatisticDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class OpenCloseBookDaoImpl implements LessonStatisticDao {
    private final RoomDatabase __db;
    /**
     * Reused by every insert, so the 15-column INSERT is compiled once.
     */
    private final EntityInsertionAdapter<ContentViewRecord> __insertionAdapterOfContentViewRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public OpenCloseBookDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContentViewRecord = new EntityInsertionAdapter<ContentViewRecord>(__db) {
            @Override
            public String createQuery() {
                // Fifteen placeholders, bound at indexes 1 to 15 in column order. _id is left out,
                // so a record's id is ignored on insert.
                return "INSERT INTO `lesson_study` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`bookViewNo`,`ct`,`ci`,`st`,`sci`,`tid`,`tct`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContentViewRecord value) {
                // Field names differ from column names: objectId goes to openAppId, tag to
                // oldVerName, and actionTime to actTime. Null Strings are bound as SQL NULL
                // because bindString does not take null.
                if (value.objectId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.objectId);
                }
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.userType);
                if (value.tag == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.tag);
                }
                stmt.bindLong(5, value.actionTime);
                // targetCategory fills targetCompanyId, and bookVersion fills bookViewNo.
                // contentType, contentId, subType and subContentId fill ct, ci, st and sci.
                if (value.targetCategory == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.targetCategory);
                }
                if (value.targetType == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.targetType);
                }
                if (value.targetId == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.targetId);
                }
                if (value.bookVersion == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.bookVersion);
                }
                if (value.contentType == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.contentType);
                }
                if (value.contentId == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.contentId);
                }
                if (value.subType == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.subType);
                }
                if (value.subContentId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.subContentId);
                }
                // remark is stored in column tid.
                if (value.remark == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.remark);
                }
                // targetContentType is a primitive and is always bound, into column tct at index
                // 15.
                stmt.bindLong(15, value.targetContentType);
            }
        };
        // A parameterless DELETE, shared across all deleteAll calls.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM lesson_study";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ContentViewRecord record) {
        // Throws if called inside a suspending Room transaction, where this blocking call is not
        // allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // The record is committed only if the insert returns. A constraint conflict throws before
        // setTransactionSuccessful, so endTransaction rolls it back.
        try {
            __insertionAdapterOfContentViewRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getSessionIds() {
        // Grouping gives one entry per distinct openAppId, sorted by each group's smallest _id.
        // Example: rows _id 1 'A', 2 'B', 3 'A' give ['A', 'B'], because A's smallest _id is 1.
        final String _sql = "SELECT openAppId FROM lesson_study GROUP BY openAppId ORDER BY MIN(_id)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Rows with a NULL openAppId form one group, which appears in the list as a null
                // element.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ContentViewRecord getRecord(final String sessionId) {
        // The earliest row wins: lowest actTime, and for equal times the lowest _id. Example: of
        // (actTime 50, _id 9) and (actTime 50, _id 4), the _id 4 row is returned.
        final String _sql = "SELECT * FROM lesson_study WHERE openAppId = ? ORDER BY actTime, _id LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null sessionId binds SQL NULL, and openAppId = NULL is never true in SQL. The query
        // then finds no row and the method returns null, so the null group from getSessionIds
        // yields no record here.
        if (sessionId == null) {
            _statement.bindNull(1);
        } else {
            // _argIndex is 1 here, the same index the null branch uses.
            _statement.bindString(_argIndex, sessionId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is found by name; a missing one throws before the cursor is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            final int _cursorIndexOfCt = CursorUtil.getColumnIndexOrThrow(_cursor, "ct");
            final int _cursorIndexOfCi = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
            final int _cursorIndexOfSt = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
            final int _cursorIndexOfSci = CursorUtil.getColumnIndexOrThrow(_cursor, "sci");
            final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            final ContentViewRecord _result;
            // LIMIT 1 leaves at most one row. moveToFirst is false when the session has none, and
            // the method then returns null rather than an empty record.
            if (_cursor.moveToFirst()) {
                _result = new ContentViewRecord();
                // Each column is read into the field that bind wrote it from, so for example tid
                // comes back as remark and oldVerName as tag.
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.objectId = _cursor.getString(_cursorIndexOfOpenAppId);
                _result.userId = _cursor.getInt(_cursorIndexOfUserId);
                _result.userType = _cursor.getInt(_cursorIndexOfUserType);
                _result.tag = _cursor.getString(_cursorIndexOfOldVerName);
                _result.actionTime = _cursor.getLong(_cursorIndexOfActTime);
                _result.targetCategory = _cursor.getString(_cursorIndexOfTargetCompanyId);
                _result.targetType = _cursor.getString(_cursorIndexOfTargetType);
                _result.targetId = _cursor.getString(_cursorIndexOfTargetId);
                _result.bookVersion = _cursor.getString(_cursorIndexOfBookViewNo);
                _result.contentType = _cursor.getString(_cursorIndexOfCt);
                _result.contentId = _cursor.getString(_cursorIndexOfCi);
                _result.subType = _cursor.getString(_cursorIndexOfSt);
                _result.subContentId = _cursor.getString(_cursorIndexOfSci);
                _result.remark = _cursor.getString(_cursorIndexOfTid);
                _result.targetContentType = _cursor.getInt(_cursorIndexOfTct);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on every path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public StatisticSnapshot getLatestSnapshot(final String sessionId) {
        // Mirrors getRecord with the order reversed: highest actTime, then highest _id. Example:
        // of (actTime 80, _id 3) and (actTime 80, _id 6), the _id 6 row is returned. Only two
        // columns are selected.
        final String _sql = "SELECT openAppId, actTime FROM lesson_study WHERE openAppId = ? ORDER BY actTime DESC, _id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in getRecord, a null sessionId matches no row, so the result is null.
        if (sessionId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only openAppId and actTime are looked up, since the query selects just these two
            // columns.
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final StatisticSnapshot _result;
            // A session with no rows gives null, not an empty snapshot.
            if (_cursor.moveToFirst()) {
                _result = new StatisticSnapshot();
                _result.objectId = _cursor.getString(_cursorIndexOfOpenAppId);
                _result.actionTime = _cursor.getLong(_cursorIndexOfActTime);
            } else {
                _result = null;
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
        // The statement is acquired before the transaction and released in finally after it, so
        // the shared statement is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Deletes every lesson_study row, for all sessions at once. It is rolled back if the
            // transaction is never marked successful.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
