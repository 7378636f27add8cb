/*
 * Looks up whether the course_info table holds a row for a book, through one shared, lazily
 * created instance, and reads the answer with a cursor that the connection then closes.
 */
package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.model.IntPair;

/**
 * Singleton DAO that tells whether a book has course content stored in the course database.
 */
public class ContentDao {

    private static volatile ContentDao instance;

    private ContentDao() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from both creating one.
     */
    public static ContentDao getInstance() {
        if (instance == null) {
            synchronized (ContentDao.class) {
                if (instance == null) {
                    instance = new ContentDao();
                }
            }
        }
        return instance;
    }

    /** (book id, course type) of the stored course of the book, or null when it has none. */
    public IntPair queryContent(DbConnection connection, int bookId) {
        Cursor c = connection.query("course_info", new String[]{"book_id", "course_type"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            // Only the first matching row is read, and its book_id is always equal to the bookId
            // passed in.
            return c.moveToFirst() ? new IntPair(c.getInt(0), c.getInt(1)) : null;
        } finally {
            connection.closeCursor(c);
        }
    }
}
