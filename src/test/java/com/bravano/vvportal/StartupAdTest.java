/*
 * Checks the launch-time ad flow against a BackendServer whose app row serveAd rewrites for each
 * test. The main screen must start AppAdActivity with the ad in KEY_DATA, and a tap on the ad
 * image must open BrowserActivity at the ad's link. The countdown must close the ad without a tap,
 * a quick return must show nothing, and a launch from a vvportal activation link must show no ad.
 * Lifecycle moves are driven by hand through ActivityControllers in the system's order: pause the
 * screen that is leaving, start the new one, then stop the old one.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.fragment.dialog.AppAdActivity;
import com.bravano.vvportal.profile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2: the start-up ad of the app info shows on launch, counts down, opens its link, and keeps its rules. */
@RunWith(AppTestRunner.class)
public class StartupAdTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Gives the server's app info one ad (image ad-1.png, link, countdown seconds) and its show rule. */
    private String serveAd(int showOnLaunch, int showAfterInterval, int intervalHours, int seconds) {
        // The link is returned so callers can compare it with KEY_DATA and with the browser's
        // SERVICE_URL.
        String link = "http://" + server.host() + "files/pages/ad.html";
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("normalImageUrl", "ad-1.png");
        images.put("wideImageUrl", "ad-1.png");
        images.put("tabletImageUrl", "ad-1.png");
        Map<String, Object> ad = new LinkedHashMap<>();
        // The field names are the server's own: fileName holds the link and size holds the
        // seconds, so passing 2 gives a two-second countdown.
        ad.put("fileName", link);
        ad.put("size", seconds);
        ad.put("visibility", 1);
        ad.put("downloadFlag", 1);
        ad.put("imageUrls", images);
        Map<String, Object> rule = new LinkedHashMap<>();
        // done, total and updatedAt carry showOnLaunch, showAfterInterval and intervalHours, so
        // serveAd(0, 1, 1, 2) asks for no ad on every launch but one ad after a one-hour gap.
        rule.put("done", showOnLaunch);
        rule.put("total", showAfterInterval);
        rule.put("updatedAt", intervalHours);
        Map<String, Object> app = server.table("app").get(0);
        // attachments is replaced with a one-element list, so any ad already in the row is
        // dropped.
        app.put("attachments", Collections.singletonList(ad));
        app.put("progress", rule);
        return link;
    }

    /** The next activity the screen started, skipping none; null when it started nothing. */
    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls yield successive
        // starts.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheAdAndATapOnItOpensItsLink() {
        String link = serveAd(1, 0, 0, 5);

        ActivityController<? extends Activity> main = AppRun.launch(null);
        Intent adIntent = nextStarted(main.get());
        assertNotNull("the main screen started the ad", adIntent);
        assertEquals(AppAdActivity.class.getName(), adIntent.getComponent().getClassName());
        // KEY_DATA carries the whole Attachment as a Serializable; its fileName must be the link
        // given to the server.
        assertEquals(link, ((UserProfile.Attachment) adIntent.getSerializableExtra("KEY_DATA")).fileName);

        // Mirrors the system's order: the main screen pauses, the ad screen starts, then the main
        // screen stops.
        main.pause();
        ActivityController<? extends Activity> adScreen = AppRun.start(adIntent);
        main.stop();
        Activity ad = adScreen.get();
        assertTrue("the ad image came from the server",
                AppRun.runUntil(() -> ad.findViewById(R.id.iv_wel).getVisibility() == View.GONE, 10000));
        ad.findViewById(R.id.iv_ad_bg).performClick();
        adScreen.pause();
        main.restart().resume();
        adScreen.stop().destroy();

        Intent browser = nextStarted(main.get());
        assertNotNull("the ad's link opened", browser);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // startsWith rather than equals lets the app append to the link, for example query
        // parameters.
        assertTrue(browser.getStringExtra("SERVICE_URL").startsWith(link));
    }

    @Test
    public void theCountdownClosesTheAdAndTheIntervalHoldsItBackOnReturn() {
        serveAd(0, 1, 1, 2);

        ActivityController<? extends Activity> main = AppRun.launch(null);
        Intent adIntent = nextStarted(main.get());
        assertNotNull("a first launch is past any interval", adIntent);
        main.pause();
        ActivityController<? extends Activity> adScreen = AppRun.start(adIntent);
        main.stop();
        Activity ad = adScreen.get();
        // With a two-second countdown, 15 s leaves ample time for the ad screen to finish on its
        // own.
        assertTrue("the countdown ends the ad without a tap", AppRun.runUntil(ad::isFinishing, 15000));
        // The skip button must show the timer string formatted with 0, meaning the count reached
        // zero.
        assertEquals(ad.getString(R.string.ad_skip_timer, 0), ((TextView) ad.findViewById(R.id.btn_ad_skip)).getText().toString());
        adScreen.pause();
        main.restart().resume();
        adScreen.stop().destroy();
        assertNull("the ad's end opens nothing", nextStarted(main.get()));

        // The app goes to the background and comes back within the hour: no ad.
        main.pause().stop();
        // The app comes back at once, well inside the one-hour interval from serveAd(0, 1, 1, 2),
        // so no ad may start.
        main.restart().resume();
        assertNull(nextStarted(main.get()));
    }

    @Test
    public void aQrLaunchShowsNoAd() {
        serveAd(1, 1, 0, 5);

        // The launch intent is ACTION_VIEW on an activation URI; with showOnLaunch set to 1, only
        // this launch path keeps the ad from showing.
        ActivityController<? extends Activity> main = AppRun.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("vvportal://activate?code=ACT-102-0001")));
        assertNotNull(main);
        // Drains every intent the launch started; each may lack a component or name another
        // screen, but none may be the ad screen.
        for (Intent next = nextStarted(main.get()); next != null; next = nextStarted(main.get())) {
            assertTrue(next.getComponent() == null
                    || !AppAdActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
