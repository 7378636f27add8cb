/*
 * Binds the playback service on create and hands it to the presenter once connected. The presenter
 * then calls back through the MultimediaView methods, and those callbacks update the buttons, seek
 * bar, title and the two pages of the view pager: audio at index 0, video at index 1. Pages are
 * found by scanning the fragment manager, so an update reaches a page only while that page exists.
 * The cover and subtitle are also kept in fields, so an audio page created later gets them through
 * onAudioPageReady. onDestroy undoes the setup in reverse order.
 */
package com.bravano.vvportal.multimedia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.customview.ScrollableViewPager;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.audio.AudioPageFragment;
import com.bravano.vvportal.multimedia.list.LessonListFragment;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.multimedia.video.MultimediaVideoFragment;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.util.BookTypes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The player of audio and video courses: the lesson's page (the cover and the subtitle lines for
 * audio, the video with its controls for video), the play, previous, next and repeat buttons, the
 * seek bar and the lesson list. Playback runs in {@link MultimediaService}, which this screen
 * binds; {@link MediaPlayerPresenter} brings the service's events here. Which lessons may play
 * (paid, trial, free) is the service's decision; a locked lesson offers the purchase.
 */
public class MultimediaActivity extends BaseViewerActivity implements MultimediaView, SeekBar.OnSeekBarChangeListener {

    // ---- bound views (MultimediaActivity_ViewBinding) ----
    public ImageView mBtnPlay;
    public ImageView mBtnRepeatMode;
    public View mBtnPlaylist;
    public View mBtnPrev;
    public View mBtnNext;
    public SeekBar mSeekBar;
    public TextView mTVCurTime;
    public TextView mTVTotalTime;
    public MultimediaCircleIndicator mIndicator;
    public View mBtnBack;
    public TextView mTVTitle;
    public ScrollableViewPager mViewPager;
    public ImageView mIVBlur;
    public TextView mTVRepeatHint;
    public View btnShare;
    /**
     * The offset the repeat hint starts from each time it is shown; it slides from here back to 0
     * while fading out.
     */
    public float hintHTranslationY;

    // ---- used by the video page ----
    /** The user asked for the zoom (the orientation below is the one asked for). */
    public boolean realZoomClicked;
    public int realZoomOrientation;
    /** 0 the video inline with the controls below, 1 full screen. */
    public int orientationMode;

    private Unbinder unbinder;
    private MediaPlayerPresenter presenter;
    private MultimediaService service;
    private final Handler handler = new Handler();
    private boolean zoomedIn;
    /**
     * True while the user drags the seek bar; onProgress leaves the bar alone meanwhile, so
     * playback updates don't pull the thumb from under the finger.
     */
    private boolean seeking;
    /**
     * Changed only through setServiceConnected; cancelDataTask reports its negation to the video
     * page.
     */
    private boolean serviceConnected;
    /**
     * The last cover and subtitle received, kept so an audio page created afterwards can still
     * show them.
     */
    private Bitmap cover;
    private Subtitle subtitle;

