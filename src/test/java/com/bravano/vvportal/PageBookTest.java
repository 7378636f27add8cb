/*
 * Robolectric tests drive page book 101 through the whole app against a local backend server,
 * which each test starts fresh and stops afterwards. A test logs in "reader", opens the book from
 * the main screen, and then reads the viewer's `bookState`, its fragments found by tag, and its
 * views. The helpers find the left-right turning fragment and the page fragments it holds, turn
 * its `ViewPager`, and read the decoded page bitmap. Trial tests first edit the book's server row
 * in place through `book()` and `sellOnTrial()`, then open the book.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.database.dao.book.PurchaseDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.reader.fragment.LeftRightTurningFragment;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.turning.BookPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11: a page book shows its protected page images, turns them, and keeps its trial limit. */
@RunWith(AppTestRunner.class)
public class PageBookTest {

    private static final int BOOK = 101;

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The PDF media service is bound before any book opens, so the viewer can bind to it when
        // it starts.
        AppRun.bindService(PDFMediaService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> book() {
        // Each call searches the server's "books" table again and returns that row's map; `get()`
        // throws if no row has id 101.
        return server.table("books").stream().filter(b -> ((Number) b.get("id")).intValue() == BOOK).findFirst().get();
    }

    private BookActivity open() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        AppRun.login(server, "reader");
        // `openBook` hands back controllers, and element 1 is the viewer's.
        ActivityController<? extends Activity> viewer = AppRun.openBook(main.get(), BOOK, ((Number) book().get("bookType")).intValue())[1];
        assertNotNull("the viewer started", viewer);
        BookActivity activity = (BookActivity) viewer.get();
        // The result is not asserted here. If the pages never appear, the failure shows up later
        // as the `AssertionError` from `page()`.
        AppRun.runUntil(() -> turning(activity) != null && turning(activity).getChildFragmentManager().getFragments().size() > 0, 3000);
        return activity;
    }

    private static LeftRightTurningFragment turning(BookActivity activity) {
        return (LeftRightTurningFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_left_right_turning");
    }

    /**
     * Page indexes start at 1 while pager positions start at 0. Position 1 shows page 2, as
     * `showsTheDecodedPagesAndTurnsThem` checks.
     */
    private static BookPageFragment page(BookActivity activity, int pageIndex) {
        // Only pages the pager currently keeps as child fragments are found, so a page far from
        // the current one may not be among them.
        List<Fragment> pages = turning(activity).getChildFragmentManager().getFragments();
        for (Fragment f : pages) {
            if (f instanceof BookPageFragment && ((BookPageFragment) f).getPageIndex() == pageIndex) {
                return (BookPageFragment) f;
            }
        }
        throw new AssertionError("page " + pageIndex + " is not shown");
    }

    private static Bitmap pageImage(BookPageFragment page) {
        Drawable drawable = ((ImageView) page.getView().findViewById(R.id.iv_page_image_left)).getDrawable();
        // Any drawable that is not a `BitmapDrawable` gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static void turnTo(BookActivity activity, int position) {
        ((ViewPager) turning(activity).getView()).setCurrentItem(position, false);
        // The condition is never true, so this runs the main loop for the full 300 ms, letting the
        // new page and the page counter update.
        AppRun.runUntil(() -> false, 300);
    }

    @Test
    public void showsTheDecodedPagesAndTurnsThem() {
        BookActivity activity = open();

        // The counter reads "current/total", for example "1/" plus the row's `pageCount` on
        // opening.
        assertTrue(AppRun.visibleTexts(activity).contains("1/" + book().get("pageCount")));
        Bitmap first = pageImage(page(activity, 1));
        // The page files hold 300 x 400 pictures; a page that can't be decoded shows the app icon.
        assertNotNull(first);
        assertEquals(300, first.getWidth());
        assertEquals(400, first.getHeight());

        turnTo(activity, 1);

        // Pager position 1 maps to page 2.
        assertEquals(2, activity.bookState.currentPage);
        assertTrue(AppRun.visibleTexts(activity).contains("2/" + book().get("pageCount")));
        assertEquals(400, pageImage(page(activity, 2)).getHeight());
        // On a book read without a trial limit, the trial mask stays hidden.
        assertEquals(View.GONE, page(activity, 2).getView().findViewById(R.id.rl_trial_view).getVisibility());
    }

    /** The server holds a later place in the book, read on another device: it is offered at one open, not at every one. */
    @Test
    public void aPlaceReadOnAnotherDeviceIsOfferedOnceAndNotAgainAtTheNextOpen() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        Map<String, Object> record = new java.util.LinkedHashMap<>();
        // The record belongs to the signed-in user, using the id that the login returns.
        record.put("userId", AppRun.login(server, "reader").id);
        record.put("kind", "materials");
        record.put("bi", BOOK);
        record.put("mp", 3);
        record.put("et", 1000);
        server.insert("records", record);

        // Order matters: the second open depends on the first one having already offered the
        // place.
        assertTrue("the first open offers the place", openAndAnswerThePlaceOffer(main.get()));
        assertFalse("the next open does not offer it again", openAndAnswerThePlaceOffer(main.get()));
    }

