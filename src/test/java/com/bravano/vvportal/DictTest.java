/*
 * Drives the dictionary flavour end to end against a local backend: the launch must land on
 * DictActivity, fill the hot word cloud and then serve entry pages and search results. Each test
 * checks what the screen shows against the content database that the app unpacked, which
 * queryWords reads or the second test writes to directly. The flavour is written to preferences
 * before every test, and the backend is stopped after it. Screens are followed by polling with
 * AppRun.runUntil, and find tells which fragments are currently added.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.interpret.DictInterpretFragment;
import com.bravano.vvportal.dict.search.DictSearchFragment;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J23: the dictionary flavour. The launcher opens the dictionary, which unpacks its assets,
 * shows hot words, searches words by prefix (or by their Chinese translation) and shows an entry's
 * page from the gzip content file.
 */
@RunWith(AppTestRunner.class)
public class DictTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the launch so that every request the app makes at startup has
        // an answer.
        server = AppRun.startServer();
        // commit returns only once the value is stored, and it runs before CommonUtils.init, so
        // the launch that follows sees the dictionary type; the test asserts DictActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_DICT).commit();
        CommonUtils.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hotWordsSearchAndEntryPage() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertNotNull(main);
        assertTrue(main.get() instanceof DictActivity);
        DictActivity activity = (DictActivity) main.get();

        // the hot word cloud is filled from the unpacked content database
        ViewGroup cloud = activity.findViewById(R.id.tag_cloud_dict);
        // The content database is read only after the cloud has children, because the words come
        // from the unpacked copy, which may not exist before then.
        assertTrue("hot words show", AppRun.runUntil(() -> cloud.getChildCount() > 0, 15000));
        // Hot words are the tIndex rows with type 0; the shown tag only has to be one of them, not
        // the first.
        List<String> words = queryWords("SELECT wordValue FROM tIndex WHERE type = 0 ORDER BY XId", new String[0]);
        TextView tag = (TextView) cloud.getChildAt(0);
        String hotWord = tag.getText().toString();
        assertTrue(words.contains(hotWord));
        assertNull("the wait dialog closed", activity.getSupportFragmentManager().findFragmentByTag("FRAG_WAIT_DIALOG"));

        // a tap on a hot word opens its entry page
        tag.performClick();
        assertEntryShows(activity, hotWord);
        // Going back must actually remove the entry page, because the search below waits for a
        // different fragment to be added.
        activity.findViewById(R.id.btn_dict_interpret_return).performClick();
        AppRun.runUntil(() -> find(activity, DictInterpretFragment.class) == null, 3000);

        // search: a prefix, typed with spaces and capitals, lists the words it begins
        activity.findViewById(R.id.btn_search_dict).performClick();
        assertTrue(AppRun.runUntil(() -> find(activity, DictSearchFragment.class) != null
                && activity.findViewById(R.id.et_dict_search) != null, 3000));
        // SQLite's LIKE ignores ASCII case, so 'app%' lists every word that begins with "app" in
        // any case.
        List<String> expected = queryWords("SELECT wordValue FROM tIndex WHERE wordValue LIKE ? ORDER BY XId", new String[]{"app%"});
        // Both queries sort by tIndex.XId, so translations.get(i) belongs to expected.get(i).
        List<String> translations = queryWords("SELECT t.translation FROM tIndex AS i, tTranslation AS t"
                + " WHERE i.translationXId = t.XId AND i.wordValue LIKE ? ORDER BY i.XId", new String[]{"app%"});
        // At least two matches are needed, because the tap below uses the result at index 1.
        assertTrue("the sample data has several words for the prefix", expected.size() > 1);
        ((EditText) activity.findViewById(R.id.et_dict_search)).setText(" APP ");
        RecyclerView list = activity.findViewById(R.id.rv_dict_search);
        assertTrue("results show", AppRun.runUntil(() -> list.getAdapter().getItemCount() == expected.size(), 10000));
        // Each word and its translation need only appear somewhere among the visible texts; their
        // order on screen is not checked.
        List<String> texts = AppRun.visibleTexts(activity);
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(expected.get(i) + " is listed: " + texts, texts.contains(expected.get(i)));
            assertTrue(texts.contains(translations.get(i)));
        }

        // a tap on a result opens that word's entry
        list.getChildAt(1).performClick();
        assertEntryShows(activity, expected.get(1));
    }

    @Test
    public void theListShowsWhatTheInputGivesInEnglishAndChinese() {
        DictActivity activity = (DictActivity) AppRun.launch(null).get();
        // The rows are inserted only after the cloud fills, which shows that the content database
        // has been unpacked and will not be replaced under the test.
        assertTrue(AppRun.runUntil(() -> ((ViewGroup) activity.findViewById(R.id.tag_cloud_dict)).getChildCount() > 0, 15000));
        // a word of its own in the unpacked content, found by its Chinese translation
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilePaths.getDictContentDbFile().getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The values follow the table's column order with no column names: the display translation
        // 'n. 斑马' first, then the plain form the search matches.
        db.execSQL("INSERT INTO tTranslation VALUES (99, 'n. 斑马', '斑马')");
        db.execSQL("INSERT INTO tEntry VALUES (99, 'E0099', '[{\"text\": \"zebra\"}]', 0, 0)");
        // The tIndex row ties the word to translation 99 and entry 99, so a search for 斑马 can
        // reach "zebra".
        db.execSQL("INSERT INTO tIndex VALUES (99, 'zebra', 99, 99, 4, 0, 'E0099', '', 'n.', 0)");
        // and one whose text goes on after a subscript
        db.execSQL("INSERT INTO tTranslation VALUES (98, 'n. 水分子', '水分子')");
        // The entry text goes on after </sub>; the list must show "H2O", so the tag is dropped and
        // the text that follows it is kept.
        db.execSQL("INSERT INTO tEntry VALUES (98, 'E0098', '[{\"text\": \"H<sub>2</sub>O\"}]', 0, 0)");
        db.execSQL("INSERT INTO tIndex VALUES (98, 'h2o', 98, 98, 4, 0, 'E0098', '', 'n.', 0)");
        // The database is closed before the search opens so that the app reads rows that have been
        // fully written.
        db.close();
        activity.findViewById(R.id.btn_search_dict).performClick();
        assertTrue(AppRun.runUntil(() -> activity.findViewById(R.id.et_dict_search) != null, 3000));
        EditText input = activity.findViewById(R.id.et_dict_search);
        RecyclerView list = activity.findViewById(R.id.rv_dict_search);

        // no match, a letter without entries and an emptied field each clear the previous results
        for (String text : new String[]{"apx", "xylophone", ""}) {
            // Each round first shows the two "ap" results, so an empty list afterwards proves the
            // old rows were cleared and not just absent.
            input.setText("ap");
            assertTrue(AppRun.runUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
            input.setText(text);
            assertTrue("no results for \"" + text + "\"", AppRun.runUntil(() -> list.getAdapter().getItemCount() == 0, 5000));
        }

        input.setText("斑马");
        assertTrue("the Chinese word's entry is listed", AppRun.runUntil(() -> AppRun.visibleTexts(activity).contains("zebra")
                && AppRun.visibleTexts(activity).contains("n. 斑马"), 5000));
        input.setText("苹果");
        // Exactly one row must come back for 苹果, the sample word "apple".
        assertTrue(AppRun.runUntil(() -> list.getAdapter().getItemCount() == 1 && AppRun.visibleTexts(activity).contains("apple"), 5000));
        input.setText("水分子");
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(activity).contains("n. 水分子"), 5000));
        assertTrue("the text after the subscript shows: " + AppRun.visibleTexts(activity),
                AppRun.visibleTexts(activity).contains("H2O"));
    }

    /**
     * Polls up to 10 s until the title equals the word, then reads the HTML that was last given to
     * loadDataWithBaseURL.
     */
    private void assertEntryShows(DictActivity activity, String word) {
        assertTrue("the entry page opens", AppRun.runUntil(() -> {
            TextView title = activity.findViewById(R.id.tv_dict_interpret_title);
            return title != null && word.equals(title.getText().toString());
        }, 10000));
        ViewGroup container = activity.findViewById(R.id.container_dict_interpret);
        // The entry page's WebView is expected as the container's first child.
        WebView web = (WebView) container.getChildAt(0);
        String html = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1 class=\"hw\">" + word + "</h1>"));
        assertTrue("the stylesheet is linked", html.contains("main_const.css"));
        // The base URL ends in "/assets/" under the content file path, so a relative link such as
        // main_const.css resolves inside that folder.
        assertEquals("file://" + FilePaths.getDictContentFile().getAbsolutePath() + "/assets/",
                Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    /**
     * Skips fragments that are still tracked but no longer added, so it returns null once a page
     * is gone, which the waits above rely on.
     */
    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        for (Fragment f : AppRun.fragments(activity)) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Reads words from the content database that the app unpacked from its assets. */
    private static List<String> queryWords(String sql, String[] args) {
        List<String> words = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilePaths.getDictContentDbFile().getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The cursor closes through try-with-resources before the finally closes the database,
        // even when the query throws; only column 0 is collected.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return words;
    }
}
