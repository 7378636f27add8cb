/*
 * Drives the book-store flavour of the app through a series' detail page, using a local backend
 * server. Each test launches the app and opens the series from the discover tab. It then checks
 * the page's book rows, what a book tap opens, and the shelf and buy bar, all against the rows the
 * server holds. The test edits server.table rows in place before launch, so the app fetches the
 * changed series. The helpers compare ids through their string forms, so an Integer id and a Long
 * id still match.
 */
package com.bravano.vvportal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J8: the series detail page of the book store: its books, opening them, its shelf state, adding the series to
 * the user's shelf and buying it.
 */
@RunWith(AppTestRunner.class)
public class BookDetailTest {

    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server, whose
     * tables serve as both the app's data and the expected values.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // commit() writes the app type at once, so it is in place before any test calls
        // AppRun.launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The seed's first series must hold a free book at bookIds[0] and a paid book at bookIds[1],
     * seen as a guest.
     */
    @Test
    public void seriesPageListsItsBooksAndOpensThemByTheirAuthorization() {
        // Launched with no intent and without logging in, so the app runs as a guest.
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        Map<String, Object> series = server.table("series").get(0);
        View page = openSeriesPage(store, series);
        List<?> bookIds = (List<?>) series.get("bookIds");
        RecyclerView list = page.findViewById(R.id.rv_series_detail);
        // Each book sits one row below its index. With two books, i = 0 scrolls to position 1 and
        // waits for the first name, then i = 1 scrolls to position 2 and waits for the second.
        for (int i = 0; i < bookIds.size(); i++) {
            // Row 0 is the series' own header; its books follow.
            list.scrollToPosition(i + 1);
            String name = bookName(bookIds.get(i));
            // The book name is the failure message, so a failure says which book never showed
            // within 5 s.
            assertTrue(name, AppRun.runUntil(() -> AppRun.visibleTexts(page).contains(name), 5000));
        }

        // Opening goes through the goods' authorization: a paid book a guest has not bought asks
        // to log in, a free one opens.
        String paid = bookName(bookIds.get(1));
        assertTrue(AppRun.clickText(page, paid));
        // The dialog appears asynchronously, so the test polls for its tag for up to 3 s.
        assertTrue(AppRun.runUntil(() -> store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        // getNextStartedActivity also takes the entry off the queue, so a null here shows the paid
        // tap started nothing at all.
        assertNull(Shadows.shadowOf(store).getNextStartedActivity());
        ((androidx.fragment.app.DialogFragment) store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG")).dismiss();
        // Goes back to the first book's row, which the loop scrolled away from.
        list.scrollToPosition(1);
        String free = bookName(bookIds.get(0));
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(page).contains(free), 3000));
        // Runs the app for 600 ms with a condition that never holds, so the clock moves on before
        // the next tap.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(page, free));
        // peek leaves the intent queued, so the next line can still take it.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(store).peekNextStartedActivity() != null, 3000));
        Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        // Both sides go through String.valueOf because the table holds a boxed number and the
        // extra is an int. A missing extra reads as -1 and fails.
        assertEquals(String.valueOf(bookIds.get(0)), String.valueOf(opened.getIntExtra("KEY_BOOK_ID", -1)));
    }

    /**
     * Runs logged in as the reader, with the series renamed and given its own periodGoods. Checks
     * the add and buy labels, that an add the server refuses changes nothing, that an accepted add
     * reaches the server's shelf table, that buying opens the pay dialog, and that the reopened
     * page keeps the added state.
     */
    @Test
    public void theSeriesBarShowsTheShelfStateAddsWhatTheServerTakesAndBuysThroughThePayDialog() {
        // The series under another name, sold as goods of its own.
        Map<String, Object> series = server.table("series").get(0);
        series.put("name", "Coast Collection");
        Map<String, Object> goods = new java.util.LinkedHashMap<>();
        // The goods row has its own id, 2011; goodsId holds the id of the series it sells.
        goods.put("id", 2011);
        goods.put("goodsId", series.get("id"));
        goods.put("price", 12.5);
        series.put("periodGoods", goods);
        // Launched only after the table edits, so the app loads the changed series.
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) f.getView().findViewById(R.id.header_user_logo_2).performClick();
        }
        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));
        // The first users row is taken as the reader's. Its token is swapped below to make the
        // server refuse the add.
        Map<String, Object> user = server.table("users").get(0);
        View page = openSeriesPage(store, series);
        TextView left = page.findViewById(R.id.btn_series_detail_left);
        // Both expected labels are built from the app's bookshelf title, so the comparisons hold
        // whatever that title is.
        String add = store.getString(R.string.s1001, BaseApplication.instance.bookshelfTitle);
        String added = store.getString(R.string.sts_11025, BaseApplication.instance.bookshelfTitle);
        assertTrue(AppRun.runUntil(() -> add.equals(left.getText().toString()), 5000));
        assertEquals(store.getString(R.string.sts_13011), ((TextView) page.findViewById(R.id.btn_series_detail_right)).getText().toString());

        // A refused add (the session is gone on the server) says so and keeps the button.
        Object token = user.put("token", "expired");
        AppRun.runUntil(() -> false, 900);
        left.performClick();
        assertTrue(AppRun.runUntil(() -> "Could not add to favourites".equals(AppRun.lastToast()), 5000));
        // The server's shelf table is checked directly, not only the screen.
        assertFalse(onShelf(user.get("id"), series.get("id")));
        // The button must still be clickable and still carry the add label after a refused add.
        assertTrue(left.isClickable() && add.equals(left.getText().toString()));

        user.put("token", token);
        AppRun.runUntil(() -> false, 900);
        left.performClick();
        // Polled, because the add reaches the server asynchronously.
        assertTrue("the server keeps it on the user's shelf", AppRun.runUntil(() -> onShelf(user.get("id"), series.get("id")), 5000));
        assertTrue(AppRun.runUntil(() -> added.equals(left.getText().toString()), 5000));
        assertEquals("Added to favourites", AppRun.lastToast());

        // Buying the series opens the pay dialog for its goods (billing answers unpaid).
        AppRun.runUntil(() -> false, 900);
        page.findViewById(R.id.btn_series_detail_right).performClick();
        // Both the tag and a view are required, since the fragment can be found by its tag before
        // its view exists.
        assertTrue(AppRun.runUntil(() -> store.getSupportFragmentManager().findFragmentByTag("FRAG_PAY") != null
                && store.getSupportFragmentManager().findFragmentByTag("FRAG_PAY").getView() != null, 5000));
        View pay = store.getSupportFragmentManager().findFragmentByTag("FRAG_PAY").getView();
        // The dialog must show the new series name, which ties the dialog to this series' goods.
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(pay).contains("Coast Collection"), 5000));

        // Opened again, the page shows the shelf state that the server sends.
        for (int i = 0; i < 3 && find(store, SeriesDetailFragment.class) != null; i++) {
            store.onBackPressed();
            AppRun.runUntil(() -> false, 300);
        }
        // openSeriesPage goes through discover again, so a new page is built and reads its shelf
        // state afresh.
        TextView again = openSeriesPage(store, series).findViewById(R.id.btn_series_detail_left);
        assertTrue(AppRun.runUntil(() -> added.equals(again.getText().toString()), 5000));
        assertFalse(again.isClickable());
    }

    /** Opens the series' page from the store's discover page, where the series shows. */
    private static View openSeriesPage(FragmentActivity store, Map<String, Object> series) {
        // Always taps the discover tab first. It then allows 10 s for the series name to show and
        // 5 s for the page's view to exist.
        store.findViewById(R.id.btn_discover).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(series.get("name")), 10000));
        assertTrue(AppRun.clickText(store, (String) series.get("name")));
        assertTrue(AppRun.runUntil(() -> find(store, SeriesDetailFragment.class) != null
                && find(store, SeriesDetailFragment.class).getView() != null, 5000));
        return find(store, SeriesDetailFragment.class).getView();
    }

    /**
     * Returns the shelf rows whose userId matches in string form, or an empty list if the user has
     * none.
     */
    private List<Map<String, Object>> shelfOf(Object userId) {
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (Map<String, Object> row : server.table("shelf")) {
            if (String.valueOf(userId).equals(String.valueOf(row.get("userId")))) rows.add(row);
        }
        return rows;
    }

    /**
     * True when any of the user's shelf rows names the item. The item type is not checked.
     */
    private boolean onShelf(Object userId, Object itemId) {
        for (Map<String, Object> row : shelfOf(userId)) {
            if (String.valueOf(itemId).equals(String.valueOf(row.get("itemId")))) return true;
        }
        return false;
    }

    /**
     * Searches only the activity's top-level fragments and returns the first instance of the type,
     * or null.
     */
    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /**
     * Throws AssertionError rather than returning null, so a missing seed book fails the test at
     * once.
     */
    private String bookName(Object id) {
        for (Map<String, Object> book : server.table("books")) {
            if (String.valueOf(book.get("id")).equals(String.valueOf(id))) return (String) book.get("name");
        }
        throw new AssertionError("no book " + id);
    }
}