    /** Opens the book, lets the record service pull its records, answers an offer of another place with "later", closes the book. */
    private boolean openAndAnswerThePlaceOffer(Activity main) {
        ActivityController<? extends Activity> viewer = AppRun.openBook(main, BOOK, ((Number) book().get("bookType")).intValue())[1];
        BookActivity activity = (BookActivity) viewer.get();
        // The record service is run by hand so that it pulls the server's records for this open.
        AppRun.runStartedServices(RecordIntentService.class);
        // A one-element array lets the polling lambda hand back the fragment it found.
        Fragment[] offer = new Fragment[1];
        boolean offered = AppRun.runUntil(() -> (offer[0] = activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_TURN_PAGE")) != null
                && offer[0].getView() != null, 2000);
        // The negative button answers "later".
        if (offered) offer[0].getView().findViewById(R.id.alert_dialog_btn_neg).performClick();
        activity.onBackPressed();
        // The viewer is driven through its full teardown so that the next open starts a new
        // viewer.
        viewer.pause().stop().destroy();
        return offered;
    }

    /** In the book-store flavour too, a paid book that the server holds bought for the user opens whole, with no pay dialog. */
    @Test
    public void aBookTheServerHoldsBoughtOpensWithoutThePayDialog() {
        // `commit` writes the flavour at once, before the app launches and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
        sellOnTrial();
        Map<String, Object> purchase = new java.util.LinkedHashMap<>();
        purchase.put("userId", 1);
        purchase.put("itemId", BOOK);
        purchase.put("itemType", 1);
        server.insert("purchases", purchase);

        ActivityController<? extends Activity> main = AppRun.launch(null);
        AppRun.login(server, "reader");
        // Each poll opens the local database and closes it again, keeping the open and close calls
        // paired.
        assertTrue("the device takes the server's buy list at sign-in", AppRun.runUntil(() -> {
            boolean bought = PurchaseDao.getInstance().getPurchasedIds(DatabaseManager.getInstance().openDatabase()).contains(String.valueOf(BOOK));
            DatabaseManager.getInstance().closeDatabase();
            return bought;
        }, 5000));
        BookActivity activity = (BookActivity) AppRun.openBook(main.get(), BOOK, ((Number) book().get("bookType")).intValue())[1].get();

        assertTrue(AppRun.runUntil(() -> activity.findViewById(R.id.btn_viewer_search).isEnabled(), 5000));
        // The full page count shows the book opened whole rather than cut to its trial pages.
        assertEquals(((Number) book().get("pageCount")).intValue(), activity.bookState.pageCount);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY"));
    }

    /** A paid book read on trial, sold on its own. */
    private void sellOnTrial() {
        // These edits change the shared row that the app will fetch when the book loads.
        book().put("chargeType", 3);
        book().put("payType", 3);
        book().put("isTrial", true);
        // A `trialCount` of 2 gives 2 readable pages plus 1 masked page, which is the page count
        // of 3 checked below.
        book().put("trialCount", 2);
        // sold as a book on its own, as the pay dialog offers it
        book().put("displayStyle", 3);
        book().put("price", 6.0);
        Map<String, Object> goods = new java.util.LinkedHashMap<>();
        goods.put("id", 1011);
        goods.put("goodsId", BOOK);
        goods.put("price", 6.0);
        book().put("periodGoods", goods);
    }

    @Test
    public void anUnboughtTrialBookShowsItsTrialPagesThenTheMask() {
        sellOnTrial();
        BookActivity activity = open();

        // two trial pages, then the masked page; the pages after it are not offered
        assertEquals(3, activity.bookState.pageCount);
        // The pager offers exactly the 3 pages, so nothing past the mask can be turned to.
        assertEquals(3, ((ViewPager) turning(activity).getView()).getAdapter().getCount());

        // Position 2 is page 3, the masked page.
        turnTo(activity, 2);

        View mask = page(activity, 3).getView().findViewById(R.id.rl_trial_view);
        assertEquals(View.VISIBLE, mask.getVisibility());
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.contains(activity.getString(R.string.sts_13014)));
        assertTrue(texts.contains(activity.getString(R.string.sts_13011)));
        // The last trial page, page 2, stays unmasked.
        assertEquals(View.GONE, page(activity, 2).getView().findViewById(R.id.rl_trial_view).getVisibility());

        // the book's check with the server finds it unbought: it locks the tools and offers its purchase
        assertTrue("the load locks the tools", AppRun.runUntil(() -> !activity.findViewById(R.id.btn_viewer_search).isEnabled(), 5000));
        // The price text is formatted from the row's price (6.0 in `sellOnTrial`), and the test
        // waits until the dialog shows that exact text.
        String price = activity.getString(R.string.sts_13006, book().get("price"));
        Fragment[] pay = new Fragment[1];
        assertTrue("the pay dialog offers the book", AppRun.runUntil(() -> (pay[0] = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY")) != null
                && pay[0].getView() != null && AppRun.visibleTexts(pay[0].getView()).contains(price), 5000));
        assertTrue(AppRun.visibleTexts(pay[0].getView()).contains(book().get("name")));
    }

    @Test
    public void aSearchInsideTheBookRunsToItsEmptyResult() {
        BookActivity activity = open();
        // When not on trial, `totalPages` matches the server's `pageCount`.
        assertEquals(((Number) book().get("pageCount")).intValue(), activity.bookState.totalPages);

        activity.findViewById(R.id.btn_viewer_search).performClick();
        Fragment[] search = new Fragment[1];
        assertTrue(AppRun.runUntil(() -> (search[0] = activity.getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_search")) != null
                && search[0].getView() != null, 2000));
        EditText keyword = search[0].getView().findViewById(R.id.et_viewer_search);
        keyword.setText("Garden");
        // The search is started the way the keyboard's search key would start it.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The search SQL comes from DemoTool, whose stand-in decodes nothing: the result is empty.
        assertTrue(AppRun.runUntil(() -> activity.initFromDatabase().getSearchResult() != null, 5000));
        assertTrue(activity.initFromDatabase().getSearchResult().first.isEmpty());
    }
}
