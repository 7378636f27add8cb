/*
 * Stores and reads rows of the previous_material table through Room, mapping each row to a
 * MediaRecord of twelve columns. Reads bind their arguments to a pooled RoomSQLiteQuery, walk a
 * Cursor and build MediaRecord objects. They close the cursor and return the query to its pool in
 * a finally block. Each write runs inside its own transaction on the shared RoomDatabase, so a
 * batch either commits fully or is rolled back when any row throws. Three reusable helpers built
 * once in the constructor hold the insert SQL, the update SQL and the totalMaterial-only update
 * SQL used by the write methods.
 */
package com.bravano.vvportal.record;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every method blocks the calling thread and first checks that it is not inside a suspending
 * transaction. Each call opens its own cursor or transaction, so calls share nothing beyond the
 * database and the three helpers.
 */
@SuppressWarnings("unchecked")
public final class PreviousMaterialDaoImpl implements ProgressRecordDao {
  /**
   * Database that every query and transaction here runs on; it is passed to each helper so they
   * compile their statements against it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE helper used by upsertRecords and insert; it keeps one compiled
   * statement and rebinds it for each record.
   */
  private final EntityInsertionAdapter<MediaRecord> __insertionAdapterOfMediaRecord;

  /**
   * Reusable UPDATE helper used by updateRecords; it finds the row to change by userId and bookId.
   */
  private final EntityDeletionOrUpdateAdapter<MediaRecord> __updateAdapterOfMediaRecord;

