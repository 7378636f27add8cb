/*
 * Declares a Room database exposing three ad-related DAOs and hands out one shared instance per
 * process. getInstance builds it lazily on the first call, using double-checked locking on the
 * class, and the volatile field makes the finished instance visible to other threads.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.BookAdDao;
import com.bravano.vvportal.database.dao.BookAdRuleDao;
import com.bravano.vvportal.database.dao.RelBookAdDao;

public abstract class ADDatabase extends RoomDatabase {
    private static volatile ADDatabase instance = null;

    public abstract BookAdDao bookAdDao();

    public abstract RelBookAdDao relBookAdDao();

    public abstract BookAdRuleDao bookAdRuleDao();

    public static ADDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ADDatabase.class) {
                if (instance == null) {
                    // getInstance always passes false, so callers get the file-backed database and
                    // never the in-memory one.
                    instance = buildDatabase(context, false);
                }
            }
        }

        return instance;
    }

    private static ADDatabase buildDatabase(Context context, final boolean test) {
        // Building from the application context keeps the database from holding on to a
        // short-lived context such as an activity.
        Context appContext = context.getApplicationContext();
        RoomDatabase.Builder<ADDatabase> builder;
        if (test) {
            builder = Room.inMemoryDatabaseBuilder(appContext, ADDatabase.class);
        } else {
            builder = Room.databaseBuilder(appContext, ADDatabase.class, "ad-database.db");
        }
        return builder.build();
    }
}
