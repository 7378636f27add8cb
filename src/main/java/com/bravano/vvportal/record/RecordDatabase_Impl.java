/*
 * Implements RecordDatabase on Room's runtime: it creates, checks and clears five SQLite tables
 * and hands out one instance of each DAO. createOpenHelper wraps a schema delegate in a
 * RoomOpenHelper. On open, that helper either creates the tables in a fresh file or compares the
 * stored layout against the expected one. The invalidation tracker watches the same five tables so
 * observers hear of writes. Each DAO getter lazily builds its implementation once under a lock on
 * this database object, and passes this object to it so it can run its queries.
 */
package com.bravano.vvportal.record;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RecordDatabase_Impl extends RecordDatabase {
  /**
   * Each DAO field is volatile, so the unlocked first read in its getter sees a fully built
   * instance published by another thread.
   */
  private volatile MaterialRecordDao statConfigDao;

  private volatile ProgressRecordDao materialRecordDao;

  private volatile ApiPullDao apiPullDao;

  private volatile ApiPushDao apiPushDao;

  private volatile StatConfigDao previousMaterialDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The two hash strings after the delegate let
    // RoomOpenHelper tell whether an existing file was created from this same schema; the first is
    // also the value written into room_master_table below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // material_record is keyed by the triple userId, bookId, lessonId, giving one row per
        // user, book and lesson. Its three position and duration columns are REAL, the rest are
        // INTEGER, and all are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `material_record` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `bookSubType` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `lessonIndex` INTEGER NOT NULL, `lessonType` INTEGER NOT NULL, `materialPosition` REAL NOT NULL, `materialSubPosition` REAL NOT NULL, `materialDuration` REAL NOT NULL, `finishStatus` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL, `sysTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `lessonId`))");
        // previous_material holds one row per userId and bookId pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `previous_material` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `bookSubType` INTEGER NOT NULL, `courseUnitIndex` INTEGER NOT NULL, `coursePageIndex` INTEGER NOT NULL, `materialId` INTEGER NOT NULL, `materialIndex` INTEGER NOT NULL, `totalMaterial` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL, `sysTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`))");
        // api_pull keeps a count and time per bookId, and api_push does the same per userId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `api_pull` (`bookId` INTEGER NOT NULL, `count` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `api_push` (`userId` INTEGER NOT NULL, `count` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // stat_config is the only table with an AUTOINCREMENT id, so SQLite never reuses an id
        // once it has been assigned.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stat_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sendStatus` INTEGER NOT NULL, `sendType` INTEGER NOT NULL, `sendBound` INTEGER NOT NULL, `pullStatus` INTEGER NOT NULL, `pullType` INTEGER NOT NULL, `pullBound` INTEGER NOT NULL)");
        // room_master_table stores the schema identity in a single row with the fixed id 42.
        // INSERT OR REPLACE keeps it to that one row if the tables are created again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd34b389efb48c9d5193e7d6e645f4c42')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five data tables but not room_master_table. When Room recreates the schema
        // after this drop, createAllTables rewrites that table's row.
        _db.execSQL("DROP TABLE IF EXISTS `material_record`");
        _db.execSQL("DROP TABLE IF EXISTS `previous_material`");
        _db.execSQL("DROP TABLE IF EXISTS `api_pull`");
        _db.execSQL("DROP TABLE IF EXISTS `api_push`");
        _db.execSQL("DROP TABLE IF EXISTS `stat_config`");
        // Registered callbacks are told only after the drop, so they see the emptied database; the
        // loop is skipped when mCallbacks is null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Called for a newly created file after createAllTables has run, so each callback sees the
        // full schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and the invalidation tracker initialised before user callbacks
        // run, so any query a callback issues goes through a tracked connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers Room left behind before migration steps alter the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the live shape of each table, read with TableInfo.read, against the expected
      // columns, keys and indices, in the same order the tables were created. It returns the first
      // mismatch with an Expected and Found dump, and reports success only when all five tables
      // match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMaterialRecord = new HashMap<String, TableInfo.Column>(14);
        // Column arguments are the name, the SQL type, the NOT NULL flag, the 1-based position in
        // the primary key (0 for non-key columns) and the default value. Here userId, bookId and
        // lessonId take positions 1, 2 and 3, matching their order inside PRIMARY KEY(...).
        _columnsMaterialRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsMaterialRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, 1));
        _columnsMaterialRecord.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("bookSubType", new TableInfo.Column("bookSubType", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 3, null, 1));
        _columnsMaterialRecord.put("lessonIndex", new TableInfo.Column("lessonIndex", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("lessonType", new TableInfo.Column("lessonType", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("materialPosition", new TableInfo.Column("materialPosition", "REAL", true, 0, null, 1));
        _columnsMaterialRecord.put("materialSubPosition", new TableInfo.Column("materialSubPosition", "REAL", true, 0, null, 1));
        _columnsMaterialRecord.put("materialDuration", new TableInfo.Column("materialDuration", "REAL", true, 0, null, 1));
        _columnsMaterialRecord.put("finishStatus", new TableInfo.Column("finishStatus", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, 1));
        _columnsMaterialRecord.put("sysTime", new TableInfo.Column("sysTime", "INTEGER", true, 0, null, 1));
        // Empty sets: the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMaterialRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMaterialRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMaterialRecord = new TableInfo("material_record", _columnsMaterialRecord, _foreignKeysMaterialRecord, _indicesMaterialRecord);
        final TableInfo _existingMaterialRecord = TableInfo.read(_db, "material_record");
        // A difference in a column's type, nullability or key position, or a missing or extra
        // column, fails validation and skips the checks for the remaining tables.
        if (! _infoMaterialRecord.equals(_existingMaterialRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "material_record(com.bravano.vvportal.record.MaterialRecord).\n"
                  + " Expected:\n" + _infoMaterialRecord + "\n"
                  + " Found:\n" + _existingMaterialRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsPreviousMaterial = new HashMap<String, TableInfo.Column>(12);
        // previous_material's composite key is userId then bookId, so bookId carries position 2.
        _columnsPreviousMaterial.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsPreviousMaterial.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, 1));
        _columnsPreviousMaterial.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("bookSubType", new TableInfo.Column("bookSubType", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("courseUnitIndex", new TableInfo.Column("courseUnitIndex", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("coursePageIndex", new TableInfo.Column("coursePageIndex", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("materialId", new TableInfo.Column("materialId", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("materialIndex", new TableInfo.Column("materialIndex", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("totalMaterial", new TableInfo.Column("totalMaterial", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, 1));
        _columnsPreviousMaterial.put("sysTime", new TableInfo.Column("sysTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreviousMaterial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreviousMaterial = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreviousMaterial = new TableInfo("previous_material", _columnsPreviousMaterial, _foreignKeysPreviousMaterial, _indicesPreviousMaterial);
        final TableInfo _existingPreviousMaterial = TableInfo.read(_db, "previous_material");
        if (! _infoPreviousMaterial.equals(_existingPreviousMaterial)) {
          return new RoomOpenHelper.ValidationResult(false, "previous_material(com.bravano.vvportal.record.PreviousMaterial).\n"
                  + " Expected:\n" + _infoPreviousMaterial + "\n"
                  + " Found:\n" + _existingPreviousMaterial);
        }
        final HashMap<String, TableInfo.Column> _columnsApiPull = new HashMap<String, TableInfo.Column>(3);
        // A single-column key, such as bookId here, gets position 1.
        _columnsApiPull.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, 1));
        _columnsApiPull.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsApiPull.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiPull = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiPull = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiPull = new TableInfo("api_pull", _columnsApiPull, _foreignKeysApiPull, _indicesApiPull);
        final TableInfo _existingApiPull = TableInfo.read(_db, "api_pull");
        if (! _infoApiPull.equals(_existingApiPull)) {
          return new RoomOpenHelper.ValidationResult(false, "api_pull(com.bravano.vvportal.record.RecordApiPull).\n"
                  + " Expected:\n" + _infoApiPull + "\n"
                  + " Found:\n" + _existingApiPull);
        }
        final HashMap<String, TableInfo.Column> _columnsApiPush = new HashMap<String, TableInfo.Column>(3);
        _columnsApiPush.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsApiPush.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsApiPush.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiPush = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiPush = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiPush = new TableInfo("api_push", _columnsApiPush, _foreignKeysApiPush, _indicesApiPush);
        final TableInfo _existingApiPush = TableInfo.read(_db, "api_push");
        if (! _infoApiPush.equals(_existingApiPush)) {
          return new RoomOpenHelper.ValidationResult(false, "api_push(com.bravano.vvportal.record.RecordApiPush).\n"
                  + " Expected:\n" + _infoApiPush + "\n"
                  + " Found:\n" + _existingApiPush);
        }
        final HashMap<String, TableInfo.Column> _columnsStatConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsStatConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStatConfig.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, 1));
        _columnsStatConfig.put("sendType", new TableInfo.Column("sendType", "INTEGER", true, 0, null, 1));
        _columnsStatConfig.put("sendBound", new TableInfo.Column("sendBound", "INTEGER", true, 0, null, 1));
        _columnsStatConfig.put("pullStatus", new TableInfo.Column("pullStatus", "INTEGER", true, 0, null, 1));
        _columnsStatConfig.put("pullType", new TableInfo.Column("pullType", "INTEGER", true, 0, null, 1));
        _columnsStatConfig.put("pullBound", new TableInfo.Column("pullBound", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatConfig = new TableInfo("stat_config", _columnsStatConfig, _foreignKeysStatConfig, _indicesStatConfig);
        final TableInfo _existingStatConfig = TableInfo.read(_db, "stat_config");
        if (! _infoStatConfig.equals(_existingStatConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "stat_config(com.bravano.vvportal.record.RecordStatConfig).\n"
                  + " Expected:\n" + _infoStatConfig + "\n"
                  + " Found:\n" + _existingStatConfig);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d34b389efb48c9d5193e7d6e645f4c42", "de4c342152f62abe786084b542da6cde");
    // The open helper is built from Room's configuration with the same context and file name. The
    // RoomOpenHelper is set as the callback that drives create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory taken from the configuration creates the concrete helper, so this class does not
    // choose the SQLite backend.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
      // Throws when called on the main thread, unless the database allows main-thread queries,
      // because the deletes and VACUUM below can block.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
          // All five deletes share one transaction, so either every table is emptied or, if one
          // fails, endTransaction rolls all of them back.
          super.beginTransaction();
          _db.execSQL("DELETE FROM `material_record`");
          _db.execSQL("DELETE FROM `previous_material`");
          _db.execSQL("DELETE FROM `api_pull`");
          _db.execSQL("DELETE FROM `api_push`");
          _db.execSQL("DELETE FROM `stat_config`");
          super.setTransactionSuccessful();
      } finally {
          super.endTransaction();
          // This finally block runs even after a failed delete. A FULL WAL checkpoint copies
          // pending log pages into the main file, and the returned cursor is closed at once
          // because only that side effect matters.
          _db.query("PRAGMA wal_checkpoint(FULL)").close();
          // SQLite refuses to VACUUM inside a transaction, so it is skipped while an enclosing
          // transaction is still open. Otherwise VACUUM shrinks the file after the deletes.
          if (!_db.inTransaction()) {
              _db.execSQL("VACUUM");
          }
      }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views; the trailing names are the tables whose
    // writes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "material_record","previous_material","api_pull","api_push","stat_config");
  }

  /**
   * Returns the one StatConfigDaoImpl for this database. The unlocked check serves later calls,
   * and the second check inside the lock stops two first callers from each creating one.
   */
  @Override
  public StatConfigDao getPreviousMaterialDao() {
    if (previousMaterialDao != null) {
      return previousMaterialDao;
    } else {
      synchronized(this) {
        if(previousMaterialDao == null) {
          previousMaterialDao = new StatConfigDaoImpl(this);
        }
        return previousMaterialDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern; the ProgressRecordDao handed out is a
   * PreviousMaterialDaoImpl.
   */
  @Override
  public ProgressRecordDao getMaterialRecordDao() {
    if (materialRecordDao != null) {
      return materialRecordDao;
    } else {
      synchronized(this) {
        if(materialRecordDao == null) {
          materialRecordDao = new PreviousMaterialDaoImpl(this);
        }
        return materialRecordDao;
      }
    }
  }

  /**
   * Builds ApiPullDaoImpl once, on the first call, under the database lock.
   */
  @Override
  public ApiPullDao getApiPullDao() {
    if (apiPullDao != null) {
      return apiPullDao;
    } else {
      synchronized(this) {
        if(apiPullDao == null) {
          apiPullDao = new ApiPullDaoImpl(this);
        }
        return apiPullDao;
      }
    }
  }

  /**
   * Builds ApiPushDaoImpl once, on the first call, under the same lock on this.
   */
  @Override
  public ApiPushDao getApiPushDao() {
    if (apiPushDao != null) {
      return apiPushDao;
    } else {
      synchronized(this) {
        if(apiPushDao == null) {
          apiPushDao = new ApiPushDaoImpl(this);
        }
        return apiPushDao;
      }
    }
  }

  /**
   * The MaterialRecordDao returned is a MaterialRecordDaoImpl, created once and cached in the
   * field named statConfigDao.
   */
  @Override
  public MaterialRecordDao getStatConfigDao() {
    if (statConfigDao != null) {
      return statConfigDao;
    } else {
      synchronized(this) {
        if(statConfigDao == null) {
          statConfigDao = new MaterialRecordDaoImpl(this);
        }
        return statConfigDao;
      }
    }
  }
}
