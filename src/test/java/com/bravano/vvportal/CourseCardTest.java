/*
 * Drives the course-card, course-unit and classroom screens against a local BackendServer that
 * each test starts and logs into as "reader", then stops in tearDown. The tests read the server's
 * tables (books, courseCards, classrooms, courseResources, members, purchases) for the titles and
 * counts they expect, and some insert or edit rows first so the app loads them. The cards screen
 * is opened directly by open(), which builds its intent from the course's book row and that row's
 * permission map. cards(), book() and permission() look that data up by COURSE_ID. A runUntil
 * whose condition is always false simply waits out its timeout, so that a following tap is not
 * within the app's tap guard.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * J15 course cards: a course's cards from the server, the finish page, favourites, locked lessons and the error path;
 * a classroom link's sign-up page.
 */
@RunWith(AppTestRunner.class)
public class CourseCardTest {

    /**
     * The one course all tests use; cards() and book() find its rows by this id and throw
     * IllegalStateException when the sample data has none.
     */
    private static final int COURSE_ID = 103;

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Logs in before any screen opens; the tests that launch the home screen log in again
        // after launching it.
        AppRun.login(server, "reader");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The cards open as the course's unit list opens them; Next goes through them to the finish page. */
    @Test
    public void cardsOfTheCourseShowAndTheLastLeadsToTheFinishPage() {
        // The counter reads position/count, so with 5 cards the first shows "1/5"; contentEquals
        // is needed because getText returns a CharSequence.
        List<Map<String, Object>> cards = cards();
        CourseCardActivity a = open(false);
        assertTrue(AppRun.runUntil(() -> ("1/" + cards.size()).contentEquals(a.tvTop.getText()), 10000));
        assertEquals(cards.size(), a.pager.getAdapter().getCount());

        a.btnTurn.performClick();
        assertTrue(AppRun.runUntil(() -> ("2/" + cards.size()).contentEquals(a.tvTop.getText()), 3000));
        // The second card is not the last, so the finish page must not be up yet.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH"));

        // Waits 600 ms so the second tap is not swallowed by the tap guard.
        AppRun.runUntil(() -> false, 600);
        a.btnTurn.performClick();
        // Not asserted: if the finish page never shows, finishTitle stays null and the
        // assertEquals below fails.
        AppRun.runUntil(() -> finishTitle(a) != null && !finishTitle(a).isEmpty(), 5000);
        assertEquals(cards.get(cards.size() - 1).get("title"), finishTitle(a));
    }

    /** On the last card, pulling it on past the end brings the finish page. */
    @Test
    public void pullingTheLastCardOnBringsTheFinishPage() {
        CourseCardActivity a = open(false);
        int last = cards().size() - 1;
        // Waits until the adapter holds the last index before jumping to it without a smooth
        // scroll.
        assertTrue(AppRun.runUntil(() -> a.pager.getAdapter() != null && a.pager.getAdapter().getCount() > last, 10000));
        a.pager.setCurrentItem(last, false);
        // A leftward drag from x 200 to 100, which on the last card pulls it on past the end.
        drag(a, 200, 100);
        AppRun.runUntil(() -> finishTitle(a) != null && !finishTitle(a).isEmpty(), 5000);
        assertEquals(cards().get(last).get("title"), finishTitle(a));
    }

    /** A drag on the first card that doesn't turn it is over when lifted: a light tug on the last card then is only a tug. */
    @Test
    public void aLightTugOnTheLastCardAfterADragOnTheFirstDoesNotBringTheFinishPage() {
        CourseCardActivity a = open(false);
        int last = cards().size() - 1;
        assertTrue(AppRun.runUntil(() -> a.pager.getAdapter() != null && a.pager.getAdapter().getCount() > last, 10000));
        // A 50 px drag on the first card that does not turn it; the finger is lifted at its end.
        drag(a, 250, 200);
        a.pager.setCurrentItem(last, false);
        // Only a 10 px tug on the last card, which must not bring the finish page.
        drag(a, 200, 190);
        AppRun.runUntil(() -> false, 600);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH"));
    }

