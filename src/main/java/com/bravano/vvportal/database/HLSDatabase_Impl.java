package com.bravano.vvportal.database;

import androidx.room.g_2;
import androidx.room.j_2;
import androidx.room.l_2;
import androidx.room.s.f_2;

import com.bravano.vvportal.multimedia.h1.a.HlsCacheBuilder;
import com.bravano.vvportal.multimedia.h1.a.HlsDataDaoImpl;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDao;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room-style implementation of HLSDatabase with two tables, hls_data and hls_info. The schema text
 * here, the identity hash and the column checks below must all change together.
 */
public final class HLSDatabase_Impl extends HLSDatabase {
    private volatile HlsCacheBuilder hlsDataDao;

    private volatile HlsInfoDao hlsInfoDao;

    @Override
    protected b.s.a.c_2 a(androidx.room.a_2 config) {
        // Schema version 1 is passed in here. It must match the version the abstract database
        // declares, or opening the store will not line up with the migrations.
        l_2 openHelper = new l_2(config, new l_2.a_2(1) {
            @Override
            public void a(b.s.a.b_2 db) {
                // The id column uses AUTOINCREMENT, so SQLite never reuses ids of deleted rows.
                // Every other column is nullable, which the column checks below expect.
                db.execSQL("CREATE TABLE IF NOT EXISTS `hls_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyContent` BLOB, `xHead` TEXT, `xFoot` TEXT, `xVersion` TEXT, `xDuration` TEXT, `xSequence` TEXT, `xKeyStart` TEXT, `xKeyURI` TEXT, `xKeyIV` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `hls_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` TEXT, `url` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the one the identity check reads. The hash string must equal the first
                // hash passed at the end of this constructor, or the store is treated as
                // mismatched.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4bf7f25570d46bfe782944b8aecad22a')");
            }

            @Override
            public void b(b.s.a.b_2 db) {
                // Both tables are dropped before the callbacks in g run, so callbacks see the
                // store already emptied. Any rows cached in these tables are lost.
                db.execSQL("DROP TABLE IF EXISTS `hls_data`");
                db.execSQL("DROP TABLE IF EXISTS `hls_info`");
                // The callback list may be null when none were registered, so it is checked before
                // looping.
                if (HLSDatabase_Impl.this.g != null) {
                    int size = HLSDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) HLSDatabase_Impl.this.g.get(i)).b(db);
                    }
                }

            }

            @Override
            protected void c(b.s.a.b_2 db) {
                if (HLSDatabase_Impl.this.g != null) {
                    int size = HLSDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) HLSDatabase_Impl.this.g.get(i)).a(db);
                    }
                }

            }

            @Override
            public void d(b.s.a.b_2 db) {
                // The handle is stored before a(db) and the callbacks run, so code reached from
                // them can already use this database.
                HLSDatabase_Impl.this.a = db;
                HLSDatabase_Impl.this.a(db);
                if (HLSDatabase_Impl.this.g != null) {
                    int size = HLSDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) HLSDatabase_Impl.this.g.get(i)).c(db);
                    }
                }

            }

            @Override
            public void e(b.s.a.b_2 db) {
            }

            @Override
            public void f(b.s.a.b_2 db) {
                androidx.room.s.c_2.a(db);
            }

            @Override
            protected l_2.b_2 g(b.s.a.b_2 db) {
                // The capacity of 10 matches the ten columns of hls_data. Each entry must mirror
                // the CREATE statement exactly: name, type, not-null flag and primary-key position
                // (1 for id, 0 otherwise).
                HashMap dataColumns = new HashMap(10);
                dataColumns.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                dataColumns.put("keyContent", new f_2.a_2("keyContent", "BLOB", false, 0, null, 1));
                dataColumns.put("xHead", new f_2.a_2("xHead", "TEXT", false, 0, null, 1));
                dataColumns.put("xFoot", new f_2.a_2("xFoot", "TEXT", false, 0, null, 1));
                dataColumns.put("xVersion", new f_2.a_2("xVersion", "TEXT", false, 0, null, 1));
                dataColumns.put("xDuration", new f_2.a_2("xDuration", "TEXT", false, 0, null, 1));
                dataColumns.put("xSequence", new f_2.a_2("xSequence", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyStart", new f_2.a_2("xKeyStart", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyURI", new f_2.a_2("xKeyURI", "TEXT", false, 0, null, 1));
                dataColumns.put("xKeyIV", new f_2.a_2("xKeyIV", "TEXT", false, 0, null, 1));
                HashSet dataForeignKeys = new HashSet(0);
                HashSet dataIndices = new HashSet(0);
                f_2 expectedData = new f_2("hls_data", dataColumns, dataForeignKeys, dataIndices);
                f_2 foundData = f_2.a(db, "hls_data");
                // The check stops at the first table that differs. The message carries both
                // expected and found layouts so a mismatch can be diagnosed.
                if (!expectedData.equals(foundData)) {
                    return new l_2.b_2(false, "hls_data(com.bravano.vvportal.multimedia.datasource.local.HLSData).\n Expected:\n" + expectedData + "\n Found:\n" + foundData);
                }
                HashMap infoColumns = new HashMap(3);
                infoColumns.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                infoColumns.put("duration", new f_2.a_2("duration", "TEXT", false, 0, null, 1));
                infoColumns.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
                HashSet infoForeignKeys = new HashSet(0);
                HashSet infoIndices = new HashSet(0);
                f_2 expectedInfo = new f_2("hls_info", infoColumns, infoForeignKeys, infoIndices);
                f_2 foundInfo = f_2.a(db, "hls_info");
                // The result is true with no message only when both tables match.
                return !expectedInfo.equals(foundInfo) ? new l_2.b_2(false, "hls_info(com.bravano.vvportal.multimedia.datasource.local.HLSInfo).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo) : new l_2.b_2(true, null);
            }
        }, "4bf7f25570d46bfe782944b8aecad22a", "16ea8beb511259dbea51b03772320bbe");
        b.s.a.c_2.b_2.a_2 configBuilder = b.s.a.c_2.b_2.a(config.b);
        configBuilder.a(config.c);
        configBuilder.a(openHelper);
        return config.a.create(configBuilder.a());
    }

    @Override
    protected g_2 d() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new g_2(this, shadowTables, viewTables, "hls_data", "hls_info");
    }

    @Override
    public HlsCacheBuilder getPlayerDao() {
        // Double-checked lazy creation. The volatile field plus the second null test inside the
        // lock ensure only one DAO is built even when threads race.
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
        // Same double-checked pattern as getPlayerDao, locking on this same instance.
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
