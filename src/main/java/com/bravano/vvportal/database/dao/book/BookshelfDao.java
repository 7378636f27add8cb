/*
 * Builds one user's bookshelf from two databases. The user's open records in the main database are
 * read newest first, and each item id is resolved to a stored book through BookDao. For each book
 * that resolves, the latest reading record is then read from the course database. The two returned
 * lists grow in step, so position i always belongs to item i. A record whose book cannot be
 * resolved adds to neither list. The class keeps no state apart from its lazily created single
 * instance.
 */
package com.bravano.vvportal.database.dao.book;

import android.database.Cursor;

import androidx.core.util.Pair;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.ContentPosition;

import java.util.ArrayList;

/**
 * Singleton DAO that assembles a user's bookshelf: the stored books the user opened (table
 * open_record of the main database) with where the user is in each (table book_record of the
 * course database).
 */
public class BookshelfDao {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile BookshelfDao instance;

    private BookshelfDao() {
    }

    public static BookshelfDao getInstance() {
        // The unlocked check keeps later calls cheap. The second check inside the lock stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (BookshelfDao.class) {
                if (instance == null) {
                    instance = new BookshelfDao();
                }
            }
        }
        return instance;
    }

    /** The shelf entries (first) and, in the same order, the reading position of each (second). */
    public Pair<ArrayList<ItemRecord>, ArrayList<ContentPosition>> getBookshelfData(
            DatabaseConnection connection, DbConnection courseConnection, int userId) {
        ArrayList<ItemRecord> items = new ArrayList<>();
        ArrayList<ContentPosition> positions = new ArrayList<>();
        // Newest mod_time first, so the most recently opened item heads the shelf. The order of
        // the column array fixes the indexes 0 to 3 read below.
        Cursor c = connection.query("open_record", new String[]{"item_id", "item_type", "mod_time", "flag"},
                "user_id =?", new String[]{String.valueOf(userId)}, null, null, "mod_time DESC");
        try {
            while (c.moveToNext()) {
                // Column 0, the item id, is looked up as a book id. A null result skips the row
                // before anything is added, which keeps items and positions aligned.
                Book book = BookDao.getInstance().getBook(connection, courseConnection, c.getInt(0));
                if (book == null) {
                    continue;
                }
                // Bought by the buy list, or by the shelf record's own state from the server (flag 1).
                book.setAuthorized(book.isPurchased() || c.getInt(3) == 1);
                // A shelf record: its kind (item type), when it was last opened, and the book.
                items.add(new ItemRecord(c.getInt(1), c.getLong(2), 0, book, true));
                // Before the add, positions.size() equals the index of the item just added. For
                // the third book kept, it is 2.
                positions.add(readPosition(courseConnection, book.id, positions.size()));
            }
        } finally {
            // In finally, so the cursor is released even when a book lookup throws.
            connection.closeCursor(c);
        }
        return new Pair<>(items, positions);
    }

    /** The latest reading record of the book: its progress as page index and its lesson title. */
    private ContentPosition readPosition(DbConnection courseConnection, int bookId, int order) {
        // A book can have several records. Newest update_time first, and only the first row is
        // read.
        Cursor r = courseConnection.query("book_record", new String[]{"progress", "lesson_title"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, "update_time DESC");
        try {
            if (r.moveToFirst()) {
                // The stored float progress is cut to an int page index, so 12.9 becomes page 12.
                return new ContentPosition(null, (int) r.getFloat(0), r.getString(1), order);
            }
            // A book with no reading record still gets a position: page 0, no lesson title.
            return new ContentPosition(null, 0, null, order);
        } finally {
            courseConnection.closeCursor(r);
        }
    }
}
