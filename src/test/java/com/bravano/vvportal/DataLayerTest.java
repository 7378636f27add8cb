/*
 * Checks that each store keeps what the app writes: the main database through DatabaseManager and
 * its DAO singletons, the page-record helper, the statistics config loaded by BaseApplication, and
 * the course-card Room database. Room and helper calls go through onWorker, which runs them on a
 * new thread while the main looper keeps running and rethrows any failure on the test thread. A
 * BackendServer runs for every test; the statistics test stops it to show that the second load
 * reads the database, then starts it again.
 */
package com.bravano.vvportal;

import android.database.Cursor;

import com.bravano.vvportal.coursecard.data.entity.CatalogItem;
import com.bravano.vvportal.coursecard.db.entity.CourseCardUpdate;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.book.GoodsDbHelper;
import com.bravano.vvportal.database.dao.visit.RecentVisitDao;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Goods;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.record.RecentVisit;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.statistic.store.StatisticEntry;
import com.bravano.vvportal.util.BookTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data layer the jobs rest on: the main database (raw SQLite through DatabaseManager) and
 * the Room databases, written and read back through the app's own DAO calls.
 */
@RunWith(AppTestRunner.class)
public class DataLayerTest {

    /**
     * Started for every test; tests that need a user sign in on it themselves.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainDatabaseKeepsVisitsAndGoodsAcrossConnections() {
        // Every openDatabase is matched by a closeDatabase; closing between the writes and the
        // reads shows the data survives a fresh connection.
        DatabaseConnection db = DatabaseManager.getInstance().openDatabase();
        RecentVisitDao.getInstance().insert(db, new RecentVisit(7, 101, 1));
        RecentVisitDao.getInstance().insert(db, new RecentVisit(7, 102, 2));
        // Saved twice under the same id 31, first inactive and then with active 1, to show that
        // the second save replaces the row.
        Goods goods = new Goods();
        goods.id = 31;
        GoodsDbHelper.getInstance().saveGoods(db, goods);
        goods.active = 1;
        GoodsDbHelper.getInstance().saveGoods(db, goods);
        DatabaseManager.getInstance().closeDatabase();

        db = DatabaseManager.getInstance().openDatabase();
        try {
            // The visits come back in insert order here: 101 first, and the second has itemType 2.
            List<RecentVisit> visits = RecentVisitDao.getInstance().queryAll(db);
            assertEquals(2, visits.size());
            assertEquals(101, visits.get(0).itemId);
            assertEquals(2, visits.get(1).itemType);
            Cursor c = db.query("period_goods", new String[]{"period_goods_is_active"}, "period_goods_id =?",
                    new String[]{"31"}, null, null, null);
            assertEquals("saving the goods again replaces its row", 1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            // The cursor is closed through the connection before the deletes.
            db.closeCursor(c);
            // Ends by clearing the visits and checking that deleteAll empties the table.
            RecentVisitDao.getInstance().deleteAll(db);
            assertTrue(RecentVisitDao.getInstance().queryAll(db).isEmpty());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void recordDatabaseKeepsTheReadingProgressOfAPageBook() throws Exception {
        // Signed in first, so the record calls run with a user present.
        AppRun.login(server, "reader");
        Book book = new Book();
        book.bookId = 9001;
        book.bookType = BookTypes.FORMAT_PDF;

        // The asserted values fit progress = (page - 1 + fraction) / pages: (3 - 1 + 0.5) / 10 =
        // 0.25, and later (10 - 1 + 1) / 10 = 1.0.
        onWorker(() -> {
            RecordHelper.updatePageRecord(book, 3, 0.5f, 10);
            return null;
        });
        assertEquals("page 3 half read of 10", 0.25, onWorker(() -> RecordHelper.getRecordProgress(9001, BookTypes.FORMAT_PDF)), 1e-9);

        onWorker(() -> {
            RecordHelper.updatePageRecord(book, 10, 1f, 10);
            return null;
        });
        assertEquals("the last page, fully read", 1.0, onWorker(() -> RecordHelper.getRecordProgress(9001, BookTypes.FORMAT_PDF)), 1e-9);
        // The second update rewrites the first record instead of adding another.
        assertEquals("one page record, updated in place", 1, (int) onWorker(() -> RecordHelper.countPageRecords(9001)));
    }

    @Test
    public void statisticDatabaseKeepsTheServersStatisticConfigForTheNextSession() throws Exception {
        // A first run, as the record and statistic services do it on their worker thread: nothing is
        // stored, so the config is fetched, stored and in force once the call returns.
        onWorker(() -> {
            BaseApplication.loadStatisticsIfNeeded();
            return null;
        });
        // The live entry and the upload address are kept before the fields are cleared, to compare
        // with what is read back.
        StatisticEntry live = BaseApplication.instance.sessionStatB;
        String url = BaseApplication.instance.sessionStat.statisticUrl;
        assertTrue(live.token.startsWith("stat-"));

        // Clearing both fields and stopping the server means the next load can come only from the
        // database.
        BaseApplication.instance.sessionStat = null;
        BaseApplication.instance.sessionStatB = null;
        server.stop();
        onWorker(() -> {
            BaseApplication.loadStatisticsIfNeeded();
            return null;
        });
        // Read back from the database, with no server: the upload address and the record tokens.
        StatisticEntry back = BaseApplication.instance.sessionStatB;
        assertEquals(url, BaseApplication.instance.sessionStat.statisticUrl);
        assertEquals(live.token, back.token);
        assertEquals("uploads send the record token", live.token, back.uploadToken);
        assertEquals(live.pullToken, back.pullToken);
        // A new server, so tearDown has one to stop.
        server = AppRun.startServer();
    }

    @Test
    public void courseCardDatabaseKeepsTheFetchedCardAndItsFetchTime() throws Exception {
        // The user id keys both the card and its fetch time.
        int userId = AppRun.login(server, "reader").userId;
        // The first course card the server holds supplies the book id, testUrl and questionBankId
        // to expect.
        Map<String, Object> stored = server.table("courseCards").get(0);
        int bookId = ((Number) stored.get("bookId")).intValue();
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);

        // As the store does on a course card's answer: the card, then when it was fetched.
        CatalogItem card = onWorker(() -> {
            // blockingGet waits for the network answer on this worker thread.
            db.getHistoryDao().insert(ActionLogger.parseCourseCard(NetworkUtils.getCourseCard(bookId).blockingGet(), bookId, userId));
            // The leading 1 is the key later passed as the last argument of get, and 1234L is the
            // fetch time to read back.
            db.getCacheDao().insert(new CourseCardUpdate(1, 1234L, userId, bookId));
            return db.getHistoryDao().get(bookId, userId);
        });
        // The stored testUrl only has to end the parsed address.
        assertTrue("the server's exam page", card.testUrl.endsWith((String) stored.get("testUrl")));
        assertEquals(((Number) stored.get("questionBankId")).intValue(), card.questionBankId);
        assertEquals(1234L, onWorker(() -> db.getCacheDao().get(bookId, userId, 1)).updateTime);
    }

    /** Runs a DAO call on a worker thread, as the app does (Room refuses the main thread), while the main looper runs. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        // Slot 0 holds the result and slot 1 any throwable; an array lets the lambda write them.
        Object[] result = new Object[2];
        Thread worker = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        worker.start();
        // A thread's end makes its writes to result visible once isAlive returns false; a worker
        // still running after 15 s fails the test.
        assertTrue(AppRun.runUntil(() -> !worker.isAlive(), 15000));
        if (result[1] != null) {
            // Wrapped in IllegalStateException, with the worker's failure as its cause.
            throw new IllegalStateException((Throwable) result[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }
}
