/*
 * Follows a service from the personal page's button 6 to the in-app browser, checking the intent
 * the app builds and the URL its WebView loads. openService, firstService and findWeb are static
 * and package-private, so other classes in the package can call them with their own server. setUp
 * also binds MultimediaService through AppRun before each test. openService signs in with
 * AppRun.login instead of the dialog, then taps the menu, the personal page, button 6 and the
 * service's accessory.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.multimedia.playback.MultimediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J21: the user's services (personal page, button 6) open in the in-app browser. */
@RunWith(AppTestRunner.class)
public class ServicesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        AppRun.bindService(MultimediaService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment frag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Logs the reader in, opens the services page from the personal page, waits for the service
     * to show and taps it. Returns the browser intent the app started (null if none).
     */
    static Intent openService(BackendServer server, Map<String, Object> service) {
        // The result is the next started activity's intent, null if nothing started within 3 s,
        // since that wait's result is ignored.
        Activity a = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        AppRun.runUntil(() -> false, 600);
        a.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(a, "TAG_FRAG_MENU") != null && frag(a, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(a, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(a, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
        AppRun.runUntil(() -> false, 600);
        ViewGroup buttons = frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_group);
        // Taps every header child tagged Integer 6; with none, nothing is tapped and the next wait
        // fails.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (Integer.valueOf(6).equals(buttons.getChildAt(i).getTag())) buttons.getChildAt(i).performClick();
        }
        assertTrue("the service shows", AppRun.runUntil(() -> frag(a, "FRAG_SERVICE") != null
                && AppRun.visibleTexts(frag(a, "FRAG_SERVICE").getView()).contains(service.get("name")), 5000));
        AppRun.runUntil(() -> false, 600);
        // The tap on the accessory starts the browser; its intent is then taken from the shadow's
        // queue.
        frag(a, "FRAG_SERVICE").getView().findViewById(R.id.rl_service_accessory).performClick();
        AppRun.runUntil(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null, 3000);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * The first services row; throws when the table is empty.
     */
    static Map<String, Object> firstService(BackendServer server) {
        return server.table("services").get(0);
    }

    @Test
    public void aServiceOpensItsPageInTheInAppBrowser() {
        Map<String, Object> service = firstService(server);
        Intent intent = openService(server, service);
        assertNotNull("the browser was started", intent);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The extras must match the row's id and type, with -1 exposing a missing extra. The URL
        // path must be "/" plus the row's url, e.g. "help" gives "/help", with serviceId and
        // userId for the service and the signed-in user.
        assertEquals(((Number) service.get("id")).intValue(), intent.getIntExtra("SERVICE_ID", -1));
        assertEquals(((Number) service.get("type")).intValue(), intent.getIntExtra("SERVICE_TYPE", -1));
        Uri url = Uri.parse(intent.getStringExtra("SERVICE_URL"));
        assertEquals("/" + service.get("url"), url.getPath());
        assertEquals(String.valueOf(service.get("id")), url.getQueryParameter("serviceId"));
        assertEquals(String.valueOf(BaseApplication.instance.userInfo.id), url.getQueryParameter("userId"));

        // Starts the browser with that exact intent, lets it run a second, and checks that the
        // full SERVICE_URL was the WebView's last loaded URL.
        Activity browser = AppRun.start(intent).get();
        AppRun.runUntil(() -> false, 1000);
        WebView web = findWeb(browser.getWindow().getDecorView());
        assertEquals("the page is loaded", url.toString(), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree, returning the first WebView in child order, or null
     * when there is none.
     */
    static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
