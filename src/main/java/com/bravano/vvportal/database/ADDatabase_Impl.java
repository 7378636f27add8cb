/*
 * Implements ADDatabase for Room by building an open helper whose callback creates three tables
 * plus the room_master_table identity row. On each open, the callback checks the expected layout
 * of every table against what SQLite reports. clearAllTables empties the three tables in a single
 * transaction and then compacts the file. Each DAO getter creates its implementation once per
 * database object, locking on the same database instance, and the invalidation tracker watches the
 * same three tables.
 */
package com.bravano.vvportal.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdDaoImpl;
import com.bravano.vvportal.database.dao.BookAdRuleDao;
import com.bravano.vvportal.database.dao.BookAdRuleDaoImpl;
import com.bravano.vvportal.database.dao.RelBookAdDao;
import com.bravano.vvportal.database.dao.RelBookAdDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ADDatabase_Impl extends ADDatabase {
  // These cache the DAO implementations; volatile lets the unlocked first read in each getter see
  // an instance another thread fully constructed.
  private volatile BookAdDao bookAdDao;

  private volatile BookAdRuleDao bookAdRuleDao;

  private volatile RelBookAdDao relBookAdDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed with this delegate is the same one written into
    // room_master_table by createAllTables, so RoomOpenHelper can compare the stored identity with
    // the expected one. Changing either string alone makes them disagree.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // book_ad is keyed by id alone, and url is its only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad` (`id` INTEGER NOT NULL, `url` TEXT, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key (bookId, bookCId) allows at most one rule row per pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_ad_rule` (`skipStatus` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `bookCId`))");
        // All three columns form the key, so the same (bookADId, bookId, bookCId) triple can be
        // stored only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_book_ad` (`bookADId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCId` INTEGER NOT NULL, PRIMARY KEY(`bookADId`, `bookId`, `bookCId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash; INSERT OR REPLACE overwrites any earlier value
        // instead of failing on the existing id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8eb81723fa9f1ac24fd593ed2b90376e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped here; room_master_table is left in place, and
        // registered callbacks are then told a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `book_ad`");
        _db.execSQL("DROP TABLE IF EXISTS `book_ad_rule`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_book_ad`");
        // mCallbacks stays null when no callbacks were added, so every loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker initialised before user onOpen
        // callbacks run, so those callbacks find both ready.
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
        // This removes any FTS sync triggers before migration steps touch the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the column's position in the primary key, with 0 meaning
        // not part of it. For example, book_ad_rule uses bookId 1 and bookCId 2, which matches
        // PRIMARY KEY(bookId, bookCId) in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsBookAd = new HashMap<String, TableInfo.Column>(3);
        _columnsBookAd.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAd.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAd.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookAd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookAd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookAd = new TableInfo("book_ad", _columnsBookAd, _foreignKeysBookAd, _indicesBookAd);
        final TableInfo _existingBookAd = TableInfo.read(_db, "book_ad");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation with the entity class and both layouts in the message. Checking stops
        // at the first mismatched table.
        if (! _infoBookAd.equals(_existingBookAd)) {
          return new RoomOpenHelper.ValidationResult(false, "book_ad(com.bravano.vvportal.database.model.BookAD).\n"
                  + " Expected:\n" + _infoBookAd + "\n"
                  + " Found:\n" + _existingBookAd);
        }
        final HashMap<String, TableInfo.Column> _columnsBookAdRule = new HashMap<String, TableInfo.Column>(3);
        _columnsBookAdRule.put("skipStatus", new TableInfo.Column("skipStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAdRule.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookAdRule.put("bookCId", new TableInfo.Column("bookCId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookAdRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookAdRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookAdRule = new TableInfo("book_ad_rule", _columnsBookAdRule, _foreignKeysBookAdRule, _indicesBookAdRule);
        final TableInfo _existingBookAdRule = TableInfo.read(_db, "book_ad_rule");
        if (! _infoBookAdRule.equals(_existingBookAdRule)) {
          return new RoomOpenHelper.ValidationResult(false, "book_ad_rule(com.bravano.vvportal.database.model.BookADRule).\n"
                  + " Expected:\n" + _infoBookAdRule + "\n"
                  + " Found:\n" + _existingBookAdRule);
        }
        final HashMap<String, TableInfo.Column> _columnsRelBookAd = new HashMap<String, TableInfo.Column>(3);
        _columnsRelBookAd.put("bookADId", new TableInfo.Column("bookADId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelBookAd.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelBookAd.put("bookCId", new TableInfo.Column("bookCId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelBookAd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelBookAd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelBookAd = new TableInfo("rel_book_ad", _columnsRelBookAd, _foreignKeysRelBookAd, _indicesRelBookAd);
        final TableInfo _existingRelBookAd = TableInfo.read(_db, "rel_book_ad");
        if (! _infoRelBookAd.equals(_existingRelBookAd)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_book_ad(com.bravano.vvportal.database.model.RelBookAD).\n"
                  + " Expected:\n" + _infoRelBookAd + "\n"
                  + " Found:\n" + _existingRelBookAd);
        }
        // This is reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8eb81723fa9f1ac24fd593ed2b90376e", "cfe9b311c796cec53182440c6d01856a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory with this callback attached, so table creation
    // and validation happen when the helper first opens the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
      // This refuses to run on the main thread, since the deletes and VACUUM can be slow.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
          // Running the three deletes in one transaction means they are either all kept or all
          // rolled back.
          super.beginTransaction();
          _db.execSQL("DELETE FROM `book_ad`");
          _db.execSQL("DELETE FROM `book_ad_rule`");
          _db.execSQL("DELETE FROM `rel_book_ad`");
          super.setTransactionSuccessful();
      } finally {
          super.endTransaction();
          // These run in finally, after the transaction ends. A full WAL checkpoint comes first,
          // and VACUUM runs only when no enclosing transaction is still open, because SQLite
          // rejects VACUUM inside a transaction.
          _db.query("PRAGMA wal_checkpoint(FULL)").close();
          if (!_db.inTransaction()) {
              _db.execSQL("VACUUM");
          }
      }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Observers are
    // therefore notified only for writes to the three listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "book_ad","book_ad_rule","rel_book_ad");
  }

  @Override
  public BookAdDao bookAdDao() {
    // The fast path returns the cached DAO without locking. Otherwise the null check is repeated
    // under the lock on this database, which all three getters share, so only one implementation
    // is ever stored.
    if (bookAdDao != null) {
      return bookAdDao;
    } else {
      synchronized(this) {
        if(bookAdDao == null) {
          bookAdDao = new BookAdDaoImpl(this);
        }
        return bookAdDao;
      }
    }
  }

  @Override
  public BookAdRuleDao bookAdRuleDao() {
    if (bookAdRuleDao != null) {
      return bookAdRuleDao;
    } else {
      synchronized(this) {
        if(bookAdRuleDao == null) {
          bookAdRuleDao = new BookAdRuleDaoImpl(this);
        }
        return bookAdRuleDao;
      }
    }
  }

  @Override
  public RelBookAdDao relBookAdDao() {
    if (relBookAdDao != null) {
      return relBookAdDao;
    } else {
      synchronized(this) {
        if(relBookAdDao == null) {
          relBookAdDao = new RelBookAdDaoImpl(this);
        }
        return relBookAdDao;
      }
    }
  }
}
