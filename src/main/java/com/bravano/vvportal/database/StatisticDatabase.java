/*
 * Builds one process-wide Room database file, statistic_database.db, that exposes eighteen DAO
 * accessors and upgrades older files through three chained migrations. getInstance creates it once
 * under a class lock, and every later call returns the same object.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.statistic.dao.AddShelfDao;
import com.bravano.vvportal.statistic.dao.ClickAudioDao;
import com.bravano.vvportal.statistic.dao.ApiDao;
import com.bravano.vvportal.statistic.dao.BookmarkDao;
import com.bravano.vvportal.statistic.dao.ClickLinkDao;
import com.bravano.vvportal.statistic.dao.ClickLinkDao2;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao2;
import com.bravano.vvportal.statistic.dao.FlowLogDao;
import com.bravano.vvportal.statistic.dao.LessonStatisticDao;
import com.bravano.vvportal.statistic.dao.LessonStudyDao;
import com.bravano.vvportal.statistic.dao.LibSearchDao;
import com.bravano.vvportal.statistic.dao.MicroLibSearchDao;
import com.bravano.vvportal.statistic.dao.OpenCloseBookDao;
import com.bravano.vvportal.statistic.dao.SetTokenDao;
import com.bravano.vvportal.statistic.dao.SetTokenDao2;
import com.bravano.vvportal.statistic.dao.ShareDao;
import com.bravano.vvportal.statistic.dao.StatisticPaymentDao;

public abstract class StatisticDatabase extends RoomDatabase {

    /**
     * Room implements each abstract accessor in the subclass it generates for this database.
     */
    public abstract LessonStatisticDao getExamDao();
    public abstract MicroLibSearchDao getCourseDao();
    public abstract LessonStudyDao getBookDao();
    public abstract ApiDao getBehaviorDao();
    public abstract SetTokenDao getSessionDao();
    public abstract AddShelfDao getEventDao();
    public abstract ClickLinkDao getDeviceDao();
    public abstract BookmarkDao getPageDao();
    public abstract ShareDao getNoticeDao();
    public abstract OpenCloseBookDao getShareDao();
    public abstract SetTokenDao2 getFeedbackDao();
    public abstract ClickLinkDao2 getNetworkDao();
    public abstract ClickAudioDao getLoginDao();
    public abstract LibSearchDao getReadDao();
    public abstract FirstWakeSleepDao getSearchDao();
    public abstract FlowLogDao getDownloadDao();
    public abstract StatisticPaymentDao getPaymentDao();
    public abstract FirstWakeSleepDao2 getVideoDao();

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built database.
     */
    private static volatile StatisticDatabase instance;

    public static StatisticDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDatabase.class) {
                if (instance == null) {
                    // buildDatabase is private and called only here, with inMemory false, so the
                    // database is always file-backed.
                    instance = buildDatabase(context, false);
                }
            }
        }
        return instance;
    }

    private static StatisticDatabase buildDatabase(Context context, boolean inMemory) {
        // The application context keeps the singleton from pinning whatever Activity or Service
        // was passed in.
        Context appContext = context.getApplicationContext();
        RoomDatabase.Builder<StatisticDatabase> builder;
        if (inMemory) {
            builder = Room.inMemoryDatabaseBuilder(appContext, StatisticDatabase.class);
        } else {
            builder = Room.databaseBuilder(appContext, StatisticDatabase.class, "statistic_database.db");
        }
        // Room chains these steps by version, so a version 1 file runs 1 to 2, 2 to 3, then 3 to 4
        // in order. A file at a version with no path to the current one makes the open fail, since
        // no destructive fallback is set.
        builder.addMigrations(Migrations.MIGRATION_1_2, Migrations.MIGRATION_2_3, Migrations.MIGRATION_3_4);
        // No custom open helper factory or main-thread allowance is set. The file is therefore
        // plain SQLite, and Room rejects queries on the main thread.
        return (StatisticDatabase) builder.build();
    }
}
