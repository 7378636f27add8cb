/*
 * Runs as a ViewerDataTask. doInBackground fills the inherited book field and, for a full load,
 * the catalog and pageFlags fields; onPostExecute then hands those fields to the host. The server
 * is asked first, and the device databases only when it yields no book. onPostExecute ignores its
 * result argument, so every value the host gets must be stored in a field before the background
 * step ends.
 */
package com.bravano.vvportal.reader.core;

import android.util.Pair;

import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewerdata.task.ViewerDataTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads what a page book viewer needs once it is open: the book as the server knows it (its pay
 * type and whether this user bought it; the copy stored on the device when the server can't be
 * reached) and, for a full load, the book's contents and bookmarked pages. The viewer decides
 * from the book whether the pages unlock (BookActivity.onViewerDataLoaded).
 */
@SuppressWarnings("deprecation")
public class ViewerLoadTask extends ViewerDataTask {

    private final BookActivity host;
    private final int bookId;
    private final int catalogId;
    /**
     * When false, catalog and pageFlags are never read and reach the host as null.
     */
    private final boolean full;
    private ArrayList<TocItem> catalog;
    private HashMap<Integer, Boolean> pageFlags;

    public ViewerLoadTask(BookActivity host, int bookId, int catalogId, boolean full) {
        super(bookId);
        this.host = host;
        this.bookId = bookId;
        this.catalogId = catalogId;
        this.full = full;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        book = loadFromServer();
        // Null here means the request failed, returned another code or had no body; the stored
        // copy stands in, and it may be null too.
        if (book == null) {
            book = loadStored();
        }
        if (full) {
            // Both reads share one course database connection, which finally closes even when a
            // read throws.
            DbConnection c = CourseDatabase.getInstance().openDatabase();
            try {
                catalog = BookDatabaseManager.getInstance().getCatalog(c, bookId);
                Pair<ArrayList<Integer>, HashMap<Integer, String>> marks = BookDatabaseManager.getInstance().getHighlights(c, bookId);
                pageFlags = new HashMap<>();
                // Only the page list of the highlights pair is used: pages [3, 7] give {3=true,
                // 7=true}.
                for (Integer page : marks.first) {
                    pageFlags.put(page, true);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
        }
        return catalog;
    }

    private Book loadFromServer() {
        try {
            String response = ApiRequest.single("book/info", ApiRequest.params("id", bookId, "catalogId", catalogId))
                    .blockingGet().first;
            // Only code 1 is read; any other code, a missing body or an exception ends in null.
            if (ApiRequest.code(response) == 1) {
                JSONObject data = ApiRequest.root(response).optJSONObject("body");
                if (data != null) {
                    Book book = JsonModels.read(Book.class, data);
                    // A plain book's bookId is its id, as BookDao sets it for stored books.
                    book.bookId = book.id;
                    return book;
                }
            }
        } catch (Exception e) {
            LogFiles.logError(e);
        }
        return null;
    }

    private Book loadStored() {
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        // Two databases are open at once; finally closes them in reverse order, also when getBook
        // throws.
        DbConnection course = CourseDatabase.getInstance().openDatabase();
        try {
            return BookDao.getInstance().getBook(connection, course, bookId);
        } catch (Exception e) {
            LogFiles.logError(e);
            return null;
        } finally {
            CourseDatabase.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled()) return;
        // A cancelled task never reaches the host; a null book is passed on as is, with book type
        // 0.
        host.onViewerDataLoaded(book, catalog, book != null ? book.bookType : 0, full, pageFlags, null);
    }
}
