/*
 * Defines the Room database that holds promo_data and distributor_data, both keyed by the pair
 * appId and baseUrl. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates these tables, then hands it to the configured factory. Through
 * PromoDatabase.buildDatabase that factory is SQLCipher's, so these callbacks run on the encrypted
 * file. onOpen records the database and starts the invalidation tracker over both tables. The DAO
 * getters lazily build one shared instance each.
 */
package com.bravano.vvportal.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import com.bravano.vvportal.promo.y.DistributorDao;
import com.bravano.vvportal.promo.y.DistributorDaoImpl;
import com.bravano.vvportal.promo.y.PromoDao;
import com.bravano.vvportal.promo.y.PromoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class PromoDatabase_Impl extends PromoDatabase {
    /**
     * Volatile for the double-checked creation in getDistributorDao; it stays null until first
     * requested.
     */
    private volatile DistributorDao distributorDao;

    private volatile PromoDao promoDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // Schema version 1. When an existing file opens, the identity hashes passed at the end
        // must match row 42 of room_master_table, or Room refuses the file.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // With PRIMARY KEY(appId, baseUrl), rows (1, a) and (1, b) can both exist, but a
                // second (1, a) conflicts. baseUrl must be non-null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `promo_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `cID` TEXT, `cUID` TEXT, `dID` TEXT, `startTime` TEXT, `endTime` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `distributor_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `distributorId` TEXT, `promotionId` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2d31297910b67f649125c00567881b9c')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Both tables are dropped before callbacks are told of the destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `promo_data`");
                db.execSQL("DROP TABLE IF EXISTS `distributor_data`");
                if (mCallbacks != null) {
                    int size = mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }

            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, so callbacks see the tables already
                // created.
                if (mCallbacks != null) {
                    int size = mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) mCallbacks.get(i)).onCreate(db);
                    }
                }

            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // The opened database and the tracker are in place before callbacks run, so
                // observers registered in a callback work.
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
                // Removes Room's FTS sync triggers after migration; no FTS tables are declared
                // here.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                HashMap promoColumns = new HashMap(7);
                // appId and baseUrl are both not-null, with key positions 1 and 2 matching their
                // order in the table's PRIMARY KEY clause.
                promoColumns.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, 1));
                promoColumns.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", true, 2, null, 1));
                promoColumns.put("cID", new TableInfo.Column("cID", "TEXT", false, 0, null, 1));
                promoColumns.put("cUID", new TableInfo.Column("cUID", "TEXT", false, 0, null, 1));
                promoColumns.put("dID", new TableInfo.Column("dID", "TEXT", false, 0, null, 1));
                promoColumns.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, 1));
                promoColumns.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, 1));
                HashSet promoForeignKeys = new HashSet(0);
                HashSet promoIndices = new HashSet(0);
                TableInfo expectedPromo = new TableInfo("promo_data", promoColumns, promoForeignKeys, promoIndices);
                TableInfo foundPromo = TableInfo.read(db, "promo_data");
                // Stops at the first table that differs, so the message names promo_data even if
                // distributor_data also mismatches.
                if (!expectedPromo.equals(foundPromo)) {
                    return new RoomOpenHelper.ValidationResult(false, "promo_data(com.bravano.vvportal.promo.datasource.PromoData).\n Expected:\n" + expectedPromo + "\n Found:\n" + foundPromo);
                }
                HashMap distributorColumns = new HashMap(4);
                distributorColumns.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, 1));
                distributorColumns.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", true, 2, null, 1));
                distributorColumns.put("distributorId", new TableInfo.Column("distributorId", "TEXT", false, 0, null, 1));
                distributorColumns.put("promotionId", new TableInfo.Column("promotionId", "TEXT", false, 0, null, 1));
                HashSet distributorForeignKeys = new HashSet(0);
                HashSet distributorIndices = new HashSet(0);
                TableInfo expectedDistributor = new TableInfo("distributor_data", distributorColumns, distributorForeignKeys, distributorIndices);
                TableInfo foundDistributor = TableInfo.read(db, "distributor_data");
                // The schema is valid only when both tables match their expected layouts.
                return !expectedDistributor.equals(foundDistributor) ? new RoomOpenHelper.ValidationResult(false, "distributor_data(com.bravano.vvportal.promo.datasource.DistributorData).\n Expected:\n" + expectedDistributor + "\n Found:\n" + foundDistributor) : new RoomOpenHelper.ValidationResult(true, null);
            }

        }, "2d31297910b67f649125c00567881b9c", "e931be4f600db8eba6f12fbbd154ba2f");
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder configBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        configBuilder.name(config.name);
        configBuilder.callback(openHelper);
        // For this database the factory comes from the builder in PromoDatabase, so the helper it
        // returns opens the file with the SQLCipher passphrase.
        return config.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    public void clearAllTables() {
        // Room skips this main-thread check when main-thread queries are allowed, as
        // PromoDatabase.buildDatabase sets.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction covers both deletes, so neither table is emptied unless the other is
            // too.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `promo_data`");
            _db.execSQL("DELETE FROM `distributor_data`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint after commit moves the deletions into the main file before
            // VACUUM rebuilds it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when an outer caller's
            // transaction is still open after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Observers are notified of changes to these two tables only.
        return new InvalidationTracker(this, shadowTables, viewTables, "promo_data", "distributor_data");
    }

    @Override
    public PromoDao getPromoDao() {
        // The lock is taken only while promoDao is still null. The inner check stops two racing
        // threads from building two DAOs.
        if (promoDao != null) {
            return promoDao;
        } else {
            synchronized (this) {
                if (promoDao == null) {
                    promoDao = new PromoDaoImpl(this);
                }

                return promoDao;
            }
        }
    }

    @Override
    public DistributorDao getDistributorDao() {
        // Same pattern as getPromoDao, sharing the lock on this database.
        if (distributorDao != null) {
            return distributorDao;
        } else {
            synchronized (this) {
                if (distributorDao == null) {
                    distributorDao = new DistributorDaoImpl(this);
                }

                return distributorDao;
            }
        }
    }
}
