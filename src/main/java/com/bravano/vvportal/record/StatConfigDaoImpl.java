/*
 * Implements StatConfigDao with Room on the stat_config table. insert writes one row with INSERT
 * OR REPLACE, clear deletes every row, and getConfig maps the first row returned to a StatConfig,
 * or gives null when the table is empty. Each method asserts it is not inside a suspending
 * transaction before touching the database. Writes run in a transaction that commits only when
 * setTransactionSuccessful is reached.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StatConfigDaoImpl implements StatConfigDao {
  private final RoomDatabase __db;

  /**
   * Binds StatConfig fields to placeholders 1 to 7, in the column order of its INSERT statement.
   */
  private final EntityInsertionAdapter<StatConfig> __insertionAdapterOfStatConfig;

  /**
   * One compiled DELETE reused across calls; each acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public StatConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatConfig = new EntityInsertionAdapter<StatConfig>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, StatConfig value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sendStatus);
        stmt.bindLong(3, value.sendType);
        stmt.bindLong(4, value.sendBound);
        stmt.bindLong(5, value.pullStatus);
        stmt.bindLong(6, value.pullType);
        stmt.bindLong(7, value.pullBound);
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so such a row is inserted without an explicit key; a
        // conflicting existing row is replaced.
        return "INSERT OR REPLACE INTO `stat_config` (`id`,`sendStatus`,`sendType`,`sendBound`,`pullStatus`,`pullType`,`pullBound`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The always-true condition removes every row.
        final String _query = "DELETE FROM stat_config WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(StatConfig config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfStatConfig.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the shared statement can be reused by the next
      // clear.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public StatConfig getConfig() {
    // With no ORDER BY, SQL does not fix which row comes back when several exist; callers get at
    // most one.
    final String _sql = "SELECT * FROM stat_config LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing, so the table must contain all seven columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "sendType");
      final int _cursorIndexOfSendBound = CursorUtil.getColumnIndexOrThrow(_cursor, "sendBound");
      final int _cursorIndexOfPullStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pullStatus");
      final int _cursorIndexOfPullType = CursorUtil.getColumnIndexOrThrow(_cursor, "pullType");
      final int _cursorIndexOfPullBound = CursorUtil.getColumnIndexOrThrow(_cursor, "pullBound");
      final StatConfig _result;
      // An empty table yields null, which makes shouldSend and shouldPull return true.
      if(_cursor.moveToFirst()) {
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final int _tmpSendType;
        _tmpSendType = _cursor.getInt(_cursorIndexOfSendType);
        final int _tmpSendBound;
        _tmpSendBound = _cursor.getInt(_cursorIndexOfSendBound);
        final int _tmpPullStatus;
        _tmpPullStatus = _cursor.getInt(_cursorIndexOfPullStatus);
        final int _tmpPullType;
        _tmpPullType = _cursor.getInt(_cursorIndexOfPullType);
        final int _tmpPullBound;
        _tmpPullBound = _cursor.getInt(_cursorIndexOfPullBound);
        _result = new StatConfig(_tmpSendStatus,_tmpSendType,_tmpSendBound,_tmpPullStatus,_tmpPullType,_tmpPullBound);
        // The constructor takes only the six settings, so id is set separately.
        _result.id = _cursor.getInt(_cursorIndexOfId);
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
