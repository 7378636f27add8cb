/*
 * Opens item details up to the library's seeded count limit, leaving each detail with back, and
 * then checks that one more view is refused. Because no one has logged in, the refusal shows the
 * login dialog.
 */
package com.bravano.vvportal;

import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J22, the metering guard (MicroLibActivity.tryShowAd): a library that is not free allows as many
 * item views as its count limit, then refuses; a guest is asked to log in.
 */
@RunWith(AppTestRunner.class)
public class MicroLibLimitTest {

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
    public void itemViewsBeyondTheLimitAreRefused() {
        // The limit is read from the server's seeded page, so the loop follows whatever value that
        // page holds.
        int limit = ((Number) MicroLibTest.bookExtend(server).get("limitB")).intValue();
        MicroLibActivity lib = MicroLibTest.launchLibrary(server);

        for (int i = 0; i < limit; i++) {
            // The loop alternates between the first two rows. For example, with a limit of 3 it
            // opens rows 0, 1 and 0.
            MicroLibTest.categoryItemRow(lib, i % 2).performClick();
            assertTrue("view " + (i + 1) + " is allowed", AppRun.runUntil(
                    () -> MicroLibTest.find(lib, MicroLibItemDetailFragment.class) != null, 5000));
            lib.onBackPressed();
            // The detail must be gone before the next row is tapped, so each view is counted on
            // its own.
            AppRun.runUntil(() -> MicroLibTest.find(lib, MicroLibItemDetailFragment.class) == null, 3000);
        }

        MicroLibTest.categoryItemRow(lib, 0).performClick();
        // A refusal shows no detail that could be waited for, so a fixed wait comes before the
        // checks.
        AppRun.runUntil(() -> false, 1000);
        assertNull("the view past the limit is refused", MicroLibTest.find(lib, MicroLibItemDetailFragment.class));
        // The refusal for a guest is shown as the login dialog under its tag.
        assertNotNull("the guest is asked to log in",
                lib.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG"));
    }
}
