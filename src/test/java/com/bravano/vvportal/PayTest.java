/*
 * Exercises the app's purchase flows against a local backend: a single book, a yearly VIP
 * membership and a coin top-up. Each test checks what the pay dialog shows, what lands in the
 * server's orders table and what the app reports. Setup switches the server's app row to sell
 * memberships, launches the app and waits for user info; teardown turns billing confirmation back
 * off and stops the server. Screens are found by fragment tag through fm(), clicks go through
 * click, and the dialog is read back with texts and find. Apart from the test that enables
 * billing, every order is expected to stay at status 0 with nothing granted.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.pay.PayTask;
import com.bravano.vvportal.personal.PersonalButtonRecharge;
import com.bravano.vvportal.server.api.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J16: buying a book, a VIP membership or coins. Orders reach the server unpaid; billing (the
 * PayTask stand-in) refuses every charge unless a test turns it on.
 */
@RunWith(AppTestRunner.class)
public class PayTest {

    private BackendServer server;
    private BaseAppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The app sells memberships.
        server.table("app").get(0).put("vip", 1);
        activity = (BaseAppActivity) AppRun.launch(null).get();
        // The tests later read login state, the VIP flag and the balance from this user info.
        AppRun.runUntil(() -> BaseApplication.instance.userInfo != null, 10000);
    }

    @After
    public void tearDown() {
        // Billing confirmation is static state, so switching it off here keeps one test's paid
        // mode out of the next test.
        PayTask.setBillingPaidForTest(false);
        server.stop();
    }

    @Test
    public void aGuestLogsInFromThePayDialogAndTheOrderStaysUnpaid() {
        // The book is read from the server the way the app reads it, so its name and price match
        // the dialog's own values.
        Book book = serverBook(102);
        activity.openBook(book, "");
        View dialog = payDialog();
        assertTrue(texts(dialog).contains(book.name));
        // The buy label is sts_13006 formatted with the book's price, and the dialog must show
        // exactly that string.
        assertTrue(texts(dialog).contains(activity.getString(R.string.sts_13006, book.price)));
        // A guest's order is refused by the server: nothing is stored.
        click(dialog.findViewById(R.id.tv_pay_guest_buy));
        // For the guest, the sts_13035 toast appears while the orders table stays empty.
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_13035).equals(lastToast()), 5000));
        assertTrue(server.table("orders").isEmpty());

        // Buying as a member while signed out brings up the login dialog.
        click(dialog.findViewById(R.id.tv_pay_login_member_buy));
        assertTrue(AppRun.runUntil(() -> fm().findFragmentByTag("FRAG_LOGIN_DIALOG") != null, 3000));
        logIn(fm().findFragmentByTag("FRAG_LOGIN_DIALOG"));
        // Logging in closes the pay dialog, so the book is opened again below to get a member's
        // dialog.
        assertNull("the pay dialog closed for the login", fm().findFragmentByTag("FRAG_PAY"));

        activity.openBook(book, "");
        View memberDialog = payDialog();
        // A member's dialog hides the guest-buy option altogether.
        assertEquals(View.GONE, memberDialog.findViewById(R.id.tv_pay_guest_buy).getVisibility());
        // Clears the guest attempt's toast, which has the same text, so the wait below can only
        // pass on a new toast.
        ShadowToast.reset();
        click(memberDialog.findViewById(R.id.tv_pay_login_member_buy));
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_13035).equals(lastToast()), 5000));

        List<Map<String, Object>> orders = server.table("orders");
        // Exactly one order: the guest attempt stored none and the member attempt stored one, for
        // item 102 with status 0.
        assertEquals(1, orders.size());
        assertEquals(102L, ((Number) orders.get(0).get("itemId")).longValue());
        assertEquals(0L, ((Number) orders.get(0).get("status")).longValue());
        // Re-read from the server: isPurchased must still be false.
        assertFalse("the book stays locked", serverBook(102).isPurchased());
        assertNotNull("the dialog stays open to try again", fm().findFragmentByTag("FRAG_PAY"));
        // The buy button stays clickable so the user can try again.
        assertTrue(memberDialog.findViewById(R.id.tv_pay_login_member_buy).isClickable());
    }

    @Test
    public void billingThatConfirmsThePaymentAnnouncesTheBookPaid() {
        // openLogin returns the login dialog fragment, which logIn fills in and submits.
        logIn(AppRun.openLogin(activity));
        List<Intent> paid = new ArrayList<>();
        // Records every book-paid broadcast; the wait below ends as soon as one arrives.
        BroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paid.add(intent);
            }
        }, new IntentFilter(BroadcastHelper.ACTION_BOOK_PAY_SUCCESS));
        // From here on billing confirms charges, for this test only, until tearDown resets it.
        PayTask.setBillingPaidForTest(true);

        activity.openBook(serverBook(102), "");
        click(payDialog().findViewById(R.id.tv_pay_login_member_buy));

        assertTrue(AppRun.runUntil(() -> !paid.isEmpty(), 5000));
        // The broadcast carries the paid item's id under KEY_DETAIL_ITEM_ID; the default -1 would
        // mean the extra is absent.
        assertEquals(102, paid.get(0).getIntExtra("KEY_DETAIL_ITEM_ID", -1));
        // sts_13027 is the toast shown for a confirmed payment.
        assertEquals(activity.getString(R.string.sts_13027), lastToast());
        // After the confirmed payment, the pay dialog must close by itself within 3 s.
        assertTrue(AppRun.runUntil(() -> fm().findFragmentByTag("FRAG_PAY") == null, 3000));
    }

    @Test
    public void aMembershipOrderStaysUnpaid() {
        logIn(AppRun.openLogin(activity));
        // "Join VIP" on the personal page.
        activity.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        // Waits for the menu fragment before clicking its personal entry.
        AppRun.runUntil(() -> fm().findFragmentByTag("TAG_FRAG_MENU") != null, 3000);
        click(fm().findFragmentByTag("TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal));
        View personal = fm().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView();
        // Lets the personal page settle before its texts are searched for the join label.
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(personal, activity.getString(R.string.vip_label_join)));
        assertTrue(AppRun.runUntil(() -> vipCenter() != null && vipCenter().getView() != null, 3000));
        click(vipCenter().getView().findViewById(R.id.btn_vip_center));
        // The second vipGoods row (index 1) is the offer picked. It is clicked once the VIP centre
        // lists its name.
        Map<String, Object> yearly = server.table("vipGoods").get(1);
        assertTrue(AppRun.runUntil(() -> texts(vipCenter().getView()).contains(yearly.get("name")), 5000));
        // find returns the nearest ancestor with a click listener of the view showing the name,
        // starting from that view itself.
        click(find(vipCenter().getView(), (String) yearly.get("name")));
        click(vipCenter().getView().findViewById(R.id.btn_vip_goods));
        View dialog = payDialog();
        // The dialog's price label is built from the chosen offer's price.
        assertTrue(texts(dialog).contains(activity.getString(R.string.sts_13006, yearly.get("price"))));
        click(dialog.findViewById(R.id.tv_pay_login_member_buy));
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.sts_13035).equals(lastToast()), 5000));
        Map<String, Object> order = server.table("orders").get(0);
        // The order points to the offer's id, it stays at status 0, and the user is still not a
        // VIP.
        assertEquals(((Number) yearly.get("id")).longValue(), ((Number) order.get("itemId")).longValue());
        assertEquals(0L, ((Number) order.get("status")).longValue());
        assertFalse(BaseApplication.instance.userInfo.isVip());
    }

    @Test
    public void aCoinTopUpStaysUnpaid() {
        logIn(AppRun.openLogin(activity));
        // The balance before the top-up; both the server and the app must still hold this value
        // afterwards.
        double balance = BaseApplication.instance.userInfo.balance;
        Fragment personal = fm().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        // The recharge button is found by its type and clicked once it has appeared.
        assertTrue(AppRun.runUntil(() -> findType(personal.getView(), PersonalButtonRecharge.class) != null, 3000));
        click(findType(personal.getView(), PersonalButtonRecharge.class));
        assertTrue(AppRun.runUntil(() -> fm().findFragmentByTag("FRAG_RECHARGE") != null
                && fm().findFragmentByTag("FRAG_RECHARGE").getView() != null, 3000));
        View recharge = fm().findFragmentByTag("FRAG_RECHARGE").getView();
        RecyclerView coins = recharge.findViewById(R.id.group_recharge_price);
        List<Map<String, Object>> offers = server.table("coins");
        assertTrue(AppRun.runUntil(() -> coins.getAdapter() != null && coins.getAdapter().getItemCount() == offers.size(), 5000));
        // Measured and laid out at a fixed 1080×1920 so that view holders exist.
        // findViewHolderForAdapterPosition returns null for a list that has not been laid out.
        coins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        coins.layout(0, 0, 1080, 1920);
        // Picks position 1, which matches offers.get(1) in the check below.
        click(coins.findViewHolderForAdapterPosition(1).itemView);
        click(recharge.findViewById(R.id.btn_recharge_login_buy));

        // Waits for the order to reach the server before row 0 is read.
        assertTrue(AppRun.runUntil(() -> !server.table("orders").isEmpty(), 5000));
        Map<String, Object> order = server.table("orders").get(0);
        assertEquals(((Number) offers.get(1).get("id")).longValue(), ((Number) order.get("itemId")).longValue());
        assertEquals(0L, ((Number) order.get("status")).longValue());
        // The app then reports the unpaid top-up with the s0076 toast.
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.s0076).equals(lastToast()), 5000));
        // Compared within 0.001 because the balances are doubles.
        assertEquals(balance, ((Number) server.table("users").get(0).get("balance")).doubleValue(), 0.001);
        assertEquals(balance, BaseApplication.instance.userInfo.balance, 0.001);
    }

    // ---------------------------------------------------------------- helpers

    private static View findType(View view, Class<? extends View> type) {
        // Depth-first: the view itself is checked first, then its children in index order. The
        // first match wins, and null means no view of that type was found.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The book as the server describes it to this user, read as the app reads it. */
    private static Book serverBook(int id) {
        // A one-slot array lets the anonymous callback hand the parsed book back to this method.
        Book[] book = new Book[1];
        // Issues the same book-info request the app uses, with the given id, and parses the reply
        // with ServerApi.readBook.
        ServerApi.getBookInfo(true, -1, "", "", id, null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                book[0] = ServerApi.readBook(response);
            }

            @Override
            public void onError(Throwable error) {
                // A request error is rethrown from the callback as an IllegalStateException.
                throw new IllegalStateException(error);
            }
        });
        // If no response arrives within 5 s, the method returns null.
        AppRun.runUntil(() -> book[0] != null, 5000);
        return book[0];
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private Fragment vipCenter() {
        return fm().findFragmentByTag("FRAG_VIP_CENTER");
    }

    /** Waits for the pay dialog to show its goods, and returns its view. */
    private View payDialog() {
        // Three conditions must hold together: the fragment is added, it has a view, and that view
        // is visible.
        assertTrue(AppRun.runUntil(() -> fm().findFragmentByTag("FRAG_PAY") != null
                && fm().findFragmentByTag("FRAG_PAY").getView() != null
                && fm().findFragmentByTag("FRAG_PAY").getView().getVisibility() == View.VISIBLE, 5000));
        return fm().findFragmentByTag("FRAG_PAY").getView();
    }

    /** Types the seed account into the login dialog and waits until the user is logged in. */
    private void logIn(Fragment login) {
        // The login fragment may be handed over before its view exists, so this waits up to 3 s
        // for the view.
        AppRun.runUntil(() -> login.getView() != null, 3000);
        View v = login.getView();
        ((EditText) v.findViewById(R.id.et_login_account)).setText("reader");
        ((EditText) v.findViewById(R.id.et_login_pwd)).setText("reader2024");
        click(v.findViewById(R.id.btn_login_login));
        // Login must succeed within 10 s. The login dialog then gets up to 3 s to close, and the
        // test does not fail if it stays open.
        assertTrue(AppRun.runUntil(CommonUtils::isLogin, 10000));
        AppRun.runUntil(() -> fm().findFragmentByTag("FRAG_LOGIN_DIALOG") == null, 3000);
    }

    /** Clicks as a user does: after the app's guard window against double taps. */
    private static void click(View view) {
        AppRun.runUntil(() -> false, 600);
        view.performClick();
    }

    private static String lastToast() {
        return AppRun.lastToast();
    }

    /**
     * Collects the text of every TextView in the subtree, parent before children, hidden views
     * included.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static View find(View view, String text) {
        // contentEquals compares against the shown CharSequence directly, so styled text still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs from the matching text view itself to the nearest view that has a click
            // listener.
            while (view != null && !view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
