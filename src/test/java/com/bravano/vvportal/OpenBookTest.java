/*
 * Opens books through AppRun.openBook, which returns the loading-screen controller and the viewer
 * controller, the latter null when no viewer started. The results are checked against the server's
 * book rows, its download log and the files unpacked under the book directory. The failure cases
 * point book 101 at another server file before the app launches.
 */
package com.bravano.vvportal;

import android.app.Activity;

import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10: opening a book downloads it through the loading screen and starts the viewer of its format. */
@RunWith(AppTestRunner.class)
public class OpenBookTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Bound before each test so the page viewer has the service to connect to.
        AppRun.bindService(PDFMediaService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> book(int id) {
        for (Map<String, Object> row : server.table("books")) {
            if (((Number) row.get("id")).intValue() == id) {
                return row;
            }
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no book " + id);
    }

    private static int number(Map<String, Object> row, String field) {
        // Reads a numeric field whatever its boxed type.
        return ((Number) row.get(field)).intValue();
    }

    @Test
    public void openingDownloadsTheBookAndStartsTheViewerOfItsFormat() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        int userId = AppRun.login(server, "reader").userId;

        Map<String, Object> pageBook = book(101);
        ActivityController<? extends Activity>[] opened = AppRun.openBook(main.get(), 101, number(pageBook, "bookType"));
        // The loading screen's texts are read after the open, so it must still show the finished
        // progress.
        assertTrue("the loading screen showed the finished download", AppRun.visibleTexts(opened[0].get()).contains("100%"));
        assertTrue(opened[1].get() instanceof BookActivity);
        assertTrue("the server was asked for the file", server.table("downloads").stream()
                .anyMatch(d -> number(d, "bookId") == 101 && number(d, "userId") == userId));
        int pages = number(pageBook, "pageCount");
        // The last page file is named pageCount.jpg, so page files are numbered from 1.
        assertTrue("the pages were unpacked", new File(FilePaths.getBookDir(101), pages + ".jpg").isFile());
        assertEquals(pages, ((BookActivity) opened[1].get()).bookState.pageCount);

        ActivityController<? extends Activity>[] epub = AppRun.openBook(main.get(), 102, number(book(102), "bookType"));
        assertTrue(epub[1].get() instanceof EPubXActivity);
        // The EPUB viewer's state holds the downloaded file's path, which must lie directly in the
        // book directory.
        File file = new File(((EPubXActivity) epub[1].get()).state.filePath);
        assertEquals(FilePaths.getBookDir(102), file.getParentFile());
        assertTrue("the EPUB was downloaded", file.isFile() && file.length() > 0);
    }

    @Test
    public void aBookThatCannotBeDownloadedClosesTheLoadingScreen() {
        assertOpeningBook101ClosesTheLoadingScreen("books/missing.zip");
    }

    @Test
    public void aBookWithNoPagesClosesTheLoadingScreen() {
        // A zip that holds no page images.
        assertOpeningBook101ClosesTheLoadingScreen("books/102.epub");
    }

    /** Book 101, served from this file, is opened by a signed-in reader: no viewer starts. */
    private void assertOpeningBook101ClosesTheLoadingScreen(String file) {
        // Changing the row's file before launch makes the server serve that file for book 101.
        book(101).put("file", file);
        ActivityController<? extends Activity> main = AppRun.launch(null);
        AppRun.login(server, "reader");

        ActivityController<? extends Activity>[] opened = AppRun.openBook(main.get(), 101, number(book(101), "bookType"));

        // On failure the loading screen finishes itself instead of handing over to a viewer.
        assertTrue("the loading screen closed", opened[0].get().isFinishing());
        assertNull("no viewer was started", opened[1]);
    }
}
