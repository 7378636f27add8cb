/*
 * Exercises the login dialog's register and password-reset flows against a fresh BackendServer,
 * reading the verification code straight from the server through lastCode. setUp launches the app
 * and opens the login dialog; both flows then walk the same child fragments of that dialog,
 * FRAG_REGISTER_ONE then FRAG_REGISTER_TWO, entered through different buttons. Helpers type into
 * fields, tap after a short pause, and wait for a child fragment's view before returning it.
 * Outcomes are checked in the UI, in the server's users table, and in BaseApplication's userInfo.
 */
package com.bravano.vvportal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J4: register a phone, reset a password, from the login dialog; the refusals of the code step. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    /**
     * The account of the new registration; the refusal test asserts no users row has it after a
     * wrong code, so no seeded user may use it.
     */
    private static final String NEW_PHONE = "13900000009";

    private BackendServer server;
    private FragmentActivity activity;
    /**
     * The login dialog fragment returned by openLogin; every register page is looked up in its
     * child fragment manager.
     */
    private Fragment login;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = (FragmentActivity) AppRun.launch(null).get();
        login = AppRun.openLogin(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewPhoneRegistersAndIsLoggedIn() {
        click(login.getView(), R.id.btn_login_register);
        View one = child("FRAG_REGISTER_ONE");
        String code = requestCode(one, NEW_PHONE);
        type(one, R.id.et_register_code, code);
        click(one, R.id.iv_register_agreement);
        click(one, R.id.btn_register_register);

        View two = child("FRAG_REGISTER_TWO");
        type(two, R.id.et_register_password, "newpass1");
        type(two, R.id.et_register_password_repeat, "newpass1");
        click(two, R.id.btn_register_register_two);

        // The dialog closing marks success; comparing the stored token with userInfo.token shows
        // the app is signed in as the new account, not still a guest.
        assertTrue("the dialog closes", AppRun.runUntil(() -> dialogClosed(), 10000));
        Map<String, Object> stored = user(NEW_PHONE);
        assertNotNull("the server has the account", stored);
        UserInfo user = BaseApplication.instance.userInfo;
        assertFalse(user.isGuest());
        assertEquals(NEW_PHONE, user.account);
        assertEquals("logged in as the new account", stored.get("token"), user.token);
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLonger() {
        // The first seeded user, whose phone gets the reset and whose account later signs in with
        // the old and then the new password.
        Map<String, Object> reader = server.table("users").get(0);
        String phone = (String) reader.get("phone");
        click(login.getView(), R.id.btn_login_forget_pwd);
        View one = child("FRAG_REGISTER_ONE");
        type(one, R.id.et_register_code, requestCode(one, phone));
        click(one, R.id.btn_register_register);
        View two = child("FRAG_REGISTER_TWO");
        // The rule its message states: 6 to 16 letters or digits.
        type(two, R.id.et_register_password, "changed-9");
        type(two, R.id.et_register_password_repeat, "changed-9");
        click(two, R.id.btn_register_register_two);
        // "changed-9" holds a hyphen, so the second page refuses it in place with sts_12016 in its
        // alert and stays, which lets the next attempt reuse the same view.
        assertEquals(activity.getString(R.string.sts_12016),
                ((TextView) two.findViewById(R.id.tv_register_two_code_alert)).getText().toString());
        // Nine letters and digits, within the rule, so this attempt goes on to the result page.
        type(two, R.id.et_register_password, "changed99");
        type(two, R.id.et_register_password_repeat, "changed99");
        click(two, R.id.btn_register_register_two);

        View result = child("FRAG_REGISTER_RESULT");
        assertEquals(activity.getString(R.string.sts_12052),
                ((TextView) result.findViewById(R.id.tv_register_result)).getText().toString());
        click(result, R.id.btn_register_result);
        // After the result button, the login fragment has no child fragments left, meaning the
        // register pages are gone.
        assertTrue("back at the login form", AppRun.runUntil(() -> login.getChildFragmentManager().getFragments().isEmpty(), 3000));
        assertTrue("a reset logs nobody in", BaseApplication.instance.userInfo.isGuest());

        TextView alert = login.getView().findViewById(R.id.tv_login_alert);
        logIn((String) reader.get("account"), "reader2024");
        // The refusal is recognized by a non-empty alert together with an enabled login button.
        assertTrue("the old password is refused", AppRun.runUntil(() -> alert.getText().length() > 0
                && login.getView().findViewById(R.id.btn_login_login).isEnabled(), 10000));
        logIn((String) reader.get("account"), "changed99");
        // The new password closes the dialog, and the signed-in nickname must be the seeded
        // user's.
        assertTrue(AppRun.runUntil(this::dialogClosed, 10000));
        assertEquals(reader.get("nickName"), BaseApplication.instance.userInfo.nickName);
    }

    @Test
    public void aRegisteredPhoneAndAWrongCodeAreRefused() {
        String taken = (String) server.table("users").get(0).get("phone");
        click(login.getView(), R.id.btn_login_register);
        View one = child("FRAG_REGISTER_ONE");
        TextView accountAlert = one.findViewById(R.id.tv_register_one_account_alert);
        type(one, R.id.et_register_account, taken);
        click(one, R.id.tv_register_get_code);
        String exists = activity.getString(R.string.sts_12040);
        assertTrue("told it is registered", AppRun.runUntil(() -> exists.equals(accountAlert.getText().toString()), 10000));
        // No code recorded for the taken phone shows the app stopped at the registered-number
        // check.
        assertNull("no code sent", server.lastCode(taken));

        String code = requestCode(one, NEW_PHONE);
        // Chooses a code that always differs from the one sent: 000000, unless that was sent, then
        // 111111.
        type(one, R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
        click(one, R.id.iv_register_agreement);
        click(one, R.id.btn_register_register);
        TextView codeAlert = one.findViewById(R.id.tv_register_one_code_alert);
        String wrong = activity.getString(R.string.sts_12039);
        assertTrue("told the code is wrong", AppRun.runUntil(() -> wrong.equals(codeAlert.getText().toString()), 10000));
        // With no FRAG_REGISTER_TWO and no users row, the wrong code stopped the flow at the first
        // step.
        assertNull("no second step", login.getChildFragmentManager().findFragmentByTag("FRAG_REGISTER_TWO"));
        assertNull("no account", user(NEW_PHONE));
    }

    /** Types the phone, asks for a code and returns the code the server "sent by SMS". */
    private String requestCode(View page, String phone) {
        type(page, R.id.et_register_account, phone);
        click(page, R.id.tv_register_get_code);
        // Waits up to 10 s for the server to record a code for this phone, then reads it again to
        // return it.
        assertTrue("a code is sent", AppRun.runUntil(() -> server.lastCode(phone) != null, 10000));
        return server.lastCode(phone);
    }

    private void logIn(String account, String password) {
        type(login.getView(), R.id.et_login_account, account);
        type(login.getView(), R.id.et_login_pwd, password);
        click(login.getView(), R.id.btn_login_login);
    }

    /**
     * Waits until the tagged child exists and has a view, failing with the tag in the message,
     * then looks it up again to return that view.
     */
    private View child(String tag) {
        assertTrue(tag + " shows", AppRun.runUntil(() -> login.getChildFragmentManager().findFragmentByTag(tag) != null
                && login.getChildFragmentManager().findFragmentByTag(tag).getView() != null, 10000));
        return login.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Closed means FRAG_LOGIN_DIALOG is no longer in the activity's fragment manager.
     */
    private boolean dialogClosed() {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") == null;
    }

    /**
     * Linear scan of the users table by account; null when nothing matches, which the refusal test
     * relies on.
     */
    private Map<String, Object> user(String account) {
        for (Map<String, Object> row : server.table("users")) {
            if (account.equals(row.get("account"))) return row;
        }
        return null;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** A tap, after the looper ran the end of the previous tap's debounce, as between two real taps. */
    private static void click(View page, int id) {
        AppRun.runUntil(() -> false, 100);
        page.findViewById(id).performClick();
    }
}