    /**
     * Hands the bound service to the presenter; on disconnect the field is cleared and play,
     * previous and next are disabled.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires the binder to be a MultimediaService.LocalBinder; any other binder
            // throws a ClassCastException here.
            service = ((MultimediaService.LocalBinder) binder).getService();
            // A session that has not played yet starts at its pending lesson, as the store's
            // control bar starts it; the presenter then finds it started.
            if (!service.isDestroyed()) {
                service.prepareFirstPlay();
            }
            presenter.attachService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            setServiceConnected(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);
        // Views must be bound before the presenter and initControls run, because initControls uses
        // the bound fields at once.
        unbinder = ButterKnife.bind(this);
        presenter = new MediaPlayerPresenter(this);
        initControls();
        // The service is bound only after the presenter exists, because onServiceConnected calls
        // presenter.attachService.
        MultimediaService.bindTo(this, connection);
        // Registered so that onRecordPullSuccess receives events; it is unregistered first thing
        // in onDestroy.
        EventBus.getDefault().register(this);
        // The KEY_MEDIA_OPEN_PLAYLIST extra opens the lesson list only on a fresh start, not after
        // recreation. Posting it delays the fragment transaction until after onCreate has
        // returned.
        if (savedInstanceState == null && getIntent().getBooleanExtra("KEY_MEDIA_OPEN_PLAYLIST", false)) {
            handler.post(this::showLessonList);
        }
    }

    @Override
    protected void onDestroy() {
        // Event bus and pending posts go first, so no event or posted task reaches views that are
        // being torn down. The presenter's subscriptions and service come next, then the binding,
        // and the view binding last.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        presenter.clearDisposables();
        presenter.unbindService();
        MultimediaService.unbindFrom(this, connection);
        unbinder.unbind();
        super.onDestroy();
    }

    private void initControls() {
        // The seek bar's maximum comes from a resource integer; onCompletion moves the thumb to
        // this maximum.
        mSeekBar.setMax(getResources().getInteger(R.integer.seek_bar_max));
        mSeekBar.setOnSeekBarChangeListener(this);
        mViewPager.setAdapter(new MultimediaPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change only moves the circle indicator; the page itself follows the
                // lesson type through showPageFor.
                PlaybackUtils.updateIndicator(position, mIndicator);
            }
        });
        mBtnPlay.setOnClickListener(v -> onPlayPauseClick());
        mBtnPrev.setOnClickListener(v -> presenter.playPrevious());
        mBtnNext.setOnClickListener(v -> playNext());
        mBtnPlaylist.setOnClickListener(v -> showLessonList());
        mBtnBack.setOnClickListener(v -> onBackPressed());
        mBtnRepeatMode.setOnClickListener(v -> toggleRepeatMode());
        // Draws the repeat button without the hint; before the service is bound the mode reads as
        // auto play.
        showRepeatMode(false);
    }

    public void onShareClick() {
        Book book = presenter.getCurrentBook();
        if (book != null) {
            AlertDialogHelper.showShareDialog(getSupportFragmentManager(), book);
        }
    }

    private void showLessonList() {
        LessonListFragment.show(getSupportFragmentManager(), R.id.container_multimedia_list);
    }

    // ---- controls ----

    public void onPlayPauseClick() {
        // The play button is redrawn at once instead of waiting for the onPlay or onPlaybackPaused
        // callback.
        presenter.togglePlayPause();
        refreshPlayButton();
    }

    public void playNext() {
        presenter.playNextIfAvailable();
    }

    /** Plays a lesson of the course (the service refuses a lesson that is locked). */
    public void playLesson(MediaItem2 lesson) {
        presenter.playLessonIfNeeded(lesson);
    }

    public void seekTo(int position) {
        presenter.seekTo(position);
    }

    /** Repeat mode: on, the lessons play on in order; off, the lesson repeats. */
    private void toggleRepeatMode() {
        // With no service the current mode reads as off, so the toggle asks for auto play on; e.g.
        // a service with auto play on gets false.
        boolean autoPlay = !(service != null && service.isAutoPlay());
        presenter.setAutoPlay(autoPlay);
        showRepeatMode(true);
    }

    /**
     * The button is selected when the lesson repeats, that is when auto play is off. With the
     * hint, the text jumps to its start offset fully visible, waits 1200 ms, then slides to 0 and
     * fades out over 300 ms.
     */
    private void showRepeatMode(boolean hint) {
        boolean autoPlay = service == null || service.isAutoPlay();
        mBtnRepeatMode.setSelected(!autoPlay);
        if (hint) {
            mTVRepeatHint.setText(autoPlay ? R.string.ui1_multimedia_repeat_list : R.string.ui1_multimedia_repeat_one);
            mTVRepeatHint.setTranslationY(hintHTranslationY);
            mTVRepeatHint.setAlpha(1f);
            mTVRepeatHint.animate().translationY(0).alpha(0f).setStartDelay(1200).setDuration(300).start();
        }
    }

    private void refreshPlayButton() {
        // Selected means playing; the video page's own play button is brought in line too when
        // that page exists.
        mBtnPlay.setSelected(presenter.isPlayerPlaying());
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.updatePlayButton();
    }

    // ---- the pages ----