    /** Only the user's favourite cards show in the favourites view: none at first, then the one marked. */
    @Test
    public void favouritesViewShowsOnlyTheMarkedCards() {
        CourseCardActivity fav = open(true);
        // Not asserted here; the next line asserts the empty message.
        AppRun.runUntil(() -> fav.tvNoFav.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, fav.tvNoFav.getVisibility());
        // The adapter is set even when the user has no favourites, just with no cards.
        assertEquals(0, fav.pager.getAdapter().getCount());

        CourseCardActivity all = open(false);
        assertTrue(AppRun.runUntil(() -> all.pager.getAdapter() != null && all.pager.getAdapter().getCount() > 1, 10000));
        // Marks the current card as a favourite; the selected star shows the change was taken.
        all.btnFav2.performClick();
        assertTrue(AppRun.runUntil(() -> all.ivFav.isSelected(), 3000));

        // A new favourites screen, which now finds the one marked card, so its counter reads
        // "1/1".
        CourseCardActivity fav2 = open(true);
        assertTrue(AppRun.runUntil(() -> "1/1".contentEquals(fav2.tvTop.getText()), 10000));
        assertEquals(View.GONE, fav2.tvNoFav.getVisibility());
        assertTrue(fav2.ivFav.isSelected());
    }

    /** With the server unreachable no card shows and the user is told. */
    @Test
    public void serverDownShowsTheNetworkError() {
        // Stopped before the screen opens, so its first request fails.
        server.stop();
        CourseCardActivity a = open(false);
        String expected = RuntimeEnvironment.getApplication().getString(R.string.sts_14022);
        assertTrue(AppRun.runUntil(() -> expected.equals(AppRun.lastToast()), 10000));
        // The adapter is never set when loading fails, and the progress bar is hidden again.
        assertNull(a.pager.getAdapter());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    /**
     * In the unit list of a course not bought, a free lesson opens its cards and a locked one does not
     * (it goes to the purchase path instead).
     */
    @Test
    public void lockedLessonsOfAnUnboughtCourseDoNotOpenTheirCards() {
        // commit() writes synchronously, so the store app type is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
        FragmentActivity a = (FragmentActivity) AppRun.launch(null).get();
        Map<String, Object> row = book();
        // The Book is built from the server's row as the store would pass it to the unit list.
        Book book = new Book();
        book.id = COURSE_ID;
        book.name = (String) row.get("name");
        book.bookType = ((Number) row.get("bookType")).intValue();
        book.chargeType = ((Number) row.get("chargeType")).intValue();
        book.companyId = ((Number) row.get("companyId")).intValue();
        book.companyIdentifier = (String) row.get("companyIdentifier");
        book.identifier = (String) row.get("identifier");
        // The first lesson is free on trial.
        book.freeOrder = 1;
        Course course = new Course();
        course.title = book.name;
        MediaItem unit = new MediaItem();
        unit.title = book.name;
        // The unit's card id comes from the book's permission map, as in open().
        unit.cardId = ((Number) permission(row).get("cardId")).intValue();
        for (Map<String, Object> card : cards()) {
            MediaItem lesson = new MediaItem();
            lesson.media = new MediaItem2();
            // Each lesson's order is its card's lessonId; with freeOrder 1 the lesson of order 1
            // is free, and the test takes the first card as that one and the second as locked.
            lesson.media.order = ((Number) card.get("lessonId")).intValue();
            lesson.title = (String) card.get("title");
            unit.children.add(lesson);
        }
        course.menuItems.add(unit);
        // commitNow adds the fragment at once, before the wait for its rows.
        a.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CourseSelectFragment.newInstance(book, course, 0), "FRAG_COURSE_CARD").commitNow();
        String free = unit.children.get(0).title;
        String locked = unit.children.get(1).title;
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(a).contains(locked), 5000));

        assertTrue(AppRun.clickText(a, locked));
        AppRun.runUntil(() -> false, 600);
        // A locked lesson starts no activity.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());

        assertTrue(AppRun.clickText(a, free));
        AppRun.runUntil(() -> false, 600);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CourseCardActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the course id under "a6" and false under "a12", the extras open()
        // sets for the full, not favourites-only, view.
        assertEquals(COURSE_ID, next.getIntExtra("a6", -1));
        assertFalse(next.getBooleanExtra("a12", true));
    }

    /**
     * From the user's classroom (the server's classroom record: teacher and books) a course opens
     * its page, titled, with the server's tabs; once bought, it opens from the store to its units.
     */
    @Test
    public void aClassroomCourseShowsItsPageAndABoughtOneItsUnits() {
        // Links user 1 to classroom 81, which the classroom screen then shows.
        Map<String, Object> member = new java.util.HashMap<>();
        member.put("userId", 1);
        member.put("classroomId", 81);
        server.insert("members", member);
        // Opened at once, without its detail page first.
        book().put("detailFirst", 0);
        @SuppressWarnings("unchecked")
        Map<String, Object> second = ((List<Map<String, Object>>) book().get("lessons")).get(1);
        // The second lesson is retitled so the unit list can be searched for it.
        String lesson = "Comets and meteors";
        second.put("title", lesson);
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
        FragmentActivity a = (FragmentActivity) AppRun.launch(null).get();
        AppRun.login(server, "reader");
        String name = (String) book().get("name");
        // The first classroom row gives the teacher name the classroom screen must show.
        Map<String, Object> room = server.table("classrooms").get(0);
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(a, a.getString(R.string.my_classroom)));
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(a).contains(
                a.getString(R.string.ui2_classroom_teacher, room.get("teacherName"))), 5000));
        AppRun.runUntil(() -> false, 600);
        // The classroom's book entry is labelled with COURSE_ID.
        assertTrue(AppRun.clickText(a, a.getString(R.string.ui2_classroom_book, COURSE_ID)));
        // Expected tabs: the course name followed by each courseResources title.
        List<String> tabs = new java.util.ArrayList<>();
        tabs.add(name);
        for (Map<String, Object> page : server.table("courseResources")) tabs.add((String) page.get("title"));
        assertTrue(runInDeviceSteps(() -> page(a, "FRAG_COURSE_CONTENT") != null
                && AppRun.visibleTexts(page(a, "FRAG_COURSE_CONTENT").getView()).containsAll(tabs)));

        Map<String, Object> bought = new java.util.HashMap<>();
        bought.put("userId", 1);
        bought.put("itemId", COURSE_ID);
        bought.put("itemType", 1);
        // The purchase row marks the course as bought by user 1, which lets the store open its
        // units.
        server.insert("purchases", bought);
        // The home page's second row, the courses.
        ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_recommend)).scrollToPosition(1);
        // clickText is retried until the course name shows and the tap lands.
        assertTrue(AppRun.runUntil(() -> AppRun.clickText(a, name), 3000));
        assertTrue(runInDeviceSteps(() -> page(a, "FRAG_COURSE_CARD") instanceof CourseSelectFragment));
        // The course opens as a page inside the store, so no activity is started.
        assertNull("no book loader", Shadows.shadowOf(a).getNextStartedActivity());
        // Its units list the server's lessons, and a lesson opens the course's cards.
        assertTrue(runInDeviceSteps(() -> AppRun.visibleTexts(page(a, "FRAG_COURSE_CARD").getView()).contains(lesson)));
        assertTrue(AppRun.clickText(a, lesson));
        AppRun.runUntil(() -> false, 600);
        Intent cards = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CourseCardActivity.class.getName(), cards.getComponent().getClassName());
        // The cards intent carries the permission's cardId under "a8", as open() does.
        assertEquals(((Number) permission(book()).get("cardId")).intValue(), cards.getIntExtra("a8", -1));
    }

    /** The app launched with a classroom link opens its sign-up page, where the user joins the class. */
    @Test
    @Config(shadows = DeviceWebView.class)
    public void aClassroomLinkOpensItsSignUpPageAndTheUserJoins() throws Exception {
        FragmentActivity a = (FragmentActivity) AppRun.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + server.host() + "classroom/81"))).get();
        // Robolectric's WebView loads nothing itself, so the classroom address's redirects are
        // followed here and handed to the page's client.
        DeviceWebView.followRedirects();
        AppRun.login(server, "reader");
        // The sign-up page is up once its title text shows.
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(a).contains(a.getString(R.string.s0082)), 5000));
        View page = a.getSupportFragmentManager().findFragmentByTag("FRAG_CLASSROOM_REG").getView();
        ((TextView) page.findViewById(R.id.et_classroom_reg)).setText("S42");
        ((TextView) page.findViewById(R.id.et_classroom_reg_name)).setText("Ann Lee");
        AppRun.runUntil(() -> false, 600);
        page.findViewById(R.id.btn_classroom_reg).performClick();
        // The success toast comes back once the server has taken the sign-up.
        assertTrue(AppRun.runUntil(() -> a.getString(R.string.s0083).equals(AppRun.lastToast()), 5000));
        // The server stored the name typed into the form on the first members row.
        assertEquals("Ann Lee", server.table("members").get(0).get("studentName"));
    }

    /** The device WebView's part, which Robolectric's does not play: a page's redirects go to its WebViewClient. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * The WebView whose loadUrl ran last; followRedirects works on it, so a page must have
         * been loaded first.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        protected void loadUrl(String url) {
            // Calls super first so the shadow records the address before the view is remembered.
            super.loadUrl(url);
            last = real;
        }

        /** Follows the last loaded address's redirects, handing each to the client, as long as it loads on. */
        static void followRedirects() throws Exception {
            // Loops while a pass changes the last loaded address: with A redirecting to B and the
            // client loading B, pass two requests B, gets no Location, B stays the last address
            // and the loop ends.
            for (String loaded = null; !Shadows.shadowOf(last).getLastLoadedUrl().equals(loaded); ) {
                loaded = Shadows.shadowOf(last).getLastLoadedUrl();
                HttpURLConnection http = (HttpURLConnection) new URL(loaded).openConnection();
                // Turned off so the Location header is read here rather than followed by the
                // connection.
                http.setInstanceFollowRedirects(false);
                String next = http.getHeaderField("Location");
                // With no Location, or when the client loads nothing new, the address stays the
                // same and the loop stops.
                if (next != null) Shadows.shadowOf(last).getWebViewClient().shouldOverrideUrlLoading(last, next);
            }
        }
    }

    /** A finger's slow drag across the cards from one x to another, in steps, then lifted. */
    private static void drag(CourseCardActivity a, float from, float to) {
        // Every event shares this down time; the later ones are offset from it.
        long t = SystemClock.uptimeMillis();
        a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        // Five moves at i 0 to 4, 100 ms apart: from 200 to 100 they fall at x 200, 175, 150, 125
        // and 100, with y fixed at 100.
        for (int i = 0; i <= 4; i++) {
            a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 4, 100, 0));
        }
        // The lift comes 100 ms after the last move, at the end x.
        a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to, 100, 0));
    }

    /** The newest page of the store with a tag that starts so, or null. */
    private static Fragment page(FragmentActivity a, String tagStart) {
        Fragment found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Later matches replace earlier ones, and fragments without a view are skipped.
            if (f.getTag() != null && f.getTag().startsWith(tagStart) && f.getView() != null) found = f;
        }
        return found;
    }

    /** As BookStoreTest runs the store: its clock moves past the tap guard before each step. */
    private static boolean runInDeviceSteps(java.util.function.BooleanSupplier condition) {
        // Up to 100 steps of 600 ms, 60 s of clock in all, checking the condition with a timeout
        // of 0 after each; returns false if it never holds.
        for (int step = 0; step < 100; step++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
            if (AppRun.runUntil(condition, 0)) return true;
        }
        return false;
    }

    private List<Map<String, Object>> cards() {
        // Each courseCards row belongs to one book, and its "cards" list holds that course's
        // cards.
        for (Map<String, Object> row : server.table("courseCards")) {
            if (((Number) row.get("bookId")).intValue() == COURSE_ID) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) row.get("cards");
                return list;
            }
        }
        throw new IllegalStateException("no cards for the course");
    }

    /** Starts the cards screen with the extras CourseSelectFragment.openCards gives it. */
    private CourseCardActivity open(boolean favouritesOnly) {
        Map<String, Object> book = book();
        Map<String, Object> permission = permission(book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCardActivity.class);
        // "a1" gets the current time in seconds, as a string.
        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000L));
        intent.putExtra("a6", COURSE_ID);
        intent.putExtra("a8", ((Number) permission.get("cardId")).intValue());
        // String.valueOf turns the numeric companyId into the string the extra takes.
        intent.putExtra("a9", String.valueOf(book.get("companyId")));
        intent.putExtra("a10", (String) book.get("companyIdentifier"));
        intent.putExtra("a11", (String) book.get("identifier"));
        intent.putExtra("a12", favouritesOnly);
        return (CourseCardActivity) AppRun.start(intent).get();
    }

    private Map<String, Object> book() {
        for (Map<String, Object> row : server.table("books")) {
            if (((Number) row.get("id")).intValue() == COURSE_ID) {
                return row;
            }
        }
        throw new IllegalStateException("no course");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> permission(Map<String, Object> book) {
        // The permission map nested in the book row; cardId is read from it.
        return (Map<String, Object>) book.get("permission");
    }

    private static String finishTitle(CourseCardActivity a) {
        Fragment finish = a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH");
        // Null while the finish page is missing or its view is not yet created, which the waits
        // above rely on.
        if (finish == null || finish.getView() == null) {
            return null;
        }
        return ((TextView) finish.getView().findViewById(R.id.tv_course_card_finish_name)).getText().toString();
    }
}
