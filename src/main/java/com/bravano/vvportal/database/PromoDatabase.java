/*
 * Builds one process-wide PromoDatabase opened through SQLCipher, so promo_database.db is
 * encrypted with a passphrase derived from buildKey.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.promo.y.DistributorDao;
import com.bravano.vvportal.promo.y.PromoDao;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public abstract class PromoDatabase extends RoomDatabase {

    public abstract PromoDao getPromoDao();
    public abstract DistributorDao getDistributorDao();

    private static volatile PromoDatabase instance;

    public static PromoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoDatabase.class) {
                if (instance == null) {
                    // This is the only call to buildDatabase, always with inMemory false, so every
                    // caller shares one file-backed instance.
                    instance = buildDatabase(context, false);
                }
            }
        }
        return instance;
    }

    private static PromoDatabase buildDatabase(Context context, boolean inMemory) {
        // Using the application context keeps the singleton from holding an Activity that passed
        // itself in.
        Context appContext = context.getApplicationContext();
        RoomDatabase.Builder<PromoDatabase> builder;
        if (inMemory) {
            builder = Room.inMemoryDatabaseBuilder(appContext, PromoDatabase.class);
        } else {
            builder = Room.databaseBuilder(appContext, PromoDatabase.class, "promo_database.db");
        }

        // The database is encrypted with SQLCipher using a derived passphrase
        byte[] passphrase = SQLiteDatabase.getBytes(buildKey(String.valueOf(1490087072)).toCharArray());
        // Every run must produce the same passphrase. If buildKey's result changes, the existing
        // encrypted file can no longer be opened.
        SupportFactory factory = new SupportFactory(passphrase);
        builder.openHelperFactory(factory);

        // Lets DAO calls run on the main thread, where Room would otherwise throw.
        builder.allowMainThreadQueries();

        return (PromoDatabase) builder.build();
    }

    /**
     * The key is whatever DemoTool.socialESona returns for these four strings, one of them the
     * number passed in by buildDatabase.
     */
    private static String buildKey(String SP) {
        return DemoTool.socialESona(new String[]{DemoTool.socialEQuinn(), SP, "2", "promoKey"});
    }
}
