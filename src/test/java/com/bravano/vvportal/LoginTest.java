/*
 * Runs the login dialog end to end against a backend server that is started before each test and
 * stopped after it. Each test launches the main screen, fills the account and password fields
 * through submit, taps the login button, and polls with AppRun.runUntil until the dialog fragment
 * is gone or an expected view state appears. The app's global userInfo is then compared with the
 * row that user returns from the server's users table. The tests share no state except the server
 * set up in setUp and stopped in tearDown.
 */
package com.bravano.vvportal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J3: a guest logs in with account + password from the main screen; refusals and the device limit. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Created anew for every test, so each test reads the seeded tables from the same starting
     * rows.
     */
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
    public void guestLogsInFromThePersonalPage() {
        // Launching with no intent opens the main screen, and at that point the app's user is a
        // guest.
        FragmentActivity activity = (FragmentActivity) AppRun.launch(null).get();
        assertTrue(BaseApplication.instance.userInfo.isGuest());

        submit(AppRun.openLogin(activity), "reader", "reader2024");

        // The login counts as finished only when the dialog's fragment has left the manager under
        // its tag; the wait allows 10 seconds for the server round trip.
        assertTrue("the dialog closes", AppRun.runUntil(() -> loginDialog(activity) == null, 10000));
        Map<String, Object> reader = user("reader");
        UserInfo user = BaseApplication.instance.userInfo;
        assertFalse(user.isGuest());
        assertEquals(reader.get("nickName"), user.nickName);
        // Comparing with the server row shows that the app keeps the session token the server
        // issued, not one it made itself.
        assertEquals("the session the server issued", reader.get("token"), user.token);
        // The personal page is found by its fragment tag. Its header text is polled rather than
        // read once, because it may change only after the login result arrives.
        TextView name = activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView()
                .findViewById(R.id.header_user_name2);
        assertTrue("the personal page names the user",
                AppRun.runUntil(() -> reader.get("nickName").equals(name.getText().toString()), 5000));
    }

    @Test
    public void emptyInputAndWrongPasswordAreRefused() {
        FragmentActivity activity = (FragmentActivity) AppRun.launch(null).get();
        Fragment dialog = AppRun.openLogin(activity);
        TextView alert = dialog.getView().findViewById(R.id.tv_login_alert);

        // The empty-password check is asserted right after the click with no wait, so the refusal
        // text must be in place before any reply from the server.
        submit(dialog, "reader", "");
        assertEquals(activity.getString(R.string.sts_12025), alert.getText().toString());

        AppRun.runUntil(() -> false, 100); // the end of the first tap's debounce, as between two taps
        submit(dialog, "reader", "wrong-password");
        // The wait ends only when the alert no longer shows the empty-input message and the login
        // button is enabled again. Together these mark the server's refusal as handled.
        assertTrue(AppRun.runUntil(() -> !activity.getString(R.string.sts_12025).equals(alert.getText().toString())
                && dialog.getView().findViewById(R.id.btn_login_login).isEnabled(), 10000));
        // The alert shows the server's refusal text exactly as it was sent.
        assertEquals("wrong password", alert.getText().toString());
        assertTrue("still a guest", BaseApplication.instance.userInfo.isGuest());
        // After a refusal the dialog stays open for another attempt.
        assertNotNull(loginDialog(activity));
    }

    @Test
    public void deviceLimitAsksToReleaseTheOtherDevices() {
        FragmentActivity activity = (FragmentActivity) AppRun.launch(null).get();
        // For this seeded account the server is expected to answer with the device-limit prompt
        // instead of a session.
        submit(AppRun.openLogin(activity), "onedevice", "reader2024");

        // The kick dialog's fragment can be added before its Dialog exists, so the wait needs both
        // to be present before one of its buttons is clicked.
        assertTrue(AppRun.runUntil(() -> kickDialog(activity) != null && kickDialog(activity).getDialog() != null, 10000));
        assertTrue("refused while the other device holds the account", BaseApplication.instance.userInfo.isGuest());
        // Clicking the positive button accepts releasing the other devices, and the login then
        // goes on to completion.
        kickDialog(activity).getDialog().findViewById(R.id.alert_dialog_btn_pos).performClick();

        assertTrue(AppRun.runUntil(() -> loginDialog(activity) == null, 10000));
        assertEquals(user("onedevice").get("nickName"), BaseApplication.instance.userInfo.nickName);
        // Afterwards the server's devices list must hold exactly one entry, this app's deviceId.
        assertEquals("only this device is left", Collections.singletonList(BaseApplication.instance.deviceId),
                user("onedevice").get("devices"));
    }

    @Test
    public void aGuestWhoOpensACodeLinkLogsInAndTheCodeGoesThrough() {
        // A code of its own, for the seed's second item.
        Map<String, Object> code = new HashMap<>(server.table("activationCodes").get(1));
        // The seed row at index 1 is copied into a new map, so only the copy gets the new code and
        // the seed row is left as it was.
        code.put("code", "QR-201-8");
        server.insert("activationCodes", code);
        // The app opens on a VIEW intent carrying the code in its deep link. Because the user is
        // still a guest, the app must ask for a login before the code can be used.
        FragmentActivity activity = (FragmentActivity) AppRun.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vvportal://activate?code=QR-201-8&status=0"))).get();

        assertTrue("asked to log in", AppRun.runUntil(() -> loginDialog(activity) != null, 3000));
        assertTrue(AppRun.submitLogin(activity, "student", "reader2024"));
        // The wait ends once the code row's usedBy equals the student's id, which means the
        // activation ran after the login.
        assertTrue(AppRun.runUntil(() -> user("student").get("id").equals(code.get("usedBy")), 5000));
    }

    /**
     * Returns the first users row whose account matches, or null when there is none. The table is
     * searched again on every call, so each call sees the table as it is at that moment.
     */
    private Map<String, Object> user(String account) {
        for (Map<String, Object> row : server.table("users")) {
            if (account.equals(row.get("account"))) return row;
        }
        return null;
    }

    /**
     * Both fields are set before the tap so the click handler reads the new values. The dialog's
     * view must already exist, or the lookups fail.
     */
    private static void submit(Fragment dialog, String account, String password) {
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) v.findViewById(R.id.et_login_pwd)).setText(password);
        v.findViewById(R.id.btn_login_login).performClick();
    }

    private static Fragment loginDialog(FragmentActivity activity) {
        // Returns null when no dialog is showing, and the tests use that to tell the dialog has
        // closed.
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG");
    }

    private static DialogFragment kickDialog(FragmentActivity activity) {
        // A null result passes the cast. A fragment under this tag that is not a DialogFragment
        // would throw ClassCastException.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT_KICK_MEMBER");
    }
}
