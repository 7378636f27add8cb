/*
 * Tests the book-store home of the app against a local backend server, with the store app type
 * stored before each launch. Tests edit the server's app, books, categories, news and pages tables
 * before launchStore. They then check what the recommend and discover lists show and what a tap
 * opens: the viewer loader, the login dialog, or a page pushed over the store whose tag starts
 * with a known kind. Taps are separated by 600 ms runs, and the slower course flow waits through
 * runInDeviceSteps. Ids are matched through their string forms.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J6: the book-store home (recommend and discover pages), opening an item by its pay mode or on its detail page, and
 * the pages its rows and title bar open.
 */
@RunWith(AppTestRunner.class)
public class BookStoreTest {

    /**
     * A new server is started for each test, and its tables are edited freely before launch.
     */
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
        // launchStore also asserts that the stored app type gave the store activity.
        FragmentActivity store = launchStore();
        Map<String, Object> app = server.table("app").get(0);
        // The app row names the page behind each list: recommendChannelId for recommend and
        // categoryId for discover.
        assertPageShows(store, R.id.rv_recommend, app.get("recommendChannelId"));
        assertPageShows(store, R.id.rv_discover, app.get("categoryId"));

        ((RecyclerView) store.findViewById(R.id.rv_recommend)).scrollToPosition(0);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(bookName(101)), 3000));
        assertTrue(AppRun.clickText(store, bookName(101)));
        // Read straight after the click, with no wait: a free book must start the viewer at once.
        Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
        assertNotNull("a free book opens at once", opened);
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("KEY_BOOK_ID", -1));
    }

    @Test
    public void aPaidCourseAsksAGuestToLogInAndTakesTheUserToTheCourse() {
        // A course that asks for its detail page first (the seed's 103) opens that page and nothing else; a paid
        // course without it is opened by its pay mode: a copy of 103 in the same row.
        Map<String, Object> copy = new LinkedHashMap<>(server.table("books").stream()
                .filter(b -> String.valueOf(b.get("id")).equals("103")).findFirst().get());
        // Without detailFirst, the copy opens by its pay mode instead of its detail page.
        copy.remove("detailFirst");
        copy.put("id", 106L);
        copy.put("name", "Star Charts Course");
        server.insert("books", copy);
        // Channel 12's bookIds list is changed in place, so the copy sits in the same row as book
        // 103.
        bookIds(12).add(106L);
        FragmentActivity store = launchStore();
        String course = bookName(106);
        ((RecyclerView) store.findViewById(R.id.rv_recommend)).scrollToPosition(1);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(course), 10000));

        assertTrue(AppRun.clickText(store, bookName(103)));
        // The detailFirst course opens FRAG_COURSE_DETAIL, with no login dialog and no started
        // activity.
        assertTrue("detailFirst: the course's detail page opens", AppRun.runUntil(() -> page(store, "FRAG_COURSE_DETAIL") != null, 3000));
        assertNull(store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG"));
        assertNull(Shadows.shadowOf(store).getNextStartedActivity());
        // Back pops the detail page, and the 600 ms run lets the 500 ms tap guard pass before the
        // next tap.
        store.onBackPressed();
        AppRun.runUntil(() -> false, 600);

        assertTrue(AppRun.clickText(store, course));
        assertTrue("a guest is asked to log in", AppRun.runUntil(() ->
                store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        assertNull("nothing opens", Shadows.shadowOf(store).getNextStartedActivity());
        // A guest must not get the course content page either.
        assertNull(page(store, "FRAG_COURSE_CONTENT"));

        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(store, course));
        assertTrue("the logged-in user gets the course's page, where its lessons are bought",
                runInDeviceSteps(() -> page(store, "FRAG_COURSE_CONTENT") != null, 5000));
        assertNull("the course is not opened as a book", Shadows.shadowOf(store).getNextStartedActivity());
    }

    /**
     * A row of several books shows them all; the title bar's channel switch lists the books of every category and
     * a book's category link those of its own; a row's news page shows its articles, and its store page (a
     * special column) its channels; each page's title bar shows its title, and the return button closes it.
     */
    @Test
    public void rowsCategoriesNewsAndAColumnOpenWithTheirContent() {
        // Set before launch; the title bar's second channel button is used below.
        server.table("app").get(0).put("secondChannel", 1);
        server.insert("categories", record("id", 3L, "name", "Seas"));
        List<String> sea = Arrays.asList("Tide Pools", "Kelp Forests", "Whale Songs");
        for (int i = 0; i < sea.size(); i++) {
            // chargeType and price follow i % 2: 0 and 0.0 for 301 and 303, and 1 and 4.5 for 302.
            // Only 303, Whale Songs, has detailFirst set, which is why its tap opens
            // FRAG_BOOK_DETAIL below.
            server.insert("books", record("id", 301L + i, "name", sea.get(i), "type", 1L, "bookType", 11L, "companyId", 1L,
                    "companyIdentifier", "demo", "identifier", "bk30" + i, "chargeType", (long) i % 2, "price", 4.5 * (i % 2),
                    "state", 1L, "categoryId", 3L, "payType", 2L, "detailFirst", i == 2 ? 1L : 0L));
        }
        // Its title is the link text tapped below, and Night lanterns is an article its page must
        // show.
        server.insert("news", record("id", 41L, "url", "news/41", "title", "Harbour festival",
                "items", Arrays.asList(record("id", 411L, "title", "Boats on parade"), record("id", 412L, "title", "Night lanterns"))));
        // Page 7 is the special column, with one channel listing books 303 and 301.
        server.insert("pages", record("id", 7L, "name", "Sea column", "channels", Arrays.asList(
                record("id", 71L, "name", "Sea picks", "type", 1L, "viewCount", 4L, "bookIds", Arrays.asList(303L, 301L)))));
        // Both rows go in at the top of page 5's channels, ahead of the seeded ones. The second
        // row links the news and the column.
        channels(5).add(0, record("id", 15L, "name", "Sea shelf", "type", 1L, "viewCount", 4L, "bookIds", Arrays.asList(301L, 302L, 303L)));
        channels(5).add(1, record("id", 16L, "name", "Read more", "type", 1L, "showStyle", 1L, "viewCount", 4L,
                "newsIds", Arrays.asList(41L), "pageIds", Arrays.asList(7L)));
        FragmentActivity store = launchStore();
        assertTrue("all the row's books", AppRun.runUntil(() -> AppRun.visibleTexts(store).containsAll(sea), 10000));

        // Finds the fragment whose view holds the recommend list, since its title bar carries the
        // channel switch.
        Fragment home = store.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.rv_recommend) != null).findFirst().get();
        home.getView().findViewById(R.id.btn_super_title_second_channel).performClick();
        // This category page lists every category's books, so seed book 101 shows there too.
        assertTrue("every category's books", AppRun.runUntil(() -> page(store, "FRAG_CATEGORY") != null
                && AppRun.visibleTexts(page(store, "FRAG_CATEGORY").getView()).contains(bookName(101)), 5000));
        closeTopPage(store);

        assertTrue(AppRun.clickText(store, "Whale Songs"));
        // The category link is clicked inside the book's detail page, retried until that page is
        // bound.
        assertTrue(AppRun.runUntil(() -> page(store, "FRAG_BOOK_DETAIL") != null
                && AppRun.clickText(page(store, "FRAG_BOOK_DETAIL").getView(), "分类：Seas"), 5000));
        assertTrue("its category's books only", AppRun.runUntil(() -> page(store, "FRAG_CATEGORY") != null
                && AppRun.visibleTexts(page(store, "FRAG_CATEGORY").getView()).containsAll(sea), 5000));
        // A category page opened from a book lists only that category, so book 101 must be absent.
        assertFalse(AppRun.visibleTexts(page(store, "FRAG_CATEGORY").getView()).contains(bookName(101)));
        assertEquals("Seas", title(page(store, "FRAG_CATEGORY")));
        closeTopPage(store);
        // The second back closes the book detail page under the category page.
        closeTopPage(store);

        ((RecyclerView) store.findViewById(R.id.rv_recommend)).scrollToPosition(1);
        // clickText is retried inside runUntil, since the row may not be bound yet after the
        // scroll.
        assertTrue(AppRun.runUntil(() -> AppRun.clickText(store, "Harbour festival"), 3000));
        assertTrue("the news page's articles", AppRun.runUntil(() -> page(store, "FRAG_CHAPTER") != null
                && AppRun.visibleTexts(page(store, "FRAG_CHAPTER").getView()).contains("Night lanterns"), 5000));
        assertEquals("Harbour festival", title(page(store, "FRAG_CHAPTER")));
        tapReturn(store, "FRAG_CHAPTER");

        assertTrue(AppRun.clickText(store, "Sea column"));
        assertTrue("the column's channels", AppRun.runUntil(() -> page(store, "FRAG_SPECIAL_PAGE") != null
                && AppRun.visibleTexts(page(store, "FRAG_SPECIAL_PAGE").getView()).containsAll(Arrays.asList("Sea picks", "Whale Songs", "Tide Pools")), 5000));
        // Polled on its own, since the title may be set after the channels show.
        assertTrue(AppRun.runUntil(() -> "Sea column".equals(title(page(store, "FRAG_SPECIAL_PAGE"))), 3000));
        tapReturn(store, "FRAG_SPECIAL_PAGE");
    }

    /** The title that the page's title bar shows, or null when it shows none. */
    private static String title(Fragment page) {
        TextView title = page.getView().findViewById(R.id.tv_common_title);
        // isShown is false when the view or an ancestor is not visible, and null is then returned.
        return title.isShown() ? title.getText().toString() : null;
    }

    private static void tapReturn(FragmentActivity store, String kind) {
        // Runs 600 ms before and after the tap, so neither this tap nor the next one falls inside
        // the tap guard.
        AppRun.runUntil(() -> false, 600);
        View button = page(store, kind).getView().findViewById(R.id.btn_super_title_return);
        assertTrue("a return button", button.isShown());
        button.performClick();
        // Passes only when no fragment of this kind remains.
        assertTrue(AppRun.runUntil(() -> page(store, kind) == null, 3000));
        AppRun.runUntil(() -> false, 600);
    }

    private static void closeTopPage(FragmentActivity store) {
        // Back, then a 600 ms run so the next tap is not swallowed by the guard.
        store.onBackPressed();
        AppRun.runUntil(() -> false, 600);
    }

    /** Each book channel of the server's page shows as a row of the list: its name and all its books. */
    private void assertPageShows(FragmentActivity store, int listId, Object pageId) {
        // Each row is scrolled to first. Channels without a bookIds list, such as news or page
        // rows, are skipped after the scroll.
        List<Map<String, Object>> channels = channels(pageId);
        for (int row = 0; row < channels.size(); row++) {
            Map<String, Object> channel = channels.get(row);
            // Looked up again on every pass, after the previous row's wait.
            RecyclerView list = store.findViewById(listId);
            list.scrollToPosition(row);
            if (!(channel.get("bookIds") instanceof List)) continue;
            List<Object> shown = new ArrayList<>();
            shown.add(channel.get("name"));
            for (Object id : (List<?>) channel.get("bookIds")) shown.add(bookName(id));
            assertTrue(String.valueOf(shown), AppRun.runUntil(() -> AppRun.visibleTexts(list).containsAll(shown), 10000));
        }
    }

    /**
     * Lets the app run until the condition holds, the clock moving on 600 ms before each step: the
     * store opens a course in steps (its record, then the server's answer), each behind the 500 ms
     * tap guard, and a device takes longer for each than the loopback server here.
     */
    private static boolean runInDeviceSteps(BooleanSupplier condition, long timeoutMs) {
        // The counter steps by 50 while the clock moves 600 ms, so a 5000 ms timeout allows 101
        // steps (waited 0, 50, … 5000). Each step checks the condition once with a zero timeout.
        for (long waited = 0; waited <= timeoutMs; waited += 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            if (AppRun.runUntil(condition, 0)) return true;
        }
        return false;
    }

    private FragmentActivity launchStore() {
        // Launched with no intent; the assertion checks that the stored app type chose
        // BookStoreActivity.
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertTrue(main.get() instanceof BookStoreActivity);
        return (FragmentActivity) main.get();
    }

    /** The page pushed over the store under a tag of this kind, or null. */
    private static Fragment page(FragmentActivity activity, String kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the tag prefix and returns the first matching fragment.
            if (f.getTag() != null && f.getTag().startsWith(kind)) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> bookIds(Object channelId) {
        for (Map<String, Object> page : server.table("pages")) {
            for (Map<String, Object> channel : (List<Map<String, Object>>) page.get("channels")) {
                if (String.valueOf(channel.get("id")).equals(String.valueOf(channelId))) return (List<Object>) channel.get("bookIds");
            }
        }
        throw new AssertionError("no channel " + channelId);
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

    private static Map<String, Object> record(Object... nameValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Pairs names with values in order, and drops a trailing name with no value.
        for (int i = 0; i + 1 < nameValues.length; i += 2) row.put((String) nameValues[i], nameValues[i + 1]);
        return row;
    }

    private String bookName(Object id) {
        for (Map<String, Object> book : server.table("books")) {
            // Compares string forms, so an int argument such as 101 matches a Long id.
            if (String.valueOf(book.get("id")).equals(String.valueOf(id))) return (String) book.get("name");
        }
        throw new AssertionError("no book " + id);
    }
}
