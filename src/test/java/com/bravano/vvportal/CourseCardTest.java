package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** J15 explore. */
@RunWith(AppTestRunner.class)
public class CourseCardTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() {
        Activity a = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        AppRun.runUntil(() -> AppRun.visibleTexts(a).contains("Night Sky Course"), 10000);
        View v = find(a.getWindow().getDecorView(), "Night Sky Course");
        if (v == null) return;
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
        for (int i = 0; i < 4; i++) {
            AppRun.runUntil(() -> false, 1500);
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
