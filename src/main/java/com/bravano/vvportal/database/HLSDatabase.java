/*
 * Manages encrypted Room databases keyed by a tag, which serves both as the file name and as an
 * input to the passphrase. getInstance looks the tag up in a ten-entry LruCache and, on a miss,
 * builds and caches a SQLCipher-backed database under a class-wide lock. destroyInstance closes
 * and forgets every cached database, while clearCache only forgets them.
 */
package com.bravano.vvportal.database;

import android.content.Context;
import android.util.LruCache;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.multimedia.h1.a.HlsCacheBuilder;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDao;

import net.sqlcipher.database.SupportFactory;

/**
 * 已加密db
 */
public abstract class HLSDatabase extends RoomDatabase {

    /**
     * Set to the database from the most recent cache miss in getInstance, and reset to null by
     * destroyInstance.
     */
    private static volatile HLSDatabase INSTANCE;

    /**
     * When an eleventh tag is cached, the least recently used entry is evicted, and a later
     * getInstance for that tag builds a new instance.
     */
    public static LruCache<String, HLSDatabase> instanceCache = new LruCache<>(10); // 保存一定数量的数据库实例

    public static HLSDatabase getInstance(Context context, String tag) {
        // A local variable first takes whatever the cache holds for this tag, so the null checks
        // below refer to this tag only.
        HLSDatabase db = instanceCache.get(tag);

        if (db == null) {
            synchronized (HLSDatabase.class) {
                // Re-read under the lock, so two threads that miss on the same tag build only one
                // database.
                db = instanceCache.get(tag);
                if (db == null) {
                    db = buildDatabase(context, false, tag);
                    instanceCache.put(tag, db);
                }
                INSTANCE = db;
            }
        }
        return db;
    }

    /**
     * Closes every cached database and forgets them, so the next getInstance opens its file
     * afresh.
     */
    public static synchronized void destroyInstance() {
        // snapshot() returns a copy, so the loop is unaffected by the evictAll that follows. Only
        // databases that are still open get closed.
        for (HLSDatabase db : instanceCache.snapshot().values()) {
            if (db.isOpen()) {
                db.close();
            }
        }
        instanceCache.evictAll();
        INSTANCE = null;
    }

    private static HLSDatabase buildDatabase(final Context context,
                                             final boolean useInMemory, String tag) {
        final Context applicationContext = context.getApplicationContext();
        RoomDatabase.Builder<HLSDatabase> builder;
        if (useInMemory) {
            builder = Room.inMemoryDatabaseBuilder(applicationContext, HLSDatabase.class);
        } else {
            // The tag becomes the file name, so different tags open different files.
            builder = Room.databaseBuilder(applicationContext,
                    HLSDatabase.class, tag);
        }
        String passphrase = String.valueOf(1490087072);
        passphrase = HLSDatabase.buildPassphrase(passphrase, tag);
        final byte[] passphraseBytes = net.sqlcipher.database.SQLiteDatabase.getBytes(passphrase.toCharArray());
        builder.openHelperFactory(new SupportFactory(passphraseBytes));
        return builder.build();
    }

    /**
     * Unlike CourseCardDatabase, the input here includes the tag instead of the app key and device
     * id.
     */
    private static String buildPassphrase(String passphraseStr, String tag) {
        String result = DemoTool.socialESona(new String[]{
                  DemoTool.socialEQuinn()
                , passphraseStr
                , "2"
                , tag
        });
        return result;
    }

    public abstract HlsCacheBuilder getPlayerDao();

    public abstract HlsInfoDao getSegmentDao();

    /**
     * Drops cached instances without closing them or resetting INSTANCE, and without taking the
     * class lock that getInstance and destroyInstance use.
     */
    public static void clearCache() {
        instanceCache.evictAll();
    }
}
