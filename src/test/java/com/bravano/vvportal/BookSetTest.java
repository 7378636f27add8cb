package com.bravano.vvportal;

import android.app.Activity;

import com.bravano.aFUEa02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** J7: the book set main screen. */
@RunWith(AppTestRunner.class)
public class BookSetTest {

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
    public void explore() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        Activity a = main.get();
        AppRun.runUntil(() -> false, 3000);
        a.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> false, 1000);
        androidx.fragment.app.Fragment menu = ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("TAG_FRAG_MENU");
        menu.getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> false, 3000);
        androidx.fragment.app.Fragment pf = ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        java.util.List<String> t = new java.util.ArrayList<>();
        dump(pf.getView(), "");
    }

    private static void dump(android.view.View v, String ind) {
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id;
        try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = ""; }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }
}
