/*
 * Checks that two settings survive into a later screen: the accepted privacy agreement and the
 * display-mode switch. Each test changes the setting through a first screen, then builds a new one
 * and checks it reads the stored value instead of the default. The privacy test drives
 * WelcomeActivity directly with Robolectric; the switch test goes through the main screen's menu
 * and personal page to FRAG_SETTING.
 */
package com.bravano.vvportal;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings that one screen stores and a later one reads back (AppSettings in SharedPreferences). */
@RunWith(AppTestRunner.class)
public class SettingsTest {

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
    public void anAcceptedPrivacyAgreementIsNotAskedAgainOnTheNextLaunch() {
        // The first launch must show FRAG_AGREE_PRIVACY, and tapping tv_ap_ok must finish the
        // activity within 15 s.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue("the first launch asks", AppRun.runUntil(() -> agreement(first) != null
                && agreement(first).getView() != null, 15000));
        agreement(first).getView().findViewById(R.id.tv_ap_ok).performClick();
        assertTrue(AppRun.runUntil(first::isFinishing, 15000));

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits for the second screen to either finish or show the agreement, then requires no
        // agreement and a started BookSetActivity; getNextStartedActivity returns null, and this
        // line throws, if nothing started.
        assertTrue(AppRun.runUntil(() -> second.isFinishing() || agreement(second) != null, 15000));
        assertNull("the next launch does not ask", agreement(second));
        assertEquals(BookSetActivity.class.getName(),
                Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDisplayModeSwitchIsKeptForTheNextLaunch() {
        CompoundButton modeSwitch = openSettings();
        // The switch starts unchecked and one tap checks it; a second openSettings launches a new
        // activity whose switch must come back checked from storage.
        assertFalse(modeSwitch.isChecked());
        modeSwitch.performClick();
        assertTrue(modeSwitch.isChecked());

        assertTrue("a new settings screen shows the stored mode", openSettings().isChecked());
    }

    /** Launches the app and opens the settings screen from the personal page, as a user does. */
    private static CompoundButton openSettings() {
        // Each call launches a new activity and walks menu, personal page, settings, returning the
        // switch in FRAG_SETTING; the null checks in the waits cover fragments that are not yet
        // added.
        FragmentActivity activity = (FragmentActivity) AppRun.launch(null).get();
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> fm.findFragmentByTag("TAG_FRAG_MENU") != null
                && fm.findFragmentByTag("TAG_FRAG_MENU").getView() != null, 3000);
        fm.findFragmentByTag("TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> false, 600); // past the fast-click window, as between two taps
        // The settings entry is the header_btn_message_group_setting view of the personal page.
        fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView()
                .findViewById(R.id.header_btn_message_group_setting).performClick();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_SETTING") != null
                && fm.findFragmentByTag("FRAG_SETTING").getView() != null, 3000));
        CompoundButton modeSwitch = fm.findFragmentByTag("FRAG_SETTING").getView().findViewById(R.id.sw_setting);
        assertNotNull(modeSwitch);
        return modeSwitch;
    }

    /**
     * Null while the agreement is not shown.
     */
    private static Fragment agreement(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_AGREE_PRIVACY");
    }
}
