/*
 * Declares a Room database for classroom data exposing eight DAOs and keeps one shared instance
 * per process. getInstance builds it on first use with double-checked locking on the class, stores
 * it in a volatile field, and returns the same object on every later call.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.ClassroomAssetDao;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDownloadDao;
import com.bravano.vvportal.database.dao.ClassroomMarkDao;
import com.bravano.vvportal.database.dao.ClassroomNoteDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.ClassroomQuizDao;
import com.bravano.vvportal.database.dao.ClassroomSyncDao;

public abstract class ClassroomDatabase extends RoomDatabase {
    /**
     * This is null until the first getInstance call; volatile ensures that threads skipping the
     * lock see a fully built database.
     */
    private static volatile ClassroomDatabase instance = null;

    public abstract ClassroomAssetDao classroomAssetDao();

    public abstract ClassroomBookDao classroomBookDao();

    public abstract ClassroomDownloadDao classroomDownloadDao();

    public abstract ClassroomMarkDao classroomQuizDao();

    public abstract ClassroomNoteDao classroomNoteDao();

    public abstract ClassroomQuizDao classroomProgressDao();

    public abstract ClassroomProgressDao classroomMarkDao();

    public abstract ClassroomSyncDao classroomSyncDao();

    public static ClassroomDatabase getInstance(Context context) {
        // The unlocked check avoids synchronising on every call. The second check inside the lock
        // stops two threads that both saw null from each building a database.
        if (instance == null) {
            synchronized (ClassroomDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context, false);
                }
            }
        }

        return instance;
    }

    private static ClassroomDatabase buildDatabase(Context context, final boolean test) {
        Context appContext = context.getApplicationContext();
        RoomDatabase.Builder<ClassroomDatabase> builder;
        if (test) {
            builder = Room.inMemoryDatabaseBuilder(appContext, ClassroomDatabase.class);
        } else {
            // getInstance always passes false, so this branch is the one taken. It opens the
            // classroom.db file through the application context, which outlives any activity that
            // calls in.
            builder = Room.databaseBuilder(appContext, ClassroomDatabase.class, "classroom.db");
        }
        return builder.build();
    }
}
