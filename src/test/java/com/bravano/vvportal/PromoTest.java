package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** J26: the promoter's rebate page (personal page, menu 5) and its cash-out. */
@RunWith(AppTestRunner.class)
public class PromoTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment frag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View button(Activity a, int type) {
        ViewGroup group = frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        }
        return null;
    }

    @Test
    public void thePromotersPageShowsTheServersRebatesAndCashOutNeedsWeChat() {
        // The menu is built when the app starts (app info), with menu 5 for a signed-in promoter;
        // the start brings a guest session here, so the promoter signs in again on the main screen.
        AppRun.login(server, "promoter");
        Activity a = AppRun.launch(null).get();
        AppRun.login(server, "promoter");
        AppRun.runUntil(() -> false, 600);
        a.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(a, "TAG_FRAG_MENU") != null && frag(a, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(a, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(a, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
        AppRun.runUntil(() -> false, 600);
        button(a, 5).performClick();
        Map<String, Object> rebate = server.table("rebates").stream()
                .filter(r -> ((Number) r.get("userId")).intValue() == BaseApplication.instance.userInfo.id).findFirst().get();
        List<String> figures = Arrays.asList(
                a.getString(R.string.s0055, money(rebate.get("remainder"))),
                a.getString(R.string.s0047, money(rebate.get("thisMonth"))),
                a.getString(R.string.s0048, money(rebate.get("rebateTotal"))));
        assertTrue("the server's rebate figures show", AppRun.runUntil(() -> frag(a, "FRAG_PROMO") != null
                && frag(a, "FRAG_PROMO").getView() != null
                && AppRun.visibleTexts(frag(a, "FRAG_PROMO").getView()).containsAll(figures), 5000));

        // Cashing out goes through WeChat's authorization; without WeChat nothing is paid out.
        View promo = frag(a, "FRAG_PROMO").getView();
        AppRun.runUntil(() -> false, 600);
        ShadowToast.reset();
        promo.findViewById(R.id.tv_promo_checkout).performClick();
        assertTrue(AppRun.runUntil(() -> a.getString(R.string.sts_13053).equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(server.table("checkouts").isEmpty());
    }

    private static String money(Object value) {
        return String.format(Locale.US, "%.2f", ((Number) value).doubleValue());
    }
}
