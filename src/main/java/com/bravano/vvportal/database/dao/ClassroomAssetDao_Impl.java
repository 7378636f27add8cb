/*
 * Implements the three ClassroomAssetDao calls against Room's support SQLite API. The write
 * statements are prepared once in the constructor and reused: an insertion adapter that binds a
 * CacheRecord into INSERT OR REPLACE, and a shared DELETE. findRecord acquires a pooled query per
 * call and maps at most one row. Each write runs in its own transaction, so it commits or rolls
 * back as a whole.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.classroom.CacheRecord;

/**
 * Room-style implementation of {@link ClassroomAssetDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomAssetDao_Impl implements ClassroomAssetDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CacheRecord> __insertionAdapterOfCacheRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAsset;

    public ClassroomAssetDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCacheRecord = new EntityInsertionAdapter<CacheRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `course_template_refresh_time` (`bookId`,`classroomId`,`time`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CacheRecord value) {
                // Bind order must match the column list: bookId, classroomId and updateTime fill
                // placeholders 1 to 3, so updateTime lands in the column named time.
                stmt.bindLong(1, value.bookId);
                stmt.bindLong(2, value.classroomId);
                stmt.bindLong(3, value.updateTime);
            }
        };
        this.__preparedStmtOfDeleteAsset = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
                return _query;
            }
        };
    }

    @Override
    public CacheRecord findRecord(final int bookId, final int classroomId) {
        final String _sql = "SELECT * FROM course_template_refresh_time WHERE bookId = ? AND classroomId = ?";
        // A pooled query with 2 arguments; the release in finally hands it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, classroomId);
        // Room's guard against a blocking DAO call made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up before any row is read, so a missing column throws even when
            // nothing matches.
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final CacheRecord _result;
            // Only the first row is read; no match returns null, which callers must handle.
            if (_cursor.moveToFirst()) {
                _result = new CacheRecord();
                _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
                _result.classroomId = _cursor.getInt(_cursorIndexOfClassroomId);
                _result.updateTime = _cursor.getLong(_cursorIndexOfTime);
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
    public void insert(final CacheRecord record) {
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCacheRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAsset(final int userId, final int bookId, final int companyId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is reused across calls; userId, bookId and companyId bind to
        // placeholders 1 to 3 in that order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAsset.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, companyId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back for reuse even when the delete throws.
            __preparedStmtOfDeleteAsset.release(_stmt);
        }
    }
}
