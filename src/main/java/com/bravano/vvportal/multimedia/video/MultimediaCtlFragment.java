/*
 * Runs a small playback control bar (cover, title and author line, current and total time,
 * play/pause and close buttons) on top of a MultimediaService. The service comes from the host in
 * onAttachContext or from a ServiceConnectedEvent on the EventBus, and serviceListener is
 * registered with it so playback callbacks are moved onto the UI thread with runOnUiThread and
 * turned into view refreshes. Clicks and navigation go back to the host through HostCallback. The
 * flags closed, viewCreated, ctlShown and playState are shared by all handlers: closed, together
 * with service.isDestroyed(), gates nearly every view access, while ctlShown and playState survive
 * instance-state restore. onCreateView expects host and service to be set already, and
 * onDestroyView marks the fragment closed before unbinding, detaching and unregistering.
 */
package com.bravano.vvportal.multimedia.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.helper.UrlHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.event.BookChangeEvent;
import com.bravano.vvportal.multimedia.event.RefreshViewEvent;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.PlaybackListener;
import com.bravano.vvportal.ui.helper.DialogHelper;
import com.bravano.vvportal.ui.helper.SeekHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment holding the control bar; it must be created through newInstance so the tag argument is
 * present, and attached to a context implementing HostCallback.
 */
public class MultimediaCtlFragment extends BaseFragment {

    /**
     * What the hosting activity (BookStoreActivity, BrowserActivity) does for the control bar. The
     * names are the ones the implementers override.
     */
    public interface HostCallback {
        /**
         * Read in onAttachContext to pick up a service that already exists; may return null until
         * a ServiceConnectedEvent arrives.
         */
        MultimediaService getService();
        void playItem(Book book);
        void playTracks(Book book, ArrayList<MediaItem2> mediaItems, MediaItem2 currentItem);
        void onMediaStopped();
        void openMultimediaPage();
        void onClose();
        void onCtlBarClick();
        void showToast(int resId);
        /**
         * Checked by openMediaPage and openDetail; while it returns true neither of them leaves
         * the bar.
         */
        boolean isBusy();
    }

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Whole bar; showCtl and hideCtl animate its translationY between 0 and mGroupHeight.
     */
    @BindView(R.id.multimedia_ctl_gp)
    public View mGroup;

    /**
     * Distance hideCtl moves the bar down, so hiding shifts it by exactly its own height.
     */
    @BindDimen(R.dimen.multimedia_ctl_gp_height)
    public int mGroupHeight;

    /**
     * Width and height requested from ImageLoader for the cover bitmap.
     */
    @BindDimen(R.dimen.multimedia_cover_ctrl_size)
    public int ivCoverSize;

    /**
     * Its menu is kept open while paused (playState 1) and closed while playing (playState 0); it
     * never opens from a swipe because refreshViewAfterShown disables swiping.
     */
    @BindView(R.id.multimedia_ctl_swipe)
    public SwipeMenuLayout mSwipeLayout;

    @BindView(R.id.multimedia_ctl_swipe_bottom)
    public View mSwipeBottom;

    @BindView(R.id.multimedia_ctl_swipe_surface)
    public View mSwipeSurface;

    @BindView(R.id.multimedia_ctl_author)
    public TextView mTVAuthor;

    @BindView(R.id.multimedia_ctl_title)
    public TextView mTVTitle;

    @BindView(R.id.multimedia_ctl_iv_cover)
    public ImageView mIVCover;

    @BindView(R.id.multimedia_ctl_play)
    public ImageView mBtnPlay;

    @BindView(R.id.multimedia_ctl_rl_play)
    public View mRLPlay;

    @BindView(R.id.multimedia_ctl_cur_time)
    public TextView mTVCurTime;

    @BindView(R.id.multimedia_ctl_total_time)
    public TextView mTVTotalTime;

    @BindView(R.id.multimedia_ctl_close)
    public View mBtnClose;

