/*
 * Room database holding the record tables, exposed as one process-wide instance that is built
 * lazily on first request. The five abstract getters hand out its DAOs.
 */
package com.bravano.vvportal.record;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class RecordDatabase extends RoomDatabase {
    private static volatile RecordDatabase instance;

    /**
     * Double-checked locking on the volatile field. The first caller builds the database, later
     * callers get it without taking the lock, and the context they pass is ignored.
     */
    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context, false);
                }
            }
        }
        return instance;
    }

    private static RecordDatabase buildDatabase(final Context context, boolean useInMemory) {
        // Using the application context means the singleton does not retain an Activity or other
        // short-lived context passed in; getInstance always passes false, so the database lives in
        // the file record_db.db.
        Context appContext = context.getApplicationContext();
        RoomDatabase.Builder<RecordDatabase> builder = useInMemory ?
                Room.inMemoryDatabaseBuilder(appContext, RecordDatabase.class) :
                Room.databaseBuilder(appContext, RecordDatabase.class, "record_db.db");
        return builder.build();
    }

    public abstract StatConfigDao getPreviousMaterialDao();

    public abstract ProgressRecordDao getMaterialRecordDao();

    public abstract ApiPullDao getApiPullDao();

    public abstract ApiPushDao getApiPushDao();

    public abstract MaterialRecordDao getStatConfigDao();
}
