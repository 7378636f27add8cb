package com.bravano.vvportal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J28: the main screen keeps the user's bought books on the device for offline reading (the
 * download manager's broadcasts, the server's file, the unpacked pages), and clearing the cache in
 * the settings removes them.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {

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

    private static long id(Object value) {
        return ((Number) value).longValue();
    }

    @Test
    public void boughtBooksAreDownloadedAndClearingTheCacheRemovesThem() {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"download_wait", "download_start", "download_ok", "download_error"}) {
            filter.addAction(action);
        }
        BroadcastHelper.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + ":" + intent.getIntExtra("KEY_DOWNLOAD_ID", -1));
            }
        }, filter);
        FragmentActivity main = (FragmentActivity) AppRun.launch(null).get();
        AppRun.openLogin(main);
        assertTrue(AppRun.submitLogin(main, "promoter", "reader2024"));

        Map<String, Object> user = server.table("users").stream().filter(u -> "promoter".equals(u.get("account"))).findFirst().get();
        Map<String, Object> bought = server.table("purchases").stream().filter(p -> id(p.get("userId")) == id(user.get("id"))).findFirst().get();
        int bookId = ((Number) bought.get("itemId")).intValue();
        boolean ok = AppRun.runUntil(() -> heard.contains("download_ok:" + bookId), 20000);
        assertTrue("the bought book was downloaded", ok);
        assertTrue("it waited, then started", heard.indexOf("download_wait:" + bookId) < heard.indexOf("download_start:" + bookId));
        assertTrue("the server was asked for the file", server.table("downloads").stream().anyMatch(d ->
                id(d.get("bookId")) == bookId && id(d.get("userId")) == id(user.get("id"))));
        File dir = FilePaths.getBookDir(bookId);
        assertTrue("its pages are on the device", new File(dir, "1.jpg").isFile());

        // The settings show the cache, and clearing it (confirmed) removes the downloaded book.
        AppRun.runUntil(() -> false, 600);
        main.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(main, "TAG_FRAG_MENU") != null && frag(main, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(main, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(main, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
        AppRun.runUntil(() -> false, 600);
        frag(main, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_message_group_setting).performClick();
        assertTrue(AppRun.runUntil(() -> frag(main, "FRAG_SETTING") != null && frag(main, "FRAG_SETTING").getView() != null, 3000));
        View settings = frag(main, "FRAG_SETTING").getView();
        AppRun.runUntil(() -> false, 1500);
        assertFalse("the cache is not empty", AppRun.visibleTexts(settings).contains("0.00M"));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(settings, "Clear cache"));
        assertTrue(AppRun.runUntil(() -> frag(main, "FRAG_CLEAR_CACHE") != null && frag(main, "FRAG_CLEAR_CACHE").getView() != null, 3000));
        frag(main, "FRAG_CLEAR_CACHE").getView().findViewById(R.id.alert_dialog_btn_pos).performClick();
        boolean cleared = AppRun.runUntil(() -> !new File(dir, "1.jpg").exists() && AppRun.visibleTexts(settings).contains("0.00M"), 5000);
        assertTrue("the downloaded book is gone", cleared);
    }
}
