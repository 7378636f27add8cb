/*
 * Concrete database that Room loads for DatabaseDictMain; it creates, checks and empties the
 * HotWord and DictSearchBean tables. createOpenHelper wraps a RoomOpenHelper delegate in a
 * configuration and passes it to the configured open-helper factory, which for this database is
 * the SQLCipher factory set in buildDatabase. On open, Room compares the stored identity hash with
 * the one given here and runs onValidateSchema against the live tables when needed. The DAO and
 * the invalidation tracker share this instance, and clearAllTables empties both tables in one
 * transaction.
 */
package com.bravano.vvportal.dict.main.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.HotWordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDictMain_Impl extends DatabaseDictMain {
    // Created lazily by getHotWordDao; volatile so the unlocked first check sees a fully
    // constructed DAO.
    private volatile HotWordDao _hotWordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the first hash string passed after this delegate must equal the one
        // that createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names here must match those in onValidateSchema and in the SQL in
                // HotWordDaoImpl; indexXID is the primary key, so inserting the same index under
                // INSERT OR REPLACE replaces the row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HotWord` (`indexXID` INTEGER NOT NULL, `showWordValue` TEXT, `offsetXId` INTEGER NOT NULL, `entryXId` INTEGER NOT NULL, `refId` TEXT, PRIMARY KEY(`indexXID`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DictSearchBean` (`indexXId` INTEGER NOT NULL, `wordValue` TEXT, `translationValue` TEXT, `entryValue` TEXT, `type` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `entryXId` INTEGER NOT NULL, `refId` TEXT, `prtId` TEXT, PRIMARY KEY(`indexXId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 of room_master_table holds the identity hash; if it differs from the hash
                // given to RoomOpenHelper on a later open, Room refuses the file with an error.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '070bb095e01d10092b3a8176faa39f43')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs only on a destructive migration; callbacks are told only after both tables
                // are dropped.
                _db.execSQL("DROP TABLE IF EXISTS `HotWord`");
                _db.execSQL("DROP TABLE IF EXISTS `DictSearchBean`");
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
                // mDatabase is set before the tracker is initialised and before the callbacks run,
                // because both may use it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers after a migration; neither table here is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file. The first mismatch returns a failed result holding both
                // descriptions, and validation passes only when both tables match.
                final HashMap<String, TableInfo.Column> _columnsHotWord = new HashMap<String, TableInfo.Column>(5);
                // The 1 marks indexXID as position one of the primary key, and 0 means a column is
                // not part of the key. The boolean is NOT NULL, so int fields map to true and
                // String fields to false.
                _columnsHotWord.put("indexXID", new TableInfo.Column("indexXID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHotWord.put("showWordValue", new TableInfo.Column("showWordValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHotWord.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHotWord.put("entryXId", new TableInfo.Column("entryXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHotWord.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHotWord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHotWord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHotWord = new TableInfo("HotWord", _columnsHotWord, _foreignKeysHotWord, _indicesHotWord);
                final TableInfo _existingHotWord = TableInfo.read(_db, "HotWord");
                // Compared on name, columns and foreign keys; the foreign key and index sets are
                // empty here.
                if (! _infoHotWord.equals(_existingHotWord)) {
                    return new RoomOpenHelper.ValidationResult(false, "HotWord(com.bravano.vvportal.dict.main.data.bean.HotWord).\n"
                            + " Expected:\n" + _infoHotWord + "\n"
                            + " Found:\n" + _existingHotWord);
                }
                final HashMap<String, TableInfo.Column> _columnsDictSearchBean = new HashMap<String, TableInfo.Column>(9);
                _columnsDictSearchBean.put("indexXId", new TableInfo.Column("indexXId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("wordValue", new TableInfo.Column("wordValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("translationValue", new TableInfo.Column("translationValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("entryValue", new TableInfo.Column("entryValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("entryXId", new TableInfo.Column("entryXId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDictSearchBean.put("prtId", new TableInfo.Column("prtId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDictSearchBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDictSearchBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDictSearchBean = new TableInfo("DictSearchBean", _columnsDictSearchBean, _foreignKeysDictSearchBean, _indicesDictSearchBean);
                final TableInfo _existingDictSearchBean = TableInfo.read(_db, "DictSearchBean");
                if (! _infoDictSearchBean.equals(_existingDictSearchBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "DictSearchBean(com.bravano.vvportal.dict.search.data.DictSearchBean).\n"
                            + " Expected:\n" + _infoDictSearchBean + "\n"
                            + " Found:\n" + _existingDictSearchBean);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "070bb095e01d10092b3a8176faa39f43", "f4d5d8ac43f50088258e34caabb91b87");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
        // configuration.sqliteOpenHelperFactory is the SupportFactory from buildDatabase, so the
        // helper returned here opens the file with the SQLCipher passphrase.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since buildDatabase does not allow main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves both tables as they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `HotWord`");
            _db.execSQL("DELETE FROM `DictSearchBean`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a full WAL checkpoint writes the log into the main
            // file. VACUUM then compacts the file, but only when no outer transaction is still
            // open, because SQLite cannot VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so observers are keyed only on the two table
        // names.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HotWord","DictSearchBean");
    }

    @Override
    public HotWordDao getHotWordDao() {
        // Double-checked locking: the first test skips the lock once the DAO exists, and the
        // second stops two threads from each creating one.
        if (_hotWordDao != null) {
            return _hotWordDao;
        } else {
            synchronized(this) {
                if(_hotWordDao == null) {
                    _hotWordDao = new HotWordDaoImpl(this);
                }
                return _hotWordDao;
            }
        }
    }
}
