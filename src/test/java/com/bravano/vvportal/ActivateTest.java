/*
 * Drives the app against a local BackendServer. Each test starts the server, logs in as the seeded
 * reader and opens the activation screen from the personal page. It then submits codes and checks
 * both the screen's text and the server's tables. A valid code must set usedBy and add a purchase.
 * An unknown or used code must show its alert text and add nothing. Deep links are checked the
 * same way.
 */
package com.bravano.vvportal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J17: a code typed on the activation screen (personal page, "Activate") goes to the server; a
 * valid code unlocks its book for the user, a wrong or used one shows the screen's error.
 */
@RunWith(AppTestRunner.class)
public class ActivateTest {

    private BackendServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = (FragmentActivity) AppRun.launch(null).get();
        AppRun.openLogin(activity);
        // runUntil with a condition that never holds simply runs the app for the full 600 ms,
        // which lets the login screen settle.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.submitLogin(activity, "reader", "reader2024"));
        FragmentManager fm = activity.getSupportFragmentManager();
        // The personal page's "Activate" button: PersonalFragment tags each button with its menu id (4).
        View personal = fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView();
        // Waits up to 3 s for the button tagged 4, then pauses again before clicking it.
        assertTrue(AppRun.runUntil(() -> personal.findViewWithTag(4) != null, 3000));
        AppRun.runUntil(() -> false, 600);
        personal.findViewWithTag(4).performClick();
        // Both the fragment and its view must exist before submit can look up the input field.
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_ACTIVATE") != null
                && fm.findFragmentByTag("FRAG_ACTIVATE").getView() != null, 3000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the code into the activation screen and taps its send button, after the double-tap guard. */
    private View submit(String code) {
        View screen = activity.getSupportFragmentManager().findFragmentByTag("FRAG_ACTIVATE").getView();
        ((EditText) screen.findViewById(R.id.et_activate)).setText(code);
        // The pause between typing and tapping lets the screen's double-tap guard expire.
        AppRun.runUntil(() -> false, 600);
        screen.findViewById(R.id.btn_activate_commit).performClick();
        return screen;
    }

    @Test
    public void aValidCodeUnlocksItsBook() {
        Map<String, Object> code = server.table("activationCodes").get(0);
        submit((String) code.get("code"));
        // Success is judged first by the toast matching string sts_16005, then confirmed on the
        // server below.
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_16005).equals(AppRun.lastToast()), 5000));

        long userId = ((Number) server.table("users").get(0).get("id")).longValue();
        // The code's usedBy must hold the id of the first seeded user, and a purchase row must
        // link that user to the code's itemId.
        assertEquals(userId, ((Number) code.get("usedBy")).longValue());
        assertTrue(server.table("purchases").stream().anyMatch(p ->
                ((Number) p.get("userId")).longValue() == userId && p.get("itemId").equals(code.get("itemId"))));
    }

    @Test
    public void anUnknownOrUsedCodeShowsTheErrorAndUnlocksNothing() {
        int purchases = server.table("purchases").size();
        // A code that is not in the seed must put sts_16007 into the alert text and make the alert
        // layout visible.
        View screen = submit("ACT-000-0000");
        TextView alert = screen.findViewById(R.id.tv_activate_alert);
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_16007).contentEquals(alert.getText()), 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_activate_alert).getVisibility());

        Map<String, Object> used = server.table("activationCodes").get(1);
        // Marking the second seeded code as used by another id turns the next submission into the
        // used-code case, which expects sts_16008.
        used.put("usedBy", 99);
        submit((String) used.get("code"));
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_16008).contentEquals(alert.getText()), 5000));
        assertEquals(purchases, server.table("purchases").size());
    }

    @Test
    public void aScannedLinkActivatesItsCodeAndAnUnreadableOneShowsWhy() {
        // A code of its own, for the seed's second item.
        Map<String, Object> code = new HashMap<>(server.table("activationCodes").get(1));
        // Copying the row keeps the seed's second code unchanged, while the new code reuses the
        // row's other fields.
        code.put("code", "QR-201-7");
        server.insert("activationCodes", code);
        // The link carries both code and status. The wait ends once the inserted code shows the
        // logged-in user's id in usedBy.
        AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("vvportal://activate?code=QR-201-7&status=0")));
        assertTrue(AppRun.runUntil(() -> server.table("users").get(0).get("id").equals(code.get("usedBy")), 5000));

        // A link without its state can't be activated: the page it opens says so.
        FragmentActivity main = (FragmentActivity) AppRun.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vvportal://activate?code=QR-201-7"))).get();
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("FRAG_CANVASSER") != null, 5000));
        TextView message = main.getSupportFragmentManager().findFragmentByTag("FRAG_CANVASSER").getView()
                .findViewById(R.id.tv_err_canvasser);
        // The link without status opens FRAG_CANVASSER, whose error text must equal sts_16007, the
        // same text shown for an unknown code.
        assertEquals(activity.getString(R.string.sts_16007), message.getText().toString());
    }
}
