package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** J20: the personal centre and its pages. */
@RunWith(AppTestRunner.class)
public class PersonalTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Fragment frag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void openPersonalPage(Activity a) {
        AppRun.runUntil(() -> false, 600);
        a.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(a, "TAG_FRAG_MENU") != null && frag(a, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(a, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(a, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
    }

    static void loginWithDialog(Activity a, String account, String password) {
        AppRun.runUntil(() -> false, 600);
        frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_user_logo_2).performClick();
        AppRun.runUntil(() -> frag(a, "FRAG_LOGIN_DIALOG") != null && frag(a, "FRAG_LOGIN_DIALOG").getView() != null, 3000);
        View login = frag(a, "FRAG_LOGIN_DIALOG").getView();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        AppRun.runUntil(() -> frag(a, "FRAG_LOGIN_DIALOG") == null, 10000);
    }

    static void step(Activity a, String name, Runnable r) {
        AppRun.runUntil(() -> false, 700);
        try {
            r.run();
        } catch (RuntimeException e) {
        }
        AppRun.runUntil(() -> false, 2500);
        java.util.List<String> tags = new java.util.ArrayList<>();
        for (Fragment f : AppRun.fragments(a)) tags.add(f.getTag());
    }

    static View button(Activity a, int type) {
        android.view.ViewGroup group = frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        }
        return null;
    }

    @Test
    public void explore() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        Activity a = main.get();
        AppRun.runUntil(() -> false, 2000);
        openPersonalPage(a);
        loginWithDialog(a, "reader", "reader2024");
        AppRun.runUntil(() -> false, 2000);
        openPersonalPage(a);
        step(a, "service", () -> button(a, 6).performClick());
        step(a, "servicejoin", () -> frag(a, "FRAG_SERVICE").getView().findViewById(R.id.tv_service_join).performClick());
        step(a, "serviceclick", () -> frag(a, "FRAG_SERVICE").getView().findViewById(R.id.rl_service_accessory).performClick());
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        a.onBackPressed();
        step(a, "editinfo", () -> frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_user_logo_2).performClick());
        step(a, "nick", () -> frag(a, "FRAG_EDIT_INFO").getView().findViewById(R.id.rl_edit_info_nick_name).performClick());
        Fragment nick = frag(a, "frag_mod_nick_name");
        if (nick != null) {
            ((EditText) nick.getView().findViewById(R.id.et_modify_nick_name)).setText("Star Reader");
            step(a, "nickcommit", () -> nick.getView().findViewById(R.id.btn_modify_nick_name_commit).performClick());
        }
        a.onBackPressed();
        AppRun.runUntil(() -> false, 1000);
        step(a, "settings", () -> frag(a, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_message_group_setting).performClick());
        step(a, "logout", () -> frag(a, "FRAG_SETTING").getView().findViewById(R.id.btn_setting_logout).performClick());
        Fragment alert = frag(a, "FRAG_SETTING").getChildFragmentManager().findFragmentByTag("ALERT_LOGOUT");
        if (alert != null) {
            step(a, "confirm", () -> alert.getView().findViewById(R.id.alert_dialog_btn_pos).performClick());
            openPersonalPage(a);
        }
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
