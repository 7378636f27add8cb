/*
 * Reads and writes rows of the api_pull table, looked up by bookId, each holding a count and a
 * time. findByBookId binds the id to a pooled query and maps the first matching row to an ApiPull,
 * or returns null when no row matches. It always closes the cursor and hands the query back to its
 * pool. insert writes one ApiPull inside a transaction through a reusable INSERT OR REPLACE
 * statement built once in the constructor.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class ApiPullDaoImpl implements ApiPullDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ApiPull> __insertionAdapterOfApiPull;

  public ApiPullDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApiPull = new EntityInsertionAdapter<ApiPull>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a repeat insert that clashes on a unique or primary key overwrite the
        // stored row instead of failing.
        return "INSERT OR REPLACE INTO `api_pull` (`bookId`,`count`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiPull value) {
        stmt.bindLong(1, value.bookId);
        stmt.bindLong(2, value.count);
        stmt.bindLong(3, value.time);
      }
    };
  }

  @Override
  public ApiPull findByBookId(int bookId) {
    final String _sql = "SELECT * FROM api_pull WHERE bookId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final ApiPull _result;
      // Only the first matching row is read; when no row matches, the method returns null and
      // callers must handle that.
      if(_cursor.moveToFirst()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new ApiPull(_tmpBookId,_tmpCount,_tmpTime);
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
  public void insert(ApiPull pull) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiPull.insert(pull);
      // Reached only if the insert didn't throw; otherwise endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
