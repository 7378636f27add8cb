/*
 * Implements MaterialRecordDao on a RoomDatabase, keeping MaterialRecord rows in the
 * material_record table. Two statement adapters are built once in the constructor. One writes
 * records with a replacing insert, and the other updates rows keyed by userId, bookId and
 * lessonId; the batch write methods run them inside a single transaction. Each read acquires a
 * pooled RoomSQLiteQuery, binds arguments in placeholder order, runs it through DBUtil.query and
 * maps rows back into MaterialRecord by column name, closing the cursor and releasing the
 * statement in a finally block. getMaterialPosition instead folds a user's rows for one book into
 * a single progress ratio, using the previous_material table as the divisor.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class MaterialRecordDaoImpl implements MaterialRecordDao {
  /**
   * Shared by both adapters and every query; all reads and writes in this class go through this
   * one database.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a record that collides with an existing row on a uniqueness
   * constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<MaterialRecord> __insertionAdapterOfMaterialRecord;

  private final EntityDeletionOrUpdateAdapter<MaterialRecord> __updateAdapterOfMaterialRecord;

  public MaterialRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMaterialRecord = new EntityInsertionAdapter<MaterialRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `material_record` (`userId`,`bookId`,`bookCompanyId`,`bookType`,`bookSubType`,`lessonId`,`lessonIndex`,`lessonType`,`materialPosition`,`materialSubPosition`,`materialDuration`,`finishStatus`,`sendStatus`,`sysTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MaterialRecord value) {
        // Argument positions 1 to 14 follow the column list in createQuery one to one, so
        // reordering either side alone would store values under the wrong columns.
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.bookCatalogId);
        stmt.bindLong(4, value.bookType);
        stmt.bindLong(5, value.bookSourceType);
        stmt.bindLong(6, value.lessonId);
        stmt.bindLong(7, value.lessonIndex);
        stmt.bindLong(8, value.lessonType);
        // Positions 9 to 11 are bound as doubles, which keeps fractional positions and durations;
        // the remaining positions are bound as longs.
        stmt.bindDouble(9, value.materialPosition);
        stmt.bindDouble(10, value.materialSubPosition);
        stmt.bindDouble(11, value.mediaDuration);
        stmt.bindLong(12, value.fileSize);
        stmt.bindLong(13, value.sendStatus);
        stmt.bindLong(14, value.sysTime);
      }
    };
    this.__updateAdapterOfMaterialRecord = new EntityDeletionOrUpdateAdapter<MaterialRecord>(__db) {
      @Override
      public String createQuery() {
        // The SET values and the WHERE key come from the same record, so a record changes only the
        // row that already has its userId, bookId and lessonId, and changes nothing when no such
        // row exists; OR ABORT makes a constraint violation fail the statement.
        return "UPDATE OR ABORT `material_record` SET `userId` = ?,`bookId` = ?,`bookCompanyId` = ?,`bookType` = ?,`bookSubType` = ?,`lessonId` = ?,`lessonIndex` = ?,`lessonType` = ?,`materialPosition` = ?,`materialSubPosition` = ?,`materialDuration` = ?,`finishStatus` = ?,`sendStatus` = ?,`sysTime` = ? WHERE `userId` = ? AND `bookId` = ? AND `lessonId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MaterialRecord value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.bookCatalogId);
        stmt.bindLong(4, value.bookType);
        stmt.bindLong(5, value.bookSourceType);
        stmt.bindLong(6, value.lessonId);
        stmt.bindLong(7, value.lessonIndex);
        stmt.bindLong(8, value.lessonType);
        stmt.bindDouble(9, value.materialPosition);
        stmt.bindDouble(10, value.materialSubPosition);
        stmt.bindDouble(11, value.mediaDuration);
        stmt.bindLong(12, value.fileSize);
        stmt.bindLong(13, value.sendStatus);
        stmt.bindLong(14, value.sysTime);
        // Positions 15 to 17 fill the WHERE clause, so they must repeat the record's key fields in
        // the order userId, bookId, lessonId.
        stmt.bindLong(15, value.userId);
        stmt.bindLong(16, value.bookId);
        stmt.bindLong(17, value.lessonId);
      }
    };
  }

  @Override
  public void insertAll(List<MaterialRecord> records) {
    // Refuses to run from inside a suspending transaction before this method opens its own
    // blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every record is written in one transaction. If any insert throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back the whole batch.
      __insertionAdapterOfMaterialRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(MaterialRecord... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as insertAll, but for varargs; calling it with no records opens
      // and commits an empty transaction.
      __insertionAdapterOfMaterialRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public double getMaterialPosition(int userId, int bookId) {
    // Each row contributes materialPosition/materialDuration, except that rows matching all three
    // type values in the CASE have their position raised by one first. The sum is divided by
    // totalMaterial for the same book and user. Example: two rows with 30/60 and 60/60 give 0.5 +
    // 1.0 = 1.5, and a totalMaterial of 3 yields 0.5.
    final String _sql = "WITH sub_table AS (SELECT materialDuration AS md, CASE WHEN bookType = 10 AND bookSubType = 2 AND lessonType = 18 THEN (materialPosition + 1) ELSE materialPosition END AS mp FROM material_record WHERE bookId = ? AND userId = ?) SELECT SUM(mp/md) / (SELECT totalMaterial FROM previous_material WHERE bookId = ? AND userId = ? ) AS progress FROM sub_table;";
    // Four arguments because bookId and userId each appear twice, once in the CTE and once in the
    // previous_material subquery; they are bound in that textual order, bookId before userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // The outer SELECT aggregates, so it yields one row even when nothing matches; the 0.0
      // branch is taken only if the cursor comes back empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      }  else  {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countRecords(int userId, int bookId, int childId) {
    // childId is matched against lessonId, so with the three-part key the count is at most the
    // number of rows sharing that key.
    final String _sql = "SELECT count(*) FROM material_record WHERE userId=? AND bookId=? AND lessonId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, childId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }  else  {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MaterialRecord getRecord(int userId, int bookId, int childId) {
    // Same userId, bookId and lessonId filter as countRecords, with childId again standing for
    // lessonId.
    final String _sql = "SELECT * FROM material_record WHERE userId=? AND bookId=? AND lessonId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, childId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is resolved by name once before reading; getColumnIndexOrThrow throws
      // if the result lacks a column the record needs.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonIndex");
      final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
      final int _cursorIndexOfMaterialPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialPosition");
      final int _cursorIndexOfMaterialSubPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialSubPosition");
      final int _cursorIndexOfMaterialDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "materialDuration");
      final int _cursorIndexOfFinishStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "finishStatus");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      final MaterialRecord _result;
      // Only the first matching row is mapped; the method returns null when no row matches.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpBookCompanyId;
        _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final int _tmpBookSubType;
        _tmpBookSubType = _cursor.getInt(_cursorIndexOfBookSubType);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpLessonIndex;
        _tmpLessonIndex = _cursor.getInt(_cursorIndexOfLessonIndex);
        final int _tmpLessonType;
        _tmpLessonType = _cursor.getInt(_cursorIndexOfLessonType);
        final double _tmpMaterialPosition;
        _tmpMaterialPosition = _cursor.getDouble(_cursorIndexOfMaterialPosition);
        final double _tmpMaterialSubPosition;
        _tmpMaterialSubPosition = _cursor.getDouble(_cursorIndexOfMaterialSubPosition);
        final double _tmpMaterialDuration;
        _tmpMaterialDuration = _cursor.getDouble(_cursorIndexOfMaterialDuration);
        final int _tmpFinishStatus;
        _tmpFinishStatus = _cursor.getInt(_cursorIndexOfFinishStatus);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        // Constructor arguments follow the table's column order, and the position, sub-position
        // and duration stay doubles.
        _result = new MaterialRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpLessonId,_tmpLessonIndex,_tmpLessonType,_tmpMaterialPosition,_tmpMaterialSubPosition,_tmpMaterialDuration,_tmpFinishStatus,_tmpSendStatus,_tmpSysTime);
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
  public void update(List<MaterialRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once per record inside this transaction, so a
      // failure on any record rolls back the updates of all of them.
      __updateAdapterOfMaterialRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MaterialRecord> getAll() {
    // Despite the method name, only rows whose sendStatus is 0 are returned; rows with any other
    // status are left out.
    final String _sql = "SELECT * FROM material_record WHERE sendStatus=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonIndex");
      final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
      final int _cursorIndexOfMaterialPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialPosition");
      final int _cursorIndexOfMaterialSubPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialSubPosition");
      final int _cursorIndexOfMaterialDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "materialDuration");
      final int _cursorIndexOfFinishStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "finishStatus");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      // The list is presized to the cursor's row count, and rows are appended in cursor order.
      final List<MaterialRecord> _result = new ArrayList<MaterialRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MaterialRecord _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpBookCompanyId;
        _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final int _tmpBookSubType;
        _tmpBookSubType = _cursor.getInt(_cursorIndexOfBookSubType);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpLessonIndex;
        _tmpLessonIndex = _cursor.getInt(_cursorIndexOfLessonIndex);
        final int _tmpLessonType;
        _tmpLessonType = _cursor.getInt(_cursorIndexOfLessonType);
        final double _tmpMaterialPosition;
        _tmpMaterialPosition = _cursor.getDouble(_cursorIndexOfMaterialPosition);
        final double _tmpMaterialSubPosition;
        _tmpMaterialSubPosition = _cursor.getDouble(_cursorIndexOfMaterialSubPosition);
        final double _tmpMaterialDuration;
        _tmpMaterialDuration = _cursor.getDouble(_cursorIndexOfMaterialDuration);
        final int _tmpFinishStatus;
        _tmpFinishStatus = _cursor.getInt(_cursorIndexOfFinishStatus);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        _item = new MaterialRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpLessonId,_tmpLessonIndex,_tmpLessonType,_tmpMaterialPosition,_tmpMaterialSubPosition,_tmpMaterialDuration,_tmpFinishStatus,_tmpSendStatus,_tmpSysTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countRecords(int userId, int bookId) {
    // Counts a user's rows for one book across all lessons, unlike the three-argument overload,
    // which also filters by lessonId.
    final String _sql = "SELECT count(*) FROM material_record WHERE userId=? AND bookId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }  else  {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MaterialRecord> getRecords(int userId, List<Integer> bookIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM material_record WHERE userId=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND bookId IN (");
    // The IN list gets one placeholder per element. For example, bookIds [5, 7] produce "IN (?,?)"
    // and an argCount of 3, with userId at position 1.
    final int _inputSize = bookIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The extra 1 is the userId placeholder, which is why the loop below starts binding at index
    // 2.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    for (Integer _item : bookIds) {
      // A null element is bound as NULL, and NULL never compares equal to a bookId, so it matches
      // no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonIndex");
      final int _cursorIndexOfLessonType = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonType");
      final int _cursorIndexOfMaterialPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialPosition");
      final int _cursorIndexOfMaterialSubPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "materialSubPosition");
      final int _cursorIndexOfMaterialDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "materialDuration");
      final int _cursorIndexOfFinishStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "finishStatus");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      final List<MaterialRecord> _result = new ArrayList<MaterialRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Named _item_1 so it does not clash with _item, the loop variable used in the binding
        // loop above.
        final MaterialRecord _item_1;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpBookCompanyId;
        _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final int _tmpBookSubType;
        _tmpBookSubType = _cursor.getInt(_cursorIndexOfBookSubType);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpLessonIndex;
        _tmpLessonIndex = _cursor.getInt(_cursorIndexOfLessonIndex);
        final int _tmpLessonType;
        _tmpLessonType = _cursor.getInt(_cursorIndexOfLessonType);
        final double _tmpMaterialPosition;
        _tmpMaterialPosition = _cursor.getDouble(_cursorIndexOfMaterialPosition);
        final double _tmpMaterialSubPosition;
        _tmpMaterialSubPosition = _cursor.getDouble(_cursorIndexOfMaterialSubPosition);
        final double _tmpMaterialDuration;
        _tmpMaterialDuration = _cursor.getDouble(_cursorIndexOfMaterialDuration);
        final int _tmpFinishStatus;
        _tmpFinishStatus = _cursor.getInt(_cursorIndexOfFinishStatus);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        _item_1 = new MaterialRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpLessonId,_tmpLessonIndex,_tmpLessonType,_tmpMaterialPosition,_tmpMaterialSubPosition,_tmpMaterialDuration,_tmpFinishStatus,_tmpSendStatus,_tmpSysTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
