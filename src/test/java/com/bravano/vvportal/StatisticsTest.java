/*
 * Robolectric tests that open books in the app against a local backend server, close them, and
 * drive the app's started services until reading records and study-time statistics show up in the
 * server's "records" and "statistics" tables. Each test gets its own server from setUp, and
 * tearDown stops it. readAndClose opens a book and reads it for a short session on to page 2
 * before backing out. runServices hands study-time intents to one kept StatisticService and then
 * runs the record service. Uploads happen on workers, so each test polls for at most 50 rounds
 * before asserting.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.store.StatisticEntry;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J29: the reading records the app keeps while a user reads are uploaded in the background. */
@RunWith(AppTestRunner.class)
public class StatisticsTest {

    /**
     * The backend whose tables the tests read for seeded books and for what the app uploaded.
     */
    private BackendServer server;
    /** The study-time service, started once as the system would and kept running. */
    private StatisticService statistics;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test logs in and uploads to a fresh server.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void closingABookUploadsItsReadingRecordToTheServer() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        // The logged-in user's id, which the uploaded record must carry.
        long userId = AppRun.login(server, "reader").id;
        // Book 102's bookType comes from the server's seed, and get() throws if the book is
        // missing.
        Map<String, Object> epub = server.table("books").stream()
                .filter(b -> ((Number) b.get("id")).intValue() == 102).findFirst().get();

        // openBook returns controllers, and index 1 holds the viewer it opened.
        ActivityController<? extends Activity>[] opened = AppRun.openBook(main.get(), 102,
                ((Number) epub.get("bookType")).intValue());
        assertTrue(opened[1].get() instanceof EPubXActivity);
        opened[1].get().onBackPressed();

        // The reader saves its place on a worker, then asks the record service to upload.
        for (int i = 0; i < 50 && server.table("records").isEmpty(); i++) {
            // A condition that never holds lets a full 100 ms of work run before the record
            // service is run again.
            AppRun.runUntil(() -> false, 100);
            AppRun.runStartedServices(RecordIntentService.class);
        }

