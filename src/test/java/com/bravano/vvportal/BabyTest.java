/*
 * Runs the baby features end to end against a BackendServer. Each test seeds or edits the server's
 * tables, which it reads and changes directly as lists of maps. It drives the screens with taps
 * and typed text through AppRun, then checks both the server's rows and what the app holds in
 * BaseApplication.instance.babyProfile or shows. setUp marks the server's app as a baby app before
 * any launch. The short fixed waits between taps keep successive clicks from falling inside the
 * app's fast-click window.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.preference.AppSettings;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * J24: the baby profile that a baby app asks for at login, the baby's growth records, and the
 * store's baby row with the records and the profile's changes.
 */
@RunWith(AppTestRunner.class)
public class BabyTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The flavour is read from this run's settings (a test below makes it a book store).
        CommonUtils.init();
        // The server's app is a baby app.
        server.table("app").get(0).put("babyFlag", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBabyAppAsksForTheBabyAtLoginAndTheServerStoresIt() {
        // The 1 s wait gives the main screen time for its first loads before the menu is tapped.
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        AppRun.openLogin(main);
        // The result is not checked. The next assertion waits instead for the baby dialog that
        // this login is expected to bring up.
        AppRun.submitLogin(main, "reader", "reader2024");
        assertTrue(AppRun.runUntil(() -> dialog(main) != null && dialog(main).getView() != null, 5000));
        View v = dialog(main).getView();

        // Choosing born is what makes the birthday required in the refusal checked below.
        tap(v.findViewById(R.id.bsv_born));
        ((EditText) v.findViewById(R.id.et_baby_init_nick_name)).setText("Mia");
        ((EditText) v.findViewById(R.id.et_baby_init_weeks)).setText("39");
        tap(v.findViewById(R.id.iv_baby_init_radio_girl));
        // A born baby needs its birthday: without it nothing is sent.
        tap(v.findViewById(R.id.btn_baby_init));
        // The error toast is the only sign of the refusal, and babyOf(1) staying null shows that
        // nothing reached the server.
        assertEquals(main.getString(R.string.baby_info_err), ShadowToast.getTextOfLatestToast());
        assertNull(babyOf(1));

        // The test confirms the date picker by clicking its title view. After that a birthTime
        // above 0 is expected on the server.
        tap(v.findViewById(R.id.et_baby_init_birthday));
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null, 3000));
        main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER").getView()
                .findViewById(R.id.tv_date_picker_title).performClick();
        // This waits past the fast-click window so that the second tap on the init button counts.
        AppRun.runUntil(() -> false, 600);
        tap(v.findViewById(R.id.btn_baby_init));
        assertTrue(AppRun.runUntil(() -> !server.table("babies").isEmpty(), 5000));
        Map<String, Object> baby = babyOf(1);
        assertEquals("Mia", baby.get("name"));
        // Server values come back as some Number type, so they are compared through longValue().
        // The 39 typed into the weeks field must arrive as 39.
        assertEquals(39L, ((Number) baby.get("weekOfPregnancy")).longValue());
        assertTrue(((Number) baby.get("birthTime")).longValue() > 0);
        // The dialog closing and babyProfile being set are not tied to one moment, so both are
        // awaited together.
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
        // The growth records button is looked for only after the login has loaded the baby
        // profile.
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.babyProfile != null, 5000));
        // The personal page's button 2 opens the growth records once the baby is known.
        View personal = main.getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE").getView();
        // findViewWithTag compares tags with equals, so the button must carry the boxed Integer 2,
        // not the string "2".
        assertTrue(AppRun.runUntil(() -> personal.findViewWithTag(2) != null, 3000));
        AppRun.runUntil(() -> false, 600);
        personal.findViewWithTag(2).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_GR_DIALOG") != null
                && fm.findFragmentByTag("FRAG_BABY_GR_DIALOG").getView() != null, 5000));
        Fragment growth = fm.findFragmentByTag("FRAG_BABY_GR_DIALOG");

        tap(growth.getView().findViewById(R.id.btn_gr_add));
        // The add form and the chart are child fragments of the growth dialog, tagged "2" and "1".
        // They are looked up in its child manager, not the activity's.
        FragmentManager children = growth.getChildFragmentManager();
        assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("2") != null
                && children.findFragmentByTag("2").getView() != null, 3000));
        View add = children.findFragmentByTag("2").getView();
        ((EditText) add.findViewById(R.id.et_gr_weight)).setText("4.5");
        ((EditText) add.findViewById(R.id.et_gr_height)).setText("55");
        tap(add.findViewById(R.id.btn_gr_add_commit));
        // The row must reach the server and the add form must close, which shows the app took the
        // server's answer.
        assertTrue(AppRun.runUntil(() -> !server.table("growth").isEmpty() && children.findFragmentByTag("2") == null, 5000));
        Map<String, Object> row = server.table("growth").get(0);
        // User 3 is the seeded "student" whose baby babyOf(3) returned above.
        assertEquals(3L, ((Number) row.get("userId")).longValue());
        assertEquals(4.5, ((Number) row.get("weight")).doubleValue(), 1e-9);
        assertEquals(55.0, ((Number) row.get("height")).doubleValue(), 1e-9);

        AppRun.runUntil(() -> false, 600);
        tap(growth.getView().findViewById(R.id.btn_gr_weight));
        // The wait requires the chart view to be VISIBLE, not merely created, before its data is
        // read.
        assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("1") != null && children.findFragmentByTag("1").getView() != null
                && children.findFragmentByTag("1").getView().findViewById(R.id.chart_gr_view).getVisibility() == View.VISIBLE, 5000));
        LineChart chart = children.findFragmentByTag("1").getView().findViewById(R.id.chart_gr_view);
        // The baby's own line is drawn last, over the reference bands.
        List<ILineDataSet> sets = chart.getLineData().getDataSets();
        ILineDataSet own = sets.get(sets.size() - 1);
        // There is one entry, the record just added, with its weight 4.5 as the y value.
        assertEquals(1, own.getEntryCount());
        assertEquals(4.5f, own.getEntryForIndex(0).getY(), 1e-6f);
    }

    @Test
    public void theStoresBabyRowKeepsRecordsAndFollowsTheBabysChanges() {
        Map<String, Object> baby = babyOf(3);
        baby.put("name", "Ada");
        baby.put("gender", 2);
        // Sixty days back keeps the baby within the 12-month record range. These edits come before
        // the app starts, so its first load sees them.
        baby.put("birthTime", System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        FragmentActivity main = signInToTheStore();
        RecyclerView rows = main.findViewById(R.id.rv_recommend);
        assertTrue("the store's first row is the baby's", AppRun.runUntil(() -> AppRun.visibleTexts(rows).contains("Ada"), 5000));

        // records added from the row are there when the list opens again
        Fragment growth = openGrowthRecords(main, rows);
        // Two records are added, the 5.2 kg one last. Each pass waits past the tap window, and for
        // the add form to close, before the next.
        for (String[] m : new String[][]{{"4.8", "56"}, {"5.2", "58"}}) {
            AppRun.runUntil(() -> false, 600);
            tap(growth.getView().findViewById(R.id.btn_gr_add));
            FragmentManager children = growth.getChildFragmentManager();
            assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("2") != null && children.findFragmentByTag("2").getView() != null, 3000));
            View add = children.findFragmentByTag("2").getView();
            ((EditText) add.findViewById(R.id.et_gr_weight)).setText(m[0]);
            ((EditText) add.findViewById(R.id.et_gr_height)).setText(m[1]);
            tap(add.findViewById(R.id.btn_gr_add_commit));
            assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("2") == null, 5000));
        }
        ((DialogFragment) growth).dismiss();
        // Dismissing and reopening the dialog makes the two rows come from a new load of it, not
        // from the dialog that added them.
        RecyclerView list = openGrowthRecords(main, rows).getView().findViewById(R.id.rv_baby_gr);
        assertTrue("the records show again", AppRun.runUntil(() -> list.getAdapter().getItemCount() == 2, 5000));

        // removing the last record makes the one before it the latest measurement, here and there
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        // Position 1 is the second row, which the test takes to be the 5.2 kg record added last.
        // That leaves 4.8 kg as the latest.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.group_gr_holder_del).performClick();
        assertTrue(AppRun.runUntil(() -> list.getAdapter().getItemCount() == 1 && server.table("growth").size() == 1, 5000));
        // The profile's weight follows the deletion without a login or restart: 5.2 is removed, so
        // 4.8 remains.
        assertEquals(4.8, BaseApplication.instance.babyProfile.measurement.weightKg, 1e-9);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_GR_DIALOG")).dismiss();
        RecyclerView list2 = openGrowthRecords(main, rows).getView().findViewById(R.id.rv_baby_gr);
        assertTrue(AppRun.runUntil(() -> list2.getAdapter().getItemCount() == 1, 5000));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_GR_DIALOG")).dismiss();

        // a new name, saved on the baby's info screen, shows there and on the row
        tap(main.findViewById(R.id.btn_personal));
        AppRun.runUntil(() -> false, 600);
        // The view tagged with Integer -1 on the personal page is what opens the baby info screen.
        personal(main).findViewWithTag(-1).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_INFO") != null && fm.findFragmentByTag("FRAG_BABY_INFO").getView() != null, 3000));
        Fragment info = fm.findFragmentByTag("FRAG_BABY_INFO");
        // baby_info_kg formatted with 4.8 must be among the shown texts, which ties the info
        // screen to the weight left after the deletion.
        assertTrue(AppRun.visibleTexts(info.getView()).contains(main.getString(R.string.baby_info_kg, 4.8)));
        renameTheBaby(info, "Ida");
        // This checks the same map the test holds, so the server must change the baby row in
        // place.
        assertTrue(AppRun.runUntil(() -> "Ida".equals(baby.get("name")) && AppRun.visibleTexts(info.getView()).contains("Ida"), 5000));
        assertEquals("Ida", BaseApplication.instance.babyProfile.name);
        // No further wait: the row is expected to show the new name by the time the info screen
        // does.
        assertTrue(AppRun.visibleTexts(rows).contains("Ida"));
    }

    @Test
    public void anEditAfterARefreshKeepsTheRefreshedBaby() {
        Map<String, Object> baby = babyOf(3);
        baby.put("name", "Ada");
        // The note field carries what the comments below call the blood type, starting as "A".
        baby.put("note", "A");
        FragmentActivity main = signInToTheStore();
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.babyProfile != null, 5000));
        tap(main.findViewById(R.id.btn_personal));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.runUntil(() -> personal(main).findViewWithTag(-1) != null, 3000));
        personal(main).findViewWithTag(-1).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_INFO") != null && fm.findFragmentByTag("FRAG_BABY_INFO").getView() != null, 3000));
        Fragment info = fm.findFragmentByTag("FRAG_BABY_INFO");

        // the blood type changed elsewhere comes in with a pull to refresh
        baby.put("note", "B");
        ((SmartRefreshLayout) info.getView().findViewById(R.id.srl_baby_info_change)).autoRefresh();
        assertTrue(AppRun.runUntil(() -> "B".equals(BaseApplication.instance.babyProfile.note), 5000));

        // a new name then keeps the refreshed blood type on the server
        renameTheBaby(info, "Ida");
        assertTrue(AppRun.runUntil(() -> "Ida".equals(baby.get("name")), 5000));
        // Checked after the rename, the server must keep the refreshed "B", not the "A" the screen
        // first loaded.
        assertEquals("B", baby.get("note"));
    }

    /** Types a new name into the baby page's name dialog and commits it. */
    private static void renameTheBaby(Fragment info, String name) {
        // Each click is preceded by a wait past the tap window, since the caller may have tapped
        // just before.
        AppRun.runUntil(() -> false, 600);
        info.getView().findViewById(R.id.btn_bib_name).performClick();
        FragmentManager children = info.getChildFragmentManager();
        // The name dialog is a child fragment of the info screen, tagged "1".
        assertTrue(AppRun.runUntil(() -> children.findFragmentByTag("1") != null && children.findFragmentByTag("1").getView() != null, 3000));
        ((EditText) children.findFragmentByTag("1").getView().findViewById(R.id.et_modify_nick_name)).setText(name);
        AppRun.runUntil(() -> false, 600);
        children.findFragmentByTag("1").getView().findViewById(R.id.btn_modify_nick_name_commit).performClick();
    }

    /** Starts the app as a book store and signs "student" in from the personal tab's header. */
    private static FragmentActivity signInToTheStore() {
        // commit() writes synchronously, so the CommonUtils.init call that follows reads the book
        // store type from these settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
        CommonUtils.init();
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.runUntil(() -> false, 1000);
        // In the store, login starts from the personal tab's header, not from the book-set menu
        // that AppRun.openLogin uses.
        tap(main.findViewById(R.id.btn_personal));
        AppRun.runUntil(() -> false, 600);
        personal(main).findViewById(R.id.header_user_logo_2).performClick();
        AppRun.submitLogin(main, "student", "reader2024");
        return main;
    }

    /**
     * The personal page is found by type, not by tag, and the result is null while no
     * PersonalFragment is in the manager.
     */
    private static View personal(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) return f.getView();
        }
        return null;
    }

    /** Taps the baby row's growth records button and returns the records dialog once it shows. */
    private static Fragment openGrowthRecords(FragmentActivity main, RecyclerView rows) {
        FragmentManager fm = main.getSupportFragmentManager();
        // A records dialog dismissed just before may still be in the manager. Waiting for its tag
        // to go keeps the lookup below from returning the old one.
        AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_GR_DIALOG") == null, 3000);
        AppRun.runUntil(() -> false, 600);
        // The button is found by its shown text inside the store's rows, then the tap goes to its
        // nearest clickable parent.
        assertTrue(AppRun.clickText(rows, main.getString(R.string.baby_rec_growth)));
        assertTrue(AppRun.runUntil(() -> fm.findFragmentByTag("FRAG_BABY_GR_DIALOG") != null
                && fm.findFragmentByTag("FRAG_BABY_GR_DIALOG").getView() != null, 5000));
        return fm.findFragmentByTag("FRAG_BABY_GR_DIALOG");
    }

    /** The server's baby of this user, or null. */
    private Map<String, Object> babyOf(long userId) {
        // Only the first row with this userId is returned, and userId may be any Number type,
        // hence longValue().
        return server.table("babies").stream()
                .filter(b -> ((Number) b.get("userId")).longValue() == userId).findFirst().orElse(null);
    }

    private static Fragment dialog(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_DIALOG");
    }

    /** A tap, then the main looper runs on: ButterKnife takes one tap per frame. */
    private static void tap(View view) {
        view.performClick();
        // runUntil with 100 ms makes three passes, so each tap is followed by 150 ms of looper
        // time.
        AppRun.runUntil(() -> false, 100);
    }
}
