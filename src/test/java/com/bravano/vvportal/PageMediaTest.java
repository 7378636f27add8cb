/*
 * Drives a reader through book 101 in the app, run under Robolectric against a local backend
 * server. The test launches, logs in, opens the book and inspects the page fragments held by the
 * left-right turning fragment. Setup starts the server, binds the page media service and installs
 * a media info provider on the shadow media player, so every data source the app prepares is
 * recorded in played. The links helper finds a shown page fragment by its page index and returns
 * its link overlay. The tap helper sends a down/up pair through the gesture view at the target's
 * centre and then lets the app run. The server is stopped after each test.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.reader.fragment.LeftRightTurningFragment;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.turning.BookPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J14: the links of a page book's page (its links file: page 2 of book 101 has a link audio and a
 * video link) show over the page and the toolbar offers the page's audio; a tap on the audio link
 * plays it through the page media service, a tap on the video link opens it full screen.
 */
@RunWith(AppTestRunner.class)
public class PageMediaTest {

    /**
     * Used both to open the book and to build the expected file names; for example, BOOK +
     * "_101-p2-song.wav" gives "101_101-p2-song.wav".
     */
    private static final int BOOK = 101;

    private BackendServer server;
    private PDFMediaService service;
    /** What the app handed the platform player to play. */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        service = AppRun.bindService(PDFMediaService.class);
        // Each time the shadow player asks what a source holds, the provider logs that source and
        // answers with fixed media info. The test later compares the last logged entry with the
        // file it expects.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A 60000 ms clip whose preparation takes 10 ms, long enough that playback is still
            // running when the test checks it.
            return new ShadowMediaPlayer.MediaInfo(60000, 10);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null until the book activity has added the viewer fragment; the test's first wait
     * relies on that.
     */
    private static LeftRightTurningFragment turning(BookActivity activity) {
        return (LeftRightTurningFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_left_right_turning");
    }

    /**
     * Only the pager's child fragments that already exist are searched. A page that is not built
     * fails the test with an AssertionError instead of returning null.
     */
    private static ViewGroup links(BookActivity activity, int pageIndex) {
        for (Fragment f : turning(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof BookPageFragment && ((BookPageFragment) f).getPageIndex() == pageIndex) {
                return f.getView().findViewById(R.id.rl_media);
            }
        }
        throw new AssertionError("page " + pageIndex + " is not shown");
    }

    /** A finger's tap on the page at the middle of the view, as the page's gesture view gets it. */
    private static void tap(BookActivity activity, View target) {
        View gestures = activity.findViewById(R.id.rl_viewer_gesture_view);
        // The point is in the target's parent's coordinates and is used as is in the gesture view.
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        // Both events share the down time, and the up is stamped 50 ms later so the pair reads as
        // a short tap.
        long down = SystemClock.uptimeMillis();
        gestures.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        gestures.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that is never true makes runUntil spend its whole 600 ms, giving the app
        // time to handle the tap.
        AppRun.runUntil(() -> false, 600);
    }

    @Test
    public void aMediaPageShowsItsLinksPlaysItsAudioAndOpensItsVideo() {
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        // The second controller openBook returns holds the BookActivity.
        BookActivity activity = (BookActivity) AppRun.openBook(main, BOOK, 11)[1].get();
        // Waits until the pager holds more than one page fragment, so pages 1 and 2 both exist
        // before either is looked up.
        AppRun.runUntil(() -> turning(activity) != null && turning(activity).getChildFragmentManager().getFragments().size() > 1, 3000);
        View bgm = activity.findViewById(R.id.btn_page_bgm);

        // Page 1 has no links: nothing lies over it and the toolbar offers no page audio.
        assertEquals(0, links(activity, 1).getChildCount());
        // Asserted through runUntil, so the page-audio button has up to 3 s to reach its hidden
        // state.
        assertTrue(AppRun.runUntil(() -> bgm.getVisibility() != View.VISIBLE, 3000));

        ((ViewPager) turning(activity).getView()).setCurrentItem(1, false);
        // Pager item 1 is looked up as page index 2, because the fragments' page indexes count
        // from 1.
        ViewGroup page2 = links(activity, 2);
        // One overlay child per link on page 2: child 0 is the audio link and child 1 the video
        // link.
        assertEquals(2, page2.getChildCount());
        assertTrue("the page's audio is offered", AppRun.runUntil(() -> bgm.getVisibility() == View.VISIBLE, 3000));

        // The audio link: its file, unlocked, plays through the page media service.
        LinkItemView audio = (LinkItemView) page2.getChildAt(0);
        tap(activity, audio);
        // Waits up to 5 s for the service to report playback, then checks that its current item is
        // this link's info.
        assertTrue("the link's audio plays", AppRun.runUntil(service::isVideoPlaying, 5000));
        assertEquals(audio.linkInfo, service.getCurrentItem());
        // The expected source is the book's file in the temp directory, named book id, underscore,
        // file name.
        File plain = new File(FilePaths.getTempDir(), BOOK + "_101-p2-song.wav");
        // Only the most recent source is compared, so anything prepared earlier does not affect
        // the result.
        assertEquals(DataSource.toDataSource(plain.getAbsolutePath()), played.get(played.size() - 1));
        // The file came with the book: nothing was fetched from the server for it.
        assertTrue(server.table("downloads").stream().noneMatch(d -> ((Number) d.get("type")).intValue() == 3));

        // The video link stops the audio and opens its video full screen.
        tap(activity, page2.getChildAt(1));
        // Checked straight after the tap: the tap helper has already let the app run for 600 ms,
        // so the audio must have stopped by then.
        assertFalse(service.isVideoPlaying());
        // Robolectric records started activities without launching them, so the video intent is
        // read back here and started by hand.
        Intent video = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the video opens", video);
        PDFVideoActivity player = (PDFVideoActivity) AppRun.start(video).get();
        AppRun.runUntil(() -> false, 1000);
        // The VideoView sits two levels inside the pdf_video container, as its first child's first
        // child.
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.pdf_video)).getChildAt(0)).getChildAt(0);
        // The player gets the book's own file path, not the temp copy that the audio played from.
        assertEquals(FilePaths.getBookFilePath(BOOK, "101-p2-film.mp4"), Shadows.shadowOf(view).getVideoPath());
        // After a second of running, the player must not have closed itself.
        assertFalse(player.isFinishing());
    }
}
