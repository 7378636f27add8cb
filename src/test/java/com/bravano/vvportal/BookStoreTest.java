package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J6: the book-store home (recommend and discover pages) and opening an item by its pay mode. */
@RunWith(AppTestRunner.class)
public class BookStoreTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The book-store flavour of the app.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeAndDiscoverShowTheServersPagesAndAFreeBookOpens() {
        FragmentActivity store = launchStore();
        Map<String, Object> app = server.table("app").get(0);
        assertPageShows(store, R.id.rv_recommend, app.get("recommendChannelId"));
        assertPageShows(store, R.id.rv_discover, app.get("categoryId"));

        ((RecyclerView) store.findViewById(R.id.rv_recommend)).scrollToPosition(0);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(bookName(101)), 3000));
        assertTrue(AppRun.clickText(store, bookName(101)));
        Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
        assertNotNull("a free book opens at once", opened);
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("KEY_BOOK_ID", -1));
    }

    @Test
    public void aPaidCourseAsksAGuestToLogInAndTakesTheUserToTheCourse() {
        FragmentActivity store = launchStore();
        String course = bookName(103);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(course), 10000));

        assertTrue(AppRun.clickText(store, course));
        assertTrue("a guest is asked to log in", AppRun.runUntil(() ->
                store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        assertNull("nothing opens", Shadows.shadowOf(store).getNextStartedActivity());
        assertNull(courseContent(store));

        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(store, course));
        assertTrue("the logged-in user gets the course's page, where its lessons are bought",
                runInDeviceSteps(() -> courseContent(store) != null, 5000));
        assertNull("the course is not opened as a book", Shadows.shadowOf(store).getNextStartedActivity());
    }

    /** Each book channel of the server's page shows as a row of the list: its name and its first entry. */
    private void assertPageShows(FragmentActivity store, int listId, Object pageId) {
        List<Map<String, Object>> channels = channels(pageId);
        for (int row = 0; row < channels.size(); row++) {
            Map<String, Object> channel = channels.get(row);
            RecyclerView list = store.findViewById(listId);
            list.scrollToPosition(row);
            if (!(channel.get("bookIds") instanceof List)) continue;
            String first = bookName(((List<?>) channel.get("bookIds")).get(0));
            assertTrue(channel.get("name") + " / " + first, AppRun.runUntil(() ->
                    AppRun.visibleTexts(store).contains(channel.get("name"))
                            && AppRun.visibleTexts(store).contains(first), 10000));
        }
    }

    /**
     * Lets the app run until the condition holds, the clock moving on 600 ms before each step: the
     * store opens a course in steps (its record, then the server's answer), each behind the 500 ms
     * tap guard, and a device takes longer for each than the loopback server here.
     */
    private static boolean runInDeviceSteps(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; waited <= timeoutMs; waited += 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            if (AppRun.runUntil(condition, 0)) return true;
        }
        return false;
    }

    private FragmentActivity launchStore() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertTrue(main.get() instanceof BookStoreActivity);
        return (FragmentActivity) main.get();
    }

    private static Fragment courseContent(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("FRAG_COURSE_CONTENT")) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> channels(Object pageId) {
        for (Map<String, Object> page : server.table("pages")) {
            if (String.valueOf(page.get("id")).equals(String.valueOf(pageId))) {
                return (List<Map<String, Object>>) page.get("channels");
            }
        }
        throw new AssertionError("no page " + pageId);
    }

    private String bookName(Object id) {
        for (Map<String, Object> book : server.table("books")) {
            if (String.valueOf(book.get("id")).equals(String.valueOf(id))) return (String) book.get("name");
        }
        throw new AssertionError("no book " + id);
    }
}
