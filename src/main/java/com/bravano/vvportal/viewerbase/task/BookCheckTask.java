/*
 * On the AsyncTask background thread, asks the server about an open book. When a full check is
 * wanted, it also reads the book's catalog from the course database. It then hands the book, the
 * catalog and the outcome to the EPubXActivity on the main thread. The base ViewerDataTask gets
 * bookId as its task id and holds the parsed Book. Its onPostExecute tells its own listener before
 * the activity is told.
 */
package com.bravano.vvportal.viewerbase.task;

import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.viewerdata.task.ViewerDataTask;

import org.json.JSONObject;

/**
 * Checks an open EPUB book with the server ("book/info"): its charge type and whether this user
 * bought it, as the server says; with a full check also its table of contents from the course
 * database. The reader is told through onBookResult.
 */
@SuppressWarnings("deprecation")
public class BookCheckTask extends ViewerDataTask {

    private final EPubXActivity host;
    private final int bookId;
    private final String code;
    private final boolean full;
    /**
     * True only when the server answered with code 1 and a body. Any later exception in
     * doInBackground sets it back to false.
     */
    private boolean success;

    public BookCheckTask(EPubXActivity host, int bookId, String code, boolean full) {
        super(bookId);
        this.host = host;
        this.bookId = bookId;
        this.code = code;
        this.full = full;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        Object toc = null;
        try {
            String response = ApiRequest.single("book/info", ApiRequest.params("id", bookId, "identifier", code))
                    .blockingGet().first;
            if (ApiRequest.code(response) == 1) {
                JSONObject data = ApiRequest.root(response).optJSONObject("body");
                if (data != null) {
                    book = JsonModels.read(Book.class, data);
                    // A plain book's bookId is its id, as BookDao sets it for stored books.
                    book.bookId = book.id;
                    success = true;
                }
            }
            // The catalog is read even when the server check failed. A full check can therefore
            // return a table of contents while book stays null.
            if (full) {
                DbConnection c = CourseDatabase.getInstance().openDatabase();
                try {
                    toc = BookDatabaseManager.getInstance().getCatalog(c, bookId);
                } finally {
                    CourseDatabase.getInstance().closeDatabase();
                }
            }
        } catch (Exception e) {
            LogFiles.logError(e);
            success = false;
        }
        return toc;
    }

    @Override
    protected void onPostExecute(Object toc) {
        super.onPostExecute(toc);
        // Only a parsed book reaches the activity, so a failed or empty server answer ends here. A
        // catalog failure after parsing still arrives, with success false and a null catalog.
        if (book != null) {
            host.onBookResult(book, toc, BookTypes.EVENT_READER, success, null, null);
        }
    }
}
