package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.BackendServer;

/** J24: the baby profile that a baby app asks for at login, and the baby's growth records. */
@RunWith(AppTestRunner.class)
public class BabyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The server's app is a baby app.
        server.table("app").get(0).put("babyFlag", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBabyAppAsksForTheBabyAtLoginAndTheServerStoresIt() {
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(main);
        AppRun.submitLogin(main, "reader", "reader2024");
        assertTrue(AppRun.runUntil(() -> dialog(main) != null && dialog(main).getView() != null, 5000));
        View v = dialog(main).getView();

        tap(v.findViewById(R.id.bsv_born));
        ((EditText) v.findViewById(R.id.et_baby_init_nick_name)).setText("Mia");
        ((EditText) v.findViewById(R.id.et_baby_init_weeks)).setText("39");
        tap(v.findViewById(R.id.iv_baby_init_radio_girl));
        // A born baby needs its birthday: without it nothing is sent.
        tap(v.findViewById(R.id.btn_baby_init));
        assertEquals(main.getString(R.string.baby_info_err), ShadowToast.getTextOfLatestToast());
        assertNull(babyOf(1));

        tap(v.findViewById(R.id.et_baby_init_birthday));
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null, 3000));
        main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER").getView()
                .findViewById(R.id.tv_date_picker_title).performClick();
        AppRun.runUntil(() -> false, 600);
        tap(v.findViewById(R.id.btn_baby_init));
        assertTrue(AppRun.runUntil(() -> !server.table("babies").isEmpty(), 5000));
        Map<String, Object> baby = babyOf(1);
        assertEquals("Mia", baby.get("name"));
        assertEquals(39L, ((Number) baby.get("weekOfPregnancy")).longValue());
        assertTrue(((Number) baby.get("birthTime")).longValue() > 0);
        assertTrue(AppRun.runUntil(() -> dialog(main) == null && BaseApplication.instance.babyProfile != null, 5000));
        assertNotNull(BaseApplication.instance.babyProfile);
        assertNull(dialog(main));
    }

    @Test
    public void aGrowthRecordIsStoredAndDrawnOnTheChart() {
        // The seeded baby of "student" is a month old today: records are taken up to 12 months.
        babyOf(3).put("birthTime", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(main);
        AppRun.submitLogin(main, "student", "reader2024");
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.babyProfile != null, 5000));
        // The personal page's button 2 opens the growth records once the baby is known.
        View personal = main.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView();
        assertTrue(AppRun.runUntil(() -> personal.findViewWithTag(2) != null, 3000));
        AppRun.runUntil(() -> false, 600);
        personal.findViewWithTag(2).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_GR_DIALOG") != null
                && fm.findFragmentByTag("FRAG_BABY_GR_DIALOG").getView() != null, 5000));
        Fragment growth = fm.findFragmentByTag("FRAG_BABY_GR_DIALOG");

        tap(growth.getView().findViewById(R.id.btn_gr_add));
        FragmentManager children = growth.getChildFragmentManager();
        assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("2") != null
                && children.findFragmentByTag("2").getView() != null, 3000));
        View add = children.findFragmentByTag("2").getView();
        ((EditText) add.findViewById(R.id.et_gr_weight)).setText("4.5");
        ((EditText) add.findViewById(R.id.et_gr_height)).setText("55");
        tap(add.findViewById(R.id.btn_gr_add_commit));
        assertTrue(AppRun.runUntil(() -> !server.table("growth").isEmpty() && children.findFragmentByTag("2") == null, 5000));
        Map<String, Object> row = server.table("growth").get(0);
        assertEquals(3L, ((Number) row.get("userId")).longValue());
        assertEquals(4.5, ((Number) row.get("weight")).doubleValue(), 1e-9);
        assertEquals(55.0, ((Number) row.get("height")).doubleValue(), 1e-9);

        AppRun.runUntil(() -> false, 600);
        tap(growth.getView().findViewById(R.id.btn_gr_weight));
        assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("1") != null && children.findFragmentByTag("1").getView() != null
                && children.findFragmentByTag("1").getView().findViewById(R.id.chart_gr_view).getVisibility() == View.VISIBLE, 5000));
        LineChart chart = children.findFragmentByTag("1").getView().findViewById(R.id.chart_gr_view);
        // The baby's own line is drawn last, over the reference bands.
        List<ILineDataSet> sets = chart.getLineData().getDataSets();
        ILineDataSet own = sets.get(sets.size() - 1);
        assertEquals(1, own.getEntryCount());
        assertEquals(4.5f, own.getEntryForIndex(0).getY(), 1e-6f);
    }

    /** The server's baby of this user, or null. */
    private Map<String, Object> babyOf(long userId) {
        return server.table("babies").stream()
                .filter(b -> ((Number) b.get("userId")).longValue() == userId).findFirst().orElse(null);
    }

    private static Fragment dialog(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_DIALOG");
    }

    /** A tap, then the main looper runs on: ButterKnife takes one tap per frame. */
    private static void tap(View view) {
        view.performClick();
        AppRun.runUntil(() -> false, 100);
    }
}