    private AudioPageFragment audioPage() {
        // Returns the first attached AudioPageFragment, or null while the pager has not created
        // it.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioPageFragment) return (AudioPageFragment) f;
        }
        return null;
    }

    private MultimediaVideoFragment videoPage() {
        // The same scan for the video page; a null result means video updates are simply dropped.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MultimediaVideoFragment) return (MultimediaVideoFragment) f;
        }
        return null;
    }

    /** The audio page was created: it gets the cover and subtitle known so far. */
    public void onAudioPageReady(AudioPageFragment page) {
        if (cover != null) page.showCover(cover);
        if (subtitle != null) page.showSubtitle(subtitle);
    }

    private void showPageFor(MediaItem2 lesson) {
        // Video lessons switch the pager to page 1 and audio lessons to page 0, without animation;
        // a null lesson leaves the page as it is.
        if (lesson != null) {
            mViewPager.setCurrentItem(lesson.isVideo() ? 1 : 0, false);
        }
    }

    // ---- what the video page asks ----

    public void setVideoSurface(Surface surface) {
        presenter.setSurface(surface);
    }

    public MediaItem2 getCurrentTrack() {
        return presenter.getCurrentLesson();
    }

    public Book getPlaybackInfo() {
        return presenter.getCurrentBook();
    }

    public int getCurrentLessonId() {
        return presenter.getCurrentLessonId();
    }

    public Course getCourse() {
        return MultimediaService.getCourseInfo();
    }

    public boolean isPlaying() {
        return presenter.isPlayerPlaying();
    }

    public boolean isPlaybackReady() {
        return MultimediaService.isPlaybackReady();
    }

    /** No advertisement countdown runs in this player. */
    public boolean isAdTimerEnabled() {
        return false;
    }

    /** Whether an advertisement may be skipped now; none runs, so none can. */
    public boolean resetLoginState() {
        return false;
    }

    public void cancelCountdown() {
        // With no countdown running, the call only plays the current lesson.
        presenter.playCurrent();
    }

    /** Whether the video page starts with its controls reset: before the first lesson has played. */
    public boolean cancelDataTask() {
        return !serviceConnected;
    }

    public int getFooterHeight() {
        // The sum of the seek bar and play button heights; both are 0 before layout.
        return mSeekBar.getHeight() + mBtnPlay.getHeight();
    }

    public boolean isZoomedIn() {
        return zoomedIn;
    }

    public void setZoomedIn(boolean zoomedIn) {
        this.zoomedIn = zoomedIn;
        // Keeps orientationMode in step: zoomed in gives 1 (full screen), otherwise 0.
        orientationMode = zoomedIn ? 1 : 0;
    }

    /** The lesson's download is running (or paused): it stops. */
    public void recordTrackChange(MediaItem2 lesson) {
        OfflineController.stopLesson(lesson.lessonNo);
    }

    /** The lesson is downloaded for playing offline. */
    public void recordPlayEvent(MediaItem2 lesson) {
        Book book = presenter.getCurrentBook();
        // Without a current book nothing is downloaded.
        if (book != null) {
            OfflineController.downloadLesson(book.id, lesson.lessonNo, book.bookType);
        }
    }

    // ---- seek bar ----

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user move playback. Changes made by onProgress arrive with fromUser
        // false and are ignored here, so the two never feed each other.
        if (fromUser) {
            presenter.setProgress(progress);
            // The current time label follows the drag, using the position the presenter derives
            // from the new progress.
            PlaybackUtils.showTime(mTVCurTime, presenter.getCurrentPosition());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The real seek happens once, on release, with the bar's final progress.
        presenter.seekToProgress(seekBar.getProgress());
    }

    // ---- BaseViewerActivity ----

    /** The controls show the state of the playback. */
    @Override
    public void logAppOpen() {
        refreshPlayButton();
    }

    /** Where the controls are on the screen (x, y). */
    @Override
    public int[] afterMemberInit() {
        int[] location = new int[2];
        mSeekBar.getLocationOnScreen(location);
        return location;
    }

    /** The course of the service is (re)loaded for this screen. */
    @Override
    protected void resolveActivityType() {
        presenter.loadBookInfo();
    }

    @Override
    protected void initOrientation() {
        logAppOpen();
    }

    @Override
    protected void initViews() {
        // Both the purchase screen and the goods-pay screen open in the same container as the
        // lesson list.
        purchaseContainerId = R.id.container_multimedia_list;
        goodsPayContainerId = R.id.container_multimedia_list;
    }

    /** Logged in while a trial clip stood for the lesson: the lesson itself plays now. */
    @Override
    public void onLoginFinished(boolean bindPhone) {
        super.onLoginFinished(bindPhone);
        presenter.pauseAndLoad();
    }

    /** A purchase of this course (or its series) unlocks its lessons in the service. */
    @Override
    protected void onItemPurchased(int itemId, int itemType) {
        Book book = presenter.getCurrentBook();
        // Only a purchase whose id matches the current book is passed on, always as PURCHASE_BOOK
        // whatever itemType says; nothing happens while the service is unbound.
        if (service != null && book != null && book.id == itemId) {
            service.onPurchaseStatus(itemId, BookTypes.PURCHASE_BOOK);
        }
    }

    /** The user chose to go on where another device left the course. */
    @Override
    protected void onTurnPageMediaRequested(MediaRecord seekToRecord, MaterialRecord materialRecord) {
        presenter.sendRecord(seekToRecord, materialRecord);
    }

    @Subscribe
    public void onRecordPullSuccess(RecordPairHolder holder) {
        // Events may be posted from any thread, so the check runs on the UI thread. It compares
        // the service's playing lesson, the course and the presenter's current lesson.
        runOnUiThread(() -> checkMultimediaTurnPage(holder, MultimediaService.getPlayingLessonInfo(), getCourse(),
                presenter.getCurrentLesson()));
    }

    // ---- MultimediaView ----

    @Override
    public void attachView(MultimediaPresenter pageView) {
        // The presenter registers itself while it is created; the screen keeps it as created.
    }

    @Override
    public void setServiceConnected(boolean connected) {
        // Play, previous and next follow the connection; onFirstLesson and onLastLesson may later
        // disable previous or next again.
        serviceConnected = connected;
        mBtnPlay.setEnabled(connected);
        mBtnPrev.setEnabled(connected);
        mBtnNext.setEnabled(connected);
    }

    @Override
    public void onServiceConnected() {
        // Brings the pager, the play button and the repeat button in line with the service as soon
        // as it is attached.
        showPageFor(presenter.getCurrentLesson());
        refreshPlayButton();
        showRepeatMode(false);
    }

    @Override
    public void onPrepared(Book b, Course c) {
        // Lesson info is refreshed first so the title matches the lesson.
        presenter.updateLessonInfo();
        MediaItem2 lesson = presenter.getCurrentLesson();
        showPageFor(lesson);
        if (lesson != null) {
            // Total time prefers the service's media duration and falls back to the lesson's
            // stored duration while the service is unbound.
            PlaybackUtils.showTime(mTVTotalTime, service != null ? service.getMediaDuration() : lesson.duration);
        }
        refreshPlayButton();
    }

    /** The course's title shows until a lesson is current; then the lesson's does. */
    @Override
    public void onCourseLoaded(Course c) {
        // Only sets the title when no lesson is current, so a course reload never overwrites a
        // lesson title.
        if (c != null && presenter.getCurrentLesson() == null) mTVTitle.setText(c.title);
    }

    @Override
    public void onCourseUpdated() {
        presenter.updateLessonInfo();
    }

    @Override
    public void showLessonInfo(String courseTitle, String lessonName, String nextLessonName) {
        // The lesson name wins over the course title; the video page gets the name only when there
        // is one.
        mTVTitle.setText(lessonName != null ? lessonName : courseTitle);
        MultimediaVideoFragment video = videoPage();
        if (video != null && lessonName != null) video.setTitle(lessonName);
    }

    @Override
    public void onLessonChanged() {
        presenter.updateLessonInfo();
        showPageFor(presenter.getCurrentLesson());
    }

    @Override
    public void onLessonChanged(MediaItem2 m) {
        showPageFor(m);
        // A new lesson resets the progress, the buffered progress and the current time text; the
        // total shows the lesson's stored duration.
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mTVCurTime.setText(R.string.sts_20001);
        if (m != null) PlaybackUtils.showTime(mTVTotalTime, m.duration);
    }

    @Override
    public void onVideoLessonStart() {
        mViewPager.setCurrentItem(1, false);
    }

    @Override
    public void onPlay() {
        refreshPlayButton();
    }

    @Override
    public void onPlaybackPaused() {
        refreshPlayButton();
    }

    @Override
    public void onAutoNext() {
        // Goes through presenter.playNextLesson, not through playNextIfAvailable, which the Next
        // button uses.
        presenter.playNextLesson();
    }

    @Override
    public void onCompletion(MediaItem2 course) {
        refreshPlayButton();
        // A finished lesson leaves the thumb at the far end of the bar.
        mSeekBar.setProgress(mSeekBar.getMax());
    }

    @Override
    public void onFirstLesson() {
        // At the first lesson only Previous is disabled; Next is enabled again in case
        // onLastLesson disabled it earlier.
        mBtnPrev.setEnabled(false);
        mBtnNext.setEnabled(true);
    }

    @Override
    public void onLastLesson() {
        // The mirror of onFirstLesson: Next off, Previous on.
        mBtnNext.setEnabled(false);
        mBtnPrev.setEnabled(true);
    }

    @Override
    public void onProgress(int progress) {
        // Dropped while the user drags. Otherwise the bar and time here follow, and so do the
        // video page's bar and time when that page exists.
        if (seeking) return;
        mSeekBar.setProgress(progress);
        PlaybackUtils.showTime(mTVCurTime, presenter.getCurrentPosition());
        MultimediaVideoFragment video = videoPage();
        if (video != null) {
            video.setProgress(progress);
            video.setCurrentTime(presenter.getCurrentPosition());
        }
    }

    @Override
    public void onBufferProgress(int i) {
        // The buffered amount shows as secondary progress on this bar and on the video page's bar.
        mSeekBar.setSecondaryProgress(i);
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.setSecondaryProgress(i);
    }

    @Override
    public void onLessonProgress(int index) {
        // The bar reads the presenter's progress; the index argument is not used.
        mSeekBar.setProgress(presenter.getProgress());
    }

    @Override
    public void onLessonStateChanged(int i) {
        refreshPlayButton();
    }

    @Override
    public void onLoadingStart() {
        // Play stays disabled during loading, preparing and token audio loading; only onLoadingEnd
        // or setServiceConnected(true) enables it again.
        mBtnPlay.setEnabled(false);
    }

    @Override
    public void onLoadingEnd() {
        mBtnPlay.setEnabled(true);
        refreshPlayButton();
    }

    @Override
    public void onPrepareStart() {
        mBtnPlay.setEnabled(false);
    }

    @Override
    public void onTokenAudioLoading() {
        mBtnPlay.setEnabled(false);
    }

    @Override
    public void onError(boolean show) {
        // The unavailable message shows only when asked, but the play button is redrawn either
        // way.
        if (show) showFeatureUnavailable();
        refreshPlayButton();
    }

    @Override
    public void onBookNotDownloaded() {
        showFeatureUnavailable();
    }

    /** A lesson the user may not play yet: its purchase is offered. */
    @Override
    public void onLessonLocked(MediaItem2 m) {
        // No offer is made without both a book and a course. A null lesson falls back to the
        // service's current lesson, or to null while the service is unbound.
        Book book = presenter.getCurrentBook();
        Course course = getCourse();
        if (book != null && course != null) {
            offerPurchase(book, m != null ? m : service == null ? null : service.getCurrentLesson());
        }
    }

    /**
     * As the lesson rows offer it: goods sold by lesson open the goods page (this lesson, or a
     * choice of lessons), other goods the purchase of the whole course.
     */
    public void offerPurchase(Book book, MediaItem2 lesson) {
        Course course = getCourse();
        // Buying by lesson needs part buy enabled on the book's period goods, plus a lesson and a
        // course; e.g. with no lesson the whole course is offered instead. The course's lessons go
        // over as a new list.
        if (book.periodGoods != null && book.periodGoods.isPartBuyEnabled() && lesson != null && course != null) {
            showGoodsPayOnly(book, new java.util.ArrayList<>(course.mediaItems), lesson);
        } else {
            handleMediaItemChecked(book, "");
        }
    }

    @Override
    public boolean shouldSkipUnavailable() {
        // A lesson that can't be played is passed over while the lessons play on in order.
        return service != null && service.isAutoPlay();
    }

    @Override
    public boolean hasSurface() {
        // False while the video page is absent or reports its surface not ready.
        MultimediaVideoFragment video = videoPage();
        return video != null && video.isSurfaceReady();
    }

    @Override
    public void onVideoSize(int width, int height) {
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.setVideoSize(width, height);
    }

    // ---- downloads ----

    @Override
    public void onDownloadStarted(int i) {
        // Every download callback, whatever its argument, redraws the video page's whole download
        // layout.
        refreshVideoDownload();
    }

    @Override
    public void onDownloadStateUpdated(int i) {
        refreshVideoDownload();
    }

    @Override
    public void onCurrentDownloadProgress(int i) {
        refreshVideoDownload();
    }

    @Override
    public void onDownloadComplete(int i) {
        refreshVideoDownload();
    }

    @Override
    public void onDownloadStopped(int track) {
        refreshVideoDownload();
    }

    private void refreshVideoDownload() {
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.updateDownloadLayout();
    }

    // ---- cover ----

    @Override
    public void setCover(Bitmap bmp) {
        // Stored before it is forwarded, so an audio page created later still gets it through
        // onAudioPageReady.
        cover = bmp;
        AudioPageFragment audio = audioPage();
        if (audio != null) audio.showCover(bmp);
    }

    @Override
    public void setCoverBackground(Bitmap bmp) {
        // The blurred background is not kept in a field, unlike the audio page's cover.
        mIVBlur.setImageBitmap(bmp);
    }

    @Override
    public void showDefaultCover() {
        mIVBlur.setImageResource(R.mipmap.bg_def_multimedia);
    }

    // ---- subtitles ----

    @Override
    public void onSubtitleLoaded(Subtitle subtitle, MediaItem2 lesson) {
        // Kept for audio pages created later; the video page gets subtitle items one at a time
        // through onSubtitleItem instead.
        this.subtitle = subtitle;
        AudioPageFragment audio = audioPage();
        if (audio != null) audio.showSubtitle(subtitle);
    }

    @Override
    public void onSubtitlePosition(Integer i) {
        AudioPageFragment audio = audioPage();
        // A null index is ignored here; the page ignores indices out of its range.
        if (audio != null && i != null) audio.highlightLine(i);
    }

    @Override
    public void onSubtitleCleared() {
        // Dropping the stored subtitle too means a recreated audio page shows the cover.
        subtitle = null;
        AudioPageFragment audio = audioPage();
        if (audio != null) audio.clearSubtitle();
    }

    @Override
    public void onSubtitleAvailable() {
        Course course = getCourse();
        MediaItem2 lesson = presenter.getCurrentLesson();
        // The subtitle is requested only when the service, the course and the current lesson are
        // all known; it is keyed by course id, lesson id and lesson name.
        if (service != null && course != null && lesson != null) {
            service.loadSubtitle(course.id, lesson.id, lesson.name);
        }
    }

    @Override
    public void onSubtitleUnavailable() {
        // Handled exactly like a clear.
        onSubtitleCleared();
    }

    @Override
    public void onSubtitleItem(SubtitleItem item) {
        MultimediaVideoFragment video = videoPage();
        // The video page shows one subtitle item at a time, unlike the audio page's full list.
        if (video != null) video.setSubtitleText(item);
    }

    @Override
    public void onSubtitleDataAvailable() {
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.updatePlayButton();
    }

    @Override
    public void onSubtitleDataUnavailable() {
        onSubtitleDataCleared();
    }

    @Override
    public void onSubtitleDataCleared() {
        MultimediaVideoFragment video = videoPage();
        if (video != null) video.clearSubtitle();
    }
}
