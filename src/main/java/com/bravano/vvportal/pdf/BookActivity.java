/*
 * Hosts a book viewer screen that lays out pages with one of two turning fragments, chosen once
 * per creation from supportsUpDownTurning and bookState.isUpDownMode. Nearly every page, link,
 * highlight and media request goes to whichever of the two fragments exists. The shared
 * ViewerState in bookState comes from the static pendingBookState or from the saved bundle. It
 * feeds the turning fragments, the gesture view and the bound PDFMediaService. Loaded book data
 * decides whether the content stays locked with a purchase offer or is unlocked and synced. A
 * broadcast receiver, EventBus subscriptions and MediaControlCallback bring download, question and
 * playback events back into the same dispatch, while lifecycle methods pause or resume playback
 * and record statistics on open, foreground changes and exit.
 */
package com.bravano.vvportal.pdf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.callback.PageCallback;
import com.bravano.vvportal.reader.page.QuestionCheckUtil;
import com.bravano.vvportal.reader.core.ViewerLoadTask;
import com.bravano.vvportal.reader.pdf.event.ShowLinkEvent;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.core.menu.MenuListener;
import com.bravano.vvportal.reader.core.menu.TurnListener;
import com.bravano.vvportal.reader.core.menu.ViewerActions;
import com.bravano.vvportal.reader.core.menu.ViewerMenuFragment;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.fragment.AudioProgressFragment;
import com.bravano.vvportal.reader.base.BaseToolBarFragment;
import com.bravano.vvportal.reader.fragment.LeftRightTurningFragment;
import com.bravano.vvportal.reader.fragment.UpDownTurningFragment;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.search.view.ViewerSearchFragment;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.util.ViewerPageHelper;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;
import com.bravano.vvportal.viewer.pdf.turning.BookPageFragment;
import com.bravano.vvportal.viewer.pdf.turning.PageViewHolder;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerPlaceholder;
import com.bravano.vvportal.viewer.questionbank.QuestionPaperFragment;
import com.bravano.vvportal.viewer.questionbank.data.bean.AnswerRecord;
import com.bravano.vvportal.viewer.questionbank.event.CloseQuestionEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionClickEvent;
import com.bravano.vvportal.viewer.video.view.VideoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen serves as callback for the toolbar, menu, search, link views, turning fragments and
 * the alt-text fragment, so most overrides below only forward to one turning fragment or to
 * mediaService.
 */
