/*
 * Reads and writes rows of the api_push table, each holding a userId, a count and a time. find
 * reads only the row whose userId is -1 and maps it to an ApiPush, or returns null when there is
 * none. It always closes its cursor and hands the pooled query back. insert writes one ApiPush in
 * a transaction through a reusable INSERT OR REPLACE statement built once in the constructor.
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
public final class ApiPushDaoImpl implements ApiPushDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ApiPush> __insertionAdapterOfApiPush;

  public ApiPushDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApiPush = new EntityInsertionAdapter<ApiPush>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert that clashes on a unique or primary key overwrite the
        // stored row rather than throw.
        return "INSERT OR REPLACE INTO `api_push` (`userId`,`count`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiPush value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.count);
        stmt.bindLong(3, value.time);
      }
    };
  }

  @Override
  public ApiPush find() {
    // The userId is fixed in the SQL, so the query is acquired with zero bound arguments, and rows
    // for any other userId are never read here.
    final String _sql = "SELECT * FROM api_push WHERE userId=-1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final ApiPush _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new ApiPush(_tmpUserId,_tmpCount,_tmpTime);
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
  public void insert(ApiPush push) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiPush.insert(push);
      // Skipped if the insert throws, so endTransaction then rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
