/*
 * Checks the personal page's unread-message badge against the server's messages table, both when
 * the user reads a message and when a push arrives. loggedInReader logs in through the dialog, and
 * openPersonalPage moves through the menu to the personal page and returns its message button.
 * readersMessages counts the server rows addressed to user 1 or to everyone, and that count is the
 * expected badge value. Each test then polls the button's count until it moves by one: down after
 * a read is stored in the reads table, up after a new row is inserted and a push broadcast is
 * delivered.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.personal.PersonalButtonMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** J19: the message list of the personal page, reading a message, and push messages. */
@RunWith(AppTestRunner.class)
public class MessageTest {

    /**
     * Started fresh for each test, so the reads table and the message rows begin in their seeded
     * state every time.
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
    public void readingAMessageIsStoredAndLowersTheCount() {
        FragmentActivity main = loggedInReader();
        PersonalButtonMessage messages = openPersonalPage(main);
        // This count of server rows is taken as the starting badge value, so the test expects
        // every counted message to show as unread.
        int unread = readersMessages();
        // getCount is compared as text, so the number is turned into a String before the check.
        assertTrue(AppRun.runUntil(() -> String.valueOf(unread).equals(messages.getCount()), 5000));

        // This pause, like the 600 ms pauses elsewhere, keeps the tap outside the app's double-tap
        // guard window that started at the previous tap.
        AppRun.runUntil(() -> false, 600);
        messages.performClick();
        // Both the fragment and its view must exist before the RecyclerView inside it can be
        // looked up.
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("FRAG_MESSAGE") != null
                && main.getSupportFragmentManager().findFragmentByTag("FRAG_MESSAGE").getView() != null, 3000));
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("FRAG_MESSAGE");
        RecyclerView rv = list.getView().findViewById(R.id.rv_message);
        // The list counts as loaded once its adapter holds as many items as the server count, for
        // example 3 rows for 3 counted messages.
        assertTrue(AppRun.runUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == unread, 5000));

        // The user opens the first message: the server stores it as read and the badge goes down.
        List<String> first = AppRun.visibleTexts(rv.getChildAt(0));
        AppRun.runUntil(() -> false, 600);
        // The row's first visible text is treated as the message title, and the check below
        // confirms it matches the stored title of the message that was read.
        assertTrue(AppRun.clickText(rv.getChildAt(0), first.get(0)));
        // The wait ends once the reads table holds exactly one row, the record of this single
        // read.
        assertTrue(AppRun.runUntil(() -> server.table("reads").size() == 1, 5000));
        Object readId = server.table("reads").get(0).get("messageId");
        String readTitle = null;
        for (Map<String, Object> m : server.table("messages")) {
            // Both ids go through String.valueOf, so an Integer id and a Long messageId with the
            // same value still match.
            if (String.valueOf(m.get("id")).equals(String.valueOf(readId))) readTitle = (String) m.get("title");
        }
        assertEquals(first.get(0), readTitle);
        // After one read the badge must be exactly one lower than at the start.
        assertTrue(AppRun.runUntil(() -> String.valueOf(unread - 1).equals(messages.getCount()), 5000));
    }

    @Test
    public void pushShowsANotificationAndReloadsTheCount() {
        FragmentActivity main = loggedInReader();
        // Signing in (book-set flavour) registered the device for push under the user's id.
        assertTrue(Shadows.shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())
                        && "1".equals(i.getStringExtra(XGPushBaseReceiver.EXTRA_ACCOUNT))));
        // The badge is checked against the server count before the push, so the later increase is
        // measured from a known value.
        PersonalButtonMessage messages = openPersonalPage(main);
        int unread = readersMessages();
        assertTrue(AppRun.runUntil(() -> String.valueOf(unread).equals(messages.getCount()), 5000));

        // The server stores a new message for the user and pushes it.
        Map<String, Object> message = new LinkedHashMap<>();
        // User id 1 is one of the two values readersMessages counts, so this row raises the
        // expected count by one.
        message.put("userId", 1);
        message.put("title", "Course update");
        message.put("content", "Lesson 2 is out.");
        message.put("time", 1700300000);
        message.put("actionType", 1);
        // After this insert the server holds unread + 1 messages for the user, and the app reloads
        // that number after the push.
        server.insert("messages", message);
        // The push service hands it to the app's receiver with the action the manifest declares.
        main.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(main.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "{\"title\":\"Course update\",\"content\":\"Lesson 2 is out.\"}"));

        // Robolectric's shadow records every notification posted. Requiring exactly one also shows
        // that nothing was posted earlier in the test.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1, 3000));
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        // The notification's title and text must come from the JSON carried in the push's content
        // extra.
        assertEquals("Course update", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lesson 2 is out.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The push makes the app reload the count, and the badge rises to the server's new total.
        assertTrue(AppRun.runUntil(() -> String.valueOf(unread + 1).equals(messages.getCount()), 5000));
    }

    /** The main screen with the server's user "reader" logged in through the login dialog. */
    private static FragmentActivity loggedInReader() {
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(main);
        // submitLogin returns whether the login went through. The activity is returned logged in
        // for the test's next steps.
        assertTrue(AppRun.submitLogin(main, "reader", "reader2024"));
        return main;
    }

    /** Opens the personal page from the main screen's menu; returns its message button. */
    private static PersonalButtonMessage openPersonalPage(FragmentActivity main) {
        // Waits past the double-tap guard before tapping the menu button.
        AppRun.runUntil(() -> false, 600);
        main.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> menu(main) != null && menu(main).getView() != null, 3000);
        menu(main).getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        Fragment personal = main.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        // The personal page is looked up right after the tap, so it must already be in the
        // fragment manager; the tap only unhides it, and the wait is for that.
        AppRun.runUntil(() -> !personal.isHidden(), 3000);
        ViewGroup buttons = personal.getView().findViewById(R.id.header_btn_group);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The message button is the child whose tag equals the Integer 1. A tag stored as a
            // Long or a String would not match.
            if (Integer.valueOf(1).equals(buttons.getChildAt(i).getTag())) {
                return (PersonalButtonMessage) buttons.getChildAt(i);
            }
        }
        // If no child has that tag, the test fails here with an AssertionError.
        throw new AssertionError("no message button");
    }

    private static Fragment menu(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("TAG_FRAG_MENU");
    }

    /** The number of the server's messages for the user "reader" (id 1) or for everyone (0). */
    private int readersMessages() {
        int count = 0;
        for (Map<String, Object> m : server.table("messages")) {
            // userId is read through Number, so an Integer or a Long value both work. A row
            // without userId would throw a NullPointerException.
            long to = ((Number) m.get("userId")).longValue();
            if (to == 0 || to == 1) count++;
        }
        return count;
    }
}
