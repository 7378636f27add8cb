package com.bravano.vvportal;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9: the book store's bookshelf holds the user's shelf from the server once the user signs in. */
@RunWith(AppTestRunner.class)
public class BookShelfTest {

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

    /** The names of the books on the account's shelf, as the server holds it. */
    private List<String> shelfBooks(String account) {
        Object userId = server.table("users").stream().filter(u -> account.equals(u.get("account"))).findFirst().get().get("id");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> row : server.table("shelf")) {
            if (userId.equals(row.get("userId")) && ((Number) row.get("itemType")).intValue() == 1) {
                for (Map<String, Object> book : server.table("books")) {
                    if (book.get("id").equals(row.get("itemId"))) names.add((String) book.get("name"));
                }
            }
        }
        return names;
    }

    @Test
    public void signingInFromThePersonalTabFillsTheShelfFromTheServer() {
        FragmentActivity store = (FragmentActivity) AppRun.launch(null).get();
        View shelf = store.findViewById(R.id.rv_book_shelf);
        List<String> books = shelfBooks("reader");
        assertFalse(books.isEmpty());
        assertFalse(AppRun.visibleTexts(shelf).containsAll(books));

        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) f.getView().findViewById(R.id.header_user_logo_2).performClick();
        }
        assertTrue(AppRun.submitLogin(store, "reader", "reader2024"));

        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(shelf).containsAll(books), 8000));
    }
}
