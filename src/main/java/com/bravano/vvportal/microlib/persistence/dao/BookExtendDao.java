/*
 * Reads and writes one row of usage limits per library id in the main database's book_extend
 * table, mapping each column onto the BookExtend field of the same meaning. getBookExtend returns
 * a default BookExtend when no row exists, and since its timeLimit and countLimit then stay 0
 * (TIME_NONE, COUNT_NONE), the library counts as unlimited. Both methods pair DatabaseManager's
 * openDatabase with closeDatabase in a finally block.
 */
package com.bravano.vvportal.microlib.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.BookExtend;

/**
 * Singleton DAO of the usage limits of each micro library, with its personal mode and whether
 * it offers the advanced search (table book_extend of the main database).
 */
public class BookExtendDao {

    /**
     * This is the same double-checked singleton: volatile makes the unlocked first read in
     * getInstance see a fully built instance.
     */
    private static volatile BookExtendDao instance;

    private BookExtendDao() {
    }

    public static BookExtendDao getInstance() {
        if (instance == null) {
            synchronized (BookExtendDao.class) {
                if (instance == null) {
                    instance = new BookExtendDao();
                }
            }
        }
        return instance;
    }

    /** The limits of the library; a library without stored limits has none. */
    public BookExtend getBookExtend(int libId) {
        // The object is created before the query so a missing row still yields an object, never
        // null.
        BookExtend extend = new BookExtend();
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            // libId is matched against book_id, and only the first matching row is read.
            Cursor c = connection.query("book_extend", null, "book_id =?", new String[]{String.valueOf(libId)},
                    null, null, null);
            try {
                if (c.moveToFirst()) {
                    extend.timeLimit = c.getInt(c.getColumnIndexOrThrow("time_limit"));
                    extend.countLimit = c.getInt(c.getColumnIndexOrThrow("count_limit"));
                    extend.durationDays = c.getInt(c.getColumnIndexOrThrow("duration_days"));
                    extend.startTime = c.getInt(c.getColumnIndexOrThrow("start_time"));
                    extend.endTime = c.getInt(c.getColumnIndexOrThrow("end_time"));
                    extend.limitA = c.getInt(c.getColumnIndexOrThrow("limit_a"));
                    extend.limitB = c.getInt(c.getColumnIndexOrThrow("limit_b"));
                    extend.personal = c.getInt(c.getColumnIndexOrThrow("personal"));
                    extend.advSearch = c.getInt(c.getColumnIndexOrThrow("adv_search"));
                }
            } finally {
                // The inner finally closes the cursor before the outer one closes the database,
                // even when getColumnIndexOrThrow throws for a missing column.
                connection.closeCursor(c);
            }
        } finally {
            // This runs on every path, so each openDatabase call here is matched by one
            // closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
        return extend;
    }

    /** Stores the limits of the library in place of the ones stored before. */
    public void saveBookExtend(int libId, BookExtend extend) {
        ContentValues cv = new ContentValues();
        // book_id comes from libId, not from extend, so the same BookExtend object can be saved
        // under any library.
        cv.put("book_id", libId);
        cv.put("time_limit", extend.timeLimit);
        cv.put("count_limit", extend.countLimit);
        cv.put("duration_days", extend.durationDays);
        cv.put("start_time", extend.startTime);
        cv.put("end_time", extend.endTime);
        cv.put("limit_a", extend.limitA);
        cv.put("limit_b", extend.limitB);
        cv.put("personal", extend.personal);
        cv.put("adv_search", extend.advSearch);
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            // SQLite REPLACE inserts the row, and if book_id is a unique key, a stored row for the
            // library is deleted first; every column is written, so no value of the old row
            // survives.
            connection.replace("book_extend", null, cv);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
