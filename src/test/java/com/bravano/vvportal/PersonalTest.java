/*
 * Checks the personal centre of a logged-in reader against the local backend: the name and balance
 * it shows, the feedback web page, editing the nickname, logging out and the about screen. Setup
 * launches the app and logs in. It then walks the title menu back to the personal page, because
 * login returns to the book set. Every user action goes through tap, and screens are found by
 * fragment tag in the activity's manager. user() reads the reader's row straight from the server's
 * users table, so the tests see server-side changes as they happen.
 */
package com.bravano.vvportal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.personal.PureWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.Locale;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: the personal centre of a signed-in user, its edit-info, settings and about screens and its web pages. */
@RunWith(AppTestRunner.class)
public class PersonalTest {

    private BackendServer server;
    private FragmentActivity activity;
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = (FragmentActivity) AppRun.launch(null).get();
        fm = activity.getSupportFragmentManager();
        AppRun.openLogin(activity);
        assertTrue(AppRun.submitLogin(activity, "reader", "reader2024"));
        // The login returns to the book set: the menu leads back to the personal page.
        tap(() -> activity.findViewById(R.id.btn_super_title_book_set_menu).performClick());
        assertTrue(AppRun.runUntil(() -> shown("TAG_FRAG_MENU"), 3000));
        tap(() -> fm.findFragmentByTag("TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick());
        // The personal page fragment already exists; the test waits for it to stop being hidden.
        assertTrue(AppRun.runUntil(() -> !fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersUserAndOpensItsFeedbackPage() {
        Map<String, Object> reader = user();
        Map<String, Object> app = server.table("app").get(0);
        // The expected balance line combines the server's balance, formatted to two decimals, with
        // the app's coin name; for example 12.5 becomes "12.50". Locale.ROOT keeps the decimal
        // point a '.' whatever the device locale.
        String balance = activity.getString(R.string.s0071,
                String.format(Locale.ROOT, "%.2f", ((Number) reader.get("balance")).doubleValue()),
                app.get("coinName"));
        // The name and the balance line must both hold in the same check within 5 s.
        assertTrue(AppRun.runUntil(() -> reader.get("nickName").equals(name().getText().toString())
                && AppRun.visibleTexts(page()).contains(balance), 5000));

        tap(() -> AppRun.clickText(page(), activity.getString(R.string.feedback)));
        // The feedback tap starts the web activity, and its intent is read back instead of the
        // activity being run.
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
        // The URL joins the server host, the app's feedback path and app id, and the user's id as
        // the user_id query.
        assertEquals("http://" + server.host() + app.get("feedbackUrl") + "/" + app.get("appId")
                + "?user_id=" + reader.get("id"), web.getStringExtra("KEY_DATA"));
    }

    @Test
    public void anEditedNickNameReachesTheServerAndShows() {
        tap(() -> page().findViewById(R.id.header_user_logo_2).performClick());
        assertTrue(AppRun.runUntil(() -> shown("FRAG_EDIT_INFO"), 3000));
        tap(() -> fm.findFragmentByTag("FRAG_EDIT_INFO").getView().findViewById(R.id.rl_edit_info_nick_name).performClick());
        assertTrue(AppRun.runUntil(() -> shown("frag_mod_nick_name"), 3000));
        View edit = fm.findFragmentByTag("frag_mod_nick_name").getView();
        ((EditText) edit.findViewById(R.id.et_modify_nick_name)).setText("Star Reader");
        // The commit sends the new name; the server row is polled for up to 10 s before the
        // screens are checked.
        tap(() -> edit.findViewById(R.id.btn_modify_nick_name_commit).performClick());

        assertTrue("the server stores the new name", AppRun.runUntil(() -> "Star Reader".equals(user().get("nickName")), 10000));
        // Both the personal page header and the edit-info row must show the new name.
        assertTrue(AppRun.runUntil(() -> "Star Reader".equals(name().getText().toString()), 5000));
        assertEquals("Star Reader", ((TextView) fm.findFragmentByTag("FRAG_EDIT_INFO").getView()
                .findViewById(R.id.tv_edit_info_nick_name)).getText().toString());
    }

    @Test
    public void loggingOutInTheSettingsReturnsToTheSignedOutPage() {
        // A logged-in user has a token on the server, and logging out must clear it.
        assertTrue(user().get("token") != null);
        tap(() -> page().findViewById(R.id.header_btn_message_group_setting).performClick());
        assertTrue(AppRun.runUntil(() -> shown("FRAG_SETTING"), 3000));
        Fragment setting = fm.findFragmentByTag("FRAG_SETTING");
        tap(() -> setting.getView().findViewById(R.id.btn_setting_logout).performClick());
        // The logout confirmation belongs to the settings fragment, so it is looked up in that
        // fragment's own child manager.
        FragmentManager child = setting.getChildFragmentManager();
        assertTrue(AppRun.runUntil(() -> child.findFragmentByTag("ALERT_LOGOUT") != null
                && child.findFragmentByTag("ALERT_LOGOUT").getView() != null, 3000));
        tap(() -> child.findFragmentByTag("ALERT_LOGOUT").getView().findViewById(R.id.alert_dialog_btn_pos).performClick());

        assertTrue("the server ends the session", AppRun.runUntil(() -> user().get("token") == null, 10000));
        // Once signed out, the app's user info is a guest and the header shows the sts_12013 text.
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.userInfo.isGuest()
                && activity.getString(R.string.sts_12013).equals(name().getText().toString()), 5000));
        // The old nickname must not appear anywhere visible on the page.
        assertFalse(AppRun.visibleTexts(page()).contains(user().get("nickName")));
    }

    @Test
    public void aboutUsShowsTheCompanysVersion() {
        // Set on the server before the about screen opens; the screen must then show it inside the
        // sts_11004 text.
        server.table("app").get(0).put("version", "7.3.1");
        tap(() -> page().findViewById(R.id.header_btn_message_group_setting).performClick());
        assertTrue(AppRun.runUntil(() -> shown("FRAG_SETTING"), 3000));
        tap(() -> fm.findFragmentByTag("FRAG_SETTING").getView().findViewById(R.id.btn_setting_about_us).performClick());
        String version = activity.getString(R.string.sts_11004, "7.3.1");
        assertTrue(AppRun.runUntil(() -> shown("FRAG_ABOUT_US")
                && AppRun.visibleTexts(fm.findFragmentByTag("FRAG_ABOUT_US").getView()).contains(version), 5000));
    }

    /** Taps after ClickGuard's fast-click window, as a user's next tap comes, and lets the app answer. */
    private static void tap(Runnable tap) {
        AppRun.runUntil(() -> false, 600);
        tap.run();
        // The 200 ms after the action lets its handlers run before the caller's next check.
        AppRun.runUntil(() -> false, 200);
    }

    /**
     * Having the tag is not enough: the fragment must also have created its view.
     */
    private boolean shown(String tag) {
        return fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null;
    }

    private View page() {
        return fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView();
    }

    private TextView name() {
        return page().findViewById(R.id.header_user_name2);
    }

    /**
     * Matches on the account column and throws if there is no such row.
     */
    private Map<String, Object> user() {
        for (Map<String, Object> row : server.table("users")) {
            if ("reader".equals(row.get("account"))) return row;
        }
        throw new AssertionError("no reader");
    }
}
