/*
 * Checks two paths to buying the library, and both must lead to the pay dialog showing its name
 * and price. The first path is a signed-in user going past the view limit, and the second is the
 * buy button of the library opened as a store book. The server's library row and limits are
 * changed before launch. The app is then launched once and finished so the user can sign in, and
 * launched again signed in. assertPayOffers polls the pay fragment's visible texts for both the
 * name and the formatted price.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.util.BookTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * J22, buying the library (a class of its own: the stored counts of a test carry over to the next):
 * for a signed-in user the view past the limit opens the pay dialog, and so does the buy button of
 * the library opened as a store book.
 */
@RunWith(AppTestRunner.class)
public class MicroLibBuyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The flavour setting is stored before any launch, so the app starts as the library.
        MicroLibTest.useLibraryFlavour();
    }

    @After
    public void tearDown() {
        // One second lets the library's background work finish before the server stops.
        AppRun.runUntil(() -> false, 1000);
        server.stop();
    }

    @Test
    public void aSignedInUserIsOfferedTheLibrary() {
        Map<String, Object> library = server.table("libBooks").get(0);
        library.put("name", "Town library");
        // A price of 24 is expected to show in the dialog as "¥24.00".
        library.put("price", 24);
        // With limitB set to 1 the first item view is allowed and the second is refused, which is
        // the order of the two taps below.
        MicroLibTest.bookExtend(server).put("limitB", 1);
        // The user signs in, and the app starts again.
        MicroLibTest.launchLibrary(server).finish();
        AppRun.login(server, "reader");
        MicroLibActivity lib = MicroLibTest.launchLibrary(server);

        MicroLibTest.categoryItemRow(lib, 0).performClick();
        assertTrue(AppRun.runUntil(() -> MicroLibTest.find(lib, MicroLibItemDetailFragment.class) != null, 5000));
        lib.onBackPressed();
        // The second view goes past the limit, so a pay offer is expected instead of the detail.
        MicroLibTest.categoryItemRow(lib, 1).performClick();
        assertPayOffers(lib);
        lib.onBackPressed();

        // the library opened as a store book has a buy button
        BookManager.getInstance().openBook(lib, ((Number) library.get("id")).intValue(), BookTypes.FORMAT_MICRO_LIB);
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(lib).peekNextStartedActivity() != null, 5000));
        // peekNextStartedActivity only looks at the recorded intent; getNextStartedActivity
        // removes it, and AppRun.start then brings that activity up.
        Activity book = AppRun.start(Shadows.shadowOf(lib).getNextStartedActivity()).get();
        View buy = book.findViewById(R.id.btn_micro_lib_buy);
        assertTrue("the buy button shows", AppRun.runUntil(() -> buy.getVisibility() == View.VISIBLE, 10000));
        buy.performClick();
        assertPayOffers((FragmentActivity) book);
    }

    private static void assertPayOffers(FragmentActivity activity) {
        assertTrue("the pay dialog offers the library", AppRun.runUntil(() -> {
            Fragment pay = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY");
            // The name and the price are both required, so a pay dialog for some other item would
            // not pass.
            return pay != null && pay.getView() != null && AppRun.visibleTexts(pay.getView()).contains("Town library")
                    && AppRun.visibleTexts(pay.getView()).contains("¥24.00");
        }, 10000));
    }
}