  /**
   * Reusable update of totalMaterial alone, used by clearRecords; it is acquired and released
   * around each call so the compiled statement is shared.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTotal;

  /**
   * Builds the three helpers once; each compiles its SQL on first use and reuses it afterwards.
   */
  public PreviousMaterialDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaRecord = new EntityInsertionAdapter<MediaRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an incoming record whose unique or primary key clashes with a stored
        // row deletes that row and writes the new one, so inserting the same record twice leaves a
        // single row.
        return "INSERT OR REPLACE INTO `previous_material` (`userId`,`bookId`,`bookCompanyId`,`bookType`,`bookSubType`,`courseUnitIndex`,`coursePageIndex`,`materialId`,`materialIndex`,`totalMaterial`,`sendStatus`,`sysTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaRecord value) {
        // Binds the twelve placeholders in column order. Field names differ from column names:
        // unitIndex fills courseUnitIndex, lessonIndex fills coursePageIndex, lessonId fills
        // materialId, mediaIndex fills materialIndex and uploaded fills sendStatus. Reordering
        // either list breaks the mapping.
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.bookCompanyId);
        stmt.bindLong(4, value.bookType);
        stmt.bindLong(5, value.bookSubType);
        stmt.bindLong(6, value.unitIndex);
        stmt.bindLong(7, value.lessonIndex);
        stmt.bindLong(8, value.lessonId);
        stmt.bindLong(9, value.mediaIndex);
        stmt.bindLong(10, value.totalMaterial);
        stmt.bindLong(11, value.uploaded);
        stmt.bindLong(12, value.sysTime);
      }
    };
    this.__updateAdapterOfMediaRecord = new EntityDeletionOrUpdateAdapter<MediaRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw, which skips setTransactionSuccessful in
        // updateRecords and rolls back the whole batch. A record with no row matching its userId
        // and bookId changes nothing and raises no error.
        return "UPDATE OR ABORT `previous_material` SET `userId` = ?,`bookId` = ?,`bookCompanyId` = ?,`bookType` = ?,`bookSubType` = ?,`courseUnitIndex` = ?,`coursePageIndex` = ?,`materialId` = ?,`materialIndex` = ?,`totalMaterial` = ?,`sendStatus` = ?,`sysTime` = ? WHERE `userId` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaRecord value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.bookCompanyId);
        stmt.bindLong(4, value.bookType);
        stmt.bindLong(5, value.bookSubType);
        stmt.bindLong(6, value.unitIndex);
        stmt.bindLong(7, value.lessonIndex);
        stmt.bindLong(8, value.lessonId);
        stmt.bindLong(9, value.mediaIndex);
        stmt.bindLong(10, value.totalMaterial);
        stmt.bindLong(11, value.uploaded);
        stmt.bindLong(12, value.sysTime);
        // Positions 13 and 14 feed the WHERE clause from the record's own userId and bookId, so
        // this rewrites only the row already holding that pair and sets those two columns to the
        // values they already had.
        stmt.bindLong(13, value.userId);
        stmt.bindLong(14, value.bookId);
      }
    };
    this.__preparedStmtOfUpdateTotal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are totalMaterial, then userId, then bookId, matching the bind order in
        // clearRecords.
        final String _query = "UPDATE previous_material SET totalMaterial = ? WHERE userId=? AND bookId=?";
        return _query;
      }
    };
  }

  @Override
  public MediaRecord getLatestRecord(int userId, int bookId) {
    final String _sql = "SELECT * FROM previous_material WHERE userId=? AND bookId=?";
    // Takes a query object from Room's shared pool, sized for two arguments; the finally block
    // below must release it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal, and the cursor is read on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name; a missing column throws
      // IllegalArgumentException instead of reading the wrong column.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
      final int _cursorIndexOfCourseUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUnitIndex");
      final int _cursorIndexOfCoursePageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "coursePageIndex");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
      final int _cursorIndexOfMaterialIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIndex");
      final int _cursorIndexOfTotalMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "totalMaterial");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      final MediaRecord _result;
      // Only the first row is read; any further matches are ignored.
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
        final int _tmpCourseUnitIndex;
        _tmpCourseUnitIndex = _cursor.getInt(_cursorIndexOfCourseUnitIndex);
        final int _tmpCoursePageIndex;
        _tmpCoursePageIndex = _cursor.getInt(_cursorIndexOfCoursePageIndex);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        final int _tmpMaterialIndex;
        _tmpMaterialIndex = _cursor.getInt(_cursorIndexOfMaterialIndex);
        final int _tmpTotalMaterial;
        _tmpTotalMaterial = _cursor.getInt(_cursorIndexOfTotalMaterial);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        // Constructor arguments follow table column order, with sendStatus and sysTime last.
        _result = new MediaRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpCourseUnitIndex,_tmpCoursePageIndex,_tmpMaterialId,_tmpMaterialIndex,_tmpTotalMaterial,_tmpSendStatus,_tmpSysTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after close so a pooled query is never handed to another caller while its cursor
      // is still open.
      _statement.release();
    }
  }

  @Override
  public List<MediaRecord> getUnsentRecords() {
    final String _sql = "SELECT * FROM previous_material WHERE sendStatus=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookSubType");
      final int _cursorIndexOfCourseUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUnitIndex");
      final int _cursorIndexOfCoursePageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "coursePageIndex");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
      final int _cursorIndexOfMaterialIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIndex");
      final int _cursorIndexOfTotalMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "totalMaterial");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      // Capacity equals the row count, so the list never grows while filling. The cursor starts
      // before the first row, so moveToNext visits each row exactly once.
      final List<MediaRecord> _result = new ArrayList<MediaRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaRecord _item;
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
        final int _tmpCourseUnitIndex;
        _tmpCourseUnitIndex = _cursor.getInt(_cursorIndexOfCourseUnitIndex);
        final int _tmpCoursePageIndex;
        _tmpCoursePageIndex = _cursor.getInt(_cursorIndexOfCoursePageIndex);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        final int _tmpMaterialIndex;
        _tmpMaterialIndex = _cursor.getInt(_cursorIndexOfMaterialIndex);
        final int _tmpTotalMaterial;
        _tmpTotalMaterial = _cursor.getInt(_cursorIndexOfTotalMaterial);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        _item = new MediaRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpCourseUnitIndex,_tmpCoursePageIndex,_tmpMaterialId,_tmpMaterialIndex,_tmpTotalMaterial,_tmpSendStatus,_tmpSysTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MediaRecord> getRecordsByBookIds(int userId, List<Integer> bookIdList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM previous_material WHERE userId=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND bookId IN (");
    // A null list throws NullPointerException here. A very long list can exceed SQLite's limit on
    // bound parameters and fail when the query runs.
    final int _inputSize = bookIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for userId plus one per book id; the pooled query must be acquired with exactly
    // this count.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Book ids start at position 2 because position 1 holds userId.
    _argIndex = 2;
    for (Integer _item : bookIdList) {
      // A null entry is bound as SQL NULL. Since bookId IN (NULL) never matches, it adds no rows
      // but still takes a slot.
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
      final int _cursorIndexOfCourseUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUnitIndex");
      final int _cursorIndexOfCoursePageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "coursePageIndex");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
      final int _cursorIndexOfMaterialIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIndex");
      final int _cursorIndexOfTotalMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "totalMaterial");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      final List<MediaRecord> _result = new ArrayList<MediaRecord>(_cursor.getCount());
      // Duplicate ids in the list don't duplicate rows, because IN matches each stored row at most
      // once.
      while (_cursor.moveToNext()) {
        final MediaRecord _item_1;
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
        final int _tmpCourseUnitIndex;
        _tmpCourseUnitIndex = _cursor.getInt(_cursorIndexOfCourseUnitIndex);
        final int _tmpCoursePageIndex;
        _tmpCoursePageIndex = _cursor.getInt(_cursorIndexOfCoursePageIndex);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        final int _tmpMaterialIndex;
        _tmpMaterialIndex = _cursor.getInt(_cursorIndexOfMaterialIndex);
        final int _tmpTotalMaterial;
        _tmpTotalMaterial = _cursor.getInt(_cursorIndexOfTotalMaterial);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        _item_1 = new MediaRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpCourseUnitIndex,_tmpCoursePageIndex,_tmpMaterialId,_tmpMaterialIndex,_tmpTotalMaterial,_tmpSendStatus,_tmpSysTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MediaRecord> getRecordsByBookIdSet(int userId, Set<Integer> recordFilterBookList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM previous_material WHERE userId=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND bookId in(");
    final int _inputSize = recordFilterBookList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY sysTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // Set iteration order decides which id lands in which slot. IN doesn't depend on that order,
    // so any Set implementation yields the same rows.
    for (Integer _item : recordFilterBookList) {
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
      final int _cursorIndexOfCourseUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUnitIndex");
      final int _cursorIndexOfCoursePageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "coursePageIndex");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
      final int _cursorIndexOfMaterialIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIndex");
      final int _cursorIndexOfTotalMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "totalMaterial");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfSysTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sysTime");
      final List<MediaRecord> _result = new ArrayList<MediaRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaRecord _item_1;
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
        final int _tmpCourseUnitIndex;
        _tmpCourseUnitIndex = _cursor.getInt(_cursorIndexOfCourseUnitIndex);
        final int _tmpCoursePageIndex;
        _tmpCoursePageIndex = _cursor.getInt(_cursorIndexOfCoursePageIndex);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        final int _tmpMaterialIndex;
        _tmpMaterialIndex = _cursor.getInt(_cursorIndexOfMaterialIndex);
        final int _tmpTotalMaterial;
        _tmpTotalMaterial = _cursor.getInt(_cursorIndexOfTotalMaterial);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        final long _tmpSysTime;
        _tmpSysTime = _cursor.getLong(_cursorIndexOfSysTime);
        _item_1 = new MediaRecord(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpBookType,_tmpBookSubType,_tmpCourseUnitIndex,_tmpCoursePageIndex,_tmpMaterialId,_tmpMaterialIndex,_tmpTotalMaterial,_tmpSendStatus,_tmpSysTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearRecords(int totalMaterial, int userId, int bookId) {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared compiled statement; it must be released in the finally block so the next
    // caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTotal.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, totalMaterial);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, bookId);
    // Arguments are bound before the transaction starts, and the update runs inside it.
    // setTransactionSuccessful is reached only if executeUpdateDelete doesn't throw.
    __db.beginTransaction();
    try {
      // The count of changed rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is handed back even when the update throws.
      __preparedStmtOfUpdateTotal.release(_stmt);
    }
  }

  @Override
  public void upsertRecords(List<MediaRecord> recordList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every record reuses the same compiled INSERT OR REPLACE, rebinding all twelve values.
      __insertionAdapterOfMediaRecord.insert(recordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(MediaRecord... recordList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaRecord.insert(recordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecords(List<MediaRecord> recordList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the total number of rows changed, which is dropped here, so callers
      // can't tell how many records matched.
      __updateAdapterOfMediaRecord.handleMultiple(recordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
