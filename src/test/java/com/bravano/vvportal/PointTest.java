/*
 * Tests the daily point tasks stored in the server's app row under subItems. Each task has an
 * action number in count and a reward in attachment, whose start is the points and whose end is
 * how many actions earn them. Tests switch pointMode on, shape a task with task(), perform the
 * action in the app, and then run the started PointIntentService instances with
 * AppRun.runStartedServices. They check how many services ran, the user's points and the server's
 * points table. With pointMode left as the server has it, nothing is started.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J25: daily point tasks of the app info count the user's actions (app opens, shares, service forms) and
 * report the points earned.
 */
@RunWith(AppTestRunner.class)
public class PointTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app goes to the background and comes back, which counts as "open the app" (action 2). */
    private static void backAndForth(ActivityController<? extends Activity> main) {
        // A full pause/stop and then restart/resume, so the activity goes through the same steps
        // as when the user leaves the app and comes back.
        main.pause().stop();
        main.restart().resume();
    }

    /**
     * Launches the app and waits until its main screen shows the server's books, that is until the
     * app-open has been sent; the first start after it only finishes the app-open (pendingLogin).
     */
    private ActivityController<? extends Activity> launch() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        String title = (String) server.table("books").get(0).get("name");
        // The first book's title appearing on screen marks that the app-open has been sent.
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(main.get()).contains(title), 10000));
        backAndForth(main);
        return main;
    }

    private void login() {
        AppRun.login(server, "reader");
        assertTrue(AppRun.runUntil(() -> "reader".equals(BaseApplication.instance.userInfo.account), 10000));
    }

    /** The server's "open the app" task (action 2): its points and how many opens earn them. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> openTask() {
        // Finds the task whose count is 2 and returns its attachment map.
        for (Map<String, Object> task : (List<Map<String, Object>>) server.table("app").get(0).get("subItems")) {
            if (((Number) task.get("count")).intValue() == 2) {
                return (Map<String, Object>) task.get("attachment");
            }
        }
        throw new AssertionError("no open-the-app task");
    }

    @Test
    public void openingTheAppEarnsTheTasksPointsAndTheScreenShowsThem() {
        // pointMode 1 turns the tasks on for this test; the last test shows that without it
        // nothing is earned.
        server.table("app").get(0).put("pointMode", 1);
        Map<String, Object> reward = openTask();
        int points = ((Number) reward.get("start")).intValue();
        int opens = ((Number) reward.get("end")).intValue();
        ActivityController<? extends Activity> main = launch();
        // These opens happen as a guest and must start no point service.
        for (int i = 0; i < opens; i++) {
            backAndForth(main);
        }
        assertTrue("a guest earns nothing", AppRun.runStartedServices(PointIntentService.class).isEmpty());

        login();
        Map<String, Object> user = server.table("users").get(0);
        long before = ((Number) user.get("points")).longValue();

        // Starts at 1, so this loop makes end minus 1 opens and the single open after it is the
        // end-th. For example, with end 3, opens 1 and 2 each start a service but store nothing,
        // and the third earns the points.
        for (int i = 1; i < opens; i++) {
            backAndForth(main);
            // Each open starts exactly one service, which runStartedServices runs and returns.
            assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        }
        assertTrue("too few opens earn nothing", server.table("points").isEmpty());

        backAndForth(main);
        assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        // user is the same row map read before the opens, so its points are read live after the
        // service has run.
        assertEquals(before + points, ((Number) user.get("points")).longValue());
        assertEquals(1, server.table("points").size());

        FragmentActivity activity = (FragmentActivity) main.get();
        // The earned points show in a FRAG_POINT_INCREASE notice with the sts_15052 text, and the
        // notice must close by itself within 5 s.
        assertTrue(AppRun.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE") != null, 3000));
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE");
        assertNotNull(shown.getView());
        assertEquals(activity.getString(R.string.sts_15052, points),
                ((TextView) shown.getView().findViewById(R.id.tv_point)).getText().toString());
        assertTrue("the notice goes away", AppRun.runUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE") == null, 5000));
    }

    /** Gives the app info a daily task for this action (its count) that pays the points each time. */
    @SuppressWarnings("unchecked")
    private void task(int action, int points) {
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) server.table("app").get(0).get("subItems");
        // Drops any existing task for this action, so only the one built here applies.
        tasks.removeIf(t -> ((Number) t.get("count")).intValue() == action);
        // Copies the first remaining task as a template. It then sets code to 20 plus the action
        // (21 for action 1), count to the action, and a reward of the given points for a single
        // action.
        Map<String, Object> task = new java.util.LinkedHashMap<>(tasks.get(0));
        task.put("code", 20 + action);
        task.put("count", action);
        Map<String, Object> reward = new java.util.LinkedHashMap<>();
        reward.put("start", points);
        reward.put("end", 1);
        task.put("attachment", reward);
        tasks.add(task);
    }

    private long points() {
        // The first users row's points, read fresh on every call.
        return ((Number) server.table("users").get(0).get("points")).longValue();
    }

    @Test
    public void aShareFromAReaderEarnsPointsAndLinksTheBook() {
        server.table("app").get(0).put("pointMode", 1);
        task(1, 7);
        AppRun.bindService(PDFMediaService.class);
        Activity main = AppRun.launch(null).get();
        login();
        // Runs any point services started by the launch and login, so the counts checked later
        // start from zero.
        AppRun.runStartedServices(PointIntentService.class);
        long before = points();
        Activity viewer = AppRun.openBook(main, 101, 11)[1].get();
        // Lets the viewer load for a second before its page menu is pressed.
        AppRun.runUntil(() -> false, 1000);
        viewer.findViewById(R.id.btn_viewer_page_menu).performClick();
        FragmentManager fm = ((FragmentActivity) viewer).getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_SHARE") != null && fm.findFragmentByTag("FRAG_SHARE").getView() != null, 5000));
        // Waits out the 600 ms click window before the copy-link tap.
        AppRun.runUntil(() -> false, 600);
        fm.findFragmentByTag("FRAG_SHARE").getView().findViewById(R.id.tv_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(AppRun.runUntil(() -> clipboard.getPrimaryClip() != null, 5000));
        // The link names the item type (1, a book), not the book's format.
        assertEquals("/share/1/101", Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).getPath());
        // Copying the link counts as the share action: exactly one service runs and the user gains
        // 7 points.
        assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        assertEquals(before + 7, points());
    }

    @Test
    public void aFormSentFromOneOfMyServicesEarnsPoints() throws Exception {
        server.table("app").get(0).put("pointMode", 1);
        task(4, 13);
        AppRun.bindService(MultimediaService.class);
        Map<String, Object> service = server.table("services").get(0);
        service.put("name", "Bird count form");
        // ServicesTest.openService returns the intent that opens this service's page.
        Intent intent = ServicesTest.openService(server, service);
        AppRun.runStartedServices(PointIntentService.class);
        long before = points();
        Activity browser = AppRun.start(intent).get();
        AppRun.runUntil(() -> false, 1000);
        // The page's script reports the form as sent.
        WebView web = ServicesTest.findWeb(browser.getWindow().getDecorView());
        // The page's JavaScript bridge is fetched from the shadow WebView under the name
        // CourseWebInterface.
        Object page = Shadows.shadowOf(web).getJavascriptInterface("CourseWebInterface");
        // onFormCommit is called by reflection, as the page script would call it; setAccessible
        // allows the call even if the bridge class is not public.
        java.lang.reflect.Method sent = page.getClass().getMethod("onFormCommit");
        sent.setAccessible(true);
        sent.invoke(page);
        // The form commit starts one point service, which adds the task's 13 points.
        assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        assertEquals(before + 13, points());
    }

    @Test
    public void noPointsWhenTheAppHasPointsOff() {
        // pointMode is left as the server has it. Launching, logging in and making enough opens
        // for the open task must then start no service and store no points.
        ActivityController<? extends Activity> main = launch();
        login();
        for (int i = 0; i < ((Number) openTask().get("end")).intValue(); i++) {
            backAndForth(main);
        }
        assertTrue(AppRun.runStartedServices(PointIntentService.class).isEmpty());
        assertTrue(server.table("points").isEmpty());
    }
}
