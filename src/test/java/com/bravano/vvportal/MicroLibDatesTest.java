/*
 * Moves the library's time window into the past, then checks that tapping an item opens no detail
 * fragment. The window is changed on the server's page before launch.
 */
package com.bravano.vvportal;

import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertNull;

/**
 * J22, the metering guard's time window (MicroLibActivity.tryShowAd): a library whose dates have
 * passed opens no item, though its count limit still allows views.
 */
@RunWith(AppTestRunner.class)
public class MicroLibDatesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        MicroLibTest.useLibraryFlavour();
    }

    @After
    public void tearDown() {
        AppRun.runUntil(() -> false, 1000);
        server.stop();
    }

    @Test
    public void outsideTheLibrarysDatesNoItemOpens() {
        Map<String, Object> extend = MicroLibTest.bookExtend(server);
        // Times are in seconds since the epoch. For example, with now = 2,000,000, the window runs
        // from 272,000 (20 days back) to 1,136,000 (10 days back).
        int now = (int) (System.currentTimeMillis() / 1000);
        extend.put("timeLimit", 2);
        extend.put("startTime", now - 20 * 86400);
        extend.put("endTime", now - 10 * 86400);
        MicroLibActivity lib = MicroLibTest.launchLibrary(server);

        MicroLibTest.categoryItemRow(lib, 0).performClick();
        // A refused tap changes nothing that could be polled for, so a fixed one-second wait comes
        // before the check.
        AppRun.runUntil(() -> false, 1000);
        assertNull(MicroLibTest.find(lib, MicroLibItemDetailFragment.class));
    }
}
