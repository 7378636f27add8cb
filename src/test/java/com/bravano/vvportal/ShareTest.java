/*
 * Runs two end-to-end checks that sharing a course puts the backend's share link on the clipboard.
 * One check starts from the multimedia player's share dialog. The other starts from the finish
 * page reached by paging through a course's cards. Each test gets a fresh BackendServer in setUp
 * and stops it in tearDown, and reads the course row from the server's books table so the copied
 * link can be matched against it. The player path chains activities by hand: the main screen
 * starts a loader, the loader starts the player, and the media service must be created and
 * registered for binding before the player starts.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.multimedia.playback.MultimediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: sharing a course from its player and from its cards' finish page copies the server's share link. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copyLinkPutsTheServersShareLinkOnTheClipboard() {
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        // The course row is read up front so its id can later be compared with the last path
        // segment of the copied link.
        Map<String, Object> course = server.table("books").stream().filter(b -> ((Number) b.get("id")).intValue() == 104).findFirst().get();
        BookManager.getInstance().openBookOrMedia(main, 104, 1, "demo", "bk104", 13, 2, false);
        // Robolectric records started activities without launching them, so the intent the main
        // screen fired is taken from its queue and started here as the loader.
        Activity loader = AppRun.start(Shadows.shadowOf(main).getNextStartedActivity()).get();
        // The player intent may be fired some time after the loader is created, so the test polls
        // up to 10 s for it instead of reading the queue at once.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(loader).peekNextStartedActivity() != null, 10000));
        Intent playerIntent = Shadows.shadowOf(loader).getNextStartedActivity();
        // Runs before the player starts, so any bind to the media service made while the player
        // starts finds the binder that startMediaService registered.
        startMediaService();
        FragmentActivity player = (FragmentActivity) AppRun.start(playerIntent).get();
        AppRun.runUntil(() -> false, 1000);

        player.findViewById(R.id.btn_multimedia_share).performClick();
        // share(player) stays null until the fragment is added, and its view stays null until it
        // is created, so both are checked in the poll.
        assertTrue("the share dialog shows", AppRun.runUntil(() -> share(player) != null && share(player).getView() != null, 3000));
        View dialog = share(player).getView();
        AppRun.runUntil(() -> false, 600);
        dialog.findViewById(R.id.tv_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(AppRun.runUntil(() -> clipboard.getPrimaryClip() != null, 5000));
        Uri link = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue("the server's link for this course: " + link, link.toString().startsWith("http://" + server.host() + "share/")
                && link.getPath().endsWith("/" + course.get("id")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCourseCardFinishPageCopiesTheCoursesLink() throws Exception {
        Map<String, Object> course = server.table("books").stream().filter(b -> ((Number) b.get("id")).intValue() == 103).findFirst().get();
        // shareState 1 is what the later check on the WeChat button relies on; the name lets the
        // test know when the main screen has shown this course.
        course.put("shareState", 1);
        course.put("name", "Starry Course");
        // The book set stores the course when it shows it.
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> AppRun.visibleTexts(main).contains("Starry Course"), 10000);
        AppRun.openLogin(main);
        assertTrue(AppRun.submitLogin(main, "student", "reader2024"));
        // The permission map is taken from the same row the server holds, and its cardId fills the
        // a8 extra below.
        Map<String, Object> permission = (Map<String, Object>) course.get("permission");
        // Every extra comes from that course row, except a1, which is the current time in whole
        // seconds as a decimal string.
        Intent cards = new Intent(main, CourseCardActivity.class).putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000L))
                .putExtra("a6", 103).putExtra("a8", ((Number) permission.get("cardId")).intValue())
                .putExtra("a9", String.valueOf(course.get("companyId"))).putExtra("a10", (String) course.get("companyIdentifier"))
                .putExtra("a11", (String) course.get("identifier")).putExtra("a12", false);
        CourseCardActivity a = (CourseCardActivity) AppRun.start(cards).get();
        assertTrue(AppRun.runUntil(() -> a.pager.getAdapter() != null && a.pager.getAdapter().getCount() > 0, 10000));
        // One click per card page: with 3 pages, 3 clicks move past the last card, and the finish
        // fragment is expected after that.
        for (int i = a.pager.getAdapter().getCount(); i > 0; i--) {
            AppRun.runUntil(() -> false, 600);
            a.btnTurn.performClick();
        }
        assertTrue(AppRun.runUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH") != null
                && a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH").getView() != null, 5000));
        Fragment finish = a.getSupportFragmentManager().findFragmentByTag("FRAG_COURSE_CARD_FINISH");
        // Sharing is on for the course: the page offers WeChat, with its client (made once the course's info is bound).
        java.lang.reflect.Field wx = finish.getClass().getDeclaredField("wxApi");
        wx.setAccessible(true);
        assertTrue(AppRun.runUntil(() -> {
            try {
                return wx.get(finish) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 3000));
        assertEquals(View.VISIBLE, finish.getView().findViewById(R.id.btn_share_weixin_fri).getVisibility());

        AppRun.runUntil(() -> false, 600);
        finish.getView().findViewById(R.id.tv_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(AppRun.runUntil(() -> clipboard.getPrimaryClip() != null, 5000));
        // This path is checked exactly, whereas the player test above checks only the link's
        // prefix and its last segment.
        assertEquals("/share/1/103", Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).getPath());
        assertEquals(a.getString(R.string.sts_19035), AppRun.lastToast());
    }

    /**
     * Looks up the player's share dialog by its FRAG_SHARE tag; returns null until the fragment is
     * added.
     */
    private static Fragment share(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("FRAG_SHARE");
    }

    /** The media service as the system runs it for the app's startService, ready to be bound. */
    private static void startMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the application's started-service queue until the media service's intent appears;
        // intents of other services are dropped along the way, and if none matches, nothing is
        // started.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (MultimediaService.class.getName().equals(i.getComponent().getClassName())) {
                // Creates the service and delivers a start command with flags 0 and start id 1,
                // then registers its onBind result for that component so later bindService calls
                // receive it.
                ServiceController<MultimediaService> c = Robolectric.buildService(MultimediaService.class, i).create().startCommand(0, 1);
                Shadows.shadowOf(app).setComponentNameAndServiceForBindService(i.getComponent(), c.get().onBind(i));
                return;
            }
        }
    }
}
