package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Surface;

import com.android.awsomedemo.DemoTool;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.course.event.PlaybackStoppedEvent;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.exception.IllegalDataException;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.event.BuyNotifyEvent;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.event.LogoutNotifyEvent;
import com.bravano.vvportal.multimedia.event.MediaPlaybackEvent;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.multimedia.playback.player.AudioFocusManager;
import com.bravano.vvportal.multimedia.playback.player.PlayerManager;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.multimedia.subtitle.SubtitleLoader;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.preference.PrefUtils;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.tools.book.BookPayHelper;
import com.bravano.vvportal.bookopen.DurationFormatter;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.util.FileNameUtils;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.worker.subtitle.SubtitleFetcher;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BitmapHolder only to keep one surface snapshot: getBitmap and setBitmap read and
 * write surfaceBitmap, and onDestroy drops it.
 */
public class MultimediaService extends Service implements ImageLoader2.BitmapHolder {

    /**
     * Session state is static so static callers can set it while no instance is bound;
     * isPlaybackReady requires courseInfo, currentBook and playingLessonInfo all to be non-null,
     * and most instance methods return early without them.
     */
    private static MediaPlayInfo playingLessonInfo;
    private static Course courseInfo;
    private static ChapterInfo currentUser;
    private static Book currentBook;
    /**
     * Set only through setPendingLesson and cleared by clearSession; playPendingUri copies it into
     * previousLesson when token audio starts.
     */
    private static MediaItem2 pendingLesson;
    /**
     * previousLesson and previousCourse record what was pending when token audio last started;
     * resetPlayback clears both.
     */
    private static MediaItem2 previousLesson;
    private static Book previousCourse;
    /**
     * Set by requestCourseToken; loadTokenAudio copies it into currentCourseToken when a load
     * begins, so isCurrentCourseTokenSame compares the last loaded token with the last requested
     * one.
     */
    private static String requestedCourseToken;
    private static String currentCourseToken;
    /**
     * Seconds since the epoch as a decimal string, set by startPlaybackFromEvent and parsed with
     * Long.parseLong by the statistic loggers, which catch a NumberFormatException.
     */
    private static String startTimestamp;
    /**
     * Stays -1 until a book is set; afterwards it holds ViewUtils.getBookState for currentBook.
     * playLessonAt treats 1 as not downloaded, and loadCurrentCourse also treats 2 as locked.
     */
    private static int downloadState = -1;
    /**
     * -1 means no pending lesson; consumePendingLesson selects the lesson it names and sets it
     * back to -1.
     */
    private static int pendingLessonNo = -1;
    /**
     * While true the service plays token audio instead of lessons (see prepareFirstPlay,
     * togglePlayPause, onGain, onCompletion) and skips study and view statistics.
     */
    private static boolean forcedStop = false;

    private boolean subtitleShown;
    private Subtitle currentSubtitle;
    private Subtitle currentSubtitleInfo;
    /**
     * Set when a prepare was asked for while no listener offered a surface; setSurface replays
     * playMediaItem once a surface arrives.
     */
    private boolean pendingPrepare;
    /**
     * True between markPendingSeek and clearPendingSeek; loadTokenAudio reads it to avoid starting
     * a second download while one is loading.
     */
    private boolean pendingSeek;
    /**
     * Set when focus was lost while nothing was playing, so the next onGain does not start
     * playback that was never running.
     */
    private boolean skipNextFlag;
    private HlsRequestHandler localServer;
    /**
     * Returned by isPreparing; true while a trial lesson plays its trial URL because a login is
     * still required, and cleared by startLesson and tryResumeFromLogin.
     */
    private boolean waitingForLogin;

    private MediaItem2 currentLesson;
    /**
     * Holds a lesson playLessonAt refused as locked or not downloaded, so togglePlayPause can
     * retry it; each playLessonAt and a LoginCancelEvent reset it to null.
     */
    private MediaItem2 nextLesson;
    /**
     * Read from resources in onCreate; play and buffer progress are scaled to this maximum before
     * listeners see them.
     */
    private int seekBarMax;
    private DownloadStatusReceiver downloadReceiver;
    private AudioNoisyReceiver receiver;
    /**
     * cacheFile is the decrypted token audio that loadTokenAudio reuses; cacheFileCopy remembers
     * the last decrypted copy so decryptAudioFile can delete it once a different one replaces it.
     */
    private File cacheFile;
    private File cacheFileCopy;
    /**
     * lessonFile is where the current lesson's download lives (set by updateLessonFile),
     * decryptedFile its decrypted copy; the two last* fields let decryptLessonFile delete the copy
     * made for an earlier lesson.
     */
    private File lessonFile;
    private File decryptedFile;
    private File lastLessonFile;
    private File lastDecryptedFile;
    private boolean isDestroyed;
    /**
     * playerDuration comes from onPrepared or the selected lesson; playerPosition is the resume
     * point that startPlayback seeks to and updateLessonProgress saves.
     */
    private int playerDuration;
    private int playerPosition;
    /**
     * pauseOnBackground sets this after pausing and resumeOnForeground reads and clears it, so it
     * marks playback paused for the background rather than a subtitle setting.
     */
    private boolean subtitleEnabled;
    /**
     * Id of the item last handed to the player; onPrepared ignores a prepare that finishes after
     * currentLesson has changed to another id.
     */
    private int currentLessonId;

    private PlayerManager player;
    private io.reactivex.disposables.Disposable progressSubscription;
    /**
     * A synchronized set created in onCreate, because the progress timer notifies listeners from a
     * computation thread while the main thread adds and removes them.
     */
    private Set<PlaybackListener> playbackListeners;
    /**
     * Collects the background tasks (book reload, decryption, downloads, subtitles) so onDestroy
     * can dispose them all at once.
     */
    private CompositeDisposable statisticSubscription;
    /**
     * Non-null while a remote subtitle fetch runs; loadRemoteCourse starts no second fetch
     * meanwhile.
     */
    private io.reactivex.disposables.Disposable subtitleSubscription;

    private Bitmap surfaceBitmap;

    private IBinder binder = new LocalBinder();
    private boolean autoPlay = true;
    private PlayerManager.PlayerCallback playerCallback = new PlayerEventListener();
    private AudioFocusManager.FocusChangeListener playbackControl = new PlaybackControlListener();
    /**
     * Starts at 21080 and is raised by one for each port in use in startLocalServer; it is not
     * reset, so later servers first try the last port reached.
     */
    private int localServerPort = 21080;

    /**
     * Passes false so loadCurrentCourse still reports a locked or undownloaded book after a login
     * or logout.
     */
    private void reloadCurrentBook() {
        loadCurrentCourse(false);
    }

    /**
     * Progress is saved by syncPlaybackState before player.reset, so the lesson's last position
     * survives the reset; the stop statistic is logged first while currentLesson is still set.
     */
    private void resetPlayback() {
        logLessonStop();

        previousLesson = null;
        previousCourse = null;

        cancelProgressTimer();

        syncPlaybackState();

        Book book = currentBook;
        // Only an unfinished course posts PlaybackStoppedEvent; books and finished courses stop
        // without it.
        if (book != null && book.isCourse() && !currentBook.isCourseFinished()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackStoppedEvent());
        }

        player.reset();

