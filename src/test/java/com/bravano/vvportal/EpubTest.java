/*
 * Checks the EPUB reader on book 102: chapters load into each page's web view, the contents menu
 * moves the pager, notes stored on the server reach the reader, search finds a phrase, and a trial
 * opens fully once bought. open starts the app and signs in only on its first call in a test, then
 * opens the book from the main screen each time it is called. chapter finds a page fragment by its
 * "chapterNum" argument, and shown reads the HTML that page last loaded. In every test the server
 * starts first and stops after the test.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: an EPUB's chapters load into the reader's web view; contents, the user's notes and a bought trial. */
@RunWith(AppTestRunner.class)
public class EpubTest {

    private static final int BOOK = 102;

    private BackendServer server;
    /**
     * JUnit makes a new instance for each test, so this is null when each test starts and is set
     * by the first open.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the server's row for BOOK; the trial test changes this row to set the book's sale
     * fields.
     */
    private Map<String, Object> book() {
        return server.table("books").stream().filter(b -> ((Number) b.get("id")).intValue() == BOOK).findFirst().get();
    }

    private Object readerId() {
        return server.table("users").stream().filter(u -> "reader".equals(u.get("account"))).findFirst().get().get("id");
    }

    /** Opens the book from the main screen, signed in; the app is started at the first open. */
    private EPubXActivity open() {
        if (main == null) {
            main = AppRun.launch(null).get();
            AppRun.login(server, "reader");
        }
        // Index 1 of what openBook returns is the reader's controller; the book's own bookType is
        // passed along.
        EPubXActivity reader = (EPubXActivity) AppRun.openBook(main, BOOK, ((Number) book().get("bookType")).intValue())[1].get();
        AppRun.runUntil(() -> chapter(reader, 1) != null, 3000);
        return reader;
    }