    /**
     * Set only by assigns from the KEY_TAG argument; onServiceConnected calls equals on it, so it
     * must not be null.
     */
    private String tag;

    /**
     * May be null before the service connects or after disconnect and detach; every use checks for
     * null.
     */
    private MultimediaService service;
    private HostCallback host;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_ctl, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A recreated view starts open again, otherwise isUnavailable would block the refreshes
        // below after an earlier onDestroyView.
        closed = false;
        // Applies ctlShown and playState, either restored from the saved state or given their
        // defaults in onCreate.
        refreshViewAfterShown();
        bindSuper(mSwipeLayout);
        // Adds the listener to the service supplied by onAttachContext (if any) and fills the
        // views from it.
        attachService();

        // Registered only after binding, because the subscriber methods touch bound views.
        EventBus.getDefault().register(this);
        // Lets onBookChange and onServiceConnected refresh views only once they exist.
        this.viewCreated = true;
        return view;
    }

    // swallows clicks so they do not reach views below
    private void bindSuper(View view) {
        view.setOnClickListener(v -> {});
    }

    @OnClick(R.id.multimedia_ctl_gp)
    public void clickCtlBar() {
        // ClickGuard.isFastClick drops a click that follows another too quickly.
        if (ClickGuard.isFastClick()) return;
        // Marks the bar closed before the host acts, so playback callbacks arriving meanwhile no
        // longer update it.
        closed = true;
        host.onCtlBarClick();
    }

    @OnClick(R.id.multimedia_ctl_close)
    public void clickCloseBtn() {
        if (ClickGuard.isFastClick()) return;
        closed = true;
        host.onClose();
    }

    @OnClick(R.id.multimedia_ctl_play)
    public void clickPlayBtn() {
        if (ClickGuard.isFastClick()) return;
        if (service != null) {
            service.togglePlayPause();
            // Reads the state after toggling: if the player is now paused, playState becomes 1 and
            // the menu opens; if playing, 0 and it closes.
            if (!service.isPlayerPlaying()) {
                playState = 1;
                mSwipeLayout.openMenu();
            } else {
                playState = 0;
                mSwipeLayout.closeMenu();
            }
        }
    }

    /**
     * 0 means playing with the swipe menu closed, 1 means paused with it open; saved under
     * KEY_M_STATE.
     */
    private int playState;
    @SuppressLint("ClickableViewAccessibility")
    private void refreshViewAfterShown() {
        // The swipe menu is moved only by code, through openMenu and closeMenu.
        mSwipeLayout.setSwipeEnable(false);

        if (ctlShown) {
            showCtl();
        } else {
            hideCtl();
        }

        refreshSwipeState();

        // The listener returns true for every touch on the group, marking each event as consumed.
        mGroup.setOnTouchListener((v, event) -> true);
    }

    public void setService(MultimediaService s) {
        service = s;
    }

    /**
     * Always the same instance, so the add and remove calls on the service match each other.
     */
    public PlaybackListener getServiceListener() {
        return serviceListener;
    }

    /**
     * Re-applies playState to the menu; called on resume, on RefreshViewEvent and after the view
     * is built.
     */
    public void refreshSwipeState() {
        if (playState == 0) {
            mSwipeLayout.closeMenu();
        } else {
            mSwipeLayout.openMenu();
        }
    }

    /**
     * Null when the bar is closed, the service is destroyed or there is no service.
     */
    public MediaItem2 getPlayingItem() {
        if (isUnavailable()) return null;

        return service != null ? service.getCurrentLesson() : null;
    }

    /**
     * Converts the player position into seek-bar units with PlaybackUtils.scaleProgress against
     * service.getBitmapSeekMax(). When the player reports a duration of 0 but a lesson is known,
     * that lesson's duration is used instead, for example a lesson whose media has not loaded yet.
     * Returns 0 when unavailable, without a service, or with neither a ready player nor a lesson.
     */
    public int getProgress() {
        if (isUnavailable()) return 0;

        MediaItem2 goal = getPlayingItem();
        int res = 0;
        if (MultimediaService.isPlaybackReady() || goal != null) {
            if (service != null) {
                int duration = service.getMediaDuration();
                if (duration == 0 && goal != null) {
                    duration = goal.duration;
                }

                res = PlaybackUtils.scaleProgress(service.getPlayerCurrentPosition(), duration, service.getBitmapSeekMax());
            }
        }

        return res;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshViewEvent e) {
        refreshSwipeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookChange(BookChangeEvent e) {
        // Events can arrive after registration but before onCreateView finishes; views are touched
        // only after viewCreated is set.
        if (viewCreated) {
            refreshCtl();
            enablePlayControls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnected(ServiceConnectedEvent e) {
        // A fragment tagged "MEDIA_CTL_TAG.BROWSER_ACTIVITY" accepts only events carrying that
        // same tag; fragments with any other tag accept every event.
        if (tag.equals("MEDIA_CTL_TAG.BROWSER_ACTIVITY") && !e.tag.equals(tag)) {
            return;
        }

        setService(e.service);
        // Reopens the bar so isUnavailable lets refreshes through for the new service.
        closed = false;

        if (viewCreated) {
            refreshCtl();
            enablePlayControls();
            // Without a view the listener is not added here; attachService in onCreateView adds it
            // when the view is built.
            e.service.addPlaybackListener(getServiceListener());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceDisconnected(ServiceDisconnectedEvent e) {
        // Events tagged "MEDIA_CTL_TAG.BROWSER_ACTIVITY" are ignored unless this fragment carries
        // that tag; events with other tags reach every instance.
        if (e.tag.equals("MEDIA_CTL_TAG.BROWSER_ACTIVITY") && !e.tag.equals(tag)) {
            return;
        }

        if (service != null) {
            // Closing first makes callbacks already queued on the UI thread return early.
            closed = true;
            service.removePlaybackListener(getServiceListener());
            setService((MultimediaService) null);
        }
    }

    public void disablePlayControls() {
        if (isUnavailable()) return;
        // The check is repeated inside the runnable because the fragment may close or the service
        // be destroyed before it runs.
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            // Turned off by onLoadingStart and back on by onLoadingEnd or refreshCtl.
            mBtnPlay.setClickable(false);
            mSwipeSurface.setClickable(false);
        });
    }

    public void enablePlayControls() {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            mBtnPlay.setClickable(true);
            mSwipeSurface.setClickable(true);
        });
    }

    /**
     * Posts resetTime to the UI thread for onLessonChanged.
     */
    private void resetTimeOnUiThread(MediaItem2 playingItem) {
        if (isUnavailable()) return;

        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            resetTime(playingItem);
        });
    }

    /**
     * Sets both the icon and playState from service.isPlayerPlaying(): playing shows the pause
     * icon and closes the menu, paused shows the play icon and opens it.
     */
    private void refreshPlayButton() {
        if (isUnavailable()) return;

        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            if (service != null) {
                if (service.isPlayerPlaying()) {
                    playState = 0;
                    mBtnPlay.setImageResource(R.mipmap.btn_multimedia_ctl_pause);
                    mSwipeLayout.closeMenu();
                } else {
                    playState = 1;
                    mBtnPlay.setImageResource(R.mipmap.btn_multimedia_ctl_play);
                    mSwipeLayout.openMenu();
                }
            }
        });
    }

    /**
     * Resets the current time to a fixed string and the total to the current lesson's duration,
     * falling back to the service's media duration; with neither a lesson nor a service the total
     * text is left as it was.
     */
    private void resetTime(MediaItem2 playingItem) {
        if (isUnavailable()) return;

        mTVCurTime.setText(R.string.sts_20001);

        MediaItem2 goal = getPlayingItem();
        if (goal != null) {
            PlaybackUtils.showTime(mTVTotalTime, goal.duration);
        } else {
            if (service == null) return;
            PlaybackUtils.showTime(mTVTotalTime, service.getMediaDuration());
        }
    }

    /**
     * Shows the player position read when the runnable runs, through getCurrentTime.
     */
    private void seekOnUiThread(int currentTime) {
        if (isUnavailable()) return;

        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            PlaybackUtils.showTime(mTVCurTime, getCurrentTime());
        });
    }

    /**
     * Reads the current book and course from MultimediaService and the lesson and position from
     * this service, then fills time, title, author and cover; it does nothing without a service.
     */
    private void refreshInfo() {
        if (isUnavailable()) return;

        if (service != null) {
            Book book = MultimediaService.getCurrentBook();
            MediaItem2 currentPlayItem = service.getCurrentLesson();
            Course currentCourse = MultimediaService.getCourseInfo();
            int currentTime = service.getPlayerCurrentPosition();

            PlaybackUtils.showTime(mTVCurTime, currentTime);
            showTitleAndDuration(book, currentPlayItem);
            showAuthorAndCover(book, currentCourse);
        }
    }

    private void openDetailOnUiThread(MediaItem2 course) {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> openDetail(course));
    }

    private void openMediaPageOnUiThread() {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(this::openMediaPage);
    }

    /**
     * prepareFirstPlay runs before dialogs are dismissed and the host opens the full page; nothing
     * happens while the host is busy.
     */
    private void openMediaPage() {
        if (isUnavailable()) {
            return;
        }
        if (host.isBusy()) {
            return;
        }
        prepareServiceLeave();
        DialogHelper.dismissAll(getActivity().getSupportFragmentManager());
        host.openMultimediaPage();
    }

    /**
     * Shown for onBookNotDownloaded.
     */
    private void showUnavailableTip() {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            host.showToast(R.string.sts_17009);
        });
    }

    /**
     * Shown for onFirstLesson.
     */
    private void showLimitTip() {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;

            host.showToast(R.string.sts_17004);
        });
    }

    /**
     * Used for onCompletion: resets the time fields, then reloads title, author and cover.
     */
    private void refreshForItem(MediaItem2 playingItem) {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;
            resetTime(playingItem);

            refreshInfo();
        });
    }

    /**
     * Runs once the player is prepared: the button is refreshed, and if playback is ready or a
     * lesson is known the info is reloaded. The position is then turned into progress units by
     * getProgress and passed back through seekAndShowTime, which seeks to it and writes the
     * resulting time.
     */
    private void refreshOnPrepared() {
        if (isUnavailable()) return;
        getActivity().runOnUiThread(() -> {
            if (isUnavailable()) return;
            MediaItem2 goal = getPlayingItem();

            refreshPlayButton();
            if (MultimediaService.isPlaybackReady()
                    || goal != null) {
                refreshInfo();
                seekAndShowTime(getProgress());
            }
        });
    }

    /**
     * Gated by isClosed only, not isUnavailable, so it still runs after the service reports itself
     * destroyed.
     */
    private void handleStop(boolean isError) {
        if (isClosed()) return;

        getActivity().runOnUiThread(() -> {
            if (isClosed()) return;

            refreshPlayButton();
            // Only an error stop shows the alert, and only when isStateSaved() is false; a normal stop just
            // refreshes the play button.
            if (isError && !isStateSaved()) {
                // ALERT_VIDEO_ERROR is used both as the dialog id and as its fragment-manager tag.
                AlertDialogFragment.newInstance(ALERT_VIDEO_ERROR, null,
                        getString(R.string.sts_20002),
                        getString(R.string.sts_14028), null, true, true)
                .show(getActivity().getSupportFragmentManager(), ALERT_VIDEO_ERROR);
            }
        });
    }

    /**
     * For onReset: refreshes the views and tells the host playback stopped; refreshCtl returns
     * early if the service is destroyed, but the host is notified either way.
     */
    private void resetOnUiThread() {
        if (isClosed()) return;

        getActivity().runOnUiThread(() -> {
            if (isClosed()) return;

            refreshCtl();
            host.onMediaStopped();
        });
    }

    private void showDefaultCover() {
        if (isUnavailable()) return;

        if (mIVCover != null) {
            mIVCover.setImageResource(R.mipmap.bg_def_multimedia);
        }
    }

    private void setCover(Bitmap bitmap) {
        if (isUnavailable()) return;

        if (mIVCover != null) {
            mIVCover.setImageBitmap(bitmap);
        }
    }

    /**
     * ctlShown changes at once, not when the animation ends, so a save during the animation keeps
     * the target state.
     */
    public void showCtl() {
        ObjectAnimator.ofFloat(mGroup, "translationY", new float[]{mGroup.getTranslationY(), 0}).start();
        ctlShown = true;
    }

    public void hideCtl() {
        ObjectAnimator.ofFloat(mGroup, "translationY", new float[]{mGroup.getTranslationY(), mGroupHeight}).start();
        ctlShown = false;
    }

    private boolean ctlShown;

    /**
     * assigns reads the tag first; a fresh start shows the bar in the playing state, while a
     * restore takes both values from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assigns();

        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        } else {
            this.ctlShown = true;
            this.playState = 0;
        }
    }

    private void restoreData(Bundle savedInstanceState) {
        ctlShown = savedInstanceState.getBoolean(KEY_M_SHOW);
        playState = savedInstanceState.getInt(KEY_M_STATE);
    }

    private void assigns() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.tag = bundle.getString(KEY_TAG);
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    /**
     * These two values are what restoreData reads back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_M_SHOW, ctlShown);
        outState.putInt(KEY_M_STATE, playState);
    }

    @Override
    public void onDestroyView() {
        // Set first so playback callbacks during teardown are dropped before the views are unbound
        // and the listener removed.
        closed = true;
        unbinder.unbind();
        detachService();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // host is cleared here, so the click handlers and the callbacks that use it rely on the
        // view being gone by this point.
        host = null;
        setService(null);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwipeState();
    }

    /**
     * The service may be null here and arrive later through onServiceConnected.
     */
    @Override
    protected void onAttachContext(Context context) {
        // The hosting context must implement HostCallback, or this cast throws.
        host = (HostCallback) context;
        setService(host.getService());
    }

    private static final String KEY_M_SHOW = "KEY_M_SHOW";
    private static final String KEY_M_STATE = "KEY_M_STATE";
    private static final String KEY_TAG = "KEY_TAG";

    /**
     * Dialog id for the playback error alert shown by handleStop.
     */
    private String ALERT_VIDEO_ERROR = "ALERT_VIDEO_ERROR";
    /**
     * Set at the end of onCreateView; the event handlers check it before touching views.
     */
    private boolean viewCreated;
    /**
     * True after a close or bar click, a service disconnect or view destruction; reset in
     * onCreateView and onServiceConnected.
     */
    private boolean closed;

    /**
     * Stores the tag under KEY_TAG; assigns reads it in onCreate.
     */
    public static MultimediaCtlFragment newInstance(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        MultimediaCtlFragment f = new MultimediaCtlFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Handles a locked lesson. Nothing happens while the host is busy, without a service, or with
     * no current book. Otherwise the service is prepared and dialogs dismissed. With available
     * period goods, or with no lesson, the whole book goes to host.playItem; otherwise the
     * course's items go to host.playTracks with the locked lesson as the current one. For example,
     * a book without periodGoods and locked lesson X gives playTracks(book, items, X), and nothing
     * if there is no course info.
     */
    private void openDetail(MediaItem2 playGoal) {
        if (isUnavailable()) return;
        if (host.isBusy()) {
            return;
        }
        if (service != null) {
            Book book = MultimediaService.getCurrentBook();
            if (book != null) {
                prepareServiceLeave();
                DialogHelper.dismissAll(getActivity().getSupportFragmentManager());
                PeriodGoods periodGoods = book.periodGoods;
                if (periodGoods != null && periodGoods.isAvailable() || playGoal == null) {
                    host.playItem(book);
                } else {
                    Course course = MultimediaService.getCourseInfo();
                    if (course != null) {
                        // The raw cast requires course.mediaItems to be an ArrayList at runtime,
                        // or a ClassCastException follows.
                        host.playTracks(book, (ArrayList) course.mediaItems, playGoal);
                    }
                }
            }
        }
    }

    private void prepareServiceLeave() {
        if (isUnavailable()) return;
        if (service != null) {
            service.prepareFirstPlay();
        }
    }

    private boolean isClosed() {
        return closed;
    }

    /**
     * True when the bar is closed or the service is destroyed; a null service counts as available,
     * so callers still check service for null.
     */
    private boolean isUnavailable() {
        if (closed) return true;
        if (service != null) return service.isDestroyed();
        return false;
    }

    /**
     * Each callback only forwards to a method that does its own availability check and moves to
     * the UI thread; empty callbacks are events this bar ignores.
     */
    private PlaybackListener serviceListener = new PlaybackListener() {
        @Override
        public void onVideoSize(int currentPosition, int duration) {
        }

        @Override
        public void onReset() {
            MultimediaCtlFragment.this.resetOnUiThread();
        }

        @Override
        public void onBufferProgress(int percent) {
        }

        @Override
        public void onLessonChanged(MediaItem2 playingItem) {
            MultimediaCtlFragment.this.resetTimeOnUiThread(playingItem);
        }

        @Override
        public void onError(boolean isError) {
            MultimediaCtlFragment.this.handleStop(isError);
        }

        @Override
        public void onPrepareStart() {
        }

        @Override
        public void onSubtitleDataCleared() {
        }

        @Override
        public void onLoadingStart() {
            MultimediaCtlFragment.this.disablePlayControls();
        }

        @Override
        public void onLastLesson() {
        }

        @Override
        public void onLessonStateChanged(int mode) {
        }

        @Override
        public void onSubtitleCleared() {
        }

        @Override
        public void onPrepared() {
            MultimediaCtlFragment.this.refreshOnPrepared();
        }

        @Override
        public void onPlay() {
            MultimediaCtlFragment.this.refreshPlayButton();
        }

        // A video lesson starting moves the user from the bar to the full multimedia page.
        @Override
        public void onVideoLessonStart() {
            MultimediaCtlFragment.this.openMediaPageOnUiThread();
        }

        @Override
        public void onSubtitleDataAvailable() {
        }

        @Override
        public void onSubtitleDataUnavailable() {
        }

        @Override
        public void onCourseUpdated() {
        }

        @Override
        public void onFirstLesson() {
            MultimediaCtlFragment.this.showLimitTip();
        }

        @Override
        public void onBookNotDownloaded() {
            MultimediaCtlFragment.this.showUnavailableTip();
        }

        @Override
        public void onPause() {
            MultimediaCtlFragment.this.refreshPlayButton();
        }

        @Override
        public void onTokenAudioLoading() {
        }

        @Override
        public boolean hasSurface() {
            return false;
        }

        @Override
        public void onCompletion(MediaItem2 playingItem) {
            MultimediaCtlFragment.this.refreshForItem(playingItem);
        }

        // A locked lesson opens detail or track playback through openDetail.
        @Override
        public void onLessonLocked(MediaItem2 playingItem) {
            MultimediaCtlFragment.this.openDetailOnUiThread(playingItem);
        }

        @Override
        public void onProgress(int currentTime) {
            MultimediaCtlFragment.this.seekOnUiThread(currentTime);
        }

        @Override
        public void onCurrentDownloadProgress(int currentPosition) {
        }

        @Override
        public void onDownloadComplete(int currentTime) {
        }

        @Override
        public void onDownloadStarted(int currentTime) {
        }

        @Override
        public void onDownloadStopped(int volume) {
        }

        @Override
        public boolean shouldSkipUnavailable() {
            return false;
        }

        @Override
        public void onDownloadStateUpdated(int practiceType) {
        }

        @Override
        public void onSubtitleAvailable() {
        }

        @Override
        public void onSubtitleUnavailable() {
        }

        @Override
        public void onAutoNext() {
            MultimediaCtlFragment.this.refreshPlayButton();
        }

        @Override
        public void onLoadingEnd() {
            MultimediaCtlFragment.this.enablePlayControls();
        }

        @Override
        public void onLessonProgress(int mode) {
        }

        @Override
        public void onSubtitlePosition(Integer errorMsg) {
        }

        @Override
        public void onSubtitleItem(SubtitleItem subtitleItem) {

        }
        @Override
        public void onSubtitleLoaded(Subtitle subtitle, MediaItem2 item) {

        }
    };

    /**
     * Maps progress to milliseconds with SeekHelper.progressToTime against the service's seek max
     * and duration, then seeks. No seek happens when the duration is 0, there is no service, or
     * neither the player is ready nor a lesson is known. It returns the position the player
     * reports afterwards, or 0 when unavailable.
     */
    public int seekTo(int progress) {
        if (service != null) {
            if (isUnavailable()) return 0;
            MediaItem2 goal = getPlayingItem();
            if (MultimediaService.isPlaybackReady() || goal != null) {
                int duration = service.getMediaDuration();
                if (duration != 0) {
                    int currentTime = SeekHelper.progressToTime(progress, service.getBitmapSeekMax(), duration);
                    service.seekTo(currentTime);
                }
            }
        }

        return getCurrentTime();
    }

    /**
     * The argument goes to seekTo as a progress value, and the time seekTo returns is what is
     * displayed.
     */
    public void seekAndShowTime(int currentTime) {
        if (isUnavailable()) {
            return;
        }

        currentTime = seekTo(currentTime);

        PlaybackUtils.showTime(mTVCurTime, currentTime);
    }

    /**
     * Player position, or 0 when unavailable or without a service.
     */
    private int getCurrentTime() {
        if (isUnavailable()) return 0;
        int currentTime = 0;
        if (service != null) currentTime = service.getPlayerCurrentPosition();
        return currentTime;
    }

    /**
     * Before playback is ready, title and total come from the lesson, and nothing changes if it is
     * null. Once ready, the total comes from the service and the title is chosen: pending only
     * gives the pending title; previous and pending that differ give the previous title; equal
     * ones give the pending title; any other case gives the book name. For example, no previous
     * lesson and pending lesson P show P's title.
     */
    private void showTitleAndDuration(Book book, MediaItem2 playingItem) {
        if (!MultimediaService.isPlaybackReady()) {
            if (playingItem != null) {
                ViewUtils.setText(mTVTitle, playingItem.title);
                PlaybackUtils.showTime(mTVTotalTime, playingItem.duration);
            }
        } else {
            if (book != null) {
                if (service != null) {
                    int totalTime = service.getMediaDuration();
                    PlaybackUtils.showTime(mTVTotalTime, totalTime);
                }

                MediaItem2 playPendingItem = MultimediaService.getPendingLesson();
                MediaItem2 currentPlayItem = MultimediaService.getPreviousLesson();

                if (currentPlayItem == null) {
                    if (playPendingItem != null) {
                        ViewUtils.setText(mTVTitle, playPendingItem.title);
                        return;
                    }
                } else if (playPendingItem != null) {
                    if (!currentPlayItem.equals(playPendingItem)) {
                        ViewUtils.setText(mTVTitle, currentPlayItem.title);
                    } else {
                        ViewUtils.setText(mTVTitle, playPendingItem.title);
                    }
                    return;
                }

                ViewUtils.setText(mTVTitle, book.name);
            }
        }
    }

    /**
     * Before playback is ready, the author line shows book.author after a dash and the cover comes
     * from the course cover URL; without course info the cover is left unchanged. Once ready, the
     * line shows a book name after a dash and the cover comes from ImageHelper, using the
     * service's current book when it differs from the given one. A null book leaves both views
     * unchanged.
     */
    private void showAuthorAndCover(Book book, Course currentCourse) {
        String imgUrl;

        Book currentBook = MultimediaService.getCurrentBook();
        if (!MultimediaService.isPlaybackReady()) {
            if (book != null) {
                if (TextUtils.isEmpty(book.author)) {
                    ViewUtils.setText(mTVAuthor, (String) null);
                } else {
                    ViewUtils.setText(mTVAuthor, "— " + book.author);
                }
            }

            if (currentCourse == null) return;

            imgUrl = UrlHelper.getFullUrl(currentCourse.coverUrl);
        } else {
            if (currentBook == null) {
                if (book == null) return;
                if (!TextUtils.isEmpty(book.name)) {
                    ViewUtils.setText(mTVAuthor, "— " + book.name);
                } else {
                    ViewUtils.setText(mTVAuthor, (String) null);
                }

                imgUrl = ImageHelper.getItemImageUrl(book);
            } else {
                if (book == null) return;
                if (!currentBook.equals(book)) {
                    if (TextUtils.isEmpty(currentBook.name)) {
                        ViewUtils.setText(mTVAuthor, (String) null);
                    } else {
                        ViewUtils.setText(mTVAuthor, "— " + currentBook.name);
                    }

                    imgUrl = ImageHelper.getItemImageUrl(currentBook);
                } else {
                    if (!TextUtils.isEmpty(book.name)) {
                        ViewUtils.setText(mTVAuthor, "— " + book.name);
                    } else {
                        ViewUtils.setText(mTVAuthor, (String) null);
                    }

                    imgUrl = ImageHelper.getItemImageUrl(book);
                }
            }
        }

        loadCover(imgUrl);
    }

    /**
     * An empty URL shows the default cover. Otherwise the bitmap is loaded at the cover size under
     * a key built from the URL hash plus a fixed suffix. Both callbacks recheck isUnavailable
     * because they can arrive after the bar closes.
     */
    private void loadCover(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            showDefaultCover();
            return;
        }

        String key = CacheKeyUtil.hash(imgUrl) + ".media.ctl";

        ImageLoader.load(imgUrl, key, ivCoverSize, ivCoverSize, new ImageLoader.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPreview(Bitmap bitmap) {

            }

            @Override
            public void onFailed() {
                if (isUnavailable()) return;
                showDefaultCover();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (isUnavailable()) return;
                setCover(bitmap);
            }
        });
    }

    /**
     * Reloads the info now, refreshes the play button after a 300 ms delay posted on the swipe
     * layout, and re-enables the controls.
     */
    public void refreshCtl() {
        if (isUnavailable()) return;
        refreshInfo();
        mSwipeLayout.postDelayed(MultimediaCtlFragment.this::refreshPlayButton, 300);
        enablePlayControls();
    }

    /**
     * The listener is added only if a service is already present; the views are refreshed either
     * way.
     */
    private void attachService() {
        if (service != null) service.addPlaybackListener(getServiceListener());
        refreshCtl();
        enablePlayControls();
    }

    /**
     * Removes the same listener instance that attachService added, then drops the service
     * reference.
     */
    private void detachService() {
        if (service != null) service.removePlaybackListener(getServiceListener());
        setService((MultimediaService) null);
    }
}
