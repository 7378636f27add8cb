/*
 * Tests the book-set flavour of the app against a local backend server. setUp stores no app type
 * here, and launch is expected to give a BookSetActivity. The main screen lists the channels of
 * store page 5 and marks as bought the items the purchases table holds for the logged-in user. Its
 * menu switches between the personal page and the book-set page, and the store page opens over the
 * screen. The bought state is read from the activity's shelf data fragment rather than from the
 * views. Server rows are found by key with a string comparison.
 */
package com.bravano.vvportal;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J7: the book set main screen lists the store's home page; the purchased state is the user's buy list; the store
 * page opens over it.
 */
@RunWith(AppTestRunner.class)
public class BookSetTest {

    /** The store page the book set screen shows. */
    private static final long HOME_PAGE = 5;

    /**
     * A new server is started for each test; its tables serve as both the app's data and the
     * expected values.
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

    /**
     * As a guest, the first channel shows and nothing is bought. After the student logs in, the
     * bought ids equal the student's purchases, and they stay equal after switching back.
     */
    @Test
    public void listsTheServersBooksMarkedBoughtFromTheBuyList() {
        BookSetActivity activity = (BookSetActivity) AppRun.launch(null).get();
        // The home page's channels give both the names expected on screen and the expected list
        // size.
        List<?> channels = (List<?>) row("pages", "id", HOME_PAGE).get("channels");
        Map<?, ?> first = (Map<?, ?>) channels.get(0);
        List<String> shown = new ArrayList<>();
        shown.add((String) first.get("name"));
        for (Object id : (List<?>) first.get("bookIds")) {
            shown.add((String) row("books", "id", id).get("name"));
        }
        assertTrue("the first channel and its books show",
                AppRun.runUntil(() -> AppRun.visibleTexts(activity).containsAll(shown), 10000));
        // One list row per channel, so the channel count must appear among the list sizes.
        assertTrue("one row per channel", AppRun.listSizes(activity).contains(channels.size()));
        assertTrue("a guest has bought nothing", boughtIds(activity).isEmpty());

        // The menu switches to the personal page, where the student logs in.
        Fragment login = AppRun.openLogin(activity);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Opening login swaps pages: the personal page is shown and the book-set page is hidden.
        assertFalse(fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").isHidden());
        assertTrue(fm.findFragmentByTag("TAG_FRAG_BOOK_SET_PAGE").isHidden());
        assertTrue(login != null && AppRun.submitLogin(activity, "student", "reader2024"));

        // A TreeSet compares by content, not order. Item ids are widened to long to match
        // boughtIds.
        Set<Long> bought = new TreeSet<>();
        for (Map<String, Object> p : server.table("purchases")) {
            // Compared with equals on the raw values, so userId must have the same boxed type as
            // the user's id.
            if (p.get("userId").equals(row("users", "account", "student").get("id"))) {
                bought.add(((Number) p.get("itemId")).longValue());
            }
        }
        // Guards the next check, since an empty set would match a guest's empty result trivially.
        assertFalse(bought.isEmpty());
        assertTrue("the student's buy list marks the books bought",
                AppRun.runUntil(() -> bought.equals(boughtIds(activity)), 10000));

        // The menu switches back to the book set.
        AppRun.runUntil(() -> false, 600);
        activity.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        // The menu fragment is added on demand, so its view is waited for before its button is
        // used.
        AppRun.runUntil(() -> fm.findFragmentByTag("TAG_FRAG_MENU") != null
                && fm.findFragmentByTag("TAG_FRAG_MENU").getView() != null, 3000);
        fm.findFragmentByTag("TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_primary).performClick();
        assertTrue(AppRun.runUntil(() -> !fm.findFragmentByTag("TAG_FRAG_BOOK_SET_PAGE").isHidden()
                && fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000));
        // Checked at once, without waiting: switching pages must keep the bought marks.
        assertEquals(bought, boughtIds(activity));
    }

    /**
     * A guest's paid book, and a row's "More in the book store", open the store's home page over the book set; its
     * books open as in the store: a paid one asks the guest to log in, a free one opens.
     */
    @Test
    public void theStorePageOpensOverTheBookSetAndOpensItsBooks() {
        BookSetActivity activity = (BookSetActivity) AppRun.launch(null).get();
        // The seed's book 102 is taken as paid and book 101 as free.
        String paid = (String) row("books", "id", 102).get("name");
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(activity).contains(paid), 10000));
        assertTrue(AppRun.clickText(activity, paid));
        assertTrue(AppRun.runUntil(() -> storePage(activity) != null
                && AppRun.visibleTexts(storePage(activity).getView()).contains(paid), 5000));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(storePage(activity).getView(), paid));
        assertTrue("a guest logs in first", AppRun.runUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        assertTrue(AppRun.submitLogin(activity, "reader", "reader2024"));
        // After login completes, the paid tap has still started no activity; the getter would have
        // taken one off the queue.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(storePage(activity).getView(), (String) row("books", "id", 101).get("name")));
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 3000));
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        // KEY_BOOK_ID carries the id of the free book that was tapped.
        assertEquals(101, opened.getIntExtra("KEY_BOOK_ID", -1));

        activity.onBackPressed();
        // Back must remove the store page, leaving the book set.
        assertTrue(AppRun.runUntil(() -> storePage(activity) == null, 3000));
        AppRun.runUntil(() -> false, 600);
        // The row's store link, found by its label string, must open the store page again.
        assertTrue(AppRun.clickText(activity, activity.getString(R.string.ui2_book_set_store)));
        assertTrue(AppRun.runUntil(() -> storePage(activity) != null && storePage(activity).getView() != null, 3000));
    }

    /**
     * Matches on the tag prefix, so any suffix after FRAG_BOOK_STORE still matches. Returns null
     * when no such page is added.
     */
    private static Fragment storePage(BookSetActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("FRAG_BOOK_STORE")) return f;
        }
        return null;
    }

    /** The ids of the books that the screen's data marks bought. */
    private static Set<Long> boughtIds(BookSetActivity activity) {
        Set<Long> ids = new TreeSet<>();
        List<Channel> sets = activity.getShelfDataFragment().getBookSets();
        // A null book-set list, as before the data loads, gives an empty set. Each book under each
        // chapter of each channel is checked.
        for (Channel channel : sets == null ? new ArrayList<Channel>() : sets) {
            for (ChapterInfo chapter : channel.chapters) {
                for (Book book : chapter.books) {
                    // The int id is widened to long to compare with the Long ids built from the
                    // server rows.
                    if (book.isPurchased()) ids.add((long) book.id);
                }
            }
        }
        return ids;
    }

    /**
     * Returns the first row whose key matches the value in string form, and throws AssertionError
     * when none does.
     */
    private Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> row : server.table(table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
        }
        throw new AssertionError("no " + table + " row with " + key + " " + value);
    }
}
