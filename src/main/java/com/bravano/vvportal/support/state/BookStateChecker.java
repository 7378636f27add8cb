/*
 * One static check run before opening a book: a course is tested through the course database's
 * media bundle, any other type through its book record and the file system.
 */
package com.bravano.vvportal.support.state;

import android.text.TextUtils;

import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.reader.data.open.bean.BookRecord;
import com.bravano.vvportal.util.BookTypes;

import java.io.File;

/**
 * Tells whether a book can be opened from the device without downloading: a course once its content list is
 * stored, any other format once its files are unpacked into the folder its book record points at.
 */
public class BookStateChecker {

    public static boolean isBookReady(DatabaseConnection appDatabase, DbConnection courseDatabase, int bookId,
                                      int bookType) {
        if (BookTypes.isCourse(bookType)) {
            // Ready as soon as a bundle comes back; for courses no file on disk is checked.
            return BookDatabaseManager.getInstance().getMediaBundle(courseDatabase, bookId, bookType, false, false) != null;
        }
        // No record, an empty bookPath, or a folder that no longer exists all give false.
        BookRecord record = BookDatabaseManager.getInstance().getBookRecord(courseDatabase, bookId);
        // The row is written when the download is unpacked; the folder can still have been cleared since.
        return record != null && !TextUtils.isEmpty(record.bookPath) && new File(record.bookPath).exists();
    }
}
