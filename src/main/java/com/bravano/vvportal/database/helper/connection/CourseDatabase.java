/*
 * Reuses the open counting of DatabaseManager but over CourseDatabaseHelper, so the course file
 * has its own count and its own connection, apart from the main database's. The overrides narrow
 * the return type to DbConnection, so callers need no cast.
 */
package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

/**
 * Hands out the one connection to the course database, counted the same way as
 * {@link DatabaseManager}'s.
 */
public class CourseDatabase extends DatabaseManager {

    private static volatile CourseDatabase instance;

    /**
     * BaseApplication.instance must already be set when getInstance is first called, because the
     * helper takes it as its context.
     */
    private CourseDatabase() {
        super(new CourseDatabaseHelper(BaseApplication.instance));
    }

    public static CourseDatabase getInstance() {
        if (instance == null) {
            synchronized (CourseDatabase.class) {
                if (instance == null) {
                    instance = new CourseDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    protected DbConnection createConnection(SQLiteDatabase database) {
        // The base openDatabase calls this to wrap the database, so the connection it returns is
        // always a DbConnection; that is what makes the cast in openDatabase hold.
        return new DbConnection(database);
    }

    @Override
    public DbConnection openDatabase() {
        return (DbConnection) super.openDatabase();
    }

    @Override
    public DbConnection open() {
        // Both aliases go through the same counted openDatabase and must be paired with one of the
        // base class's close methods.
        return openDatabase();
    }

    @Override
    public DbConnection openConnection() {
        return openDatabase();
    }
}
