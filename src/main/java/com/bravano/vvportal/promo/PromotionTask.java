/*
 * Opens the main and course databases on a worker thread and asks BookStateChecker whether the
 * book is ready. It passes that boolean, together with the request values it was built with, to
 * the callback on the main thread. Both connections are closed whatever happens, and any failure
 * counts as not ready. The callback can be replaced while the task runs, and a result reached
 * while it is null is lost.
 */
package com.bravano.vvportal.promo;

import android.os.AsyncTask;

import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.support.state.BookStateChecker;

/**
 * The check run before opening an item offline: a book whose content is on the device is opened directly,
 * anything else goes to its detail page. The answer goes to the callback on the main thread; the store hands
 * the task to its data fragment so that a re-created store gets the answer too.
 */
public class PromotionTask extends AsyncTask<Void, Void, Boolean> {

    /** Told the outcome: {@code jumpDetail} true opens the item directly, false shows its detail. */
    public interface Callback {
        void onPromotionChecked(boolean jumpDetail, int type, int bookId, int bookType, String uniqueId,
                                String pageNumberText);
    }

    private final int type;
    private final int bookId;
    private final int bookType;
    private final String uniqueId;
    private final String pageNumberText;
    /**
     * Not final, so that setCallback can swap it while the task runs.
     */
    private Callback callback;

    public PromotionTask(int type, int bookId, int bookType, String uniqueId, String pageNumberText, Callback callback) {
        this.type = type;
        this.bookId = bookId;
        this.bookType = bookType;
        this.uniqueId = uniqueId;
        this.pageNumberText = pageNumberText;
        this.callback = callback;
    }

    /** A re-created store takes over the answer; null drops it while there is no store. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Both connections are opened before the try, so the finally block closes them on every
        // path out of the check.
        DatabaseConnection connection = DatabaseManager.getInstance().open();
        DbConnection courseConnection = CourseDatabase.getInstance().open();
        try {
            return BookStateChecker.isBookReady(connection, courseConnection, bookId, bookType);
        } catch (Exception e) {
            // A failed check is logged and treated as not ready, so the detail page is shown
            // instead of the item.
            LogFiles.logError(e);
            return false;
        } finally {
            DatabaseManager.getInstance().close();
            CourseDatabase.getInstance().close();
        }
    }

    @Override
    protected void onPostExecute(Boolean ready) {
        // Unlike PayTask, the result is not kept. A callback set after this point never receives
        // it.
        if (callback != null) {
            callback.onPromotionChecked(ready, type, bookId, bookType, uniqueId, pageNumberText);
        }
    }
}