        PlayerListenerBroadcaster.notifyReset(playbackListeners);
    }

    /**
     * Stops the local HLS server, if any, and drops the reference so startLocalServer can create a
     * fresh one.
     */
    private void disposeLocalServer() {
        HlsRequestHandler server = localServer;
        if (server != null) {
            server.stop();
            localServer = null;
        }
    }

    /**
     * Runs on every onStartCommand and after loadCurrentCourse reloads the book, and does nothing
     * until book, course and play info are all set. Example: an unpurchased paid book with payType
     * 2 and a user whose memberType is 1 gets trialLimited false; the same book with payType 3
     * gets true.
     */
    private void updatePlayInfo() {
        BookInfo info = currentBook;
        if (info != null && courseInfo != null && playingLessonInfo != null) {
            // Paid books not bought are trial-limited for type 3, and for type 2 only when the
            // user's member type is 2; free and bought books and other types are not.
            if (!info.isFree() && !info.isPurchased()) {
                int type = currentBook.payType;
                if (type != 3) {
                    if (type != 2) {
                        playingLessonInfo.trialLimited = false;
                    } else {
                        UserInfo user = BaseApplication.instance.userInfo;
                        if (user == null || user.memberType != 2) {
                            playingLessonInfo.trialLimited = false;
                        } else {
                            playingLessonInfo.trialLimited = true;
                        }
                    }
                } else {
                    playingLessonInfo.trialLimited = true;
                }
            } else {
                playingLessonInfo.trialLimited = false;
            }
            // Pushes the recomputed trial flag together with book and course into
            // MediaPlayInfo.update.
            MediaPlayInfo.update(currentBook, courseInfo, playingLessonInfo);
        }
    }

    /**
     * Clears book, user, course and play info together, and the pending lesson number, so
     * isPlaybackReady turns false.
     */
    private static void resetPlayInfo() {
        setPlaybackInfo(null, null, null, null);
        pendingLessonNo = -1;
    }

    /**
     * Clears only the token and pending-lesson state and lifts the forced stop; book, course and
     * play info are kept.
     */
    public static void clearSession() {
        requestedCourseToken = null;
        currentCourseToken = null;

        pendingLesson = null;

        setForcedStop(false);
    }

    /**
     * Without a book the previous downloadState is kept rather than reset.
     */
    private static void updateDownloadState() {
        Book book = currentBook;
        if (book != null) {
            downloadState = ViewUtils.getBookState(book, book.type, book.isFree());
        }
    }

    private void loadSeekBarMax() {
        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);
    }

    /**
     * Switches the session to forced stop (token audio) and clears book, course and play info,
     * then posts TypedMediaItem type 2 with no item, the same event clearFullSession posts.
     */
    public static void stopAndNotify() {
        setForcedStop(true);
        resetPlayInfo();

        org.greenrobot.eventbus.EventBus.getDefault().post(new TypedMediaItem(2, null));
    }

    /**
     * A width or height of 0 is not sent, so listeners only get a real video size; nothing is sent
     * for audio or under forced stop.
     */
    private void dispatchVideoSize() {
        if (!isForcedStop() && isPlayerReady()) {
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();

            if (width != 0 && height != 0) {
                PlayerListenerBroadcaster.notifyVideoSize(playbackListeners, width, height);
            }
        }
    }

    /**
     * Cancels any running timer first so only one polls. Every 500 ms the doOnNext body on a
     * computation thread reads the player and notifies listeners from that thread; the main-thread
     * subscriber does nothing and errors only go to LogUtil.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        progressSubscription = Flowable.interval(500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).doOnNext(aLong -> {
            boolean ready = hasCurrentLesson();
            int seekProgress = 0;
            MediaItem2 lesson;
            int bufferProgress;
            // Buffer progress is read only for video; for audio it stays 0, so the self-cancel
            // check below cannot pass unless seekBarMax is 0 and the timer runs until cancelled
            // elsewhere.
            if (ready && (lesson = currentLesson) != null && lesson.isVideo()) {
                bufferProgress = player.getBufferedProgress() * 1;
                PlayerListenerBroadcaster.notifyBufferProgress(playbackListeners, bufferProgress);
            } else {
                bufferProgress = 0;
            }

            // A position of 0 falls back to the stored playerPosition, so a player that has not
            // reported yet still shows the resume point.
            int position = player.getCurrentPosition();
            if (position == 0) {
                position = playerPosition;
            }

            int duration = playerDuration;
            // duration 0 means onPrepared has not stored a length yet, and progress stays 0
            // instead of being divided by zero.
            if (duration != 0) {
                seekProgress = PlaybackUtils.scaleProgress(position, duration, seekBarMax);
            }
            // Progress reaches listeners only while the player plays, so a paused bar keeps its
            // last value.
            if (isPlayerPlaying()) {
                PlayerListenerBroadcaster.notifyProgress(playbackListeners, seekProgress);
            }

            int max = seekBarMax;
            // Once both the buffer and playback have reached the seek bar maximum, the timer stops
            // itself; progress only resumes when startProgressTimer is called again.
            if (bufferProgress >= max && seekProgress >= max) {
                cancelProgressTimer();
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Long>) aLong -> {}, LogUtil::logError);
    }

    /**
     * Starts the service through the application context with a seconds timestamp extra;
     * onStartCommand then refreshes the trial flag through updatePlayInfo.
     */
    private static void startServiceIntent() {
        Intent intent = new Intent(BaseApplication.instance, MultimediaService.class);
        intent.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000L));
        BaseApplication.instance.startService(intent);
    }

    /**
     * Disposes the running timer but leaves the field set; the isDisposed check makes repeated
     * calls harmless.
     */
    private void cancelProgressTimer() {
        io.reactivex.disposables.Disposable subscription = progressSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            progressSubscription.dispose();
        }
    }

    /**
     * Once the login a trial needed has happened, marks the lesson authorized so playMediaItem
     * skips the trial branch and plays the full lesson. Returns true so onCompletion does not also
     * advance to the next lesson.
     */
    private boolean tryResumeFromLogin() {
        if (isPreparing()) {
            MediaItem2 lesson = currentLesson;
            if (lesson != null) {
                lesson.authorized = true;
                playMediaItem(lesson);
                waitingForLogin = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the current audio lesson finishes downloading. For a non-HLS lesson only an
     * encrypted file that exists is played, by decrypting it; any other case ends in handleError.
     * An HLS lesson is left alone here.
     */
    private void playDownloadedLesson() {
        updateLessonFile(currentLesson);
        if (!currentLesson.isHls()) {
            if (currentLesson.isEncrypted() && hasCurrentLesson()) {
                File file = lessonFile;
                if (file != null && file.exists()) {
                    MediaItem2 lesson = currentLesson;
                    if (lesson != null) {
                        prepareAndPlay(lesson);
                        // playCurrent sets up subtitles at once; the audio itself starts later,
                        // when the decryption started by prepareAndPlay completes.
                        playCurrent();
                        return;
                    }
                }
            }
            handleError();
        }
    }

    /**
     * HLS lessons and plain lessons are stored under different paths, so the flag selects which
     * FilePaths helper builds the file.
     */
    private static File getLessonFile(int bookId, String filePath, boolean hls) {
        if (hls) {
            return FilePaths.getHlsLessonFile(bookId, filePath);
        }
        return FilePaths.getLessonFile(bookId, filePath);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; unbindFrom is the matching
     * release.
     */
    public static void bindTo(Context context, ServiceConnection conn) {
        context.bindService(new Intent(context, MultimediaService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reacts only when the failed download is the current lesson of the current course and that
     * lesson is audio, since audio plays from the download and cannot continue; -1 extras never
     * match a real course and lesson pair.
     */
    private void onDownloadFailed(Intent intent) {
        if (isPlaybackReady()) {
            int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
            int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
            MediaItem2 lesson = currentLesson;
            if (lesson != null) {
                Course course = courseInfo;
                if (course != null
                        && courseId == course.courseId
                        && lessonNo == lesson.lessonNo
                        && lesson.isAudio()) {
                    handleError();
                }
            }
        }
    }

    /**
     * Preparation is asynchronous; playback starts from PlayerEventListener.onPrepared, not here.
     */
    private void playUri(Uri uri) {
        player.setDataSource(uri);
        player.prepareAsync();
    }

    /**
     * downloadState is recomputed every time the book changes, so the two stay in step.
     */
    public static void setCurrentBook(Book book) {
        currentBook = book;
        updateDownloadState();
    }

    /**
     * The book is set first so downloadState is computed for the new book; passing nulls clears
     * the session.
     */
    public static void setPlaybackInfo(Book book, ChapterInfo user, Course course, MediaPlayInfo playInfo) {
        setCurrentBook(book);
        setUserInfo(user);
        setCourse(course);
        setPlayInfo(playInfo);
    }

    public static void setUserInfo(ChapterInfo user) {
        currentUser = user;
    }

    public static void setCourse(Course course) {
        courseInfo = course;
    }

    /**
     * Used for the trial URL. Without a surface from any listener nothing is prepared and
     * pendingPrepare is set, so setSurface calls playMediaItem again later.
     */
    private void preparePlayback(MediaItem2 item, Uri uri) {
        if (PlayerListenerBroadcaster.hasSurface(playbackListeners)) {
            currentLessonId = item.id;

            playUri(uri);

            PlayerListenerBroadcaster.notifyPrepareStart(playbackListeners);

            pendingPrepare = false;
        } else {
            pendingPrepare = true;
        }
    }

    /**
     * Same surface rule as preparePlayback; the content statistic is logged only once preparation
     * has actually been started.
     */
    private void playOrDownload(MediaItem2 item, Uri uri, boolean local) {
        if (PlayerListenerBroadcaster.hasSurface(playbackListeners)) {
            if (local) {
                playLessonUri(item, uri);
            } else {
                playFromServer(item, uri);
            }

            PlayerListenerBroadcaster.notifyPrepareStart(playbackListeners);

            pendingPrepare = false;

            StatisticLogger.logContentEvent(item, currentBook);
        } else {
            pendingPrepare = true;
        }
    }

    public static void setPlayInfo(MediaPlayInfo lessonInfo) {
        playingLessonInfo = lessonInfo;
    }

    /**
     * clearSession runs first so stale tokens, the pending lesson and forced stop do not leak into
     * the new session; the timestamp is stored before logStartStatistics parses it.
     */
    public static void startPlaybackFromEvent(MediaPlaybackEvent event) {
        clearSession();

        setPlaybackInfo(event.book, event.user, event.course, event.lessonInfo);

        setPendingLessonNo(event.lessonNo);

        startServiceIntent();

        startTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);

        logStartStatistics();
    }

    /**
     * Runs on an io thread from prepareAndPlay. The emitter completes only when a decrypted file
     * exists and item is still the current lesson; otherwise neither onComplete nor onError is
     * called, so playIfCurrent does not run.
     */
    private void decryptLessonFile(io.reactivex.CompletableEmitter emitter, MediaItem2 item) {
        try {
            if (isPlaybackReady()) {
                // the decrypted copy of the previous lesson is no longer needed
                if (lastLessonFile != null && lessonFile != null && !lastLessonFile.equals(lessonFile)
                        && lastDecryptedFile != null) {
                    FilePaths.deleteFile(lastDecryptedFile);
                }
                String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0, 0, 0, 0, 0});
                if (courseInfo != null && currentBook != null && playingLessonInfo != null && lessonFile != null) {
                    File file = BitmapLoader.decrypt(FilePaths.getCourseDir(courseInfo.courseId),
                            lessonFile.getAbsolutePath(), key);
                    decryptedFile = file;
                    lastLessonFile = lessonFile;
                    lastDecryptedFile = file;
                    if (file != null && file.exists() && currentLesson != null && item.id == currentLesson.id) {
                        emitter.onComplete();
                    }
                }
            }
        } catch (Exception e) {
            MediaItem2 lesson = currentLesson;
            // A decryption error stops playback only if it belongs to the lesson still selected,
            // so a failure for an abandoned lesson does not reset the new one.
            if (lesson != null && item != null && item.id == lesson.id) {
                handleError();
            }
        }
    }

    /**
     * Decrypts downloaded token audio into the temp directory on an io thread and, on the main
     * thread, plays the result through playPendingUri; any error ends in handleError.
     */
    private void decryptAudioFile(File file) {
        statisticSubscription.add(io.reactivex.Completable.create(emitter -> {
            File current = cacheFile;
            if (current != null) {
                File previous = cacheFileCopy;
                // The older decrypted copy is deleted only when it differs from cacheFile, so the
                // copy about to be replayed is kept.
                if (previous != null && !previous.equals(current)) {
                    FilePaths.deleteFile(cacheFileCopy);
                }
            }
            String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0, 0, 0, 0, 0});
            File output = BitmapLoader.decrypt(FilePaths.getTempDir(), file.getAbsolutePath(), key);
            cacheFile = output;
            cacheFileCopy = output;
            if (output != null && output.exists()) {
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> playPendingUri(Uri.fromFile(cacheFile)),
                throwable -> handleError()));
    }

    /**
     * An empty or null URL is ignored; otherwise the token is stored and the service started so a
     * later loadTokenAudio can fetch it.
     */
    public static void requestCourseToken(String tokenUrl) {
        if (!TextUtils.isEmpty(tokenUrl)) {
            requestedCourseToken = tokenUrl;
            startServiceIntent();
        }
    }

    /**
     * Does nothing without a course. Example: fullWindow true with position -1 resumes at
     * item.lastPosition, with position 5000 at 5000, and fullWindow false always starts at 0; the
     * long is narrowed to int.
     */
    private void setCurrentLessonWithPosition(boolean fullWindow, MediaItem2 item, long position) {
        Course course = courseInfo;
        if (course != null) {
            this.currentLesson = item;
            course.currentLessonNo = item.lessonNo;
            course.currentIndex = item.index;
            playerPosition = fullWindow ? (position != -1L ? (int) position : item.lastPosition) : 0;
        }
    }

    /**
     * A lesson plays when its index is valid and it is free for this play info or its id is in the
     * book's paid ids. Example: item id 42 passes the second test when paidLessonIds contains
     * "42".
     */
    private boolean isPlayable(MediaItem2 item, MediaPlayInfo playInfo) {
        BookInfo info = currentBook;
        boolean pay = info != null && info.paidLessonIds.contains(String.valueOf(item.id));
        return item.index >= 0 && (playInfo.isFreeLesson(item.lessonNo) || pay);
    }

    /**
     * Play mode 2 replays the current index; any other mode moves to the next one. playLessonAt
     * returns false past the last lesson, which onCompletion turns into finishPlayback(true).
     */
    private boolean playDefaultNext() {
        if (currentLesson == null) {
            return false;
        }
        return playLessonAt(PrefUtils.getPlayMode() == 2 ? currentLesson.index : currentLesson.index + 1, false);
    }

    /**
     * Builds the streaming URL for a lesson file path through FileNameUtils.
     */
    private static String encodeToken(String tokenStr) {
        return FileNameUtils.getOnlineUrl(tokenStr, 22);
    }

    /**
     * Updates the stored state of the lesson at lessonNo and tells listeners; the notice is sent
     * even when PlaybackUtils.getPageAt finds no lesson.
     */
    private void setLessonDownloadState(int lessonNo, int state) {
        if (isPlaybackReady()) {
            MediaItem2 lesson = PlaybackUtils.getPageAt(courseInfo, lessonNo);
            if (lesson != null) {
                lesson.downloadState = state;
            }
            PlayerListenerBroadcaster.notifyLessonStateChanged(playbackListeners, lessonNo);
        }
    }

    public static void unbindFrom(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    /**
     * Remembers what was pending and the book in use before the token audio replaces them in the
     * player.
     */
    private void playPendingUri(Uri uri) {
        previousLesson = pendingLesson;
        previousCourse = currentBook;
        playUri(uri);
    }

    /**
     * HLS lessons are played through the local server, which builds its own URL, so uri is used
     * only for non-HLS lessons.
     */
    private void playLessonUri(MediaItem2 mi, Uri uri) {
        currentLessonId = mi.id;
        if (mi.isHls()) {
            startLocalServer(mi);
        } else {
            playUri(uri);
        }
    }

    /**
     * Unlike startPlayback it neither requests audio focus nor seeks, so a trial continues from
     * where the player is.
     */
    private void restartPlayer() {
        startProgressTimer();
        player.start();
        PlayerListenerBroadcaster.notifyPlay(playbackListeners);
    }

    /**
     * Only the current audio lesson of the current course is played on download; other lessons
     * just get their state updated by the caller.
     */
    private void onLessonDownloadComplete(int courseId, int lessonNo) {
        if (hasCurrentLesson()) {
            Course course = courseInfo;
            if (course != null) {
                MediaItem2 lesson = currentLesson;
                if (lesson != null && courseId == course.courseId && lessonNo == lesson.lessonNo && lesson.isAudio()) {
                    playDownloadedLesson();
                }
            }
        }
    }

    /**
     * For HLS the passed uri is ignored and a stream URL is built from the lesson and book ids; a
     * failure here (for example with no book set) ends in handleError.
     */
    private void playFromServer(MediaItem2 mi, Uri uri) {
        currentLessonId = mi.id;

        try {
            playUri(mi.isHls()
                    ? Uri.parse(MediaItem2.getStreamUrl(mi.id, currentBook.id, currentBook.identifier, currentBook.companyId))
                    : uri);
        } catch (Exception e) {
            handleError();
            e.printStackTrace();
        }
    }

    /**
     * With a full session, stop statistics are logged and the book, temp and offline course caches
     * cleared; otherwise only the temp cache. The service is then stopped and the same stop event
     * as stopAndNotify is posted.
     */
    public static void clearFullSession() {
        if (isPlaybackReady()) {
            logStopStatistics();
            BookManager.getInstance().clearBookCache(currentBook.id);
            BookManager.getInstance().clearTempCache();
            OfflineController.clearCourse(courseInfo.courseId);
        } else {
            BookManager.getInstance().clearTempCache();
        }
        BaseApplication.instance.stopService(new Intent(BaseApplication.instance, MultimediaService.class));
        org.greenrobot.eventbus.EventBus.getDefault().post(new TypedMediaItem(2, null));
    }

    /**
     * Posts PlaybackEvent only when the changed book is the one this session plays.
     */
    public static void notifyLessonChanged(int bookId) {
        BookInfo info = currentBook;
        if (info != null && courseInfo != null && playingLessonInfo != null && info.id == bookId) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackEvent());
        }
    }

    public static void postLessonProgress(int bookId, int purchaseType) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new BuyNotifyEvent(bookId, purchaseType));
    }

    /**
     * Mirrors registerReceivers: the download receiver through BroadcastHelper, the noisy receiver
     * through the context.
     */
    private void unregisterReceivers() {
        BroadcastHelper.unregister(downloadReceiver);
        unregisterReceiver(receiver);
    }

    /**
     * lessonNo is used as a list position here; playLessonAt has already checked its range. With
     * autoPlay on, a playing video is paused and the lesson at that position kept; otherwise
     * PlaybackUtils.findPageFromIndex chooses with mode 2, or mode 3 when listeners ask to skip
     * unavailable lessons.
     */
    private MediaItem2 getLessonAt(int lessonNo) {
        if (isPlaybackReady()) {
            Course course = courseInfo;
            if (course != null) {
                List<MediaItem2> lessons = course.mediaItems;
                if (lessons != null) {
                    MediaItem2 lesson = lessons.get(lessonNo);
                    if (lesson == null) {
                        return null;
                    }
                    if (autoPlay) {
                        MediaItem2 current = currentLesson;
                        if (current != null && current.isVideo()) {
                            pausePlayback();
                        } else {
                            lesson = PlaybackUtils.findPageFromIndex(courseInfo, lessonNo, 2);
                        }
                    } else if (PlayerListenerBroadcaster.shouldSkipUnavailable(playbackListeners)) {
                        lesson = PlaybackUtils.findPageFromIndex(courseInfo, lessonNo, 3);
                        // No lesson found while skipping means nothing playable remains, which
                        // listeners are told as reaching the last lesson.
                        if (lesson == null) {
                            PlayerListenerBroadcaster.notifyLastLesson(playbackListeners);
                        }
                    }
                    return lesson;
                }
            }
        }
        return null;
    }

    /**
     * Applies a download progress percentage to a lesson. The current audio lesson's progress is
     * also sent scaled by 1000. Only purchased books, lessons within trialCount or paid lessons
     * store it; example: progress 40 also sets downloadState 1, while 100 leaves the state to
     * onLessonDownloadOK.
     */
    private void setLessonProgress(int lessonNo, int progress) {
        if (isPlaybackReady() && currentBook != null) {
            Course course = courseInfo;
            if (course != null) {
                MediaItem2 lesson = course.getLesson(lessonNo);
                if (lesson != null) {
                    if (lessonNo == courseInfo.currentLessonNo && lesson.isAudio()) {
                        PlayerListenerBroadcaster.notifyCurrentDownloadProgress(playbackListeners, progress * 1000);
                    }

                    if (BookPayHelper.isPurchased(currentBook)
                            || lessonNo <= courseInfo.trialCount
                            || currentBook.paidLessonIds.contains(String.valueOf(lesson.id))) {
                        lesson.progress = progress;

                        if (progress < 100 && lesson.downloadState != 1) {
                            lesson.downloadState = 1;
                        }

                        PlayerListenerBroadcaster.notifyLessonProgress(playbackListeners, lessonNo);
                    }
                }
            }
        }
    }

    /**
     * Pairs with clearPendingSeek: every path that starts loading must end in clearPendingSeek,
     * otherwise listeners keep showing loading.
     */
    private void markPendingSeek() {
        pendingSeek = true;
        PlayerListenerBroadcaster.notifyLoadingStart(playbackListeners);
    }

    public static void setPendingLessonNo(int lessonNo) {
        pendingLessonNo = lessonNo;
    }

    /**
     * Order matters: server stopped, player reset with progress saved, loading ended, then the
     * error notice. handleError passes true; a blocked network passes false.
     */
    private void releasePlayerState(boolean error) {
        disposeLocalServer();
        resetPlayback();
        clearPendingSeek();
        PlayerListenerBroadcaster.notifyError(playbackListeners, error);
    }

    /**
     * Logs the end of a book view only for non-course, online books outside forced stop, using the
     * session's start timestamp.
     */
    private static void logStopStatistics() {
        try {
            if (!isForcedStop() && currentBook != null && !currentBook.isCourse() && !currentBook.isOffline()) {
                Book book = currentBook;
                StatisticLogger.logBookView(false, book.id, book.companyId, 0, Long.parseLong(startTimestamp),
                        book.isFree(), book.pageNo, 1, book.getChargeType());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the book from both databases on an io thread, closing both in finally even when the
     * read throws. If no book is found the Single emits nothing and the UI is not updated.
     */
    private void loadCurrentCourse(boolean isPurchaseStatusChanged) {
        Book book = currentBook;
        if (book != null) {
            Course course = courseInfo;
            if (course != null) {
                MediaPlayInfo playInfo = playingLessonInfo;
                if (playInfo != null) {
                    statisticSubscription.add(Single.create((SingleOnSubscribe<Book>) ob -> {
                        DatabaseConnection dbConn = DatabaseManager.getInstance().openDatabase();
                        DbConnection dbConnHLS = CourseDatabase.getInstance().openDatabase();
                        try {
                            Book result = BookDao.getInstance().getBook(dbConn, dbConnHLS, book.id);
                            if (result != null) {
                                ob.onSuccess(result);
                            }
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                            CourseDatabase.getInstance().closeDatabase();
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
                        // setCurrentBook recomputes downloadState before it is read below, and
                        // updatePlayInfo recomputes the trial flag for the fresh book.
                        setCurrentBook(result);

                        updatePlayInfo();

                        int state = downloadState;
                        if (state == 2) {
                            // After a purchase change the locked and not-downloaded notices are
                            // suppressed; any other state triggers a course sync through
                            // DataSyncManager.
                            if (!isPurchaseStatusChanged) {
                                PlayerListenerBroadcaster.notifyLessonLocked(playbackListeners, (MediaItem2) null);
                            }
                        } else if (state == 1) {
                            if (!isPurchaseStatusChanged) {
                                PlayerListenerBroadcaster.notifyBookNotDownloaded(playbackListeners);
                            }
                        } else {
                            DataSyncManager.getInstance().checkCourse(course.courseId, course.companyId, playInfo.userId);
                        }
                        PlayerListenerBroadcaster.notifyCourseUpdated(playbackListeners);
                    }, LogUtil::logError));
                }
            }
        }
    }

    /**
     * -1 never matches, so an unset currentLessonId makes onPrepared drop the result unless forced
     * stop is on.
     */
    private boolean isLessonCurrent(int lessonId) {
        if (lessonId != -1) {
            MediaItem2 lesson = currentLesson;
            if (lesson != null && lessonId == lesson.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides the view statistic it starts a points action through PointIntentService; nothing
     * runs for courses, offline books or under forced stop.
     */
    private static void logStartStatistics() {
        try {
            if (!isForcedStop() && currentBook != null && !currentBook.isCourse() && !currentBook.isOffline()) {
                Book book = currentBook;
                StatisticLogger.logBookView(true, book.id, book.companyId, 0, Long.parseLong(startTimestamp),
                        book.isFree(), book.pageNo, 1, book.getChargeType());
                PointIntentService.startAction(8, 0L);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts on an io thread and plays on the main thread; the task is kept in the composite so
     * onDestroy can dispose it.
     */
    private void prepareAndPlay(MediaItem2 mi) {
        statisticSubscription.add(io.reactivex.Completable.create(emitter -> decryptLessonFile(emitter, mi))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> playIfCurrent(mi), throwable -> handleError()));
    }

    public static void setForcedStop(boolean stop) {
        forcedStop = stop;
    }

    private void logLessonStudy() {
        if (!isForcedStop()) {
            Book book = currentBook;
            if (book != null) {
                MediaItem2 lesson = currentLesson;
                if (lesson != null) {
                    StatisticService.startViewerStudy(this, book, null, startTimestamp);
                    StatisticService.startLessonStudy(this, book, lesson, startTimestamp);
                }
            }
        }
    }

    /**
     * Drops a decryption result that arrives after the user moved to another lesson.
     */
    private void playIfCurrent(MediaItem2 item) {
        if (isLessonCurrent(item.id)) {
            try {
                playLocalFile(item);
            } catch (Exception e) {
                e.printStackTrace();
                handleError();
            }
        }
    }

    private void logLessonStop() {
        if (!isForcedStop()) {
            Book book = currentBook;
            if (book != null) {
                MediaItem2 lesson = currentLesson;
                if (lesson != null) {
                    StatisticService.startViewerStudyWithLesson(this, book, null, startTimestamp, lesson);
                }
            }
        }
    }

    /**
     * An HLS lesson goes to the local server, which ignores the URI built here; other lessons play
     * the decrypted copy.
     */
    private void playLocalFile(MediaItem2 mi) {
        playLessonUri(mi, Uri.fromFile(mi.isHls() ? lessonFile : decryptedFile));
    }

    private void clearPendingSeek() {
        pendingSeek = false;
        PlayerListenerBroadcaster.notifyLoadingEnd(playbackListeners);
    }

    /**
     * Replaces any running server. On an address-in-use error it retries with the next port, for
     * example 21080 then 21081, and gives up with an error once the port reaches 65535. Other
     * IOExceptions are logged and the server started is still used.
     */
    private void startLocalServer(MediaItem2 mi) {
        disposeLocalServer();
        HlsRequestHandler server = localServer = new HlsRequestHandler(localServerPort);
        try {
            server.start();
        } catch (IOException e) {
            String message = e.getMessage();
            if (message != null && message.equals("bind failed: EADDRINUSE (Address already in use)")) {
                // retry on the next port
                if (++localServerPort >= 65535) {
                    releasePlayerState(true);
                    return;
                }
                startLocalServer(mi);
                return;
            }
            LogUtil.logError(e);
        }
        HlsRequestHandler current = localServer;
        if (current == null) {
            releasePlayerState(true);
            return;
        }
        BookInfo info = currentBook;
        // The server gets the lesson and book identity it serves, then the player is pointed at it
        // on the current port.
        current.setLesson(mi, info.id, info.identifier, info.companyId);
        try {
            playUri(Uri.parse(MediaItem2.getLocalServerUrl(mi.id, currentBook.id, currentBook.identifier,
                    currentBook.companyId, localServerPort)));
        } catch (Exception e) {
            LogUtil.logError(e);
            releasePlayerState(true);
        }
    }

    /**
     * Every playback failure goes through here, so listeners always see an error notice with the
     * flag set to true.
     */
    private void handleError() {
        releasePlayerState(true);
    }

    /**
     * HLS is streamed directly. Other lessons (audio here) are paused and downloaded through
     * DataSyncManager; playback then starts from onLessonDownloadOK through
     * onLessonDownloadComplete and playDownloadedLesson.
     */
    private void playNetwork(MediaItem2 item) {
        if (item.isHls()) {
            playFromServer(item, null);
        } else {
            if (isPlayerPlaying()) {
                pausePlayback();
            }
            DataSyncManager manager = DataSyncManager.getInstance();
            Course course = courseInfo;
            manager.downloadLesson(course.courseId,
                    course.companyId,
                    2,
                    playingLessonInfo.userId,
                    course.currentLessonNo);
        }
    }

    public static Book getCurrentBook() {
        return currentBook;
    }

    /**
     * Audio path of startLesson. Only a downloaded lesson (downloadState 3, file present) plays
     * locally; otherwise it is fetched over the network, and a blocked network stops playback with
     * a non-error notice.
     */
    private void prepareLesson(MediaItem2 mediaItem) {
        updateLessonFile(mediaItem);
        Book book = currentBook;
        if (book != null && courseInfo != null && playingLessonInfo != null) {
            StatisticLogger.logContentEvent(mediaItem, book);
            File file = lessonFile;
            if (file != null && file.exists() && mediaItem.downloadState == 3) {
                if (mediaItem.isHls()) {
                    playLocalFile(mediaItem);
                } else {
                    prepareAndPlay(mediaItem);
                }
            } else if (!NetworkUtils.isNetworkBlocked()) {
                playNetwork(mediaItem);
            } else {
                releasePlayerState(false);
            }
        } else {
            handleError();
        }
    }

    public static Course getCourseInfo() {
        return courseInfo;
    }

    /**
     * Audio goes through prepareLesson, video through playMediaItem; any other type throws, which
     * playLessonAt catches and turns into handleError.
     */
    private void startLesson(MediaItem2 currentLesson) throws IllegalDataException {
        waitingForLogin = false;
        if (currentLesson.isAudio()) {
            prepareLesson(currentLesson);
        } else {
            if (!currentLesson.isVideo()) {
                throw new IllegalDataException("lesson type illegal");
            }
            PlayerListenerBroadcaster.notifyVideoLessonStart(playbackListeners);
            playMediaItem(currentLesson);
        }
    }

    public static MediaPlayInfo getPlayingLessonInfo() {
        return playingLessonInfo;
    }

    /**
     * Video path, also used to replay after login or once a surface appears. A trial book that
     * needs login plays the trial URL first; otherwise a downloaded file with downloadState 3
     * plays locally and anything else is streamed.
     */
    private void playMediaItem(MediaItem2 lesson) {
        if (lesson == null) {
            return;
        }
        Book book = currentBook;
        if (book != null && courseInfo != null && playingLessonInfo != null) {
            boolean isTrial = book.isTrial();
            boolean isLocal = true;
            // authorized is set by tryResumeFromLogin and cleared when playLessonAt switches
            // lessons, so each lesson needs its own login check.
            if (isTrial && NetworkUtils.needLogin() && !lesson.authorized) {
                // a trial lesson needs a login before the full lesson is played
                waitingForLogin = true;
                preparePlayback(lesson, Uri.parse(currentBook.getTrialUrl()));
                return;
            }
            File file = getLessonFile(lesson.bookId, lesson.filePath, lesson.isHls());
            Uri uri;
            if (file != null && file.exists() && lesson.downloadState == 3) {
                uri = Uri.fromFile(file);
            } else {
                // Marks online streaming so the receiver's action_no_wifi_deny_click can stop the
                // video; playLessonAt clears the flag before each new lesson.
                BaseApplication.instance.streamingOnline = true;
                boolean blocked = NetworkUtils.isNetworkBlocked();
                isLocal = false;
                if (blocked) {
                    releasePlayerState(false);
                    return;
                }
                uri = Uri.parse(encodeToken(lesson.filePath));
            }
            playOrDownload(lesson, uri, isLocal);
        } else {
            handleError();
        }
    }

    public static Book getPreviousCourse() {
        return previousCourse;
    }

    /**
     * Must run before lessonFile is read; prepareLesson and playDownloadedLesson call it first.
     */
    private void updateLessonFile(MediaItem2 item) {
        lessonFile = item.isHls()
                ? FilePaths.getHlsLessonFile(item.bookId, item.filePath)
                : FilePaths.getLessonFile(item.bookId, item.filePath);
    }

    public static MediaItem2 getPreviousLesson() {
        return previousLesson;
    }

    public static void setPendingLesson(MediaItem2 lesson) {
        pendingLesson = lesson;
    }

    public static String getCurrentCourseToken() {
        return currentCourseToken;
    }

    public static ChapterInfo getCurrentUser() {
        return currentUser;
    }

    public static MediaItem2 getPendingLesson() {
        return pendingLesson;
    }

    /**
     * Download actions arrive through BroadcastHelper, while the noisy-audio broadcast is a system
     * broadcast registered on the context.
     */
    private void registerReceivers() {
        downloadReceiver = new DownloadStatusReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("lesson_download_start");
        downloadFilter.addAction("lesson_download_stop");
        downloadFilter.addAction("lesson_download_update_progress");
        downloadFilter.addAction("lesson_download_wait");
        downloadFilter.addAction("lesson_download_error");
        downloadFilter.addAction("multimedia_play_btn_enable");
        downloadFilter.addAction("action_no_wifi_deny_click");
        BroadcastHelper.register(downloadReceiver, downloadFilter);

        registerReceiver(receiver = new AudioNoisyReceiver(), new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
    }

    public static boolean isPlaybackReady() {
        return courseInfo != null && currentBook != null && playingLessonInfo != null;
    }

    private boolean isPlayerPrepared() {
        return player.isPrepared();
    }

    public static boolean isForcedStop() {
        return forcedStop;
    }

    private void notifyAudioLoading() {
        PlayerListenerBroadcaster.notifyTokenAudioLoading(playbackListeners);
    }

    public static void postEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutNotifyEvent());
    }

    private void notifyEnded() {
        PlayerListenerBroadcaster.notifyAutoNext(playbackListeners);
    }

    public boolean isSubtitleEnabled() {
        return subtitleEnabled;
    }

    /**
     * Both tokens must be non-empty and equal; two empty tokens count as different.
     */
    public boolean isCurrentCourseTokenSame() {
        return !TextUtils.isEmpty(currentCourseToken)
                && !TextUtils.isEmpty(requestedCourseToken)
                && currentCourseToken.equals(requestedCourseToken);
    }

    public boolean isSubtitleShown() {
        return subtitleShown;
    }

    public boolean hasCourseToken() {
        return !TextUtils.isEmpty(currentCourseToken);
    }

    /**
     * Only a playing video is paused for the background, and the flag lets resumeOnForeground
     * restart only what it paused.
     */
    public void pauseOnBackground() {
        if (isPlayerReady() && isPlayerPlaying()) {
            pausePlayback();
            setSubtitleEnabled(true);
        }
    }

    /**
     * A trial waiting for login restarts without seeking; otherwise startPlayback resumes from
     * playerPosition.
     */
    public void resumeOnForeground() {
        if (isPlayerReady() && isSubtitleEnabled()) {
            if (isPreparing()) {
                restartPlayer();
            } else {
                startPlayback();
            }
            setSubtitleEnabled(false);
        }
    }

    /**
     * Under forced stop the token audio plays; otherwise the pending lesson is selected and the
     * course's current index resumed. Then isDestroyed is set, and only onCreate sets it back to
     * false.
     */
    public void prepareFirstPlay() {
        if (isForcedStop()) {
            playTokenAudio();
        } else {
            consumePendingLesson();
            resumePlayback();
        }
        markDestroyed();
    }

    /**
     * Unlike prepareFirstPlay, resumes only if a pending lesson was actually selected.
     */
    public void restorePlayback() {
        if (isForcedStop()) {
            playTokenAudio();
        } else if (consumePendingLesson()) {
            resumePlayback();
        }
    }

    public void onLoginSucceeded() {
        reloadCurrentBook();
    }

    public void onLogoutSucceeded() {
        reloadCurrentBook();
    }

    /**
     * Trial preview: only restart if paused. Otherwise: pause when playing, start when prepared
     * and no refused lesson waits, play token audio under forced stop, else reload the current
     * lesson.
     */
    public void togglePlayPause() {
        if (isPreparing()) {
            if (!isPlayerPlaying()) {
                restartPlayer();
            }
            return;
        }
        if (isPlayerPlaying()) {
            pausePlayback();
        } else if (isPlayerPrepared() && nextLesson == null) {
            startPlayback();
        } else if (isForcedStop()) {
            playTokenAudio();
        } else {
            MediaItem2 item = currentLesson;
            if (item == null) {
                return;
            }
            // A lesson refused earlier is reloaded at its saved position only if it has one;
            // otherwise it starts from 0.
            boolean restorePosition = nextLesson != null && item.lastPosition != 0;
            playLessonAt(currentLesson.index, restorePosition);
        }
    }

    public void pausePlayback() {
        finishPlayback(false);
    }

    /**
     * Passing fullWindow true makes playLessonAt resume at the lesson's lastPosition.
     */
    public void resumePlayback() {
        if (isPlaybackReady()) {
            playLessonAt(courseInfo.currentIndex, true);
        }
    }

    /**
     * Going past either end is reported by playLessonAt through notifyLastLesson or
     * notifyFirstLesson and returns false.
     */
    public boolean playNextLesson() {
        MediaItem2 lesson = currentLesson;
        if (lesson == null) {
            return false;
        }
        return playLessonAt(lesson.index + 1, false);
    }

    public boolean playPreviousLesson() {
        MediaItem2 lesson = currentLesson;
        if (lesson == null) {
            return false;
        }
        return playLessonAt(lesson.index - 1, false);
    }

    public void playTokenAudio() {
        loadTokenAudio(false);
    }

    /**
     * Also forgets the decrypted token audio, so the next loadTokenAudio fetches or decrypts it
     * again.
     */
    public void clearLesson() {
        resetPlayback();
        disposeLocalServer();
        playerPosition = 0;
        cacheFile = null;
    }

    /**
     * Outside forced stop, a video with autoPlay on is left alone, and a current lesson that is no
     * longer playable hands over to the course's last lesson through playLessonAt.
     */
    public void startPlayback() {
        if (!isForcedStop()) {
            MediaItem2 lesson = currentLesson;
            if (lesson != null && lesson.isVideo() && autoPlay) {
                return;
            }
            MediaItem2 current = currentLesson;
            if (current != null && courseInfo != null) {
                MediaPlayInfo playInfo = playingLessonInfo;
                if (playInfo != null && !isPlayable(current, playInfo)) {
                    List<MediaItem2> lessons = courseInfo.mediaItems;
                    if (lessons != null) {
                        playLessonAt(lessons.get(lessons.size() - 1).index, false);
                        return;
                    }
                }
            }
        }
        // Playback needs audio focus; a refusal is treated as a playback error. The seek and study
        // log are skipped while a trial waits for login.
        if (player.requestAudioFocus()) {
            startProgressTimer();
            if (!isPreparing()) {
                player.seekTo(playerPosition);
            }
            player.start();
            if (!isPreparing()) {
                logLessonStudy();
            }
            PlayerListenerBroadcaster.notifyPlay(playbackListeners);
        } else {
            handleError();
        }
    }

    public void markDestroyed() {
        isDestroyed = true;
    }

    void markSubtitleAvailable() {
        PlayerListenerBroadcaster.notifySubtitleAvailable(playbackListeners);
        subtitleShown = true;
    }

    public void pauseAndLoad() {
        tryResumeFromLogin();
    }

    @Override
    public Bitmap getBitmap() {
        return surfaceBitmap;
    }

    /**
     * While playing it seeks directly. Otherwise the position is stored as the lesson's
     * lastPosition and the lesson is reloaded. Example: seekTo(30000) while paused makes
     * resumePlayback start the current index at 30000.
     */
    public void seekTo(int position) {
        if (currentLesson != null && courseInfo != null) {
            this.playerPosition = position;
            if (isPlayerPlaying()) {
                player.seekTo(position);
            } else {
                MediaItem2 item = PlaybackUtils.getPageAt(courseInfo, currentLesson.index);
                if (item != null) {
                    item.lastPosition = this.playerPosition;
                    resumePlayback();
                }
            }
        }
    }

    /**
     * Reloads the book when it or a membership was bought; true suppresses the locked and
     * not-downloaded notices during the reload.
     */
    public void onPurchaseStatus(int bookId, int purchaseType) {
        if ((BookTypes.isBookPurchase(purchaseType)
                && currentBook != null
                && currentBook.id == bookId)
                || BookTypes.isMemberPurchase(purchaseType)) {
            loadCurrentCourse(true);
        }
    }

    /**
     * Loads a local subtitle on an io thread; a null result emits nothing. On the main thread it
     * is used only if the same audio lesson is still current and the subtitle is non-empty and
     * matches book, lesson id and name.
     */
    public void loadSubtitle(int bookId, int lessonId, String lessonName) {
        statisticSubscription.add(Single.create((SingleOnSubscribe<Subtitle>) ob -> {
            Subtitle subtitle = SubtitleLoader.loadSubtitle(bookId, lessonId, lessonName);
            if (subtitle != null) {
                ob.onSuccess(subtitle);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subtitle -> {
            if (currentBook != null
                    && currentLesson != null
                    && currentLesson.isAudio()
                    && currentLesson.hasSubtitle()
                    && bookId == currentBook.id
                    && currentLesson.name.equals(lessonName)
                    && subtitle != null
                    && subtitle.bookId == currentBook.id
                    && !subtitle.items.isEmpty()
                    && subtitle.lessonId == currentLesson.id
                    && subtitle.name.equals(currentLesson.name)) {
                currentSubtitle = subtitle;
                PlayerListenerBroadcaster.notifySubtitleLoaded(playbackListeners, subtitle, currentLesson);
                refreshSubtitle();
            }
        }, e -> {}));
    }

    /**
     * At most one fetch at a time. On success the downloaded subtitle is loaded through the video
     * path when the current lesson is video, else through the audio path, provided the lesson name
     * still matches.
     */
    public void loadRemoteCourse(int bookId, String lessonName) {
        if (subtitleSubscription == null) {
            io.reactivex.disposables.Disposable subscription = subtitleSubscription = SubtitleFetcher.fetch(bookId, lessonName)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        MediaItem2 item = getCurrentLesson();
                        if (item != null && item.hasSubtitle() && item.name.equals(lessonName)) {
                            boolean video = isPlayerReady();
                            int lessonId = item.id;
                            if (video) {
                                loadRemoteSubtitleInfo(bookId, lessonId, lessonName);
                            } else {
                                loadSubtitle(bookId, lessonId, lessonName);
                            }
                        }

                        // Removing the finished fetch and clearing the field lets the next lesson
                        // start its own fetch.
                        statisticSubscription.remove(subtitleSubscription);
                        subtitleSubscription = null;
                    }, e -> {});
            statisticSubscription.add(subscription);
        }
    }

    @Override
    public void setBitmap(Bitmap surfaceBitmap) {
        this.surfaceBitmap = surfaceBitmap;
    }

    /**
     * The surface always goes to the player first; a deferred prepare is then replayed, but only
     * for a video lesson.
     */
    public void setSurface(Surface surface) {
        player.setSurface(surface);
        if (pendingPrepare) {
            pendingPrepare = false;
            if (isPlayerReady()) {
                try {
                    playMediaItem(currentLesson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Audio subtitle entry point: loads a subtitle when none is held, otherwise just recomputes
     * the line for the current position.
     */
    public void onLessonChanged(MediaItem2 mediaItem) {
        if (currentSubtitle == null) {
            loadLessonSource(mediaItem);
        } else {
            refreshSubtitle();
        }
    }

    public void addPlaybackListener(PlaybackListener listener) {
        if (listener != null) {
            playbackListeners.add(listener);
        }
    }

    /**
     * Finds the recorded lesson and plays it at the material position, or at its lastPosition when
     * mrLast is null. Example: record index 3 with id 17 plays index 3 if that item's id is 17;
     * otherwise the list is searched for id 17.
     */
    public void seekToRecord(MediaRecord lastR, MaterialRecord mrLast) {
        try {
            if (courseInfo != null) {
                long p;
                if (mrLast == null) {
                    p = -1L;
                } else {
                    // The material position is rounded to a whole position value.
                    p = Math.round(mrLast.materialPosition);
                }
                int lessonSize = courseInfo.mediaItems.size();
                boolean found;
                if (lastR.lessonIndex >= 0 && lastR.lessonIndex <= lessonSize - 1
                        && courseInfo.mediaItems.get(lastR.lessonIndex).id == lastR.lessonId) {
                    playLessonAt(lastR.lessonIndex, true, p);
                    found = true;
                } else {
                    found = false;
                }

                if (!found) {
                    for (int i = 0; i < lessonSize; i++) {
                        if (courseInfo.mediaItems.get(i).id == lastR.lessonId) {
                            playLessonAt(i, true, p);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current lesson as the course position and saves its resume point. Example:
     * duration 60000 and position 59500 differ by under 1000, so 0 is saved; position 30000 saves
     * 30000; with no duration the position is saved as is.
     */
    public void updateLessonProgress(boolean completed) {
        if (hasCurrentLesson()) {
            MediaItem2 lesson = currentLesson;
            if (lesson != null) {
                Course course = courseInfo;
                if (course != null) {
                    course.currentLessonNo = lesson.lessonNo;
                    course.currentIndex = lesson.index;
                    int savedPosition = 0;
                    // A completed lesson keeps playerPosition at its end but saves 0, so it
                    // restarts from the beginning.
                    if (completed) {
                        playerPosition = lesson.duration;
                        lesson.lastPosition = savedPosition;
                    } else if (playerPosition != playerDuration) {
                        if (playerDuration <= 0 || Math.abs(playerDuration - playerPosition) >= 1000) {
                            savedPosition = playerPosition;
                        }
                        currentLesson.lastPosition = savedPosition;
                    }

                    DurationFormatter.saveLessonProgress(currentLesson.lastPosition, currentBook, currentLesson,
                            courseInfo, completed);
                }
            }
        }
    }

    public boolean playLessonAt(int lessonNo, boolean fullWindow) {
        return playLessonAt(lessonNo, fullWindow, -1L);
    }

    /**
     * Shows loading, saves the old lesson's progress, checks bounds, resolves the lesson, then
     * plays it if allowed or reports it locked or not downloaded. Returns true only when a lesson
     * started; any exception ends in handleError.
     */
    public boolean playLessonAt(int lessonNo, boolean fullWindow, long position) {
        try {
            if (isPlaybackReady()) {
                BaseApplication.instance.streamingOnline = false;

                markPendingSeek();

                syncPlaybackState();

                if (lessonNo < 0) {
                    PlayerListenerBroadcaster.notifyFirstLesson(playbackListeners);
                    clearPendingSeek();
                    return false;
                }
                if (lessonNo > courseInfo.mediaItems.size() - 1) {
                    PlayerListenerBroadcaster.notifyLastLesson(playbackListeners);
                    clearPendingSeek();
                    return false;
                }

                MediaItem2 currentLesson = getLessonAt(lessonNo);
                nextLesson = null;

                if (currentLesson == null) {
                    clearPendingSeek();
                    return false;
                }

                if (isPlayable(currentLesson, playingLessonInfo)) {
                    // Switching to another lesson revokes the previous lesson's login
                    // authorization.
                    if (this.currentLesson != null && currentLesson.id != this.currentLesson.id) {
                        this.currentLesson.authorized = false;
                    }

                    // The old timer must stop before currentLesson changes so it does not report
                    // the new lesson with old values.
                    cancelProgressTimer();

                    this.currentLesson = currentLesson;

                    setCurrentLessonWithPosition(fullWindow, currentLesson, position);

                    // Saves the new position into the course right away so the stored course
                    // position matches the lesson being started.
                    syncPlaybackState();

                    startLesson(this.currentLesson);

                    PlayerListenerBroadcaster.notifyLessonChanged(playbackListeners, this.currentLesson);
                    return true;
                }
                // downloadState 1 means the book is not downloaded; any other refusal is a locked
                // lesson, which is remembered in nextLesson.
                if (downloadState == 1) {
                    PlayerListenerBroadcaster.notifyBookNotDownloaded(playbackListeners);
                } else {
                    PlayerListenerBroadcaster.notifyLessonLocked(playbackListeners, currentLesson);
                }
                nextLesson = currentLesson;
                clearPendingSeek();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError();
        }

        return false;
    }

    /**
     * Moves the player at once; setPosition below only stores the value for the next start.
     */
    public void setPlayerPosition(int position) {
        playerPosition = position;
        player.seekTo(position);
    }

    /**
     * Video counterpart of loadSubtitle: it needs the current lesson to be video, but
     * SubtitleLoader's result is taken as given and a null one is rejected on delivery.
     */
    public void loadRemoteSubtitleInfo(int bookId, int lessonId, String lessonName) {
        statisticSubscription.add(Single.create((SingleOnSubscribe<Subtitle>) ob ->
                ob.onSuccess(SubtitleLoader.loadSubtitleData(bookId, lessonId, lessonName)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subtitleData -> {
            if (currentBook != null
                    && currentLesson != null
                    && isPlayerReady()
                    && currentLesson.hasSubtitle()
                    && bookId == currentBook.id
                    && currentLesson.name.equals(lessonName)
                    && subtitleData != null
                    && !subtitleData.items.isEmpty()
                    && subtitleData.lessonId == currentLesson.id
                    && subtitleData.bookId == currentBook.id
                    && subtitleData.name.equals(currentLesson.name)) {
                currentSubtitleInfo = subtitleData;
                refreshSubtitleInfo();
            }
        }, e -> {}));
    }

    /**
     * Reuses subtitle data already held for a video; otherwise starts loading it.
     */
    public void onVideoLessonChanged(MediaItem2 mediaItem) {
        Subtitle data = currentSubtitleInfo;
        if (data != null && !data.items.isEmpty()) {
            refreshSubtitleInfo();
        } else {
            loadLessonSourceData(mediaItem);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    /**
     * clear true treats the lesson as completed and resets the player; false only pauses, keeping
     * the player prepared for togglePlayPause.
     */
    public void finishPlayback(boolean clear) {
        logLessonStop();
        cancelProgressTimer();
        updateLessonProgress(clear);
        if (clear) {
            resetPlayback();
        } else {
            player.pause();
            PlayerListenerBroadcaster.notifyPause(playbackListeners);
        }
    }

    /**
     * Returns whether a pending lesson was selected, which restorePlayback uses to decide whether
     * to resume.
     */
    public boolean consumePendingLesson() {
        if (pendingLessonNo != -1) {
            selectPendingLesson();
            pendingLessonNo = -1;
            return true;
        }
        return false;
    }

    public void clearCurrentSubtitle() {
        currentSubtitle = null;
        PlayerListenerBroadcaster.notifySubtitleCleared(playbackListeners);
    }

    public void setPosition(int position) {
        playerPosition = position;
    }

    /**
     * A subtitle file already on disk is loaded locally; otherwise it is fetched remotely first.
     */
    public void loadLessonSource(MediaItem2 mediaItem) {
        BookInfo info = currentBook;
        if (info != null) {
            try {
                int bookId = info.id;
                String lessonName = mediaItem.name;
                File subtitleFile = FilePaths.getSubtitleFile(bookId, lessonName);
                if (subtitleFile != null) {
                    if (subtitleFile.exists()) {
                        loadSubtitle(bookId, mediaItem.id, lessonName);
                    } else {
                        loadRemoteCourse(bookId, lessonName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the decrypted token audio when it still exists. Otherwise the encrypted file is
     * decrypted if present, or downloaded to a .tmp name, renamed, and then decrypted.
     */
    public void loadTokenAudio(boolean restart) {
        File file = cacheFile;
        if (file != null && file.exists()) {
            playPendingUri(Uri.fromFile(cacheFile));
        } else {
            cacheFile = null;

            // The flag is read before markPendingSeek sets it, so a second call during a load
            // returns without starting another download.
            boolean isLoading = pendingSeek;
            markPendingSeek();
            if (isLoading) {
                return;
            }

            notifyAudioLoading();

            String tokenPath = FileNameUtils.getTokenAudioUrl(requestedCourseToken);
            // The requested token becomes current here, before the audio has loaded.
            currentCourseToken = requestedCourseToken;

            String parentPath = FilePaths.getTokenAudioDir().getAbsolutePath();
            String cacheName = FilePaths.getFileName(tokenPath);
            File destFile = new File(parentPath, cacheName);
            if (destFile.exists()) {
                decryptAudioFile(destFile);
            } else {
                File tempFile = new File(parentPath, cacheName + ".tmp");
                statisticSubscription.add(FileDownloader.download(tokenPath, tempFile.getAbsolutePath())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // Only the exact result "OK" counts as success; any other result or an
                            // error stops playback through handleError.
                            if (result.equals("OK")) {
                                tempFile.renameTo(destFile);
                                decryptAudioFile(destFile);
                            } else {
                                handleError();
                            }
                        }, throwable -> {
                            LogUtil.logError(throwable);
                            handleError();
                        }));
            }
        }
    }

    public void clearSubtitleInfo() {
        currentSubtitleInfo = null;
        PlayerListenerBroadcaster.notifySubtitleDataCleared(playbackListeners);
    }

    public void loadLessonSourceData(MediaItem2 mediaItem) {
        try {
            if (currentBook != null) {
                int bookId = currentBook.id;
                String lessonName = mediaItem.name;
                File subtitleFile = FilePaths.getSubtitleFile(bookId, lessonName);
                if (subtitleFile != null) {
                    if (subtitleFile.exists()) {
                        loadRemoteSubtitleInfo(bookId, mediaItem.id, lessonName);
                    } else {
                        loadRemoteCourse(bookId, lessonName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void clearListeners() {
        playbackListeners.clear();
    }

    /**
     * A lesson with its own subtitle loads it; otherwise subtitles are offered only if the book
     * has an lrc or srt URL.
     */
    public void handleLessonReady(MediaItem2 mediaItem) {
        if (mediaItem.hasSubtitle()) {
            markSubtitleAvailable();
            onLessonChanged(mediaItem);
        } else {
            Book book = currentBook;
            if (book != null
                    && (!TextUtils.isEmpty(book.lrcUrl)
                    || !TextUtils.isEmpty(currentBook.srtUrl))) {
                markSubtitleAvailable();
            } else {
                PlayerListenerBroadcaster.notifySubtitleUnavailable(playbackListeners);
                subtitleShown = false;
            }
        }
    }

    public void setSubtitleEnabled(boolean enabled) {
        subtitleEnabled = enabled;
    }

    /**
     * Finds the subtitle index for playerPosition on a computation thread and sends it to
     * listeners on the main thread. Nothing is sent when the subtitle is invalid or belongs to
     * another book, lesson or name.
     */
    public void refreshSubtitle() {
        io.reactivex.disposables.Disposable subscription = Single.create((SingleOnSubscribe<Integer>) ob -> {
            try {
                MediaItem2 item = getCurrentLesson();
                if (item != null
                        && currentBook != null
                        && currentSubtitle != null
                        && item.hasSubtitle()
                        && !currentSubtitle.invalid
                        && currentSubtitle.bookId == currentBook.id
                        && currentSubtitle.lessonId == item.id
                        && currentSubtitle.name.equals(item.name)) {
                    ob.onSuccess(SubtitleLoader.findSubtitleIndex(playerPosition, currentSubtitle));
                }
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subtitlePos -> PlayerListenerBroadcaster.notifySubtitlePosition(playbackListeners, subtitlePos),
                        e -> {});
        statisticSubscription.add(subscription);
    }

    /**
     * Video counterpart of handleLessonReady: only the lesson's own subtitle data counts here.
     */
    public void handleRecordPlayback(MediaItem2 item) {
        if (item != null && item.hasSubtitle()) {
            PlayerListenerBroadcaster.notifySubtitleDataAvailable(playbackListeners);
            onVideoLessonChanged(item);
        } else {
            PlayerListenerBroadcaster.notifySubtitleDataUnavailable(playbackListeners);
        }
    }

    /**
     * Like refreshSubtitle but sends the subtitle item at playerPosition; no item at that position
     * means nothing is sent.
     */
    public void refreshSubtitleInfo() {
        statisticSubscription.add(Single.create((SingleOnSubscribe<SubtitleItem>) ob -> {
            try {
                MediaItem2 item = getCurrentLesson();
                if (item != null
                        && currentBook != null
                        && currentSubtitleInfo != null
                        && item.hasSubtitle()
                        && currentSubtitleInfo.bookId == currentBook.id
                        && currentSubtitleInfo.lessonId == item.id
                        && currentSubtitleInfo.name.equals(item.name)) {
                    SubtitleItem subtitleItem = SubtitleLoader.findSubtitleItem(currentSubtitleInfo, playerPosition);
                    if (subtitleItem != null) {
                        ob.onSuccess(subtitleItem);
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<SubtitleItem>) subtitleItem ->
                        PlayerListenerBroadcaster.notifySubtitleItem(playbackListeners, subtitleItem)));
    }

    /**
     * True exactly when the current lesson is a video; several callers use it to tell video from
     * audio.
     */
    public boolean isPlayerReady() {
        MediaItem2 lesson = currentLesson;
        return lesson != null && lesson.isVideo();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    public MediaItem2 getCurrentLesson() {
        return currentLesson;
    }

    public int getCurrentLessonIndex() {
        MediaItem2 lesson = currentLesson;
        if (lesson != null) {
            return lesson.index;
        }
        return -1;
    }

    /**
     * Forgets a lesson refused for login once the login is cancelled, so togglePlayPause no longer
     * retries it.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCancel(LoginCancelEvent event) {
        nextLesson = null;
    }

    public int getCurrentLessonNo() {
        MediaItem2 lesson = currentLesson;
        if (lesson != null) {
            return lesson.lessonNo;
        }
        return -1;
    }

    public int getPlayerDuration() {
        return playerDuration;
    }

    public int getCurrentLessonId() {
        return currentLessonId;
    }

    /**
     * How far the player has buffered the current item, as the player reports it; 0 without a
     * player.
     */
    public int getBufferPosition() {
        PlayerManager player = this.player;
        if (player != null) {
            return player.getBufferedProgress();
        }
        return 0;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isDestroyed = false;
        // The listener set and receivers must exist before the player, whose callbacks notify
        // listeners.
        playbackListeners = Collections.synchronizedSet(new HashSet<>());

        loadSeekBarMax();
        registerReceivers();

        player = new PlayerManager(this, playerCallback, playbackControl);

        statisticSubscription = new CompositeDisposable();

        // Registered last, after everything its event handlers use has been created.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Tear-down order: save progress and reset the player, stop the server, clear the session,
        // then receivers, loading state, listeners and background tasks. The destroy event is
        // posted before unregistering from EventBus.
        resetPlayback();

        disposeLocalServer();

        HLSDatabase.destroyInstance();

        resetPlayInfo();

        clearSession();

        unregisterReceivers();

        clearPendingSeek();

        clearListeners();

        statisticSubscription.clear();

        surfaceBitmap = null;

        org.greenrobot.eventbus.EventBus.getDefault().post(new DestroyMediaCtlEvent());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Plays the lesson first if it is the current audio lesson, then marks it downloaded (state 3)
     * at 100 percent and tells listeners.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadEvent event) {
        if (LessonDownloadEvent.isCourseLesson(event, courseInfo)) {
            onLessonDownloadComplete(event.courseId, event.lessonNo);
            setLessonDownloadState(event.lessonNo, 3);
            setLessonProgress(event.lessonNo, 100);
            PlayerListenerBroadcaster.notifyDownloadComplete(playbackListeners, event.lessonNo);
            PlayerListenerBroadcaster.notifyDownloadStateUpdated(playbackListeners, event.lessonNo);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyBuy(BuyNotifyEvent event) {
        onPurchaseStatus(event.bookId, event.purchaseType);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        onLoginSucceeded();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogout(LogoutNotifyEvent event) {
        onLogoutSucceeded();
    }

    /**
     * Each start request, including the one from startServiceIntent, recomputes the trial flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updatePlayInfo();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public int getMediaDuration() {
        PlayerManager player = this.player;
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public int getPlayerCurrentPosition() {
        PlayerManager player = this.player;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getBitmapSeekMax() {
        return seekBarMax;
    }

    /**
     * Returns the lesson after the current one, or null at the end or without a course.
     */
    public MediaItem2 getNextLesson() {
        MediaItem2 lesson = currentLesson;
        if (lesson != null) {
            Course course = courseInfo;
            if (course != null) {
                return PlaybackUtils.getPageAt(course, lesson.index + 1);
            }
        }
        return null;
    }

    public Subtitle getSubtitle() {
        return currentSubtitle;
    }

    /**
     * Chooses the pending lesson, or the course's current page when that lookup fails, and makes
     * it current with its saved position and duration without starting playback.
     */
    public void selectPendingLesson() {
        if (isPlaybackReady()) {
            MediaItem2 lesson = PlaybackUtils.getPageAt(courseInfo, pendingLessonNo);
            if (lesson == null) {
                lesson = PlaybackUtils.currentPage(courseInfo);
            }
            if (lesson != null) {
                // outside the trial range an unpaid lesson falls back to the first one
                if (playingLessonInfo.trialLimited
                        && lesson.lessonNo > courseInfo.trialCount
                        && !currentBook.paidLessonIds.contains(String.valueOf(lesson.id))) {
                    lesson = courseInfo.mediaItems.get(0);
                }

                courseInfo.currentLessonNo = lesson.lessonNo;
                courseInfo.currentIndex = lesson.index;

                currentLesson = lesson;
                playerPosition = currentLesson.lastPosition;
                playerDuration = currentLesson.duration;
            }
        }
    }

    /**
     * Only sets up subtitles for the current lesson, audio and video each through its own path; it
     * does not start the player.
     */
    public void playCurrent() {
        MediaItem2 mediaItem = getCurrentLesson();

        if (mediaItem != null) {
            if (mediaItem.isAudio()) {
                handleLessonReady(mediaItem);
            } else {
                handleRecordPlayback(mediaItem);
            }
        }
    }

    /**
     * Saves the current position as unfinished progress without touching the player.
     */
    public void syncPlaybackState() {
        updateLessonProgress(false);
    }

    public boolean isPreparing() {
        return waitingForLogin;
    }

    public boolean hasCurrentLesson() {
        return isPlaybackReady() && currentLesson != null;
    }

    public boolean isPlayerPlaying() {
        return player.isPlaying();
    }

    /** Whether the current lesson is audio (the store resumes audio that was meant to play). */
    public boolean isAudio() {
        MediaItem2 lesson = currentLesson;
        return lesson != null && lesson.isAudio();
    }

    /** Tells the listeners the current lesson and whether it plays, so a newly bound control bar shows the same. */
    public void notifyState() {
        PlayerListenerBroadcaster.notifyLessonChanged(playbackListeners, currentLesson);
        if (isPlayerPlaying()) {
            PlayerListenerBroadcaster.notifyPlay(playbackListeners);
        } else {
            PlayerListenerBroadcaster.notifyPause(playbackListeners);
        }
    }

    /** Whether the session plays a course's media (its pages stay in the store) rather than an audio or video book. */
    public static boolean isCourseMedia() {
        Book book = currentBook;
        return book != null && BookTypes.isCourse(book.bookType);
    }

    /** The lesson the session's course is at, or null without a course; readable while no one is bound. */
    public static MediaItem2 getCurrentMediaItem() {
        Course course = courseInfo;
        // Looks the lesson up by lesson number, not by list index.
        return course != null ? course.getLesson(course.currentLessonNo) : null;
    }

    /**
     * Maps download broadcasts for the current course to lesson states: start to 1, stop to 2,
     * error to 5, wait to 4; progress goes through setLessonProgress. Broadcasts for other courses
     * or without a lesson number are ignored.
     */
    class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (!action.equals("multimedia_play_btn_enable")) {
                    if (!action.equals("action_no_wifi_deny_click")) {
                        int targetState = -1;
                        int lessonCourseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
                        int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
                        if (lessonCourseId != -1
                                && courseInfo != null
                                && lessonCourseId == courseInfo.courseId
                                && lessonNo != -1) {
                            switch (action) {
                                case "lesson_download_stop":
                                    targetState = 1;
                                    break;
                                case "lesson_download_wait":
                                    targetState = 4;
                                    break;
                                case "lesson_download_error":
                                    targetState = 2;
                                    break;
                                case "lesson_download_start":
                                    targetState = 0;
                                    break;
                                case "lesson_download_update_progress":
                                    targetState = 3;
                                    break;
                                default:
                                    break;
                            }
                            switch (targetState) {
                                case 0:
                                    setLessonDownloadState(lessonNo, 1);
                                    PlayerListenerBroadcaster.notifyDownloadStarted(playbackListeners, lessonNo);
                                    break;
                                case 1:
                                    setLessonDownloadState(lessonNo, 2);
                                    PlayerListenerBroadcaster.notifyDownloadStopped(playbackListeners, lessonNo);
                                    break;
                                case 2:
                                    // A failure of the current audio lesson also stops playback
                                    // before its state is marked.
                                    onDownloadFailed(intent);
                                    setLessonDownloadState(lessonNo, 5);
                                    PlayerListenerBroadcaster.notifyDownloadStopped(playbackListeners, lessonNo);
                                    break;
                                case 3:
                                    int progress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                                    setLessonProgress(lessonNo, progress);
                                    break;
                                case 4:
                                    setLessonDownloadState(lessonNo, 4);
                                    PlayerListenerBroadcaster.notifyDownloadStarted(playbackListeners, lessonNo);
                                    break;
                                default:
                                    break;
                            }
                            PlayerListenerBroadcaster.notifyDownloadStateUpdated(playbackListeners, lessonNo);
                        }
                        return;
                    }
                    // The no-wifi denial stops only a video that is streaming online; in every
                    // other case it returns without clearing loading.
                    if (currentLesson == null
                            || !currentLesson.isVideo()
                            || !BaseApplication.instance.streamingOnline) {
                        return;
                    }
                    resetPlayback();
                }
                // multimedia_play_btn_enable only ends the loading state, as does a denial that
                // stopped a video.
                clearPendingSeek();
            }
        }
    }

    class AudioNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                // Pauses when audio becomes noisy, for example when headphones are unplugged.
                pausePlayback();
            }
        }
    }

    /**
     * Reacts to audio focus changes, using skipNextFlag to resume only what a transient loss
     * paused.
     */
    private class PlaybackControlListener implements AudioFocusManager.FocusChangeListener {
        @Override
        public void onLossTransientCanDuck() {
            if (player.isInitialized()) {
                if (isPlayerPlaying()) {
                    // Ducks to 10 percent volume while another app briefly holds focus; onGain
                    // restores full volume.
                    player.setVolume(0.1F, 0.1F);
                    skipNextFlag = false;
                } else {
                    skipNextFlag = true;
                }
            }
        }

        @Override
        public void onGain() {
            // An uninitialized player restarts the session (token audio or the current lesson); a
            // paused one is started again.
            if (!skipNextFlag) {
                if (!player.isInitialized()) {
                    if (isForcedStop()) {
                        playTokenAudio();
                    } else {
                        resumePlayback();
                    }
                } else if (!isPlayerPlaying()) {
                    startPlayback();
                }
                player.setVolume(1.0F, 1.0F);
            }

            skipNextFlag = false;
        }

        @Override
        public void onLossTransient() {
            if (isPlayerPlaying()) {
                pausePlayback();
                skipNextFlag = false;
            } else {
                skipNextFlag = true;
            }
        }

        @Override
        public void onLoss() {
            // A permanent loss resets the player, saving progress, instead of pausing.
            resetPlayback();
            skipNextFlag = false;
        }
    }

    private class PlayerEventListener implements PlayerManager.PlayerCallback {
        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onPrepared(int duration) {
            // Loading ends first in every case. A prepare for a lesson that is no longer current
            // is dropped, except under forced stop, where token audio has no lesson id.
            clearPendingSeek();
            if (!isForcedStop() && !isLessonCurrent(currentLessonId)) {
                return;
            }
            dispatchVideoSize();

            // A trial preview keeps the lesson's stored duration, because the trial clip's length
            // is not the lesson's.
            if (!isPreparing()) {
                playerDuration = duration;
                if (currentLesson != null) {
                    currentLesson.duration = playerDuration;
                }
            }

            // Starts at once unless a video lesson is waiting without any surface.
            if (!isPlaybackReady() || !isPlayerReady() || PlayerListenerBroadcaster.hasSurface(playbackListeners)) {
                startPlayback();
            }
            PlayerListenerBroadcaster.notifyPrepared(playbackListeners);

            if (hasCurrentLesson()) {
                // Posts TypedMediaItem type 1 with the prepared lesson; stop paths post type 2
                // with no item.
                org.greenrobot.eventbus.EventBus.getDefault().post(new TypedMediaItem(1, currentLesson));
            }
        }

        @Override
        public void onError(int what, int extra) {
            handleError();
        }

        @Override
        public void onCompletion() {
            // A finished trial preview resumes the full lesson after login instead of advancing.
            if (tryResumeFromLogin()) {
                return;
            }
            if (hasCurrentLesson() && currentLesson != null) {
                // Completion resets the resume point to 0 before progress is saved as completed.
                currentLesson.lastPosition = 0;
            }
            playerPosition = 0;
            updateLessonProgress(true);
            if (currentLesson != null) {
                PlayerListenerBroadcaster.notifyCompletion(playbackListeners, currentLesson);
            }

            if (forcedStop) {
                // Under forced stop, play mode 2 loops the token audio; any other mode pauses it.
                if (PrefUtils.getPlayMode() == 2) {
                    playTokenAudio();
                } else {
                    pausePlayback();
                }
            } else if (!playDefaultNext()) {
                finishPlayback(true);
            } else {
                notifyEnded();
            }
        }

        @Override
        public void onVideoSizeChanged() {
            dispatchVideoSize();
        }
    }

    /**
     * Returned from onBind so clients in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public MultimediaService getService() {
            return MultimediaService.this;
        }
    }
}
