package com.bravano.vvportal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.video.MultimediaVideoFragment;
import com.bravano.vvportal.util.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J13: audio and video courses open from the book set into the player, whose service fetches,
 * unlocks and plays their lessons; an unbought course plays only its trial lessons and offers its
 * goods past them, a bought one plays them all, and a guest gets a video's trial clip until logging in.
 */
@RunWith(AppTestRunner.class)
public class MultimediaTest {

    /** A lesson long enough to still play while the test looks. */
    private static final int LESSON_MS = 60000;

    private BackendServer server;
    /** What the app handed the platform player to play, in order. */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private MultimediaService service;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The platform player is Robolectric's: it "plays" any source for LESSON_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(LESSON_MS, 10);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAudioCourseOpensFromTheBookSetAndPlaysItsFirstLesson() {
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        Map<String, Object> lesson = lesson(104, 0);

        MultimediaActivity player = open(clickCover(main, "Birdsong Lessons"));

        assertTrue("the first lesson plays", AppRun.runUntil(() -> service.isPlayerPlaying(), 10000));
        assertEquals(lesson.get("title"), service.getCurrentLesson().name);
        assertTrue(AppRun.visibleTexts(player).contains((String) lesson.get("title")));
        assertTrue("the play button shows playing", player.findViewById(R.id.btn_multimedia_play).isSelected());
        // The lesson came from the server as a download of lesson 0 and played unlocked from the device.
        assertTrue(downloaded(104, 0));
        File plain = new File(FilePaths.getCourseDir(104), "plain_" + lesson.get("filePath"));
        assertEquals(DataSource.toDataSource(Uri.fromFile(plain).toString()), played.get(played.size() - 1));
    }

    @Test
    public void anUnboughtCourseOnlyPlaysItsTrialLessons() {
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        long trialCount = (Long) book(104).get("trialCount");

        // Asked to open at the last lesson, past the trial, the player starts at the first one.
        BookManager.getInstance().openBookOrMedia(main, 104, 1, "demo", "bk104", 13, 2, false);
        MultimediaActivity player = open(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying(), 10000));
        assertEquals(lesson(104, 0).get("title"), service.getCurrentLesson().name);

        // Next: the last trial lesson plays.
        player.findViewById(R.id.btn_multimedia_next).performClick();
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying()
                && lesson(104, trialCount).get("title").equals(service.getCurrentLesson().name), 10000));

        // Next again: the lesson past the trial is refused and its purchase offered (this course
        // has no goods to offer, which the player says); it is neither fetched nor played.
        int sources = played.size();
        player.findViewById(R.id.btn_multimedia_next).performClick();
        AppRun.runUntil(() -> false, 1000);
        assertEquals(lesson(104, trialCount).get("title"), service.getCurrentLesson().name);
        assertTrue(service.isPlayerPlaying());
        assertEquals(player.getString(R.string.sts_14022), ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded(104, trialCount + 1));
        assertEquals(sources, played.size());
    }

    /** A course the user bought (a purchase the server holds) plays past its trial. */
    @Test
    public void aCourseTheServerHoldsBoughtPlaysPastItsTrial() {
        Map<String, Object> bought = new java.util.HashMap<>();
        bought.put("userId", 1);
        bought.put("itemId", 104);
        bought.put("itemType", 1);
        server.insert("purchases", bought);
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        long last = ((List<?>) book(104).get("lessons")).size() - 1;
        assertTrue("the course has lessons past its trial", last > (Long) book(104).get("trialCount"));

        MultimediaActivity player = open(clickCover(main, "Birdsong Lessons"));
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying(), 10000));
        for (long no = 1; no <= last; no++) {
            long lessonNo = no;
            AppRun.runUntil(() -> false, 600);
            player.findViewById(R.id.btn_multimedia_next).performClick();
            assertTrue("lesson " + no + " plays", AppRun.runUntil(() -> service.isPlayerPlaying()
                    && lesson(104, lessonNo).get("title").equals(service.getCurrentLesson().name), 10000));
        }
        assertTrue(downloaded(104, last));
    }

    /** A lesson past the trial of a course sold by lesson offers its goods: this lesson or a choice of lessons. */
    @Test
    public void aLockedLessonOffersTheCoursesGoods() {
        Map<String, Object> goods = new java.util.HashMap<>();
        goods.put("id", 1041);
        goods.put("goodsId", 104);
        goods.put("price", 3.0);
        goods.put("partBuy", 1);
        book(104).put("periodGoods", goods);
        book(104).put("displayStyle", 3);
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        long trialCount = (Long) book(104).get("trialCount");
        MultimediaActivity player = open(clickCover(main, "Birdsong Lessons"));
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying(), 10000));
        for (int i = 0; i <= trialCount; i++) {
            AppRun.runUntil(() -> false, 600);
            player.findViewById(R.id.btn_multimedia_next).performClick();
            AppRun.runUntil(() -> lesson(104, trialCount).get("title").equals(service.getCurrentLesson().name), 10000);
        }
        assertTrue(AppRun.runUntil(() -> goodsPage(player) != null && goodsPage(player).getView() != null, 3000));
        Fragment goodsPage = goodsPage(player);
        String locked = (String) lesson(104, trialCount + 1).get("title");
        assertTrue(AppRun.visibleTexts(goodsPage.getView()).contains(player.getString(R.string.pay_selected, locked)));
        // The last option, "choose lessons": the options lie side by side, a screen wide each.
        RecyclerView options = goodsPage.getView().findViewById(R.id.rv_goods_pay);
        int choose = options.getAdapter().getItemCount() - 1;
        options.scrollToPosition(choose);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        AppRun.runUntil(() -> false, 600);
        options.findViewHolderForAdapterPosition(choose).itemView.performClick();
        assertTrue("the lessons can be chosen", AppRun.runUntil(() ->
                goodsPage.getChildFragmentManager().findFragmentByTag("FRAG_LESSON_SELECT") != null, 3000));
        assertFalse(downloaded(104, trialCount + 1));
        assertTrue(server.table("orders").isEmpty());
    }

    @Test
    public void aGuestGetsAVideosTrialClipUntilLoggingIn() {
        Activity main = AppRun.launch(null).get();
        assertTrue(AppRun.runUntil(() -> BaseApplication.instance.userInfo != null, 10000));
        Map<String, Object> book = book(105);

        MultimediaActivity player = open(clickCover(main, (String) book.get("name")));
        surfaceAvailable(player);

        String host = "http://" + server.host();
        assertTrue("the trial clip plays", AppRun.runUntil(() -> played.contains(
                DataSource.toDataSource(host + book.get("trialUrl"))), 10000));
        assertTrue("the player waits for a login", service.isPreparing());
        String lessonUrl = host + "files/" + lesson(105, 0).get("filePath") + "?type=22";
        assertFalse(played.contains(DataSource.toDataSource(lessonUrl)));

        player.showLoginNoFlags();
        assertTrue(AppRun.runUntil(() -> loginDialog(player) != null && loginDialog(player).getView() != null, 3000));
        Fragment login = loginDialog(player);
        ((EditText) login.getView().findViewById(R.id.et_login_account)).setText("reader");
        ((EditText) login.getView().findViewById(R.id.et_login_pwd)).setText("reader2024");
        login.getView().findViewById(R.id.btn_login_login).performClick();

        assertTrue("after the login the lesson itself plays", AppRun.runUntil(() -> played.contains(
                DataSource.toDataSource(lessonUrl)), 10000));
        assertFalse(service.isPreparing());
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying(), 5000));
    }

    /** The signed-in reader opens the video lesson 105 from the main screen; returns its player once it plays. */
    private MultimediaActivity playVideoLesson105() {
        Activity main = AppRun.launch(null).get();
        AppRun.login(server, "reader");
        MultimediaActivity player = open(clickCover(main, (String) book(105).get("name")));
        surfaceAvailable(player);
        assertTrue(AppRun.runUntil(() -> service.isPlayerPlaying(), 10000));
        return player;
    }

    @Test
    public void theScreenStaysOnWhileAVideoLessonPlays() {
        MultimediaActivity player = playVideoLesson105();

        TextureView picture = find(video(player).getView(), TextureView.class, null);
        assertTrue("the screen stays on while the video plays", AppRun.runUntil(picture::getKeepScreenOn, 1000));
    }

    @Test
    public void draggingTheVideosSeekBarToItsMiddlePlaysOnFromTheMiddleOfTheLesson() {
        MultimediaActivity player = playVideoLesson105();

        SeekBar bar = video(player).getView().findViewById(R.id.sb_multimedia_video);
        float y = bar.getHeight() / 2f;
        float start = bar.getPaddingLeft();
        float middle = start + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, middle, y, 0));
        AppRun.runUntil(() -> false, 500);
        assertTrue("the lesson plays on from near its middle", service.getPlayerPosition() > LESSON_MS / 3);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> book(long id) {
        for (Map<String, Object> b : server.table("books")) {
            if (((Number) b.get("id")).longValue() == id) return b;
        }
        throw new AssertionError("no book " + id);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lesson(long bookId, long lessonNo) {
        for (Map<String, Object> l : (List<Map<String, Object>>) book(bookId).get("lessons")) {
            if (((Number) l.get("lessonNo")).longValue() == lessonNo) return l;
        }
        throw new AssertionError("no lesson " + lessonNo);
    }

    /** Whether the app fetched this lesson of the course from the server. */
    private boolean downloaded(long bookId, long lessonNo) {
        for (Map<String, Object> d : server.table("downloads")) {
            if (((Number) d.get("bookId")).longValue() == bookId && ((Number) d.get("type")).longValue() == 2
                    && ((Number) d.get("operationId")).longValue() == lessonNo) return true;
        }
        return false;
    }

    /** Scrolls the book set to the channel showing the book and taps its cover; the activity started. */
    private static Intent clickCover(Activity main, String title) {
        RecyclerView channels = main.findViewById(R.id.rv_book_set_primary);
        assertTrue(AppRun.runUntil(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 1, 10000));
        for (int i = 0; i < channels.getAdapter().getItemCount() && find(main.getWindow().getDecorView(), TextView.class, title) == null; i++) {
            channels.scrollToPosition(i);
            AppRun.runUntil(() -> find(main.getWindow().getDecorView(), TextView.class, title) != null, 1000);
        }
        View cover = find(main.getWindow().getDecorView(), TextView.class, title);
        assertNotNull(title + " shows", cover);
        while (!cover.isClickable()) cover = (View) cover.getParent();
        cover.performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Runs the book loader the intent starts until it starts the player, starts the media service
     * the app asked for, and starts the player, which binds it.
     */
    private MultimediaActivity open(Intent loaderIntent) {
        Activity loader = AppRun.start(loaderIntent).get();
        assertTrue("the loader opens the player", AppRun.runUntil(() -> Shadows.shadowOf(loader).peekNextStartedActivity() != null, 10000));
        Intent playerIntent = Shadows.shadowOf(loader).getNextStartedActivity();
        assertEquals(MultimediaActivity.class.getName(), playerIntent.getComponent().getClassName());
        service = startService();
        assertNotNull("the app started the media service", service);
        return (MultimediaActivity) AppRun.start(playerIntent).get();
    }

    /** The media service as the system runs it for the app's startService, ready to be bound. */
    private static MultimediaService startService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (MultimediaService.class.getName().equals(i.getComponent().getClassName())) {
                ServiceController<MultimediaService> c = Robolectric.buildService(MultimediaService.class, i)
                        .create().startCommand(0, 1);
                Shadows.shadowOf(app).setComponentNameAndServiceForBindService(i.getComponent(), c.get().onBind(i));
                return c.get();
            }
        }
        return null;
    }

    /** The video page's surface comes up, as the system does once the view is drawn. */
    private static void surfaceAvailable(MultimediaActivity player) {
        assertTrue(AppRun.runUntil(() -> video(player) != null && video(player).getView() != null, 5000));
        TextureView texture = find(video(player).getView(), TextureView.class, null);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    private static Fragment goodsPage(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_GOODS_PAY");
    }

    private static Fragment loginDialog(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG");
    }

    private static MultimediaVideoFragment video(MultimediaActivity player) {
        for (Fragment f : AppRun.fragments(player)) {
            if (f instanceof MultimediaVideoFragment) return (MultimediaVideoFragment) f;
        }
        return null;
    }

    /** The first visible view of the type (with this text, for a TextView and a text). */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
