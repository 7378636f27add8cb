package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

/** J24: the baby profile that a baby app asks for at login. */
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
        assertTrue(server.table("babies").isEmpty());

        tap(v.findViewById(R.id.et_baby_init_birthday));
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null, 3000));
        main.getSupportFragmentManager().findFragmentByTag("DATE_PICKER").getView()
                .findViewById(R.id.tv_date_picker_title).performClick();
        AppRun.runUntil(() -> false, 600);
        tap(v.findViewById(R.id.btn_baby_init));
        assertTrue(AppRun.runUntil(() -> !server.table("babies").isEmpty(), 5000));
        Map<String, Object> baby = server.table("babies").get(0);
        assertEquals("Mia", baby.get("name"));
        assertEquals(39L, ((Number) baby.get("weekOfPregnancy")).longValue());
        assertTrue(((Number) baby.get("birthTime")).longValue() > 0);
        assertTrue(AppRun.runUntil(() -> dialog(main) == null && BaseApplication.instance.babyProfile != null, 5000));
        assertNotNull(BaseApplication.instance.babyProfile);
        assertNull(dialog(main));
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
