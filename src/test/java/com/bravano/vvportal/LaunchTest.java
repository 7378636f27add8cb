/*
 * Checks the launcher's routing: with no setting it reaches the book set screen, a link is passed
 * on to that screen, a second screen waits for its own data, and each product type picks its own
 * main activity. Tests launch through AppRun against a local backend and compare what is shown
 * with the server's books. routeFor writes the product type to preferences, calls CommonUtils.init
 * and then asks BaseApplication to route a blank intent, so the chosen type is read from what was
 * just stored.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: the launcher routes to the main screen of the product flavour, and passes QR links on. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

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
    public void launchReachesTheBookSetScreenWithTheServersBooks() {
        // No product type is written first, so this tests the default route, which the assertion
        // expects to be the book set screen.
        ActivityController<? extends Activity> main = AppRun.launch(null);

        assertNotNull("the welcome screen routed on", main);
        assertTrue(main.get() instanceof BookSetActivity);
        String title = (String) server.table("books").get(0).get("name");
        assertTrue("the server's book shows", AppRun.runUntil(() -> AppRun.visibleTexts(main.get()).contains(title), 10000));
    }

    @Test
    public void qrLaunchHandsTheLinkToTheMainScreen() {
        Uri link = Uri.parse("vvportal://activate?code=ACT-102-0001");
        ActivityController<? extends Activity> main = AppRun.launch(new Intent(Intent.ACTION_VIEW, link));

        assertNotNull(main);
        assertTrue(main.get() instanceof BookSetActivity);
        Intent started = main.get().getIntent();
        // The screen receives the extra START_FROM_QR and the unchanged link as the intent's data.
        assertTrue(started.getBooleanExtra("START_FROM_QR", false));
        assertEquals(link, started.getData());
    }

    @Test
    public void aSecondMainScreenWaitsForItsOwnBookSets() {
        Activity first = AppRun.launch(null).get();
        String title = (String) server.table("books").get(0).get("name");
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(first).contains(title), 10000));
        // A link while the app runs opens a second main screen; its data loads stay queued for now.
        CountDownLatch gate = new CountDownLatch(1);
        // The task blocks the executor until the latch opens, or for at most 20 s, so the second
        // screen's loads submitted to the same executor stay queued behind it.
        BaseApplication.instance.singleExecutor.submit(() -> gate.await(20, TimeUnit.SECONDS));
        Activity second = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("vvportal://activate?code=X"))).get();
        // The first screen's data fragment answers at once from what it holds: both pages hear it.
        LocalBroadcastManager.getInstance(second).sendBroadcast(
                new Intent("get_book_set_data").putExtra("WHETHER_GET_DB_DATA", false));
        AppRun.runUntil(() -> false, 200);
        // Opening the gate only now shows that the second screen still gets its own data after the
        // broadcast it has already heard.
        gate.countDown();
        assertTrue("its own data follows", AppRun.runUntil(() -> AppRun.visibleTexts(second).contains(title), 10000));
    }

    @Test
    public void theProductSettingChoosesTheMainScreen() {
        assertEquals(BookStoreActivity.class.getName(), routeFor(CommonUtils.APP_TYPE_BOOK_STORE).getComponent().getClassName());
        assertEquals(DictActivity.class.getName(), routeFor(CommonUtils.APP_TYPE_DICT).getComponent().getClassName());
        Intent microLib = routeFor(CommonUtils.APP_TYPE_MICRO_LIB);
        assertEquals(MicroLibActivity.class.getName(), microLib.getComponent().getClassName());
        // Only the micro library route carries IS_PURE set to true; the book set route has no such
        // extra at all.
        assertTrue(microLib.getBooleanExtra("IS_PURE", false));
        Intent bookSet = routeFor(CommonUtils.APP_TYPE_BOOK_SET);
        assertEquals(BookSetActivity.class.getName(), bookSet.getComponent().getClassName());
        assertFalse(bookSet.hasExtra("IS_PURE"));
    }

    private static Intent routeFor(int appType) {
        // Each call overwrites the stored type, so the later calls do not depend on the earlier
        // ones.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, appType).commit();
        CommonUtils.init();
        Intent intent = new Intent();
        BaseApplication.instance.routeIntentByUserType(intent);
        return intent;
    }
}
