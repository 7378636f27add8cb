package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

import com.bravano.vvportal.statistic.h.AddShelfDao;
import com.bravano.vvportal.statistic.h.AddToShelfDao;
import com.bravano.vvportal.statistic.h.ApiDao;
import com.bravano.vvportal.statistic.h.BookmarkDao;
import com.bravano.vvportal.statistic.h.ClickLinkDao;
import com.bravano.vvportal.statistic.h.ClickLinkDao2;
import com.bravano.vvportal.statistic.h.FirstWakeSleepDao;
import com.bravano.vvportal.statistic.h.FirstWakeSleepDao2;
import com.bravano.vvportal.statistic.h.FlowLogDao;
import com.bravano.vvportal.statistic.h.LessonStatisticDao;
import com.bravano.vvportal.statistic.h.LessonStudyDao;
import com.bravano.vvportal.statistic.h.LibSearchDao;
import com.bravano.vvportal.statistic.h.MicroLibSearchDao;
import com.bravano.vvportal.statistic.h.OpenCloseBookDao;
import com.bravano.vvportal.statistic.h.SetTokenDao;
import com.bravano.vvportal.statistic.h.SetTokenDao2;
import com.bravano.vvportal.statistic.h.ShareDao;
import com.bravano.vvportal.statistic.h.StatisticPaymentDao;

/**
 * Room database holding statistic records. Several accessor names do not match the DAO types they
 * return, so callers must go by the return type.
 */
public abstract class StatisticDatabase extends j_2 {

    public abstract LessonStatisticDao getExamDao();
    public abstract MicroLibSearchDao getCourseDao();
    public abstract LessonStudyDao getBookDao();
    public abstract ApiDao getBehaviorDao();
    public abstract SetTokenDao getSessionDao();
    public abstract AddShelfDao getEventDao();
    public abstract ClickLinkDao getDeviceDao();
    public abstract AddToShelfDao getPageDao();
    public abstract ShareDao getNoticeDao();
    public abstract OpenCloseBookDao getShareDao();
    public abstract SetTokenDao2 getFeedbackDao();
    public abstract ClickLinkDao2 getNetworkDao();
    public abstract BookmarkDao getLoginDao();
    public abstract LibSearchDao getReadDao();
    public abstract FirstWakeSleepDao getSearchDao();
    public abstract FlowLogDao getDownloadDao();
    public abstract StatisticPaymentDao getPaymentDao();
    public abstract FirstWakeSleepDao2 getVideoDao();

    private static volatile StatisticDatabase instance;

    /**
     * Double-checked singleton. The volatile field ensures a fully built instance is published to
     * other threads.
     */
    public static StatisticDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context, false);
                }
            }
        }
        return instance;
    }

    private static StatisticDatabase buildDatabase(Context context, boolean inMemory) {
        // The application context keeps the singleton from holding a shorter-lived context.
        Context appContext = context.getApplicationContext();
        j_2.a_2 builder;
        if (inMemory) {
            builder = i_2.a(appContext, StatisticDatabase.class);
        } else {
            builder = i_2.a(appContext, StatisticDatabase.class, "statistic_database.db");
        }
        // Migrations chain 1→2→3→4. A user on any of these versions reaches version 4 only if
        // every step is present. Dropping one leaves no path from that version, and opening will
        // fail.
        builder.a(Migrations.MIGRATION_1_2, Migrations.MIGRATION_2_3, Migrations.MIGRATION_3_4);
        return (StatisticDatabase) builder.b();
    }
}
