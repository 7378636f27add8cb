package com.bravano.vvportal.database;

import androidx.room.g_2;
import androidx.room.j_2;
import androidx.room.l_2;
import androidx.room.s.f_2;

import com.bravano.vvportal.promo.y.DistributorDao;
import com.bravano.vvportal.promo.y.DistributorDaoImpl;
import com.bravano.vvportal.promo.y.PromoDao;
import com.bravano.vvportal.promo.y.PromoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementation of PromoDatabase. Both tables are keyed by the pair (appId, baseUrl), so each app
 * and server pair holds at most one row.
 */
public final class PromoDatabase_Impl extends PromoDatabase {
    private volatile DistributorDao distributorDao;

    private volatile PromoDao promoDao;

    @Override
    protected b.s.a.c_2 a(androidx.room.a_2 config) {
        l_2 openHelper = new l_2(config, new l_2.a_2(1) {
            @Override
            public void a(b.s.a.b_2 db) {
                // Neither table has an autoincrement id. Writing a row again for the same appId
                // and baseUrl conflicts on the composite primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `promo_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `cID` TEXT, `cUID` TEXT, `dID` TEXT, `startTime` TEXT, `endTime` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `distributor_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `distributorId` TEXT, `promotionId` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must match the first hash passed after the callback object, or the
                // stored schema is reported as changed.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2d31297910b67f649125c00567881b9c')");
            }

            @Override
            public void b(b.s.a.b_2 db) {
                // Both tables are dropped before the registered callbacks run with the emptied
                // store.
                db.execSQL("DROP TABLE IF EXISTS `promo_data`");
                db.execSQL("DROP TABLE IF EXISTS `distributor_data`");
                if (PromoDatabase_Impl.this.g != null) {
                    int size = PromoDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) PromoDatabase_Impl.this.g.get(i)).b(db);
                    }
                }

            }

            @Override
            protected void c(b.s.a.b_2 db) {
                // The callback list may be null, so it is tested before iterating.
                if (PromoDatabase_Impl.this.g != null) {
                    int size = PromoDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) PromoDatabase_Impl.this.g.get(i)).a(db);
                    }
                }

            }

            @Override
            public void d(b.s.a.b_2 db) {
                // The handle is kept before a(db) and the callbacks run, so they can reach this
                // database through it.
                PromoDatabase_Impl.this.a = db;
                PromoDatabase_Impl.this.a(db);
                if (PromoDatabase_Impl.this.g != null) {
                    int size = PromoDatabase_Impl.this.g.size();

                    for (int i = 0; i < size; ++i) {
                        ((j_2.b_2) PromoDatabase_Impl.this.g.get(i)).c(db);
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
                HashMap promoColumns = new HashMap(7);
                // The primary-key positions 1 and 2 give the column order of PRIMARY KEY(appId,
                // baseUrl). Swapping them makes this check fail against the created table.
                promoColumns.put("appId", new f_2.a_2("appId", "INTEGER", true, 1, null, 1));
                promoColumns.put("baseUrl", new f_2.a_2("baseUrl", "TEXT", true, 2, null, 1));
                promoColumns.put("cID", new f_2.a_2("cID", "TEXT", false, 0, null, 1));
                promoColumns.put("cUID", new f_2.a_2("cUID", "TEXT", false, 0, null, 1));
                promoColumns.put("dID", new f_2.a_2("dID", "TEXT", false, 0, null, 1));
                promoColumns.put("startTime", new f_2.a_2("startTime", "TEXT", false, 0, null, 1));
                promoColumns.put("endTime", new f_2.a_2("endTime", "TEXT", false, 0, null, 1));
                HashSet promoForeignKeys = new HashSet(0);
                HashSet promoIndices = new HashSet(0);
                f_2 expectedPromo = new f_2("promo_data", promoColumns, promoForeignKeys, promoIndices);
                f_2 foundPromo = f_2.a(db, "promo_data");
                // Returns on the first mismatching table. Expected and found layouts are both put
                // in the message.
                if (!expectedPromo.equals(foundPromo)) {
                    return new l_2.b_2(false, "promo_data(com.bravano.vvportal.promo.datasource.PromoData).\n Expected:\n" + expectedPromo + "\n Found:\n" + foundPromo);
                }
                HashMap distributorColumns = new HashMap(4);
                distributorColumns.put("appId", new f_2.a_2("appId", "INTEGER", true, 1, null, 1));
                distributorColumns.put("baseUrl", new f_2.a_2("baseUrl", "TEXT", true, 2, null, 1));
                distributorColumns.put("distributorId", new f_2.a_2("distributorId", "TEXT", false, 0, null, 1));
                distributorColumns.put("promotionId", new f_2.a_2("promotionId", "TEXT", false, 0, null, 1));
                HashSet distributorForeignKeys = new HashSet(0);
                HashSet distributorIndices = new HashSet(0);
                f_2 expectedDistributor = new f_2("distributor_data", distributorColumns, distributorForeignKeys, distributorIndices);
                f_2 foundDistributor = f_2.a(db, "distributor_data");
                // Success with no message only when distributor_data also matches.
                return !expectedDistributor.equals(foundDistributor) ? new l_2.b_2(false, "distributor_data(com.bravano.vvportal.promo.datasource.DistributorData).\n Expected:\n" + expectedDistributor + "\n Found:\n" + foundDistributor) : new l_2.b_2(true, null);
            }

        }, "2d31297910b67f649125c00567881b9c", "e931be4f600db8eba6f12fbbd154ba2f");
        b.s.a.c_2.b_2.a_2 configBuilder = b.s.a.c_2.b_2.a(config.b);
        configBuilder.a(config.c);
        configBuilder.a(openHelper);
        return config.a.create(configBuilder.a());
    }

    @Override
    protected g_2 d() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new g_2(this, shadowTables, viewTables, "promo_data", "distributor_data");
    }

    @Override
    public PromoDao getPromoDao() {
        // Double-checked lazy creation on the volatile field, so concurrent callers share one DAO.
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
        // Same pattern as getPromoDao, locking on this same instance.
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