public class BookActivity extends BaseViewerActivity
        implements ViewerActions.Callback,
        MenuListener.Callback,
        ViewerSearchFragment.ReaderCallback,
        LinkItemView.LinkListener,
        BaseToolBarFragment.MediaControlListener,
        TurnListener.Callback,
        PageCallback,
        ShowAltFragment.AltDismissListener {

    // UI
    private BookToolBarFragment toolBarFragment;
    /**
     * After initTurningView at most one of leftRightTurningFragment and upDownTurningFragment is
     * non-null; the other is set to null and its restored fragment removed, which is why every
     * dispatch null-checks the fragment of the active mode.
     */
    private LeftRightTurningFragment leftRightTurningFragment;
    private UpDownTurningFragment upDownTurningFragment;

    /**
     * Found in the layout by initTurningView; setupGesture then wires it to the gesture listener
     * of the active turning fragment, so it must not be used before those two calls.
     */
    private ViewerBookGestureDetectorView gestureView;

    // receiver
    class JumpReceiver extends BroadcastReceiver {

        /**
         * Handles the four actions registered in registerJumpReceiver: a page jump after a page
         * download, a refresh after a large zip download, a jump to a media item after an image
         * download, and a paused-audio notice.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action matches none of the branches, so it is dropped at once.
            if (action == null) return;

            if ("com.bravano.vvportal.viewer.download.pdf.jump.over".equals(action)) {
                // A missing extra gives -1, which then reaches the turning fragment as the page
                // number.
                int jumpPageNo = intent.getIntExtra("jumpPageNo", -1);

                // Up/down mode jumps directly; left/right mode only reacts when the downloaded
                // page lies near the spread currently on screen.
                if (supportsUpDownTurning && bookState.isUpDownMode) {
                    if (upDownTurningFragment != null) {
                        upDownTurningFragment.jumpToPage(jumpPageNo);
                    }
                } else {
                    int leftIndex = bookState.firstPage;

                    // The window runs from two pages before to three after the first visible page:
                    // with firstPage 10, pages 8 through 13 trigger the jump and page 14 is
                    // ignored.
                    if (jumpPageNo >= leftIndex - 2 && jumpPageNo <= leftIndex + 3) {

                        // pagesForTarget works out the page set that holds the target under the
                        // current layout and cover rules, and only its first entry is used as the
                        // page to show.
                        int[] pages = PageTurnHelper.pagesForTarget(supportsUpDownTurning, isCoverSinglePage, bookState.layoutMode, bookState.currentPage, jumpPageNo);
                        int targetPage = pages[0];

                        if (leftRightTurningFragment != null) {
                            // The fragment gets the current state before setPage, so the page is
                            // laid out with the present layout mode and first page.
                            leftRightTurningFragment.setState(bookState, false);
                            leftRightTurningFragment.setPage(targetPage);
                        }
                    }
                }
            } else if ("com.bravano.vvportal.viewer.download.big.zip.over".equals(action)) {

                // After a large download only the current first page is redrawn; in up/down mode
                // this goes through onPageTurn, in left/right mode through refreshPage.
                if (supportsUpDownTurning && bookState.isUpDownMode) {

                    if (upDownTurningFragment != null) {
                        upDownTurningFragment.onPageTurn(bookState.firstPage);
                    }

                } else {

                    if (leftRightTurningFragment != null) {
                        leftRightTurningFragment.refreshPage(bookState.firstPage);
                    }
                }

            } else if ("com.bravano.vvportal.viewer.download.img.jump.over".equals(action)) {
                int jumpPageNo = intent.getIntExtra("jumpPageNo", -1);
                // Both the page and the media id default to -1 when the sender leaves them out.
                int jumpMediaId = intent.getIntExtra("jumpMediaId", -1);

                if (supportsUpDownTurning && bookState.isUpDownMode) {
                    if (upDownTurningFragment != null) {
                        upDownTurningFragment.jumpToMedia(jumpPageNo, jumpMediaId);
                    }
                } else {
                    if (leftRightTurningFragment != null) {
                        leftRightTurningFragment.jumpToMedia(jumpPageNo, jumpMediaId);
                    }
                }

            } else if ("com.bravano.vvportal.viewer.media.audio.paused".equals(action)) {
                // Paused audio only hides the audio progress dialog if one is showing; see
                // cancelDataTask.
                cancelDataTask();
            }
        }
    }

    /**
     * Created and registered in onCreate through registerJumpReceiver and unregistered in
     * onDestroy.
     */
    private JumpReceiver jumpReceiver;

    // data
    public ViewerState bookState;

    /**
     * Set from DeviceUtil.isTablet() in initFields; up/down turning is used only when this and
     * bookState.isUpDownMode are both true.
     */
    public boolean supportsUpDownTurning;
    // from viewer state
    public boolean isCoverSinglePage;

    /**
     * True on a fresh open and restored from the bundle on recreation; setMediaPagesAndList uses
     * it to seed the play state from bookState.mediaPage once, then clears it.
     */
    public boolean isFirstForMedia;
    /**
     * Set to true on every creation by initFields and cleared after the first playlist refresh
     * reaches the media service.
     */
    public boolean needMediaStart;

    /**
     * True when onCreate received a saved bundle.
     */
    public boolean isRestored;
    public boolean isFirstOpen;

    /**
     * These statics are shared by every instance; here currentBookInfo and currentMediaInfo are
     * only read, and when both are set, statistics take the lesson path.
     */
    public static Book currentBookInfo;
    public static MediaItem2 currentMediaInfo;
    /**
     * Read in onCreate as the state to open and set to null in exitViewer, after which a
     * recreation has to fall back to the bundle copy.
     */
    public static ViewerState pendingBookState;

    private MediaServiceConnection serviceConnection;
    /**
     * Null until MediaServiceConnection.onServiceConnected runs and again after a disconnect, so
     * each use checks it and calls made before the connection have no effect.
     */
    private PDFMediaService mediaService;
    private MediaControlCallback mediaCallback;

    /**
     * True when the screen is off or the user left by the home key (onUserLeaveHint);
     * toggleMediaPlayback reads it to pause or resume the service state.
     */
    private boolean isInBackground;
    /**
     * Holds the last value passed to updatePageIndex; onStart resets the index to 1 unless that
     * value was 2.
     */
    private int lastMediaState;

    /** The page fragments whose views exist, by their first page. */
    private final HashMap<Integer, BookPageFragment> pages = new HashMap<>();

    /**
     * Called on restore from onCreate: if the alt-text fragment is present it pops the top back
     * stack entry.
     */
    public void resetLoginState() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT");

        // popBackStackImmediate runs the pop synchronously, so the fragment is gone before
        // onCreate continues.
        if (fragment != null) getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With the screen on, the activity counts as foreground and playback state is resumed;
        // with it off, onStart only marks the activity as being in the background.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (pm.isScreenOn()) {
            isInBackground = false;
            toggleMediaPlayback();
        } else {
            isInBackground = true;
        }

        // Any page index other than 2 is reset to 1 on each start; the value 2 is left in place
        // across stop and start.
        if (lastMediaState != 2) {
            updatePageIndex(1);
        }
    }

    @Override
    protected void onStop() {
        // A screen that turned off during the stop also marks the activity as backgrounded, in
        // addition to the home-key case set in onUserLeaveHint.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) isInBackground = true;

        // Only a background stop pauses the service state; a stop caused by another screen of this
        // app opening on top leaves it as it is.
        if (isInBackground) {
            toggleMediaPlayback();
        }

        // Pending material records are asked to upload on every stop, before the base class stops.
        RecordIntentService.requestUpload();

        super.onStop();
    }

    @Override
    protected void onPause() {
        // Every pause stops the current player when the service is bound, whether or not the
        // activity goes to the background.
        super.onPause();
        if (mediaService != null) {
            mediaService.pauseCurrentPlayer();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // when home key is pressed
        isInBackground = true;
    }

    /**
     * In the background the whole service state is paused; in the foreground the state is resumed
     * but the current player is still paused, so nothing plays again until the user starts it.
     */
    private void toggleMediaPlayback() {
        if (mediaService != null) {
            if (isInBackground) {
                mediaService.pauseState();
            } else {
                mediaService.resumeState();
                mediaService.pauseCurrentPlayer();
            }
        }
    }

    /**
     * Stores the index in lastMediaState and forwards it to the turning fragment of the active
     * mode; with no fragment only the stored value changes.
     */
    public void updatePageIndex(int pageIndex) {
        lastMediaState = pageIndex;

        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.setPageIndex(pageIndex);
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.setPageIndex(pageIndex);
            }
        }
    }

    /**
     * Besides app-open handling, this refreshes the toolbar's media state; initOrientation,
     * resetToolBar and dismiss reuse it for that.
     */
    @Override
    public void logAppOpen() {
        if (toolBarFragment != null) {
            toolBarFragment.refreshMediaState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the background flag, the first-media flag and the serialized ViewerState are saved;
        // onCreate reads them back under the same keys.
        outState.putBoolean("KEY_IS_BACKGROUND", isInBackground);
        outState.putBoolean("KEY_IS_FIRST_FOR_MEDIA", isFirstForMedia);

        // The state is saved here, and onCreate falls back to it when pendingBookState is null on
        // a restore.
        outState.putSerializable("KEY_BOOK_STATE", bookState);
    }

    @Override
    protected void onForegroundStart() {

        // The view source goes to the statistic service as a string key.
        String keySource = String.valueOf(bookState.viewSource);

        // 學習統計
        if (currentMediaInfo != null && currentBookInfo != null) {
            // With both static lesson infos set, a viewer study and a lesson study are started;
            // otherwise only a viewer study for bookState.book.
            StatisticService.startViewerStudy(this, bookState.book, currentBookInfo, keySource);
            StatisticService.startLessonStudy(this, currentBookInfo, currentMediaInfo, keySource);
        } else {
            StatisticService.startViewerStudy(this, bookState.book, null, keySource);
        }
    }

    @Override
    protected void onForegroundStop() {

        String keySource = String.valueOf(bookState.viewSource);

        // Mirrors onForegroundStart: the lesson infos are passed only when both are set, otherwise
        // nulls are passed in their place.
        if (currentMediaInfo != null && currentBookInfo != null) {
            StatisticService.startViewerStudyWithLesson(this, bookState.book, currentBookInfo, keySource, currentMediaInfo);
        } else {
            StatisticService.startViewerStudyWithLesson(this, bookState.book, null, keySource, null);
        }
    }

    @Override
    protected void resolveActivityType() {
        // Starts loading the book's data on the application's single executor; the result comes
        // back through onViewerDataLoaded.
        viewerTask = new ViewerLoadTask(this, bookState.bookId, bookState.book.catalogId, true);
        viewerTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
        // The task is handed to the object returned by initFromDatabase() after it has started.
        initFromDatabase().setDataTask(viewerTask);
    }

    public void onViewerDataLoaded(Book book, Object catalogData, int bookType, boolean isFullLoad,
                                   HashMap<Integer, Boolean> pageFlags, HashMap<String, AnswerRecord> answerMap) {
        // Loading is dismissed first, so it also ends when the result is null or of an invalid
        // type and nothing else happens.
        dismissLoading();
        if (book != null && BookTypes.isValid(bookType)) {
            bookState.book = book;
            // The loaded book replaces the one in bookState before applyTrial runs, so the trial
            // rules are applied to the fresh data.
            bookState.applyTrial();
            if (isFullLoad) {
                if (catalogData != null) {
                    bookState.catalog = (ArrayList) catalogData;
                }
                if (pageFlags != null) {
                    bookState.pageFlags = pageFlags;
                }
                if (answerMap != null) {
                    bookState.answerMap = answerMap;
                }
                // For a full load, payType 3 unpurchased locks the book and shows the purchase,
                // payType 3 purchased and payType 2 unlock it, and any other payType returns
                // without unlocking; for example payType 1 leaves the view as it was.
                Book loadedBook = bookState.book;
                int payType = loadedBook.payType;
                if (payType != 2) {
                    if (payType != 3) {
                        return;
                    }
                    // not purchased yet: lock the content and offer the purchase
                    if (!loadedBook.isPurchased()) {
                        showUnpurchasedState();
                        showPurchaseView(bookState);
                        return;
                    }
                }
            } else if (book.bookId != bookState.bookId || !book.isPurchased()) {
                // A partial load unlocks only when it is for the same book and that book is now
                // purchased.
                return;
            }
            // Reached by a full load with payType 2 or a purchased payType 3, or by a partial load
            // that passed the check above.
            unlockBook();
        }
    }

    @Override
    protected void onItemPurchased(int itemId, int itemType) {
        BookInfo book;
        // A purchase triggers a reload only when it is for this book (book type and matching id)
        // or, failing that, for this book's series while a user is logged in; any other purchase
        // is ignored.
        if (!BookTypes.isBook(itemType) || (book = bookState.book) == null || book.bookId != itemId) {
            if (!BookTypes.isSeries(itemType)) {
                return;
            }
            BookInfo series = bookState.series;
            if (series == null || series.bookId != itemId || !CommonUtils.isLoggedIn()) {
                return;
            }
        }
        // Same load as resolveActivityType but with false as the fourth argument, so
        // onViewerDataLoaded takes its partial branch if that flag is the isFullLoad it reports.
        viewerTask = new ViewerLoadTask(this, bookState.bookId, bookState.book.catalogId, false);
        viewerTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
        initFromDatabase().setDataTask(viewerTask);
    }

    /** The purchase of the viewer's book (pay dialog); a bought book or one without goods offers none. */
    public void showPurchaseView(ViewerState state) {
        handleMediaItemChecked(state.book, "");
    }

    /**
     * A book opened unbought (in trial) offers its purchase at once, autoPlay going to the pay
     * dialog; a free or bought book opens without it.
     */
    private void openContent(Book book, boolean autoPlay) {
        // Free books and purchased books skip handleMediaItem entirely.
        if (!book.isFree() && !book.isPurchased()) {
            handleMediaItem(book, "", autoPlay);
        }
    }

    private void showUnpurchasedState() {
        // The toolbar is always told; it is assumed to exist here, while the turning fragment of
        // the active mode is null-checked.
        toolBarFragment.onBookLocked();
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.onBookLocked();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.onBookLocked();
            }
        }
    }

    private void unlockBook() {
        // Unlocking ends restoring mode and moves the current page back to the saved page before
        // any view is refreshed.
        bookState.isRestoring = false;
        // Because this happens before refreshTurningView, the refreshed view opens at savedPage
        // and not at any page shown during the trial.
        bookState.currentPage = bookState.savedPage;
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            bookState.userId = userInfo.id;
        }
        toolBarFragment.onBookUnlocked();
        // Sync for this book and catalog starts only once the book is unlocked.
        DataSyncManager.getInstance().startSync(bookState.bookId, bookState.book.catalogId, bookState.openMode);
        if (mediaService != null) {
            mediaService.setViewerState(bookState);
        }
        // An open search fragment is told as well, so its results can cover the unlocked content.
        ViewerSearchFragment fragment = (ViewerSearchFragment) getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_search");
        if (fragment != null) fragment.onBookUnlocked();
        // Last step, so the views redraw with the updated page, user id and service state.
        refreshTurningView();
    }

    public void updateLeftRightPage(int pageN) {
        // Left/right page updates go through the fragment's listener, and nothing happens while
        // the fragment or its listener is null.
        if (leftRightTurningFragment != null && leftRightTurningFragment.listener != null) {
            leftRightTurningFragment.listener.updatePage(pageN);
        }
    }

    @Override
    public void showAudioProgress() {
        if (mediaService != null) {
            // The progress dialog is shown only while the service reports a video playing, and not
            // a second time if one already exists under its tag.
            if (!mediaService.isVideoPlaying()) return;

            AudioProgressFragment progressFragment = getAudioProgressFragment();
            if (progressFragment != null) return;

            progressFragment = AudioProgressFragment.newInstance();
            progressFragment.show(getSupportFragmentManager(), "FRAG_AUDIO_PROGRESS");
        }
    }

    @Override
    public int[] afterMemberInit() {
        // Returns null when the toolbar fragment is missing, so callers must handle a null
        // location.
        if (toolBarFragment != null) {
            return toolBarFragment.getLocationOnScreen();
        }
        return null;
    }

    public void cancelDataTask() {
        // Only hides the progress inside an existing dialog; the dialog itself stays.
        AudioProgressFragment progressFragment = getAudioProgressFragment();
        if (progressFragment != null) progressFragment.hideProgress();
    }

    @Override
    public void addMediaListener(PageItem pageItem) {
        if (mediaService != null) {
            mediaService.setCurrentPlayer(pageItem);
        }
    }

    @Override
    public void prepareMedia(LinkInfo linkInfo) {
        if (mediaService != null) {
            mediaService.prepareItem(linkInfo);
        }
    }

    @Override
    public void switchMedia(LinkInfo linkInfo) {
        if (mediaService != null) {
            mediaService.switchTo(linkInfo);
        }
    }

    @Override
    public void prepareLink(LinkInfo linkInfo) {
        if (mediaService != null) {
            // Pages are preloaded only in up/down mode and only when shouldTurn reports that the
            // link's page needs a turn from the current page, given the restoring flag.
            if (PageTurnHelper.shouldTurn(bookState.currentPage, linkInfo.pageNo, bookState.isRestoring)
                    && supportsUpDownTurning && bookState.isUpDownMode) {
                ArrayList<Integer> pages = new ArrayList<>();
                pages.add(linkInfo.pageNo);
                // A page the service already holds is not loaded again; otherwise both the
                // fragment's listener and the service are asked to load it.
                if (!mediaService.containsPages(pages)) {
                    if (upDownTurningFragment != null && upDownTurningFragment.listener != null) {
                        upDownTurningFragment.listener.loadPage(linkInfo.pageNo);
                    }
                    mediaService.loadPages(pages);
                }
            }
        }
    }

    @Override
    public LinkInfo getCurrentMediaState() {
        // Null both when no item is current and when the service is not bound.
        return mediaService != null ? mediaService.getCurrentItem() : null;
    }

    @Override
    public void playMediaItem(LinkItemView target, LinkInfo linkInfo) {
        if (mediaService != null) {
            mediaService.onItemEvent(target, linkInfo);
        }
    }

    @Override
    public void refreshTurningLayout() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.refreshLayout();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.refreshLayout();
            }
        }
    }

    @Override
    protected void initOrientation() {
        // Orientation setup here only refreshes the toolbar media state through logAppOpen.
        logAppOpen();
    }

    public void setMediaPosition(int page, int index, int percent) {
        if (mediaService != null) {
            // Ignored until the service is bound.
            mediaService.setPlayerProgress(page, index, percent);
        }
    }

    public void refreshCurrentPage() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.refreshCurrent();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.refreshCurrent();
            }
        }
    }

    public void resetToolBar() {
        toolBarFragment.deselectMenuButton();
        logAppOpen();
    }

    @Override
    public void openToolBarPanel() {
        toolBarFragment.openMenuPanel();
    }

    @Override
    public void resetToolBarAndPage() {
        toolBarFragment.resetPage();
        updatePageIndex(1);
    }

    @Override
    public void pauseAudio() {
        if (mediaService != null) {
            mediaService.pausePlayback();
        }
    }

    @Override
    public void resumeMedia() {
        if (mediaService != null) mediaService.clearCache();
    }

    public void resetMediaPlayer() {
        if (mediaService != null) {
            // Sets play state 0 on the service; setMediaPagesAndList sets it to
            // bookState.mediaPage instead on the first refresh.
            mediaService.setPlayState(0);
        }
    }

    public String[] clearStoredState() {
        // Returns the service's media names, or null if the service is not bound.
        return mediaService != null ? mediaService.getMediaNames() : null;
    }

    public VideoLayout attachDataTask() {
        return mediaService != null ? mediaService.getVideoView() : null;
    }

    public void showErrorAndExit(int bookType) {
        // This and the following forwarders reach the up/down or left/right fragment's listener
        // and do nothing while that fragment or its listener is null, for example before the
        // fragment is created or in the other mode.
        if (upDownTurningFragment != null && upDownTurningFragment.listener != null) {
            upDownTurningFragment.listener.showError(bookType);
        }
    }

    public void updateUpDownProgress(int progress) {
        if (upDownTurningFragment != null && upDownTurningFragment.listener != null) {
            upDownTurningFragment.listener.updateProgress(progress);
        }
    }

    public void updateUpDownCursor(int quality) {
        if (upDownTurningFragment != null && upDownTurningFragment.listener != null) {
            upDownTurningFragment.listener.updateCursor(quality);
        }
    }

    public void notifyTurningPage(PageViewHolder holder) {
        if (upDownTurningFragment != null && upDownTurningFragment.listener != null) {
            upDownTurningFragment.listener.notifyPage(holder);
        }
    }

    public void notifyLeftRightItem(int pageIndex, LeftRightTurningFragment.LeftRightItem item) {
        if (leftRightTurningFragment != null && leftRightTurningFragment.listener != null) {
            leftRightTurningFragment.listener.notifyItem(pageIndex, item);
        }
    }

    public void openRecordedPosition(VideoLayout videoLayout) {
        if (mediaService != null) {
            mediaService.setVideoView(videoLayout);
        }
    }

    @Override
    public void setMediaPages(HashSet<Integer> videoPages) {
        if (mediaService != null) {
            mediaService.filterItems(videoPages);
        }
    }

    @Override
    public void setMediaPagesAndList(HashSet<Integer> highlightPages, ArrayList<Integer> pages) {
        if (mediaService != null) {
            // Only the first refresh after opening or restoring seeds the service with the saved
            // media page; later refreshes only pass the page lists.
            if (isFirstForMedia) {
                mediaService.setPlayState(bookState.mediaPage);
            }

            mediaService.refreshPlaylist(highlightPages, pages, needMediaStart, isFirstForMedia);

            // Both flags are cleared only when the service was bound, so a refresh made before the
            // connection leaves them set for the one in onServiceConnected.
            isFirstForMedia = false;
            needMediaStart = false;
        }
    }

    public void applyOrientation() {
        // Mode 1 locks landscape, mode 3 locks reverse unless forcePort is set, and mode 2 locks
        // portrait; other values change nothing.
        switch (bookState.orientationMode) {
            case 1:
                ClickGuard.lockLandscape(this);
                break;

            case 3:
                if (!forcePort) {
                    ClickGuard.lockReverse(this);
                }
                break;

            // Mode 4 behaves like mode 3 when needLogin is set and like mode 2 otherwise; for
            // example needLogin false locks portrait even when forcePort is false.
            case 4:
                if (bookState.needLogin) {
                    if (!forcePort) {
                        ClickGuard.lockReverse(this);
                    }
                    break;
                }
                // falls through
            case 2:
                ClickGuard.lockPortrait((Activity) this);
                break;

        }
    }

    private void initFields() {
        // Runs on every creation, so needMediaStart is true again after a restore even though
        // isFirstForMedia comes from the bundle.
        needMediaStart = true;
        isFirstOpen = true;

        // Reads bookState, so onCreate must have set it from pendingBookState or the bundle before
        // this call.
        supportsUpDownTurning = DeviceUtil.isTablet();
        isCoverSinglePage = bookState.coverSinglePage;
    }

    // ======================================== life cycle ========================================
    @Override
    protected void initViews() {
        // Purchase and goods-pay views share the same full-screen container of this layout.
        purchaseContainerId = R.id.container_fullscreen_book_base;
        goodsPayContainerId = R.id.container_fullscreen_book_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and toolbar come first; bookState must be set before initFields,
        // applyOrientation, initTurningView and setupGesture, which all read it.
        super.onCreate(savedInstanceState);
        // 绑定视图
        setContentView(R.layout.viewer_activity_book_base);

        // init toolbar
        initToolBar();

        // A bundle means recreation: the background and first-media flags come from it instead of
        // fresh values.
        if (savedInstanceState != null) {
            isRestored = true;
            isInBackground = savedInstanceState.getBoolean("KEY_IS_BACKGROUND");
            isFirstForMedia = savedInstanceState.getBoolean("KEY_IS_FIRST_FOR_MEDIA");

        } else {
            isFirstForMedia = true;
            isRestored = false;
        }

        // The static pending state is preferred even on a restore, and the bundle copy is used
        // only when it is null.
        bookState = pendingBookState;
        if (bookState == null && savedInstanceState != null) {
            bookState = (ViewerState) savedInstanceState.getSerializable("KEY_BOOK_STATE");
        }
        // The question pages of this book are noted again as its pages are laid out.
        QuestionCheckUtil.clearPages();

        if (bookState != null) {
            Book book = bookState.book;
            // The base class's pageIndex and itemIndex receive the book and catalog ids of the
            // opened book.
            pageIndex = book.bookId;
            itemIndex = book.catalogId;
        }

        // initTurningView must run before setupGesture, because the gesture view is wired to the
        // gesture listener of the fragment it creates.
        initFields();

        applyOrientation();

        registerJumpReceiver();

        initTurningView();

        setupGesture();

        // init media service
        serviceConnection = new MediaServiceConnection();
        mediaCallback = new MediaControlCallback();

        // The service is started as well as bound, so it keeps running apart from this binding
        // until stopMediaService stops it on exit.
        Intent startIntent = new Intent(this, PDFMediaService.class);
        startService(startIntent);

        Intent bindIntent = new Intent(this, PDFMediaService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Only a fresh open may offer the purchase and log the book-open statistic and point; a
        // restore only pops a leftover alt-text fragment.
        if (savedInstanceState == null) {
            openContent(bookState.book, bookState.autoPlay);
            reportBookStatisticAndPoint();

        } else {
            resetLoginState();
        }

        // Registered here and unregistered in onDestroy; the subscriber methods below receive
        // nothing before this line.
        EventBus.getDefault().register(this);

        // A material record session starts once per open, not again on recreation.
        if (savedInstanceState == null) {
            RecordHelper.startRecordSession((MaterialRecordHolder) bookState);
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before unbinding so the service no longer calls into this
        // activity; the unbind only happens if a connection was established.
        EventBus.getDefault().unregister(this);
        if (mediaService != null) {
            mediaService.setCallback((PDFMediaService.MediaCallback) null);
            unbindService(serviceConnection);
        }
        BroadcastHelper.unregister(jumpReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and handed to the toolbar; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolBarFragment.onPostResume();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ======================================== init ========================================
    private void initToolBar() {
        FragmentManager fm = getSupportFragmentManager();
        // A toolbar restored by the fragment manager is reused under its tag, so recreation does
        // not add a second one.
        toolBarFragment = (BookToolBarFragment) fm.findFragmentByTag("tag_frag_viewer_tool_bar");
        if (toolBarFragment == null) {
            toolBarFragment = BookToolBarFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.rl_tool_bar_container, toolBarFragment, "tag_frag_viewer_tool_bar");
            ft.show(toolBarFragment);
            ft.commit();
        }
    }

    private void initTurningView() {
        gestureView = (ViewerBookGestureDetectorView) findViewById(R.id.rl_viewer_gesture_view);

        // The fragment of the unused mode is removed by tag, so a restore after a mode change does
        // not keep both on screen.
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            removeFragmentByTag("tag_frag_viewer_left_right_turning");
            leftRightTurningFragment = null;
            initUpDownTurning();
        } else {
            removeFragmentByTag("tag_frag_viewer_up_down_turning");
            upDownTurningFragment = null;
            initLeftRightTurning();
        }
    }

    private void registerJumpReceiver() {
        // The receiver listens for exactly the four actions handled in JumpReceiver.onReceive.
        jumpReceiver = new JumpReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.download.pdf.jump.over");
        filter.addAction("com.bravano.vvportal.viewer.download.img.jump.over");
        filter.addAction("com.bravano.vvportal.viewer.download.big.zip.over");
        filter.addAction("com.bravano.vvportal.viewer.media.audio.paused");

        BroadcastHelper.register(jumpReceiver, filter);
    }

    private void initLeftRightTurning() {
        FragmentManager fm = getSupportFragmentManager();
        leftRightTurningFragment = (LeftRightTurningFragment) fm.findFragmentByTag("tag_frag_viewer_left_right_turning");
        // As with the toolbar, a restored turning fragment is reused and only a missing one is
        // added and shown.
        if (leftRightTurningFragment == null) {
            leftRightTurningFragment = LeftRightTurningFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.rl_turning_container, leftRightTurningFragment, "tag_frag_viewer_left_right_turning");
            ft.show(leftRightTurningFragment);
            ft.commit();
        }
    }

    private void initUpDownTurning() {
        FragmentManager fm = getSupportFragmentManager();
        upDownTurningFragment = (UpDownTurningFragment) fm.findFragmentByTag("tag_frag_viewer_up_down_turning");
        if (upDownTurningFragment == null) {
            upDownTurningFragment = UpDownTurningFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.rl_turning_container, upDownTurningFragment, "tag_frag_viewer_up_down_turning");
            ft.show(upDownTurningFragment);
            ft.commit();
        }
    }

    private void setupGesture() {
        // The gesture view gets the state first, then the gesture listener of the active turning
        // fragment, which also receives this activity as its PageCallback.
        gestureView.setBookState(bookState);

        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                gestureView.setViewerBookGestureListener(upDownTurningFragment.getGestureListener());
                upDownTurningFragment.setCallback((PageCallback) this);
            }
        } else {
            if (leftRightTurningFragment != null) {
                gestureView.setViewerBookGestureListener(leftRightTurningFragment.getGestureListener());
                leftRightTurningFragment.setCallback((PageCallback) this);
            }
        }
    }

    // ======================================== init ========================================

    // ======================================== exit viewer ========================================
    @Override
    public void closeViewer() {
        exitViewer();
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped by the base class first; only with an empty back
        // stack does back reach the viewer's own handling.
        int bsCount = getSupportFragmentManager().getBackStackEntryCount();
        if (bsCount == 0) {
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private void handleBackPress() {
        // Back closes the search menu first, then hands an open toolbar to onPostResume, and only
        // then exits the viewer.
        if (bookState.menuOpen) {
            toolBarFragment.closeViewerSearch();

        } else if (bookState.toolBarOpen) {
            toolBarFragment.onPostResume();

        } else {
            exitViewer();
        }
    }

    private void exitViewer() {
        // 学习统计
        reportBookStatistic();

        // The exit posts a ViewerPlaceholder event after the book statistic is logged and before
        // the media service stops.
        EventBus.getDefault().post(new ViewerPlaceholder());
        // Stops the started service; the binding itself is released later in onDestroy.
        stopMediaService();

        ViewerSearchFragment fragment = (ViewerSearchFragment) getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_search");
        if (fragment != null) fragment.cancelSearch();

        // These base-class steps run before pendingBookState is cleared and the activity finishes
        // through super.onBackPressed().
        registerInitReceiver();
        applyWindowFlags();

        // Clearing the static state means it is not reused by a later viewer; any recreation must
        // rely on the bundle copy.
        pendingBookState = null;
        super.onBackPressed();
    }

    private void stopMediaService() {
        // Stopping the service also stops offline downloads for this book and calls openSearch on
        // a search fragment that is present.
        Intent stopIntent = new Intent(this, PDFMediaService.class);
        stopService(stopIntent);

        ViewerSearchFragment fragment = (ViewerSearchFragment) getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_search");
        if (fragment != null) fragment.openSearch();

        OfflineController.stopDownload(bookState.bookId);
    }

    // 学习统计
    private void reportBookStatistic() {
        // In lesson mode getCurrentBookInfo returns null, so no book-view statistic is logged
        // here.
        Book currentBook = getCurrentBookInfo();
        if (currentBook == null) return;

        StatisticLogger.logBookView(false, currentBook.bookId,
                currentBook.parentId, bookState.pageCount, bookState.viewSource,
                currentBook.isPurchased(), currentBook.bookType, 1, currentBook.getSubType());
    }

    private void reportBookStatisticAndPoint() {
        // 学习统计
        Book currentBook = getCurrentBookInfo();
        if (currentBook != null) {
            StatisticLogger.logBookView(true, currentBook.bookId,
                    currentBook.parentId, bookState.pageCount, bookState.viewSource,
                    currentBook.isPurchased(), currentBook.bookType, 1, currentBook.getSubType());
        }

        // The point action is sent on every fresh open, even when the book statistic was skipped.
        PointIntentService.startAction(6, 0L);
    }

    private Book getCurrentBookInfo() {
        // Returns null when both static lesson infos are set, so book-view statistics are only
        // logged outside lesson mode.
        if (currentMediaInfo != null && currentBookInfo != null) {
            return null;
        } else {
            return bookState.book;
        }
    }

    // ======================================== exit viewer ========================================

    // ======================================== tool bar fragment callback ========================================
    @Override
    public void setToolBarLocked(boolean toolBarLocked) {
        toolBarFragment.setLocked(toolBarLocked);
    }

    @Override
    public void updateMusicButton(boolean playing) {
        toolBarFragment.setMusicPlaying(playing);
    }

    @Override
    public void onMediaControlButtonClicked(View v) {
        if (mediaService != null) {
            mediaService.onControlClick(v);
        }
    }

    @Override
    public boolean hasPage(int pageIndex) {
        boolean flag = false;

        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                flag = upDownTurningFragment.hasPage(pageIndex);
            }
        } else {
            // Left/right mode answers from the first and second page of the visible spread, with
            // the same layout flags used for jumps, instead of asking the fragment.
            flag = PageTurnHelper.containsPage(supportsUpDownTurning, isCoverSinglePage,
                    bookState.firstPage, bookState.secondPage, pageIndex);
        }

        return flag;
    }

    /** A search hit was chosen: the viewer turns to its page. */
    @Override
    public void jumpToPage(int pageNo) {
        turnToPage(pageNo);
    }

    /**
     * The page became the current one: the toolbar shows its number and the media service takes
     * up the media of the page(s) on screen.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        // The current page is stored before the toolbar indicator and the media highlight read it.
        bookState.currentPage = pageIndex;
        if (toolBarFragment != null) toolBarFragment.updatePageIndicator();
        refreshMediaHighlight();
    }

    public void registerPage(int pageIndex, BookPageFragment page) {
        // A later registration for the same first page replaces the earlier fragment.
        pages.put(pageIndex, page);
    }

    public void removePage(int pageIndex) {
        pages.remove(pageIndex);
    }

    @Override
    protected void onTurnPageRequested(MaterialRecord materialRecord) {
        // The record's position is rounded to a page number: 12.4 turns to page 12, 12.6 to page
        // 13.
        turnToPage((int) Math.round(materialRecord.materialPosition));
    }

    public void refreshTurningView() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.refreshView();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.refreshView();
            }
        }
    }

    @Override
    public void resetHighlight() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.clearHighlight();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.clearHighlight();
            }
        }
    }

    protected void refreshMediaHighlight() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                // Up/down mode highlights the pages the fragment reports as having media, but
                // hands only the first page to the playlist.
                HashSet<Integer> highlightPages = upDownTurningFragment.getMediaPages();

                ArrayList<Integer> pages = new ArrayList<>();
                pages.add(bookState.firstPage);

                setMediaPagesAndList(highlightPages, pages);
            }
        } else {
            if (leftRightTurningFragment != null) {
                ArrayList<Integer> pages = new ArrayList<>();
                HashSet<Integer> highlightPages = new HashSet<>();

                int index;
                // With supportsUpDownTurning set and no single cover page, both pages of the
                // spread go in, for example 4 and 5; otherwise only firstPage. The highlight set
                // always equals the page list here.
                if (supportsUpDownTurning && !isCoverSinglePage) {
                    pages.add(bookState.firstPage);
                    index = bookState.secondPage;
                } else {
                    index = bookState.firstPage;
                }
                pages.add(index);
                highlightPages.addAll(pages);

                setMediaPagesAndList(highlightPages, pages);
            }
        }
    }
    // ======================================== tool bar fragment callback ========================================

    // ======================================== menu fragment ========================================
    @Override
    public void onMenuOpen(int currentPage) {
        handleMenuAction(currentPage);
    }

    @Override
    public void onMenuShow(int currentPage) {
        handleMenuAction(currentPage);
    }

    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and this runs on the
     * poster's thread.
     */
    @Subscribe
    public void showLinkEvent(ShowLinkEvent linkEvent) {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.showLink(linkEvent.pageIndex, linkEvent.linkInfo, linkEvent.turnPage);
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.showLink(linkEvent.pageIndex, linkEvent.linkInfo, linkEvent.turnPage);
            }
        }

        // After the link is shown, question checking runs for the computed page when it needs a
        // turn from the current page.
        showLinkIfNeeded();
    }

    @Override
    public void showPage(int pageIndex) {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.showPage(pageIndex);
            }
        } else {
            if (leftRightTurningFragment != null) {
                // Left/right mode ignores the requested index and shows the current first page.
                leftRightTurningFragment.showPage(bookState.firstPage);
            }
        }
    }

    @Override
    public void showViewerMenu(int currentPage) {
        handleMenuAction(currentPage);
    }

    @Override
    public void showToolBar() {
        // Showing the toolbar also resets the page index to 1, which onStart then leaves as it is.
        toolBarFragment.onPostResume();

        updatePageIndex(1);
    }

    private void handleMenuAction(int currentPage) {
        // dismiss the menu fragment
        ViewerMenuFragment menuFragment = (ViewerMenuFragment) getSupportFragmentManager().findFragmentByTag("tag_frag_viewer_menu");
        // The menu is dismissed before the turn so it is not left over the new page.
        if (menuFragment != null) menuFragment.dismiss();

        // turning page
        turnToPage(currentPage);
    }
    // ======================================== menu fragment ========================================

    // ======================================== turn page ========================================
    @Override
    public void onPageTurn(int pageIndex) {
        turnToPage(pageIndex);
    }

    public void finishTurningPage() {
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.finish();
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.finish();
            }
        }
    }

    private void turnToPage(int targetPage) {
        // Every turn request from the menu, search, records and the media callback ends here and
        // goes to the active fragment.
        if (supportsUpDownTurning && bookState.isUpDownMode) {
            if (upDownTurningFragment != null) {
                upDownTurningFragment.turnToPage(targetPage);
            }
        } else {
            if (leftRightTurningFragment != null) {
                leftRightTurningFragment.turnToPage(targetPage);
            }
        }
    }

    private void showLinkIfNeeded() {
        // The page is worked out from the cover setting and state, then checked for questions only
        // when it differs from the current page by shouldTurn's rule.
        int pageIndex = ViewerPageHelper.computePage(bookState.coverSinglePage, bookState);
        boolean shouldTurn = PageTurnHelper.shouldTurn(bookState.currentPage, pageIndex, bookState.isRestoring);

        if (shouldTurn) {
            QuestionCheckUtil.checkQuestion(pageIndex, bookState.firstPage);
        }
    }

    // ======================================== mediaService ========================================
    private class MediaControlCallback implements PDFMediaService.MediaCallback {

        /**
         * Each callback from the media service is routed to the active turning fragment or the
         * toolbar, following the same mode test used by the activity.
         */
        @Override
        public void onReleasePlayer() {
            refreshCurrentPage();
        }

        @Override
        public boolean handlePlay() {
            // Reports whether the active fragment has a next item; false when that fragment is
            // null.
            boolean flag = false;

            if (supportsUpDownTurning && bookState.isUpDownMode) {
                if (upDownTurningFragment != null) {
                    flag = upDownTurningFragment.hasNext();
                }
            } else {
                if (leftRightTurningFragment != null) {
                    flag = leftRightTurningFragment.hasNext();
                }
            }

            return flag;
        }

        @Override
        public void onRelease() {
            finishTurningPage();
        }

        @Override
        public void onStopPlayback() {
            // Only the up/down fragment is told to stop media; in left/right mode this field is
            // null and nothing happens.
            if (upDownTurningFragment != null) {
                upDownTurningFragment.stopMedia();
            }
        }

        @Override
        public void onControlsUpdated(boolean showLinkButton, boolean visibleMusicList, boolean visibleMusicVolume, int musicMode) {
            // The four toolbar settings are applied together only if the toolbar fragment exists.
            if (BookActivity.this.toolBarFragment != null) {
                BookActivity.this.toolBarFragment.setShowLinkButton(showLinkButton);
                BookActivity.this.toolBarFragment.setMusicButtonsVisible(visibleMusicList);
                BookActivity.this.toolBarFragment.setBgmVisible(visibleMusicVolume);
                BookActivity.this.toolBarFragment.setMusicMode(musicMode);
            }
        }

        @Override
        public void onIconStateChanged(int musicMode) {
            if (BookActivity.this.toolBarFragment != null) {
                BookActivity.this.toolBarFragment.setMusicMode(musicMode);
            }
        }

        @Override
        public void onNoWifiDenied() {
            // When playback without Wi-Fi is refused, the active fragment is resumed.
            if (supportsUpDownTurning && bookState.isUpDownMode) {
                if (upDownTurningFragment != null) {
                    upDownTurningFragment.resume();
                }
            } else {
                if (leftRightTurningFragment != null) {
                    leftRightTurningFragment.resume();
                }
            }
        }

        @Override
        public void onPlayReset(LinkInfo linkInfo) {
            if (supportsUpDownTurning && bookState.isUpDownMode) {
                if (upDownTurningFragment != null) {
                    upDownTurningFragment.startMedia(linkInfo);
                }
            } else {
                if (leftRightTurningFragment != null) {
                    leftRightTurningFragment.startMedia(linkInfo);
                }
            }
        }

        @Override
        public void onItemLoaded(LinkInfo linkInfo, boolean playing, HighlightStyle highlightStyle) {
            if (supportsUpDownTurning && bookState.isUpDownMode) {
                if (upDownTurningFragment != null) {
                    upDownTurningFragment.updateMediaState(linkInfo, playing, highlightStyle);
                }
            } else {
                if (leftRightTurningFragment != null) {
                    leftRightTurningFragment.updateMediaState(linkInfo, playing, highlightStyle);
                }
            }
        }

        @Override
        public PageItem getPlayer(LinkInfo linkInfo) {
            // Returns null when the fragment of the active mode is missing or finds no item for
            // the link.
            PageItem pageItem = null;
            if (supportsUpDownTurning && bookState.isUpDownMode) {
                if (upDownTurningFragment != null) {
                    pageItem = upDownTurningFragment.findPageItem(linkInfo);
                }
            } else {
                if (leftRightTurningFragment != null) {
                    pageItem = leftRightTurningFragment.findPageItem(linkInfo);
                }
            }

            return pageItem;
        }

        @Override
        public void onVideoOpen(String url) {
            // Empty or null URLs are ignored.
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
            }
        }

        @Override
        public void onDownload(String pageNo) {
            // The text must be a page number; a non-numeric value is printed and the page stays as
            // it is.
            if (!TextUtils.isEmpty(pageNo)) {
                try {
                    int page = Integer.parseInt(pageNo);
                    turnToPage(page);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // params: "type&qiuheti&url" or "type&qiuheti&url&qiuheti&questionId"
        @Override
        public void onContentOpen(String params) {
            if (!TextUtils.isEmpty(params)) {
                // The separator is matched literally; because Java's split drops trailing empty
                // parts, "1&qiuheti&u&qiuheti&" gives two parts and takes the two-part branch.
                String[] indexes = params.split("&qiuheti&");
                // Three parts are read as type, url and question id, for example "3", "u", "42"
                // opens u with type 3 and id 42. Any empty part skips the call, and a non-numeric
                // number is logged.
                if (indexes.length == 3) {
                    try {
                        if (!TextUtils.isEmpty(indexes[0])
                                && !TextUtils.isEmpty(indexes[1])
                                && !TextUtils.isEmpty(indexes[2])) {

                            int type = Integer.parseInt(indexes[0]);
                            String url = indexes[1];
                            int questionId = Integer.parseInt(indexes[2]);

                            openBrowserWithParams(url, type, questionId);
                        }
                    } catch (NumberFormatException e) {
                        LogFiles.logError(e);
                    }

                } else if (indexes.length == 2) {
                    // Two parts open the url with question id -1; other part counts are ignored.
                    try {
                        if (!TextUtils.isEmpty(indexes[0])
                                && !TextUtils.isEmpty(indexes[1])) {

                            int type = Integer.parseInt(indexes[0]);
                            String url = indexes[1];

                            openBrowserWithParams(url, type, -1);
                        }
                    } catch (NumberFormatException e) {
                        LogFiles.logError(e);
                    }
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean lock) {
            // The service's loading state locks or unlocks the toolbar.
            setToolBarLocked(lock);
        }
    }

    class MediaServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The callback and state are set before the first playback toggle and highlight
            // refresh, because both reach the service and the refresh seeds the first playlist.
            PDFMediaService.LocalBinder binder = (PDFMediaService.LocalBinder) iBinder;
            mediaService = binder.getService();
            mediaService.setCallback(mediaCallback);
            mediaService.setViewerState(bookState);
            // Applies the current background flag at once, so a service that connects while the
            // screen is off starts paused.
            toggleMediaPlayback();
            refreshMediaHighlight();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes all later calls skip the service until it connects again.
            mediaService = null;
        }
    }

    // ======================================== mediaService ========================================
    private void removeFragmentByTag(String tag) {
        // The removal is committed asynchronously, so the fragment may still be attached right
        // after this call.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    private AudioProgressFragment getAudioProgressFragment() {
        // Both showAudioProgress and cancelDataTask look up the dialog by this tag, so at most one
        // is used.
        return (AudioProgressFragment) getSupportFragmentManager().findFragmentByTag("FRAG_AUDIO_PROGRESS");
    }
    // ======================================== turn page ========================================

    @Override
    public void dismiss() {
        // Pops the top back stack entry only while the alt-text fragment is present, then
        // refreshes the toolbar media state.
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT");

        if (fragmentByTag != null) {
            getSupportFragmentManager().popBackStackImmediate();
            logAppOpen();
        }
    }

    // ======================================== event bus ========================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseQuestionPaper(CloseQuestionEvent event) {
        // Closing a question paper removes the fragment under the same tag that onQuestionClick
        // adds it with.
        FragmentHelper.removeFragment(getSupportFragmentManager(), "QUESTION_PAPER");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionClick(QuestionClickEvent event) {
        QuestionPaperFragment questionPaperFragment = (QuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("QUESTION_PAPER");

        // Only one question paper is open at a time; a click while one exists is ignored. The page
        // comes from the clicked target's link.
        if (questionPaperFragment == null) {
            questionPaperFragment = QuestionPaperFragment.newInstance(event.question, event.target.linkInfo.pageNo);
            FragmentHelper.addFragment(getSupportFragmentManager(), R.id.root_viewer_book, questionPaperFragment, "QUESTION_PAPER");
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecordPullSuccess(RecordPairHolder pairHolder) {
        // Runs on the posting thread and passes the pulled record pair and the current state to
        // checkTurnPage.
        checkTurnPage(pairHolder, bookState);
    }
}
