/*
 * Covers what the main screen keeps on the device: bought books fetched through the download
 * manager, and the bookshelf sent back to the server when the network returns. Both tests drive
 * the real screens against a local backend and check the server's tables, the broadcasts the app
 * sends and the files on disk. The shelf test sets the book store flavour itself, while the
 * download test runs with whatever flavour the launch picks. The helpers read server rows, and id
 * compares numeric columns whatever Number type they come back as.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J28: the main screen keeps the user's bought books on the device for offline reading (the
 * download manager's broadcasts, the server's file, the unpacked pages, once), and clearing the cache
 * in the settings removes them; the shelf kept on the device is synced when the network returns.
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

    @Test
    public void theShelfOnTheDeviceGoesBackToTheServerWhenTheNetworkReturns() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_BOOK_STORE).commit();
        CommonUtils.init();
        // The row goes in before the launch, so the shelf the app fetches and stores already
        // contains item 102.
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("userId", 1);
        kept.put("itemId", 102);
        kept.put("itemType", 1);
        kept.put("time", 1700700000);
        server.insert("shelf", kept);
        // Signed in from the personal tab, the store's bookshelf fetches and stores the reader's shelf;
        // then the user leaves the screen.
        ActivityController<? extends Activity> main = AppRun.launch(null);
        FragmentActivity store = (FragmentActivity) main.get();
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            // The user logo on the personal tab opens the login screen; other fragments are
            // skipped.
            if (f instanceof PersonalFragment) f.getView().findViewById(R.id.header_user_logo_2).performClick();
        }
        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));
        assertTrue(AppRun.runUntil(() -> store.findViewById(R.id.rv_book_shelf) != null
                && AppRun.visibleTexts(store.findViewById(R.id.rv_book_shelf)).contains("River Atlas"), 8000));
        // Destroying the screen means that only what was stored on the device can restore the
        // shelf later.
        main.pause().stop().destroy();
        // The server loses the shelf while the device is offline; back online, the device's shelf is sent.
        server.table("shelf").forEach(row -> row.put("userId", 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline first and then online again sends two connectivity broadcasts, so the app
        // sees the network return instead of only a connected state.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds, so the call only spends its 300 ms, which lets the offline
        // broadcast be handled before the online one.
        AppRun.runUntil(() -> false, 300);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The test expects exactly two rows for user 1 again, and the test's row must keep its
        // item and time values.
        assertTrue(AppRun.runUntil(() -> readersShelf().size() == 2, 5000));
        assertTrue(readersShelf().stream().anyMatch(r -> id(r.get("itemId")) == 102 && id(r.get("time")) == 1700700000));
    }

    /**
     * The test treats user id 1 as the signed-in reader and keeps only that user's rows.
     */
    private List<Map<String, Object>> readersShelf() {
        List<Map<String, Object>> rows = server.table("shelf");
        rows.removeIf(r -> id(r.get("userId")) != 1);
        return rows;
    }

    private static Fragment frag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Converts the value to long so that Integer and Long ids compare equal; a value that is not a
     * Number throws ClassCastException.
     */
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
        // The receiver is registered before the launch so that no download broadcast is missed;
        // each one is recorded as "action:id", with -1 when the id extra is missing.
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
        // The book under test is the first purchase the server holds for the promoter account.
        Map<String, Object> bought = server.table("purchases").stream().filter(p -> id(p.get("userId")) == id(user.get("id"))).findFirst().get();
        int bookId = ((Number) bought.get("itemId")).intValue();
        boolean ok = AppRun.runUntil(() -> heard.contains("download_ok:" + bookId), 20000);
        assertTrue("the bought book was downloaded", ok);
        // Waiting must come before the start, which is checked by where each record sits in the
        // order heard.
        assertTrue("it waited, then started", heard.indexOf("download_wait:" + bookId) < heard.indexOf("download_start:" + bookId));
        // The downloads table shows that the app asked the server for this user's copy of the
        // book.
        assertTrue("the server was asked for the file", server.table("downloads").stream().anyMatch(d ->
                id(d.get("bookId")) == bookId && id(d.get("userId")) == id(user.get("id"))));
        File dir = FilePaths.getBookDir(bookId);
        assertTrue("its pages are on the device", new File(dir, "1.jpg").isFile());
        // The screen reloads after the download; a book on the device is not fetched again.
        AppRun.runUntil(() -> false, 3000);
        // After the 3 s reload, exactly one start for the book proves that a book already on the
        // device is not fetched again.
        assertEquals(1, heard.stream().filter(("download_start:" + bookId)::equals).count());

        // The settings show the cache, and clearing it (confirmed) removes the downloaded book.
        AppRun.runUntil(() -> false, 600);
        // Settings are reached through the book set menu, then the personal page, then its
        // settings button; each fragment is looked up by its tag.
        main.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        AppRun.runUntil(() -> frag(main, "TAG_FRAG_MENU") != null && frag(main, "TAG_FRAG_MENU").getView() != null, 3000);
        frag(main, "TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        AppRun.runUntil(() -> !frag(main, "TAG_FRAG_PERSONAL_PAGE").isHidden(), 3000);
        AppRun.runUntil(() -> false, 600);
        frag(main, "TAG_FRAG_PERSONAL_PAGE").getView().findViewById(R.id.header_btn_message_group_setting).performClick();
        assertTrue(AppRun.runUntil(() -> frag(main, "FRAG_SETTING") != null && frag(main, "FRAG_SETTING").getView() != null, 3000));
        View settings = frag(main, "FRAG_SETTING").getView();
        AppRun.runUntil(() -> false, 1500);
        // After this pause the cache size must no longer read "0.00M", since the book's pages
        // count toward it.
        assertFalse("the cache is not empty", AppRun.visibleTexts(settings).contains("0.00M"));
        AppRun.runUntil(() -> false, 600);
        assertTrue(AppRun.clickText(settings, "Clear cache"));
        assertTrue(AppRun.runUntil(() -> frag(main, "FRAG_CLEAR_CACHE") != null && frag(main, "FRAG_CLEAR_CACHE").getView() != null, 3000));
        // The positive button confirms the clear; until then nothing is removed.
        frag(main, "FRAG_CLEAR_CACHE").getView().findViewById(R.id.alert_dialog_btn_pos).performClick();
        // Both conditions must hold together: the page file is gone and the size shown has dropped
        // to "0.00M".
        boolean cleared = AppRun.runUntil(() -> !new File(dir, "1.jpg").exists() && AppRun.visibleTexts(settings).contains("0.00M"), 5000);
        assertTrue("the downloaded book is gone", cleared);
    }
}
