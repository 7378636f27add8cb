/*
 * Implements the classroom-choice access on one RoomDatabase. The constructor builds two reusable
 * helpers: an insertion adapter that runs INSERT OR REPLACE, and a shared DELETE statement. The
 * write methods run these inside their own transactions. get uses a pooled one-off query and maps
 * at most one row. Every path closes its cursor and returns its statement in a finally block.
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
import com.bravano.vvportal.model.ClassroomProgress;

/**
 * Room-style implementation of {@link ClassroomProgressDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomProgressDao_Impl implements ClassroomProgressDao {
    private final RoomDatabase __db;
    /**
     * One adapter serves every insert, so its SQL is compiled once rather than on each call.
     */
    private final EntityInsertionAdapter<ClassroomProgress> __insertionAdapterOfClassroomProgress;
    private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

    public ClassroomProgressDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassroomProgress = new EntityInsertionAdapter<ClassroomProgress>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `rel_user_class_book` (`userId`,`bookId`,`bookCompanyId`,`classroomId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClassroomProgress value) {
                // Placeholders are filled in the order of the column list in createQuery.
                // companyId goes to the bookCompanyId column.
                stmt.bindLong(1, value.userId);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.companyId);
                stmt.bindLong(4, value.classroomId);
            }
        };
        // The statement is compiled once and shared. acquire hands it out, and release must follow
        // before another caller can reuse it.
        this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM rel_user_class_book WHERE bookId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ClassroomProgress progress) {
        __db.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. If it throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfClassroomProgress.insert(progress);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ClassroomProgress get(final int userId, final int bookId, final int companyId) {
        final String _sql = "SELECT * FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, companyId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
            final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
            final ClassroomProgress _result;
            // Only the first row is read. With no matching row the method returns null, so callers
            // must check for it.
            if (_cursor.moveToFirst()) {
                _result = new ClassroomProgress();
                _result.userId = _cursor.getInt(_cursorIndexOfUserId);
                _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
                _result.companyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
                _result.classroomId = _cursor.getInt(_cursorIndexOfClassroomId);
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
    public void deleteProgress(final int bookId) {
        __db.assertNotSuspendingTransaction();
        // Each call binds a new bookId onto the shared statement, so acquire and release must
        // bracket every use, as the finally block does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        __db.beginTransaction();
        try {
            // The count of deleted rows is dropped. A book with no stored rows simply deletes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteProgress.release(_stmt);
        }
    }
}
