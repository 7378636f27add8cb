package com.bravano.vvportal;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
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

/** J8: the series detail page of the book store: its books, opening them, and adding the series to the user's shelf. */
@RunWith(AppTestRunner.class)
public class BookDetailTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void seriesPageListsItsBooksAndOpensThemByTheirAuthorization() {
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        Map<String, Object> series = server.table("series").get(0);
        View page = openSeriesPage(store, series);
        List<?> bookIds = (List<?>) series.get("bookIds");
        RecyclerView list = page.findViewById(R.id.rv_series_detail);
        for (int i = 0; i < bookIds.size(); i++) {
            // Row 0 is the series' own header; its books follow.
            list.scrollToPosition(i + 1);
            String name = bookName(bookIds.get(i));
            assertTrue(name, AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(name), 5000));
        }

        // Opening goes through the goods' authorization: a paid book a guest has not bought asks
        // to log in, a free one opens.
        String paid = bookName(bookIds.get(1));
        assertTrue(AppRun.clickText(page, paid));
        assertTrue(AppRun.runUntil(() -> store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        assertNull(Shadows.shadowOf(store).getNextStartedActivity());
        ((androidx.fragment.app.DialogFragment) store.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG")).dismiss();
        list.scrollToPosition(1);
        String free = bookName(bookIds.get(0));
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(page).contains(free), 3000));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(page, free));
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(store).peekNextStartedActivity() != null, 3000));
        Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(bookIds.get(0)), String.valueOf(opened.getIntExtra("KEY_BOOK_ID", -1)));
    }

    @Test
    public void aLoggedInUserAddsTheSeriesToTheShelfFromItsPage() {
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        AppRun.login(server, "reader");
        Object userId = server.table("users").get(0).get("id");
        Map<String, Object> series = server.table("series").get(0);
        View page = openSeriesPage(store, series);
        assertFalse(onShelf(userId, series.get("id")));
        AppRun.runUntil(() -> false, 900);
        page.findViewById(R.id.btn_series_detail_left).performClick();
        assertTrue("the server keeps it on the user's shelf", AppRun.runUntil(() -> onShelf(userId, series.get("id")), 5000));
    }

    /** Opens the series' page from the store's discover page, where the series shows. */
    private static View openSeriesPage(FragmentActivity store, Map<String, Object> series) {
        store.findViewById(R.id.btn_discover).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(store).contains(series.get("name")), 10000));
        assertTrue(AppRun.clickText(store, (String) series.get("name")));
        assertTrue(AppRun.runUntil(() -> find(store, SeriesDetailFragment.class) != null
                && find(store, SeriesDetailFragment.class).getView() != null, 5000));
        return find(store, SeriesDetailFragment.class).getView();
    }

    private List<Map<String, Object>> shelfOf(Object userId) {
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (Map<String, Object> row : server.table("shelf")) {
            if (String.valueOf(userId).equals(String.valueOf(row.get("userId")))) rows.add(row);
        }
        return rows;
    }

    private boolean onShelf(Object userId, Object itemId) {
        for (Map<String, Object> row : shelfOf(userId)) {
            if (String.valueOf(itemId).equals(String.valueOf(row.get("itemId")))) return true;
        }
        return false;
    }

    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private String bookName(Object id) {
        for (Map<String, Object> book : server.table("books")) {
            if (String.valueOf(book.get("id")).equals(String.valueOf(id))) return (String) book.get("name");
        }
        throw new AssertionError("no book " + id);
    }
}
