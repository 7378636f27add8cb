/*
 * Checks the book store's search: a tag tap opens search with that tag as keyword, results match
 * the server's books carrying the tag, a free result starts its viewer, and an emptied box shows
 * hot words and past searches, newest first. setUp stores the book-store app type in the app's
 * SharedPreferences before any launch, so AppRun.launch starts a BookStoreActivity. The test
 * inserts its own tagged book before launching, so the tag has a known match.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

/** J18: the book store's search: its results, opening them, hot words and past searches. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // commit writes synchronously, so the app type is stored before the test launches the app
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTagSearchesTheStoreItsResultsOpenAndPastSearchesAreKept() {
        // A free book of its own under a tag of its own.
        Map<String, Object> tide = new LinkedHashMap<>(server.table("books").get(0));
        // The copy keeps the first book's other fields; id 150 is what the viewer intent must
        // carry later.
        tide.put("id", 150);
        tide.put("name", "Tide Tables");
        tide.put("identifier", "bk150");
        tide.put("tags", Arrays.asList("Coast"));
        server.insert("books", tide);
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        // A tap on a book's tag on its detail page opens the search with the tag as its keyword.
        ((BookStoreActivity) store).onTagClick("Coast", "demo");
        assertTrue(AppRun.runUntil(() -> find(store, SearchFragment.class) != null
                && find(store, SearchFragment.class).getView() != null, 5000));
        View search = find(store, SearchFragment.class).getView();
        // Every tagged book must appear within 5 s and every other book must be absent. The tag
        // check is a substring of the tags' string form, so a tag such as Coastline would count
        // too.
        for (Map<String, Object> book : server.table("books")) {
            String name = (String) book.get("name");
            boolean tagged = String.valueOf(book.get("tags")).contains("Coast");
            if (tagged) {
                assertTrue(name, AppRun.runUntil(() -> AppRun.visibleTexts(search).contains(name), 5000));
            } else {
                assertFalse(name, AppRun.visibleTexts(search).contains(name));
            }
        }
        // A tapped result opens: the free book starts its viewer.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(search, "Tide Tables"));
        // peek waits without consuming the started intent; get then consumes it to read
        // KEY_BOOK_ID, which is -1 when absent.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(store).peekNextStartedActivity() != null, 5000));
        assertEquals(150, Shadows.shadowOf(store).getNextStartedActivity().getIntExtra("KEY_BOOK_ID", -1));

        // Emptying the box goes back to the first page, which offers the server's hot words and the past search.
        TextView box = search.findViewById(R.id.et_search_search);
        box.setText("");
        View past = search.findViewById(R.id.ll_search_primary_last_search);
        // The past-search area must list exactly Coast, the keyword of the tag tap.
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(past).equals(Arrays.asList("Coast")), 5000));
        for (Map<String, Object> word : server.table("hotWords")) {
            assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(search).contains(word.get("word")), 5000));
        }
        AppRun.runUntil(() -> false, 600);
        // Tapping the text "birds" runs that search: Garden Birds must show and River Atlas must
        // not.
        assertTrue(AppRun.clickText(search, "birds"));
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(search).contains("Garden Birds"), 5000));
        assertFalse(AppRun.visibleTexts(search).contains("River Atlas"));
        // The newest search comes first.
        box.setText("");
        // Both past searches are now listed, the later one first.
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(past).equals(Arrays.asList("birds", "Coast")), 5000));
    }

    /**
     * Returns the first top-level fragment of the given class, or null; child fragments are not
     * searched.
     */
    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }
}
