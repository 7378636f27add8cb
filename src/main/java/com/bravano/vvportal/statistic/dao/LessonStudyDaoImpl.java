/*
 * Implements the lesson_click contract over a RoomDatabase. One insertion adapter turns a
 * ViewContentRecord into a 14-column INSERT, and one shared statement holds the DELETE. queryAll
 * maps every row back into a new ViewContentRecord. Each write runs inside its own transaction, so
 * a failure leaves the table as it was, while the read is a single query. The field-to-column
 * pairs in bind and in queryAll must stay in step, or records will not read back as they were
 * written.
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
import com.bravano.vvportal.statistic.data.ViewContentRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of {@link LessonStudyDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class LessonStudyDaoImpl implements LessonStudyDao {
    private final RoomDatabase __db;
    /**
     * Kept for the DAO's lifetime so the INSERT statement is reused across insert calls rather
     * than built for each one.
     */
    private final EntityInsertionAdapter<ViewContentRecord> __insertionAdapterOfViewContentRecord;
    /**
     * Shared by every deleteAll call; each acquire must be paired with a release so the statement
     * is handed back.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LessonStudyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfViewContentRecord = new EntityInsertionAdapter<ViewContentRecord>(__db) {
            @Override
            public String createQuery() {
                // _id is not in the column list, so a record's id field is never written on
                // insert. The placeholder order here fixes the bind indexes 1 to 14 below.
                return "INSERT INTO `lesson_click` (`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`contentType`,`contentId`,`subContentType`,`subContentId`,`catalogId`,`tct`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ViewContentRecord value) {
                // bindString does not take null, so each nullable String field is checked and
                // bound as SQL NULL instead. The same pattern repeats for index 4 and indexes 6 to
                // 13.
                if (value.sessionId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sessionId);
                }
                // Primitive fields cannot be null and are always bound directly as longs.
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.userStyle);
                if (value.oldVerName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.oldVerName);
                }
                stmt.bindLong(5, value.accessTime);
                if (value.tc == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.tc);
                }
                if (value.tt == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.tt);
                }
                if (value.ti == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.ti);
                }
                if (value.ct == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.ct);
                }
                if (value.ci == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.ci);
                }
                if (value.st == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.st);
                }
                if (value.sci == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.sci);
                }
                if (value.cai == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.cai);
                }
                // tct is the last column in the list, so it takes index 14.
                stmt.bindLong(14, value.tct);
            }
        };
        // The DELETE has no parameters, so one compiled statement can serve every deleteAll call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM lesson_click";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ViewContentRecord record) {
        // Throws if called from inside a suspending Room transaction, where this blocking call is
        // not allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // setTransactionSuccessful is reached only if the insert returns normally. endTransaction
        // in finally then commits; otherwise it rolls the insert back.
        try {
            __insertionAdapterOfViewContentRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ViewContentRecord> queryAll() {
        final String _sql = "SELECT * FROM lesson_click ORDER BY _id";
        // Takes a pooled query object with no bind arguments. It must be released after the cursor
        // is closed, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the live cursor rather than a copied one, and null means the query cannot
        // be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name, not by position, so a missing column throws here before
            // any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfSubContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentType");
            final int _cursorIndexOfSubContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentId");
            final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
            final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
            // Sizing the list to the row count avoids regrowing it. An empty table gives an empty
            // list, never null.
            final List<ViewContentRecord> _result = new ArrayList<ViewContentRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ViewContentRecord _item;
                _item = new ViewContentRecord();
                // id is read back here, even though insert never writes it.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // getString returns null for a NULL column, which matches the nulls that bind
                // wrote for absent fields.
                _item.sessionId = _cursor.getString(_cursorIndexOfOpenAppId);
                _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                _item.userStyle = _cursor.getInt(_cursorIndexOfUserType);
                _item.oldVerName = _cursor.getString(_cursorIndexOfOldVerName);
                _item.accessTime = _cursor.getLong(_cursorIndexOfActTime);
                _item.tc = _cursor.getString(_cursorIndexOfTargetCompanyId);
                _item.tt = _cursor.getString(_cursorIndexOfTargetType);
                _item.ti = _cursor.getString(_cursorIndexOfTargetId);
                _item.ct = _cursor.getString(_cursorIndexOfContentType);
                _item.ci = _cursor.getString(_cursorIndexOfContentId);
                _item.st = _cursor.getString(_cursorIndexOfSubContentType);
                _item.sci = _cursor.getString(_cursorIndexOfSubContentId);
                _item.cai = _cursor.getString(_cursorIndexOfCatalogId);
                _item.tct = _cursor.getInt(_cursorIndexOfTct);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen even when mapping
            // a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in finally after it
        // ends, so it is handed back on failure too.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row. If this throws, setTransactionSuccessful is skipped and the
            // rollback leaves all rows in place.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
