/*
 * Drives the promoter flows against the BackendServer started before each test: the rebate page
 * reached from the personal page, its records grouped by day, the refused cash-out, and the
 * canvasser page opened by a promo deep link. Each test first edits server rows, then launches the
 * app, taps through the screens, and compares what they show with values computed from those same
 * rows. Waits go through AppRun.runUntil, either with a real condition or with one that never
 * holds, which just lets the looper run for a fixed time between taps.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.promo.PromoAdapter;
import com.bravano.vvportal.promo.model.PromoEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26: the promoter's rebate page (personal page, menu 5), its cash-out, and the canvasser page of a promoter's code. */
@RunWith(AppTestRunner.class)
public class PromoTest {

    /**
     * The server each test runs against; setUp assigns a freshly started one and tearDown stops
     * it.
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

    /**
     * Looks a fragment up by tag in the activity's support fragment manager; it is null until the
     * fragment is added, which is why every wait checks for null before touching its view.
     */
    private static Fragment frag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Scans the personal page's header button group for the child whose tag equals the boxed type,
     * so a child tagged with a non-Integer never matches. Returns null when no child carries the
     * tag, and callers chaining getVisibility or performClick would then throw.
     */
    private static View button(Activity a, int type) {
        ViewGroup group = frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePromotersPageShowsTheServersRebatesByDayAndCashOutNeedsWeChat() {
        // Picks the rebate row of user 4, whose figures the page must show; get() throws if no row
        // has that userId.
        Map<String, Object> rebate = server.table("rebates").stream()
                .filter(r -> ((Number) r.get("userId")).intValue() == 4).findFirst().get();
        // Two sales of one day, hours apart.
        for (long time : new long[]{1700560000L, 1700570000L}) {
            // Copies the first income so each added sale keeps all its fields and only buyTime
            // differs; the copies go into the row taken from server.table before the app is
            // launched and fetches it.
            Map<String, Object> sale = new LinkedHashMap<>(((List<Map<String, Object>>) rebate.get("incomes")).get(0));
            sale.put("buyTime", time);
            ((List<Map<String, Object>>) rebate.get("incomes")).add(sale);
        }
        // A guest's personal page has no promotion button; the promoter signs in from it.
        FragmentActivity a = (FragmentActivity) AppRun.launch(null).get();
        // The condition never holds, so this only lets start-up run for a second; the result is
        // ignored.
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(a);
        // Before sign-in the button tagged 5 exists but is GONE; it must exist, or button returns
        // null.
        assertEquals(View.GONE, button(a, 5).getVisibility());
        assertTrue(AppRun.submitLogin(a, "promoter", "reader2024"));
        AppRun.runUntil(() -> false, 600);
        a.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(a, "TAG_FRAG_MENU") != null && frag(a, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(a, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(a, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
        // Gives the personal page time after it is shown before button 5 is read and tapped.
        AppRun.runUntil(() -> false, 600);
        assertEquals(View.VISIBLE, button(a, 5).getVisibility());
        button(a, 5).performClick();
        // Each figure is formatted by money to two decimals and placed into its string resource,
        // e.g. a remainder of 7.5 gives "7.50" inside s0055.
        List<String> figures = Arrays.asList(
                a.getString(R.string.s0055, money(rebate.get("remainder"))),
                a.getString(R.string.s0047, money(rebate.get("thisMonth"))),
                a.getString(R.string.s0048, money(rebate.get("rebateTotal"))));
        // Passes only once FRAG_PROMO exists, has a view, and all three texts are visible;
        // otherwise runUntil returns false after 5000 ms.
        assertTrue("the server's rebate figures show", AppRun.runUntil(() -> frag(a, "FRAG_PROMO") != null
                && frag(a, "FRAG_PROMO").getView() != null
                && AppRun.visibleTexts(frag(a, "FRAG_PROMO").getView()).containsAll(figures), 5000));

        // The records are grouped by day, newest first: one group a day with that day's records.
        Map<String, Integer> days = new LinkedHashMap<>();
        // Rebuilds the expected grouping from the server data: incomes plus checkouts, sorted by
        // buyTime descending, then counted per yyyy-MM-dd day. buyTime is in seconds, hence the
        // multiplication by 1000 for Date; merge adds 1 per record, and LinkedHashMap keeps the
        // first-seen, newest day first.
        List<Map<String, Object>> records = new ArrayList<>((List<Map<String, Object>>) rebate.get("incomes"));
        records.addAll((List<Map<String, Object>>) rebate.get("checkouts"));
        records.sort((x, y) -> Long.compare(((Number) y.get("buyTime")).longValue(), ((Number) x.get("buyTime")).longValue()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (Map<String, Object> r : records) {
            days.merge(day.format(new Date(((Number) r.get("buyTime")).longValue() * 1000)), 1, Integer::sum);
        }
        // Collects title and count of each TYPE_HEADER item in adapter order, skipping record
        // rows; a repeated title would overwrite the earlier count.
        PromoAdapter list = (PromoAdapter) ((RecyclerView) frag(a, "FRAG_PROMO").getView().findViewById(R.id.rv_promo)).getAdapter();
        Map<String, Integer> groups = new LinkedHashMap<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            PromoEntry entry = list.getItem(i).getData();
            if (entry.group == PromoEntry.TYPE_HEADER) groups.put(entry.title, entry.count);
        }
        assertEquals(days, groups);

        // Cashing out goes through WeChat's authorization; without WeChat nothing is paid out.
        View promo = frag(a, "FRAG_PROMO").getView();
        AppRun.runUntil(() -> false, 600);
        // Clears earlier toasts so the latest toast checked below can only come from this tap.
        ShadowToast.reset();
        promo.findViewById(R.id.tv_promo_checkout).performClick();
        // sts_13053 must become the latest toast within 3 s, and the checkouts table must stay
        // empty, so no payout was recorded.
        assertTrue(AppRun.runUntil(() -> a.getString(R.string.sts_13053).equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(server.table("checkouts").isEmpty());
    }

    @Test
    public void aPromotersCodeShowsItsQrCodeAndAnUnknownCodeItsMessage() {
        // Clones the user at index 3, which needs at least four rows, so the seller keeps its
        // other fields; id, account, nickname and promo code are overridden so that SUE-9 belongs
        // to a user.
        Map<String, Object> seller = new LinkedHashMap<>(server.table("users").get(3));
        seller.put("id", 9);
        seller.put("userId", 9);
        seller.put("account", "seller");
        seller.put("nickName", "Seller Sue");
        seller.put("promoCode", "SUE-9");
        server.insert("users", seller);
        // A reader opens the promoter's link and signs in; the link goes through after.
        ActivityController<? extends Activity> main = AppRun.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vvportal://promo?code=SUE-9&status=9")));
        FragmentActivity a = (FragmentActivity) main.get();
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(a);
        assertTrue(AppRun.submitLogin(a, "reader", "reader2024"));
        // Passes once the canvasser page shows the seller's nickname, after the reader's sign-in.
        assertTrue(AppRun.runUntil(() -> frag(a, "FRAG_CANVASSER") != null && frag(a, "FRAG_CANVASSER").getView() != null
                && AppRun.visibleTexts(frag(a, "FRAG_CANVASSER").getView()).contains("Seller Sue"), 5000));
        Drawable qr = ((ImageView) frag(a, "FRAG_CANVASSER").getView().findViewById(R.id.iv_canvasser_qr)).getDrawable();
        // The QR view must hold a BitmapDrawable whose bitmap is not null.
        assertTrue("the promoter's QR image", qr instanceof BitmapDrawable && ((BitmapDrawable) qr).getBitmap() != null);

        // A code of no promoter: the page says so.
        Fragment first = frag(a, "FRAG_CANVASSER");
        // Delivers a second link to the same activity through newIntent, flagged START_FROM_QR.
        // The wait needs a different fragment instance under FRAG_CANVASSER, so the old page
        // cannot satisfy it, and its visible texts must be exactly the single sts_14019 message.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vvportal://promo?code=NOBODY-1&status=9"))
                .putExtra("START_FROM_QR", true));
        assertTrue(AppRun.runUntil(() -> frag(a, "FRAG_CANVASSER") != first && frag(a, "FRAG_CANVASSER").getView() != null
                && AppRun.visibleTexts(frag(a, "FRAG_CANVASSER").getView()).equals(
                Arrays.asList(a.getString(R.string.sts_14019))), 5000));
    }

    /**
     * Uses Locale.US so the decimal separator is always a dot whatever the default locale; e.g. 3
     * becomes "3.00".
     */
    private static String money(Object value) {
        return String.format(Locale.US, "%.2f", ((Number) value).doubleValue());
    }
}
