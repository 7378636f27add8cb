/*
 * Maps CatalogItem to exam_collect rows: the insert adapter binds the entity's fields in column
 * order inside a transaction, and get binds book and user to a pooled query and copies the first
 * row back. Three fields have other names in the table: courseCardId is column card,
 * questionBankId is test, and mockTestId is wrongTest.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.coursecard.data.entity.CatalogItem;

/**
 * Room-style implementation of {@link ExamCollectDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ExamCollectDaoImpl implements ExamCollectDao {
    private final RoomDatabase __db;
    /**
     * One adapter serves every insert and carries the INSERT OR REPLACE text and the field
     * binding.
     */
    private final EntityInsertionAdapter<CatalogItem> __insertionAdapterOfCatalogItem;

    public ExamCollectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCatalogItem = new EntityInsertionAdapter<CatalogItem>(__db) {
            @Override
            public String createQuery() {
                // Placeholder positions 1 to 7 follow this column list, and the bind calls below
                // use the same order.
                return "INSERT OR REPLACE INTO `exam_collect` (`bookId`,`userId`,`card`,`test`,`wrongTest`,`testUrl`,`errUrl`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CatalogItem value) {
                stmt.bindLong(1, value.bookId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.courseCardId);
                stmt.bindLong(4, value.questionBankId);
                stmt.bindLong(5, value.mockTestId);
                // Either URL may be null; a null URL is stored as SQL NULL rather than passed to
                // bindString.
                if (value.testUrl == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.testUrl);
                }
                if (value.errUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.errUrl);
                }
            }
        };
    }

    @Override
    public void insert(final CatalogItem item) {
        // Fails fast inside a suspending transaction, then commits the insert in its own
        // transaction; if the insert throws, endTransaction runs without the success mark.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCatalogItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CatalogItem get(final int bookId, final int userId) {
        final String _sql = "SELECT * FROM exam_collect WHERE bookId = ? AND userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is resolved by name, so a renamed column throws here instead of
            // filling the wrong field.
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
            final int _cursorIndexOfTest = CursorUtil.getColumnIndexOrThrow(_cursor, "test");
            final int _cursorIndexOfWrongTest = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongTest");
            final int _cursorIndexOfTestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "testUrl");
            final int _cursorIndexOfErrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "errUrl");
            final CatalogItem _result;
            // Only the first matching row is read, and no match yields null.
            if (_cursor.moveToFirst()) {
                _result = new CatalogItem();
                _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
                _result.userId = _cursor.getInt(_cursorIndexOfUserId);
                _result.courseCardId = _cursor.getInt(_cursorIndexOfCard);
                _result.questionBankId = _cursor.getInt(_cursorIndexOfTest);
                _result.mockTestId = _cursor.getInt(_cursorIndexOfWrongTest);
                // getString returns null for a NULL column, so a stored null URL comes back as
                // null.
                _result.testUrl = _cursor.getString(_cursorIndexOfTestUrl);
                _result.errUrl = _cursor.getString(_cursorIndexOfErrUrl);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both cleanups run on every path, including when a read throws, and the statement
            // goes back to the shared pool.
            _cursor.close();
            _statement.release();
        }
    }
}
