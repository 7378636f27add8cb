/*
 * Tests the book store's bookshelf against a local backend server. Each test first seeds rows into
 * the server's books, shelf, purchases or courseCards tables. It then launches the store flavour,
 * signs the reader in from the personal tab, and checks what the shelf list shows and what its
 * taps open. Seeding happens before launch, so the fetch that follows login sees the new rows. The
 * seeded shelf and purchase rows use userId 1 for the reader. The helpers book and row build plain
 * maps; book starts from a copy of a seed row, so every field it does not set keeps the seed's
 * value.
 */
package com.bravano.vvportal;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J9: the book store's bookshelf holds the user's shelf from the server once the user signs in; its items open,
 * show their prices and are deleted.
 */
@RunWith(AppTestRunner.class)
public class BookShelfTest {

    /**
     * A new server is started for each test, so rows inserted in one test do not carry into
     * another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // commit() stores the store app type before any test launches the app.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names of the books on the account's shelf, as the server holds it. */
    private List<String> shelfBooks(String account) {
        // Optional.get throws NoSuchElementException if no user has the account.
        Object userId = server.table("users").stream().filter(u -> account.equals(u.get("account"))).findFirst().get().get("id");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> row : server.table("shelf")) {
            // Only shelf rows with itemType 1 are looked up among the books, so a type 2 row, as
            // seeded for the series below, adds nothing. The ids are compared with equals, so
            // their boxed types must match.
            if (userId.equals(row.get("userId")) && ((Number) row.get("itemType")).intValue() == 1) {
                for (Map<String, Object> book : server.table("books")) {
                    // Each matching shelf row scans every book; a shelf row with no matching book
                    // adds no name.
                    if (book.get("id").equals(row.get("itemId"))) names.add((String) book.get("name"));
                }
            }
        }
        return names;
    }

    /**
     * Before login the shelf must not show all of the reader's books; after signing in it must
     * show them all within 8 s.
     */
    @Test
    public void signingInFromThePersonalTabFillsTheShelfFromTheServer() {
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        View shelf = store.findViewById(R.id.rv_book_shelf);
        List<String> books = shelfBooks("reader");
        assertFalse(books.isEmpty());
        // A guest's shelf may show some of these names, as long as it does not show all of them.
        assertFalse(AppRun.visibleTexts(shelf).containsAll(books));

        signInFromThePersonalTab(store);

        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(shelf).containsAll(books), 8000));
    }

    @Test
    public void theShelfOpensBoughtBooksAndSeriesShowsPricesAndDeletesForGood() {
        // Books of their own on the reader's shelf: one bought, one not, and the series.
        server.insert("books", book(150, "Tide Tables", 9.5)).put("salePrice", 7.5);
        server.insert("books", book(151, "Harbour Lights", 4.0));
        // This purchase makes 150 bought, which is why its tap opens the viewer.
        server.insert("purchases", row("userId", 1, "itemId", 150, "itemType", 1));
        server.insert("shelf", row("userId", 1, "itemId", 150, "itemType", 1, "time", 1700000100));
        server.insert("shelf", row("userId", 1, "itemId", 151, "itemType", 1, "time", 1700000200));
        // Shelf rows have itemType 1 for a book and 2 for the series; item 201 is expected to show
        // as Nature Shelf.
        server.insert("shelf", row("userId", 1, "itemId", 201, "itemType", 2, "time", 1700000300));
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        RecyclerView shelf = store.findViewById(R.id.rv_book_shelf);
        signInFromThePersonalTab(store);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(shelf).containsAll(
                Arrays.asList("Tide Tables", "¥7.50", "Harbour Lights", "¥4.00", "Nature Shelf")), 8000));

        // The bought book opens in its viewer, not on its detail page.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(shelf, "Tide Tables"));
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(store).peekNextStartedActivity() != null, 3000));
        // getNextStartedActivity takes the intent off the queue, so later checks start from an
        // empty queue.
        assertEquals(150, Shadows.shadowOf(store).getNextStartedActivity().getIntExtra("KEY_BOOK_ID", -1));
        // The series opens its page.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(shelf, "Nature Shelf"));
        assertTrue(AppRun.runUntil(() -> AppRun.fragments(store).stream().anyMatch(f -> f instanceof SeriesDetailFragment), 3000));

        // Deleting an item takes it off the shelf here and on the server, so it does not come back.
        View cell = null;
        // Scans only the cells now attached and keeps the last one showing Harbour Lights. If none
        // shows it, cell stays null and the tap below fails.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (AppRun.visibleTexts(shelf.getChildAt(i)).contains("Harbour Lights")) cell = shelf.getChildAt(i);
        }
        AppRun.runUntil(() -> false, 600);
        // The long press comes first, then the tap on the cell's delete button.
        cell.performLongClick();
        cell.findViewById(R.id.btn_bs_delete).performClick();
        assertTrue(AppRun.runUntil(() -> !AppRun.visibleTexts(shelf).contains("Harbour Lights"), 5000));
        // The server's shelf must have no row for 151 left, checked once the name has gone from
        // the screen.
        assertFalse(server.table("shelf").stream().anyMatch(r -> "151".equals(String.valueOf(r.get("itemId")))));
        // The local open_record table is polled as well, and must have no row for item 151 within
        // 3 s.
        assertTrue(AppRun.runUntil(() -> {
            // Each poll closes its cursor and the database before returning, so every open is
            // paired with a close.
            android.database.Cursor c = DatabaseManager.getInstance().openDatabase()
                    .query("open_record", null, "item_id = 151", null, null, null, null);
            boolean gone = c.getCount() == 0;
            c.close();
            DatabaseManager.getInstance().closeDatabase();
            return gone;
        }, 3000));
    }

    /** A shelf of more books than the read-history header has covers for still shows its books. */
    @Test
    public void aShelfOfSevenBooksShowsItsBooks() {
        // Inserts ids 160 to 166 with times one apart. The check looks for the last two inserted,
        // Sea Chart 6 and Sea Chart 5.
        for (int i = 0; i < 7; i++) {
            server.insert("books", book(160 + i, "Sea Chart " + i, 3.0));
            server.insert("shelf", row("userId", 1, "itemId", 160 + i, "itemType", 1, "time", 1700000100 + i));
        }
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        View shelf = store.findViewById(R.id.rv_book_shelf);
        signInFromThePersonalTab(store);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(shelf).containsAll(Arrays.asList("Sea Chart 6", "Sea Chart 5")), 8000));
    }

    /** A course not yet bought opens its own detail page from the shelf; its favourites there open its exams. */
    @Test
    public void aCourseOnTheShelfOpensTheCourseDetailPage() {
        // Copies seed book 103, so the new row keeps that book's course fields. It then overrides
        // the id, name and identifier, and sets a permission naming card 7, bank 8 and mock test
        // 9.
        Map<String, Object> course = new LinkedHashMap<>(server.table("books").stream()
                .filter(b -> "103".equals(String.valueOf(b.get("id")))).findFirst().get());
        course.putAll(row("id", 152, "name", "Harbour Knots", "identifier", "bk152",
                "permission", row("cardId", 7, "questionBankId", 8, "mockTestId", 9)));
        server.insert("books", course);
        // The courseCards row for book 152 repeats the same card, bank and test ids as the book's
        // permission.
        Map<String, Object> cards = new LinkedHashMap<>(server.table("courseCards").get(0));
        cards.putAll(row("bookId", 152, "courseCardId", 7, "questionBankId", 8, "mockTestId", 9));
        server.insert("courseCards", cards);
        // The book is on the shelf with no purchase row, so it is not bought.
        server.insert("shelf", row("userId", 1, "itemId", 152, "itemType", 1, "time", 1700000100));
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        RecyclerView shelf = store.findViewById(R.id.rv_book_shelf);
        signInFromThePersonalTab(store);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(shelf).contains("Harbour Knots"), 8000));

        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(shelf, "Harbour Knots"));
        assertTrue(AppRun.runUntil(() -> AppRun.fragments(store).stream().anyMatch(f -> f instanceof CourseDetailFragment), 3000));
        AppRun.runUntil(() -> false, 600);
        // The favourites dialog must show Study, Exam and Mistakes before its exam button is
        // tapped.
        store.findViewById(R.id.btn_course_detail_fav).performClick();
        FragmentManager fm = store.getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("TAG_FAV_SELECT") != null && fm.findFragmentByTag("TAG_FAV_SELECT").getView() != null
                && AppRun.visibleTexts(fm.findFragmentByTag("TAG_FAV_SELECT").getView()).containsAll(Arrays.asList("Study", "Exam", "Mistakes")), 5000));
        fm.findFragmentByTag("TAG_FAV_SELECT").getView().findViewById(R.id.btn_fav_dialog_exam).performClick();
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(store).peekNextStartedActivity() != null, 3000));
        assertEquals(CourseExamActivity.class.getName(), Shadows.shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    /** The reader signs in through the personal tab's header and the login dialog. */
    private static void signInFromThePersonalTab(FragmentActivity store) {
        // Clicks the logo of every PersonalFragment found; each one needs a view, so the tab must
        // already have been built by the launch.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) f.getView().findViewById(R.id.header_user_logo_2).performClick();
        }
        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));
    }

    /** A paid page book of its own, copied from the server's first book. */
    private Map<String, Object> book(int id, String name, double price) {
        // Works on a copy, so the seed row itself is left unchanged.
        Map<String, Object> b = new LinkedHashMap<>(server.table("books").get(0));
        b.putAll(row("id", id, "name", name, "identifier", "bk" + id, "chargeType", 1, "priceType", 1, "price", price));
        return b;
    }

    private static Map<String, Object> row(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads name and value pairs and keeps their order. A trailing name with no value is
        // dropped, since i + 1 must stay in range: row("a", 1, "b") gives {a=1}.
        for (int i = 0; i + 1 < nameValues.length; i += 2) m.put((String) nameValues[i], nameValues[i + 1]);
        return m;
    }
}