        // Only records for book 102 count, matched on the bi field.
        List<Map<String, Object>> records = server.table("records").stream()
                .filter(r -> ((Number) r.get("bi")).intValue() == 102).collect(Collectors.toList());
        assertEquals("one material record of the book", 1, records.size());
        assertEquals(userId, ((Number) records.get(0).get("userId")).longValue());
        assertEquals("materials", records.get(0).get("kind"));
    }

    @Test
    public void aPageBookUploadsItsReadingRecordAndEachStudySessionOnce() throws Exception {
        AppRun.bindService(PDFMediaService.class);
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        Map<String, Object> book = book101();

        readAndClose(main, book);
        // Keeps going until both the statistics and the records tables have a row, or 50 rounds
        // have passed.
        for (int i = 0; i < 50 && (server.table("statistics").isEmpty() || server.table("records").isEmpty()); i++) {
            runServices();
        }
        Map<String, Object> record = server.table("records").get(0);
        assertEquals(101, ((Number) record.get("bi")).intValue());
        // readAndClose turns the pager to index 1, which is page 2, so mp must be 2.
        assertEquals(2, ((Number) record.get("mp")).intValue());
        // A delta of 0 requires md to equal the page count exactly.
        assertEquals("the record counts the book's pages", ((Number) book.get("pageCount")).doubleValue(),
                ((Number) record.get("md")).doubleValue(), 0);
        JSONArray first = studyTimes(0);
        assertEquals(1, first.length());
        assertEquals("101", first.getJSONObject(0).getString("TI"));
        assertEquals("a page book's statistic type", "101", first.getJSONObject(0).getString("TT"));

        // A second session of the same book, which must produce a second statistics upload.
        readAndClose(main, book);
        for (int i = 0; i < 50 && server.table("statistics").size() < 2; i++) {
            runServices();
        }
        JSONArray second = studyTimes(1);
        // A single entry shows the first session was not sent again.
        assertEquals("the uploaded session was cleared", 1, second.length());
        // A different OI shows this is a new session rather than a copy of the first.
        assertNotEquals(first.getJSONObject(0).getString("OI"), second.getJSONObject(0).getString("OI"));
    }

    @Test
    public void aStatisticAddressStoredDaysAgoIsRenewedAndTheStudyTimeReachesTheServer() throws Exception {
        // The statistic config an earlier run stored three days ago, with an upload address the
        // server no longer answers.
        StatisticEntry upload = new StatisticEntry();
        upload.id = 1;
        // Timestamps are in seconds, so three days back is 3 × 86400 = 259200 s before now.
        upload.timestamp = System.currentTimeMillis() / 1000 - 3 * 86400L;
        upload.statisticUrl = "http://" + server.host() + "api/stat/retired";
        StatisticEntry tokens = new StatisticEntry();
        tokens.id = 2;
        tokens.timestamp = upload.timestamp;
        tokens.statisticUrl = "stat-old";
        // The inserts run on their own thread, and join waits for them so both rows exist before
        // the app launches.
        Thread store = new Thread(() -> {
            StatisticDatabase.getInstance(BaseApplication.instance).getEventDao().insert(upload);
            StatisticDatabase.getInstance(BaseApplication.instance).getEventDao().insert(tokens);
        });
        store.start();
        store.join();
        AppRun.bindService(PDFMediaService.class);
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        Map<String, Object> book = book101();

        readAndClose(main, book);
        for (int i = 0; i < 50 && server.table("statistics").isEmpty(); i++) {
            runServices();
        }
        // Asserted once more because the loop can also end after 50 rounds with the table still
        // empty.
        assertFalse("the study time reached the server", server.table("statistics").isEmpty());
        assertEquals("101", studyTimes(0).getJSONObject(0).getString("TI"));
    }

    private Map<String, Object> book101() {
        // get() throws NoSuchElementException if the seed has no book 101.
        return server.table("books").stream()
                .filter(b -> ((Number) b.get("id")).intValue() == 101).findFirst().get();
    }

    private void readAndClose(Activity from, Map<String, Object> book) {
        // Only the viewer controller at index 1 is kept.
        ActivityController<? extends Activity> viewer = AppRun.openBook(from, ((Number) book.get("id")).intValue(),
                ((Number) book.get("bookType")).intValue())[1];
        // the study time starts as the viewer shows; a session of a few seconds, on to page 2
        runServices();
        // by then the statistics address the services asked for has arrived, as on a device
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.sessionStat != null, 5000));
        // Page 1 is shown for 1500 ms before the page turn.
        AppRun.runUntil(() -> false, 1500);
        // Looks up the page-turning viewer fragment by its tag, and its view is the ViewPager.
        Fragment pages = ((FragmentActivity) viewer.get()).getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_left_right_turning");
        ((ViewPager) pages.getView()).setCurrentItem(1, false);
        AppRun.runUntil(() -> false, 1500);
        viewer.get().onBackPressed();
        // Drives the viewer through pause, stop and destroy so it finishes its session.
        viewer.pause().stop().destroy();
    }

    /** The viewer study times of the n-th statistics upload. */
    private JSONArray studyTimes(int upload) throws Exception {
        // The row's data column is JSON text, and its st array's first entry holds the dt array of
        // study times.
        JSONArray events = new JSONObject((String) server.table("statistics").get(upload).get("data")).getJSONArray("st");
        return events.getJSONObject(0).getJSONArray("dt");
    }

    /**
     * Runs the services the app started meanwhile, as the system would: the study-time service
     * and the record service.
     */
    private void runServices() {
        // Lets pending work run first so the services it starts are queued.
        AppRun.runUntil(() -> false, 100);
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // The queue is drained into a list first, so services started while handling these wait
        // for the next call.
        for (Intent i = Shadows.shadowOf(app).getNextStartedService(); i != null; i = Shadows.shadowOf(app).getNextStartedService()) {
            started.add(i);
        }
        for (Intent intent : started) {
            if (StatisticService.class.getName().equals(intent.getComponent().getClassName())) {
                // Created lazily and kept across calls, so one service instance handles every
                // study-time intent of a test.
                if (statistics == null) statistics = Robolectric.buildService(StatisticService.class).create().get();
                statistics.onStartCommand(intent, 0, 1);
                // Gives the service's work a second to finish before the next intent.
                AppRun.runUntil(() -> false, 1000);
            } else {
                // Any other intent is handed back to the application to start.
                app.startService(intent);
            }
        }
        AppRun.runStartedServices(RecordIntentService.class);
    }
}
