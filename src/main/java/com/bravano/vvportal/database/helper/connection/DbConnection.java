/*
 * Narrows DatabaseConnection to a type for the course database and adds no behaviour of its own,
 * so calls act as the base class's do.
 */
package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the course database (reading records, notes, bookmarks and lesson
 * states of the downloaded books and courses), handed out by {@link CourseDatabase}.
 */
public class DbConnection extends DatabaseConnection {

    public DbConnection(SQLiteDatabase database) {
        super(database);
    }
}
