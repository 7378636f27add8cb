/*
 * Opens the dictionary home database as one shared Room instance encrypted with SQLCipher.
 * getInstance builds it on first use through buildDatabase, which takes its passphrase from
 * buildKey, and later calls return the same object, so the Context passed after the first call is
 * not used.
 */
package com.bravano.vvportal.dict.main.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

import com.bravano.vvportal.dict.main.data.dao.HotWordDao;

/**
 * 词典首页数据库
 **/
public abstract class DatabaseDictMain extends RoomDatabase {

    /**
     * Volatile so threads that read it outside the lock see a finished instance.
     */
    private static volatile DatabaseDictMain instance;

    private static DatabaseDictMain buildDatabase(Context context) {
        byte[] password = SQLiteDatabase.getBytes(buildKey(String.valueOf(1490087072)).toCharArray());
        SupportFactory factory = new SupportFactory(password);

        return Room.databaseBuilder(context, DatabaseDictMain.class, "DictDatabase.db")
                .openHelperFactory(factory)
                .build();
    }

    public abstract HotWordDao getHotWordDao();

    public static DatabaseDictMain getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseDictMain.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns whatever DemoTool.socialESona makes of these five strings; it reads
     * BaseApplication.instance, so the application must be initialised before the first
     * getInstance call.
     */
    private static String buildKey(String volatileR) {
        return DemoTool.socialESona(new String[]{
                BaseApplication.instance.appInfo.appKey,
                DemoTool.socialEQuinn(),
                volatileR,
                "2",
                BaseApplication.instance.deviceId
        });
    }
}
