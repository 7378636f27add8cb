package com.bravano.vvportal;

import android.app.Activity;

import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.record.RecordIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J29: the reading records the app keeps while a user reads are uploaded in the background. */
@RunWith(AppTestRunner.class)
public class StatisticsTest {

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
    public void closingABookUploadsItsReadingRecordToTheServer() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        long userId = AppRun.login(server, "reader").id;
        Map<String, Object> epub = server.table("books").stream()
                .filter(b -> ((Number) b.get("id")).intValue() == 102).findFirst().get();

        ActivityController<? extends Activity>[] opened = AppRun.openBook(main.get(), 102,
                ((Number) epub.get("bookType")).intValue());
        assertTrue(opened[1].get() instanceof EPubXActivity);
        opened[1].get().onBackPressed();

        // The reader saves its place on a worker, then asks the record service to upload.
        for (int i = 0; i < 50 && server.table("records").isEmpty(); i++) {
            AppRun.runUntil(() -> false, 100);
            AppRun.runStartedServices(RecordIntentService.class);
        }

        List<Map<String, Object>> records = server.table("records").stream()
                .filter(r -> ((Number) r.get("bi")).intValue() == 102).collect(Collectors.toList());
        assertEquals("one material record of the book", 1, records.size());
        assertEquals(userId, ((Number) records.get(0).get("userId")).longValue());
        assertEquals("materials", records.get(0).get("kind"));
    }
}