    private static EPubXPageFragment chapter(EPubXActivity reader, int chapter) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            // Pages count from 1, so pager item 0 holds chapter 1 and item 2 holds chapter 3.
            if (f instanceof EPubXPageFragment && f.getArguments().getInt("chapterNum") == chapter) return (EPubXPageFragment) f;
        }
        return null;
    }

    /** The HTML that the chapter's page last loaded into its web view ("" before it loaded any). */
    private static String shown(EPubXActivity reader, int chapter) {
        EPubXPageFragment page = chapter(reader, chapter);
        // Gives "" when the page is not there yet or has loaded nothing, so contains checks simply
        // fail until the content arrives.
        return page == null || Shadows.shadowOf(page.pageView).getLastLoadDataWithBaseURL() == null ? ""
                : Shadows.shadowOf(page.pageView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aChapterLoadsIntoTheReaderAndTheContentsOpenTheirChapter() {
        EPubXActivity reader = open();
        assertTrue(AppRun.runUntil(() -> shown(reader, 1).contains("begins as a spring high in the hills"), 3000));

        reader.findViewById(R.id.btn_viewer_page_menu).performClick();
        AppRun.runUntil(() -> false, 300);
        Fragment menu = reader.getSupportFragmentManager().findFragmentByTag("tag_frag_epub_menu");
        // The contents list is the view of the menu's first child fragment.
        ListView contents = (ListView) menu.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("The Delta", contents.getItemAtPosition(2));
        // Position 2 is "The Delta", and the click must move the pager to item 2, which is chapter
        // 3.
        contents.performItemClick(null, 2, 2);

        assertTrue("the third entry opens the third chapter", AppRun.runUntil(() -> reader.mViewPager.getCurrentItem() == 2
                && shown(reader, 3).contains("splits into channels and meets the sea"), 3000));
    }

    @Test
    public void theServersNotesLoadAndMarkingANoteAgainEditsItsText() throws Exception {
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("userId", readerId());
        note.put("bookId", BOOK);
        // as the reader uploads them: one list of notes per chapter, from chapter 1
        note.put("note", "[\"\",\"\",[{\"start\":2,\"end\":9,\"txt\":\"valley\",\"node\":\"Fields of wheat\",\"time\":\"1700000000000\"}]]");
        note.put("update_time", "1700000000");
        server.insert("notes", note);

        EPubXActivity reader = open();
        // The reader starts with no notes of its own, so any note in chapterNotes came from the
        // server.
        assertTrue("the note arrives on a device without notes", AppRun.runUntil(() -> !reader.state.chapterNotes.isEmpty(), 3000));
        assertEquals(2, reader.state.chapterNotes.get(0).chapterNum);
        assertEquals("Fields of wheat", reader.state.chapterNotes.get(0).notes.get(0).value);

        reader.mViewPager.setCurrentItem(1, false);
        AppRun.runUntil(() -> chapter(reader, 2) != null, 1000);
        // the chapter's script reports the text marked again over the note (action 2: edit)
        Object script = Shadows.shadowOf(chapter(reader, 2).pageView).getJavascriptInterface("ActionSelect");
        // The interface's method is looked up by its nine String parameters; setAccessible lets
        // the call go through even when the interface's class is not public.
        Method noteSelected = script.getClass().getMethod("onNoteSelected", String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class, String.class);
        noteSelected.setAccessible(true);
        // The eighth argument, "2", is the edit action, which opens the editor for the note that
        // the marked text lies over.
        noteSelected.invoke(script, "0", "valley", "#b9d6f6", "#epubx_note_0", "#epubx_note_0", "1", "12", "2", "#epubx_note_1");
        // A one-element array lets the lambda store the fragment it finds, because a captured
        // local variable cannot be assigned.
        Fragment[] editor = new Fragment[1];
        assertTrue(AppRun.runUntil(() -> (editor[0] = reader.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_EDIT_NOTE")) != null
                && editor[0].getView() != null, 2000));
        assertEquals("Fields of wheat", ((EditText) editor[0].getView().findViewById(R.id.et_note_edit)).getText().toString());
    }

    @Test
    public void aSearchForALongPhraseInsideAParagraphListsIt() {
        EPubXActivity reader = open();
        assertTrue(AppRun.runUntil(() -> shown(reader, 1).contains("begins as a spring"), 3000));
        reader.findViewById(R.id.btn_viewer_search).performClick();
        assertTrue(AppRun.runUntil(() -> reader.findViewById(R.id.et_search_epubx) != null, 3000));
        EditText box = reader.findViewById(R.id.et_search_epubx);
        box.setText("begins as a spring high in the hills");
        // The keyboard's search action starts the search; typing text alone does not.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = reader.findViewById(R.id.rv_epubx_search);
        assertTrue("the phrase is found in the first chapter: " + AppRun.visibleTexts(list),
                AppRun.runUntil(() -> AppRun.visibleTexts(list).contains("The Source"), 5000));
    }

    @Test
    public void aTrialBookShowsItsTrialChaptersUntilBoughtThenAll() {
        // These fields make the server's book a paid trial with one trial chapter before the
        // reader opens it.
        book().put("chargeType", 3);
        book().put("payType", 3);
        book().put("isTrial", true);
        book().put("trialCount", 1);

        EPubXActivity trial = open();
        assertTrue("the server's book is unbought: the purchase is offered",
                AppRun.runUntil(() -> trial.getSupportFragmentManager().findFragmentByTag("FRAG_PAY") != null, 5000));
        assertTrue(trial.state.isTrial);
        // Two pager items means the one trial chapter plus the end page.
        assertEquals("one trial chapter, then the end page", 2, trial.mViewPager.getAdapter().getCount());
        // Leaving the reader lets the next open start a new reader for the book.
        trial.onBackPressed();

        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("userId", readerId());
        purchase.put("itemId", BOOK);
        purchase.put("itemType", 1);
        // With the purchase stored, the server now reports the book as bought when it is opened
        // again.
        server.insert("purchases", purchase);
        EPubXActivity bought = open();

        // opened as the stored trial until the server's book says bought
        assertTrue(AppRun.runUntil(() -> bought.mViewPager.getAdapter().getCount() == 3, 3000));
        assertFalse(bought.state.isTrial);
        bought.mViewPager.setCurrentItem(2, false);
        assertTrue(AppRun.runUntil(() -> shown(bought, 3).contains("meets the sea"), 3000));
    }
}
