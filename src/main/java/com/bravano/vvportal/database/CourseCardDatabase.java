/*
 * Provides one process-wide Room database stored in course_card_database.db and opened through
 * SQLCipher. getInstance builds it lazily once, using double-checked locking. buildDatabase
 * registers LessonStarMigration.MIGRATION_1_2 and installs a SupportFactory keyed by a passphrase
 * from buildPassphrase.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.CourseApiTimeDao;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDao;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDao;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDao;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.ExamCollectDao;

import net.sqlcipher.database.SupportFactory;

/**
 * 已加密
 */
public abstract class CourseCardDatabase extends RoomDatabase {

    /**
     * Volatile so the unlocked check in getInstance sees a fully built database published by
     * another thread.
     */
    private static volatile CourseCardDatabase INSTANCE;

    /**
     * Only the first call's context is used. Later calls return the cached instance whatever
     * context they pass.
     */
    public static CourseCardDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CourseCardDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context, false);
                }
            }
        }
        return INSTANCE;
    }

    private static CourseCardDatabase buildDatabase(final Context context,
                                            final boolean useInMemory) {
        // Uses the application context, because the built database is kept in a static field.
        final Context applicationContext = context.getApplicationContext();
        RoomDatabase.Builder<CourseCardDatabase> builder;
        // getInstance always passes false, so the file-backed branch is the one taken.
        if (useInMemory) {
            builder = Room.inMemoryDatabaseBuilder(applicationContext, CourseCardDatabase.class);
        } else {
            builder = Room.databaseBuilder(applicationContext,
                    CourseCardDatabase.class, "course_card_database.db");
        }
        builder.addMigrations(LessonStarMigration.MIGRATION_1_2);
        // The passphrase is recomputed on every build from this number plus app and device values.
        // Its bytes go to SupportFactory, so Room opens the file through SQLCipher.
        String passphrase = String.valueOf(1490087072);
        passphrase = CourseCardDatabase.buildPassphrase(passphrase);
        final byte[] passphraseBytes = net.sqlcipher.database.SQLiteDatabase.getBytes(passphrase.toCharArray());
        builder.openHelperFactory(new SupportFactory(passphraseBytes));
        return builder.build();
    }

    /**
     * Reads BaseApplication.instance, so it must run only after the application instance and its
     * appInfo are set; otherwise it throws NullPointerException.
     */
    private static String buildPassphrase(String passphraseStr) {
        String result = DemoTool.socialESona(new String[]{
                BaseApplication.instance.appInfo.appKey
                , DemoTool.socialEQuinn()
                , passphraseStr
                , "2"
                , BaseApplication.instance.deviceId
        });
        return result;
    }

    public abstract LessonStarDao getCardDao();

    public abstract CourseLessonRecordDao getStatusDao();

    public abstract CourseApiTimeDao getCacheDao();

    public abstract CourseCardCollectDao getSyncDao();

    public abstract ExamCollectDao getHistoryDao();

    public abstract CourseCardRecordDao getSettingDao();

    public abstract CourseCardGroupDao getNoteDao();

    public abstract CourseCardItemDao getTagDao();

}
