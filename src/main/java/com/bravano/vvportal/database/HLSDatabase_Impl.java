/*
 * Defines the Room database that stores HLS playback data in two tables, hls_data and hls_info,
 * and hands out their DAOs. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops
 * and validates the schema. The configured factory then wraps that helper into the SQLite open
 * helper. onOpen records the opened database and starts the invalidation tracker, which watches
 * the same two tables that clearAllTables empties. Each DAO getter creates its instance on first
 * use and shares it afterwards.
 */
package com.bravano.vvportal.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import com.bravano.vvportal.multimedia.h1.a.HlsCacheBuilder;
import com.bravano.vvportal.multimedia.h1.a.HlsDataDaoImpl;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDao;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class HLSDatabase_Impl extends HLSDatabase {
    /**
     * Volatile so the double-checked creation in getPlayerDao publishes a fully built DAO to other
     * threads; it stays null until first requested.
     */
    private volatile HlsCacheBuilder hlsDataDao;

    private volatile HlsInfoDao hlsInfoDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // Delegate version 1 is the schema version. The two strings passed at the end are identity
        // hashes that Room checks against the value stored in room_master_table when an existing
        // file opens.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `hls_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyContent` BLOB, `xHead` TEXT, `xFoot` TEXT, `xVersion` TEXT, `xDuration` TEXT, `xSequence` TEXT, `xKeyStart` TEXT, `xKeyURI` TEXT, `xKeyIV` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `hls_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` TEXT, `url` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema hash. It must match the first hash passed to
                // RoomOpenHelper, or a later open rejects the file.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4bf7f25570d46bfe782944b8aecad22a')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `hls_data`");
                db.execSQL("DROP TABLE IF EXISTS `hls_info`");
                // Callbacks hear about the destructive migration only after both tables are gone,
                // so they see the emptied schema.
                if (mCallbacks != null) {
                    int size = mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }

            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    int size = mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) mCallbacks.get(i)).onCreate(db);
                    }
                }

            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // The database and invalidation tracker are set before any callback runs, so a
                // callback that queries or observes tables finds them ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    int size = mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) mCallbacks.get(i)).onOpen(db);
                    }
                }

            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers after a migration; this schema declares no FTS
                // tables.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Each Column gives name, type, not-null flag, primary-key position (0 for none),
                // default value and creation source. id is the only not-null column and holds key
                // position 1. The map is sized to the ten columns.
                HashMap dataColumns = new HashMap(10);
                dataColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                dataColumns.put("keyContent", new TableInfo.Column("keyContent", "BLOB", false, 0, null, 1));
                dataColumns.put("xHead", new TableInfo.Column("xHead", "TEXT", false, 0, null, 1));
                dataColumns.put("xFoot", new TableInfo.Column("xFoot", "TEXT", false, 0, null, 1));
                dataColumns.put("xVersion", new TableInfo.Column("xVersion", "TEXT", false, 0, null, 1));
                dataColumns.put("xDuration", new TableInfo.Column("xDuration", "TEXT", false, 0, null, 1));
                dataColumns.put("xSequence", new TableInfo.Column("xSequence", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyStart", new TableInfo.Column("xKeyStart", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyURI", new TableInfo.Column("xKeyURI", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyIV", new TableInfo.Column("xKeyIV", "TEXT", false, 0, null, 1));
                HashSet dataForeignKeys = new HashSet(0);
                HashSet dataIndices = new HashSet(0);
                TableInfo expectedData = new TableInfo("hls_data", dataColumns, dataForeignKeys, dataIndices);
                TableInfo foundData = TableInfo.read(db, "hls_data");
                // Returns at the first mismatch, so when both tables differ only hls_data appears
                // in the error.
                if (!expectedData.equals(foundData)) {
                    return new RoomOpenHelper.ValidationResult(false, "hls_data(com.bravano.vvportal.multimedia.datasource.local.HLSData).\n Expected:\n" + expectedData + "\n Found:\n" + foundData);
                }
                HashMap infoColumns = new HashMap(3);
                infoColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                infoColumns.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
                infoColumns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                HashSet infoForeignKeys = new HashSet(0);
                HashSet infoIndices = new HashSet(0);
                TableInfo expectedInfo = new TableInfo("hls_info", infoColumns, infoForeignKeys, infoIndices);
                TableInfo foundInfo = TableInfo.read(db, "hls_info");
                // The result is valid only when hls_info also matches, and then it carries no
                // message.
                return !expectedInfo.equals(foundInfo) ? new RoomOpenHelper.ValidationResult(false, "hls_info(com.bravano.vvportal.multimedia.datasource.local.HLSInfo).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo) : new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4bf7f25570d46bfe782944b8aecad22a", "16ea8beb511259dbea51b03772320bbe");
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder configBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        configBuilder.name(config.name);
        configBuilder.callback(openHelper);
        // The database name, with this helper as callback, goes to whatever factory the
        // configuration carries, so create, open and migrate events reach the delegate above.
        return config.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    public void clearAllTables() {
        // Fails fast on the main thread, since the deletes, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in the second leaves hls_data
            // unchanged too.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `hls_data`");
            _db.execSQL("DELETE FROM `hls_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes pending pages into the main
            // file before it is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If a caller already held one, endTransaction
            // only closed the inner level, inTransaction stays true and compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Tracks only hls_data and hls_info; no shadow or view tables map onto them.
        return new InvalidationTracker(this, shadowTables, viewTables, "hls_data", "hls_info");
    }

    @Override
    public HlsCacheBuilder getPlayerDao() {
        // The unlocked read is tried first. The second null check inside the lock stops two
        // threads that both saw null from creating two DAOs.
        if (hlsDataDao != null) {
            return hlsDataDao;
        } else {
            synchronized (this) {
                if (hlsDataDao == null) {
                    hlsDataDao = new HlsDataDaoImpl(this);
                }

                return hlsDataDao;
            }
        }
    }

    @Override
    public HlsInfoDao getSegmentDao() {
        // Same double-checked pattern as getPlayerDao, guarded by the same lock on this database.
        if (hlsInfoDao != null) {
            return hlsInfoDao;
        } else {
            synchronized (this) {
                if (hlsInfoDao == null) {
                    hlsInfoDao = new HlsInfoDaoImpl(this);
                }

                return hlsInfoDao;
            }
        }
    }
}
