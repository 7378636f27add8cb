package com.bravano.vvportal;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.point.PointIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J25: daily point tasks of the app info count the user's actions and report the points earned. */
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
        for (Map<String, Object> task : (List<Map<String, Object>>) server.table("app").get(0).get("subItems")) {
            if (((Number) task.get("count")).intValue() == 2) {
                return (Map<String, Object>) task.get("attachment");
            }
        }
        throw new AssertionError("no open-the-app task");
    }

    @Test
    public void openingTheAppEarnsTheTasksPointsAndTheScreenShowsThem() {
        server.table("app").get(0).put("pointMode", 1);
        Map<String, Object> reward = openTask();
        int points = ((Number) reward.get("start")).intValue();
        int opens = ((Number) reward.get("end")).intValue();
        ActivityController<? extends Activity> main = launch();
        for (int i = 0; i < opens; i++) {
            backAndForth(main);
        }
        assertTrue("a guest earns nothing", AppRun.runStartedServices(PointIntentService.class).isEmpty());

        login();
        Map<String, Object> user = server.table("users").get(0);
        long before = ((Number) user.get("points")).longValue();

        for (int i = 1; i < opens; i++) {
            backAndForth(main);
            assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        }
        assertTrue("too few opens earn nothing", server.table("points").isEmpty());

        backAndForth(main);
        assertEquals(1, AppRun.runStartedServices(PointIntentService.class).size());
        assertEquals(before + points, ((Number) user.get("points")).longValue());
        assertEquals(1, server.table("points").size());

        FragmentActivity activity = (FragmentActivity) main.get();
        assertTrue(AppRun.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE") != null, 3000));
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE");
        assertNotNull(shown.getView());
        assertEquals(activity.getString(R.string.sts_15052, points),
                ((TextView) shown.getView().findViewById(R.id.tv_point)).getText().toString());
        assertTrue("the notice goes away", AppRun.runUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag("FRAG_POINT_INCREASE") == null, 5000));
    }

    @Test
    public void noPointsWhenTheAppHasPointsOff() {
        ActivityController<? extends Activity> main = launch();
        login();
        for (int i = 0; i < ((Number) openTask().get("end")).intValue(); i++) {
            backAndForth(main);
        }
        assertTrue(AppRun.runStartedServices(PointIntentService.class).isEmpty());
        assertTrue(server.table("points").isEmpty());
    }
}
