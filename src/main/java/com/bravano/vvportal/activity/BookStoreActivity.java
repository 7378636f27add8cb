/*
 * Runs the store's main screen: a four-tab view pager (recommend, discover, bookshelf, personal)
 * driven by a bottom bar, with detail, series, chapter, course and search pages stacked over it as
 * fullscreen fragments. Every stacked page's tag is pushed onto childFragmentTags, which drives
 * back navigation and whether the media control bar container is shown. The screen binds
 * MultimediaService for the control bar and tracks each control fragment's visibility by tag.
 * EventBus events from pages and background work flow into the course-opening path: course info
 * and classroom data are resolved on background threads, then a detail, content or paid page opens
 * on the main thread. Tabs are known by page codes (0, 101, 102/201, 103/202) that are mapped to
 * and from pager positions.
 */
package com.bravano.vvportal.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.BabyGrowthRecordFragment;
import com.bravano.vvportal.baby.event.BabyAbilityShowEvent;
import com.bravano.vvportal.baby.event.BabyGrowthRecordShowEvent;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.bookopen.event.RemoteBookInfoEvent;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.callback.BookshelfCallback;
import com.bravano.vvportal.callback.FirstPageCallback;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.callback.LoginStateListener;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.MainPageCallback;
import com.bravano.vvportal.course.ui.ClassroomChooseFragment;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.course.ui.CourseFavSelectFragment;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.coursecard.data.entity.CatalogItem;
import com.bravano.vvportal.coursecard.db.entity.CourseCardUpdate;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.customview.BookStoreBottomBar;
import com.bravano.vvportal.customview.ScrollableViewPager;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomNoteDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.book.GoodsDbHelper;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.record.PlayRecord;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.download.event.DownloadErrorEvent;
import com.bravano.vvportal.exception.DataAccessException;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.RecommendFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.fragment.SeriesChannelFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.base.PageFragment;
import com.bravano.vvportal.fragment.base.ScrollablePageFragment;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.holder.DataWrapper;
import com.bravano.vvportal.holder.LessonStatusHolder;
import com.bravano.vvportal.holder.GroupEntryHolder;
import com.bravano.vvportal.holder.IndexedItemHolder;
import com.bravano.vvportal.holder.InfoHolder;
import com.bravano.vvportal.holder.InfoWrapper;
import com.bravano.vvportal.holder.LessonSelectionHolder;
import com.bravano.vvportal.holder.PayInfoFileHolder;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.holder.SingleItemHolder;
import com.bravano.vvportal.loading.BookOpenPresenter;
import com.bravano.vvportal.loading.LoadingPresenter;
import com.bravano.vvportal.loading.LoadingView;
import com.bravano.vvportal.loading.state.BookClosedEvent;
import com.bravano.vvportal.loading.state.LoadState;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.event.ForceLoginEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ClassroomCourse;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ClassroomMember;
import com.bravano.vvportal.model.ClassroomProgress;
import com.bravano.vvportal.model.Goods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.event.CreateMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.MediaPlaybackEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.multimedia.event.RemoveAllCtlEvent;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.event.ShowMediaCtlEvent;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.video.ContainerMediaCTL;
import com.bravano.vvportal.multimedia.video.MultimediaCtlFragment;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.pager.PageZoomTransformer;
import com.bravano.vvportal.pager.PagerScroller;
import com.bravano.vvportal.pager.PersonalTabPagerAdapter;
import com.bravano.vvportal.personal.WebPageLoginEvent;
import com.bravano.vvportal.personal.SwitchMainPageEvent;
import com.bravano.vvportal.point.PointAmount;
import com.bravano.vvportal.point.PointRefreshEvent;
import com.bravano.vvportal.promo.PromotionTask;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.pay.ErrorReporter;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.data.book.open.model.LoadResult;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Most interfaces exist so that this activity can be passed as every listener argument to the
 * FragmentHelper factory methods and to restoreFragmentCallbacks. The stacked pages call back into
 * it through those listeners.
 */
public class BookStoreActivity extends BaseShelfActivity implements BookStoreBottomBar.OnBottomBarClickListener
        , PromotionTask.Callback, BookActionListener2, BookClickListener
        , FragmentCallback, BookActionHandler, BookCategoryNavigator, BookListener, BookActionListener, SeriesChannelFragment.ChannelCallback, ActivityCallback, LoadingView, MultimediaCtlFragment.HostCallback {

    /**
     * Tag of the control bar fragment in this activity's fragment manager. It is also the key into
     * ctlFragmentVisible and is carried by the service connected and disconnected events.
     */
    public static String MULTIMEDIA_CTL_TAG = BookStoreActivity.class.getName() + "_multimediaCtlTag";

    /**
     * The page fragments register these through the public setters. They stay null until a page
     * does so, which is why every use is null-checked.
     */
    private FirstPageCallback firstPageCallback;
    private RefreshCallback recommendCallback;
    private LoginStateListener loginStateListener;
    private BookshelfCallback categoryCallback;
    private MainPageCallback mainPageCallback;

    /**
     * A bookshelf item waiting to be opened, recorded by openInBookshelf. dispatchPageSwitch hands
     * it to categoryCallback when the bookshelf page is selected, then resetPendingState sets it
     * back to -1/false/false.
     */
    private int pendingBookId;
    private boolean pendingFlag, pendingFlagSet;

    @BindView(R.id.book_store_bottom_bar)
    public BookStoreBottomBar mBookStoreBottomBar;

    @BindView(R.id.vp_book_store)
    public ScrollableViewPager mViewPager;
    /**
     * The adapter is built for the phone or tablet layout. instantiateItem on it is how the
     * getXxxFragment helpers reach the live page fragments.
     */
    private PersonalTabPagerAdapter pagerAdapter;
    private PageChangeListener pageChangeListener;
    /**
     * Reflection swaps this in as the pager's scroller. onTabClick sets its duration to 0 so a tab
     * jump is instant, and onPageSelected restores 400.
     */
    private PagerScroller pageScroller;

    @BindView(R.id.background_book_store)
    public View backgroundView;
    /**
     * Page codes, not pager positions, assigned in onCreate. shelfCurPage holds one of these
     * codes. On a tablet, bookshelf and personal use 201 and 202 in place of 102 and 103.
     */
    private int discoverPageIndex, recommendPageIndex, bookshelfPageIndex, personalPageIndex;

    /**
     * Created in onCreate on the main thread. Tab switches and delayed control bar events are
     * posted here, and onDestroy removes every pending callback.
     */
    private Handler uiHandler;

    /**
     * Stack of the tags of the fullscreen pages added over the pager; the last entry is the top
     * page. It is saved across recreation, it is popped on back, and it is cleared when any tab is
     * tapped.
     */
    private ArrayList<String> childFragmentTags;

    @BindView(R.id.frag_container_media_ctl_book_store)
    public ContainerMediaCTL mContainerCtl;

    @BindView(R.id.book_store_touch_layer)
    public TouchHelperView mTouchLayer;

    /**
     * The running promotion check. Its callback is this activity, and it is kept in the shelf data
     * fragment so that attachPendingTask can pick it up again after recreation.
     */
    private PromotionTask pendingTask;

    /**
     * The lesson whose book is being downloaded by cacheCourseMedia. While it is null,
     * finishViewOpenBook ignores every LoadState.
     */
    private MediaItem2 currentMediaItem;

    private LoadingPresenter loadingController;
    /**
     * The last openable load result. A LoadState without data reopens it without the cache flag.
     */
    private LoadResult currentBookLoading;

    private CompositeDisposable disposables;

    /**
     * Per control-tag visibility. A missing key means the fragment was never added, true means
     * shown and false means hidden, so hide and reshow do nothing for a tag that is not yet here.
     */
    private HashMap<String, Boolean> ctlFragmentVisible = new HashMap<>();
    /**
     * Whether bindTo has been called and not yet undone. It keeps bindMultimediaService and
     * unbindMultimediaService from binding or unbinding twice.
     */
    private boolean ctlBound = false;

    private boolean isTabletLayout;

    /**
     * The course whose favorite choice is in progress. onFavCardActivity sets it on an io thread,
     * openExamFromSelect reads its book, and onFavSelectAction clears it after acting.
     */
    private PayInfoFileHolder pendingFavBookCard;

    /**
     * Set when the service connects. replayPendingBroadcast sets it back to null on disconnect or
     * unbind, so every user checks it for null.
     */
    public MultimediaService multimediaService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is bound in-process, so the binder is the service's LocalBinder and
            // gives the instance directly.
            MultimediaService.LocalBinder binder = (MultimediaService.LocalBinder) service;
            multimediaService = binder.getService();
            // When the service reports isDestroyed and its media is not a course, an auto-play
            // audio that is not playing is resumed; otherwise the service only re-notifies its
            // state. Course media gets neither. A service not reporting isDestroyed instead
            // prepares its first play.
            if (multimediaService.isDestroyed()) {
                if (!MultimediaService.isCourseMedia()) {
                    if (multimediaService.isAutoPlay() && multimediaService.isAudio() && !multimediaService.isPlayerPlaying()) {
                        multimediaService.resumePlayback();
                    } else {
                        multimediaService.notifyState();
                    }
                }
            } else {
                multimediaService.prepareFirstPlay();
            }
            // Control fragments listening for this tag pick up the service instance from the
            // event.
            EventBus.getDefault().post(new ServiceConnectedEvent(multimediaService, MULTIMEDIA_CTL_TAG));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            EventBus.getDefault().post(new ServiceDisconnectedEvent(MULTIMEDIA_CTL_TAG));
            // Drops the reference so no caller keeps using a service that has gone away.
            replayPendingBroadcast();
        }
    };

    @Override
    public boolean isOpenMediaPlaylist() {
        return false;
    }

    @Override
    public void showLoadError() {
        showToast(R.string.sts_14021);
    }

    @Override
    public int getLessonId() {
        // Falls back to 0 when no lesson is being cached.
        return currentMediaItem != null ? currentMediaItem.index : 0;
    }

    public void onMediaPrepared() {
    }

    @Override
    public void onPackageExpand() {
        showLoginPrompt();
    }

    @Override
    protected void switchPersonalTab(int tabCode) {
        getPersonalFragment().switchTab(tabCode);
    }

    @Override
    public boolean isDownloadTab() {
        return getPersonalFragment().mode == 7;
    }

    @Override
    public boolean isAccountTab() {
        return getPersonalFragment().mode == 1;
    }

    @Override
    public void finishAndExit() {
        // With both cleared, LoadState events arriving later are ignored, because
        // finishViewOpenBook returns early on a null media item.
        currentMediaItem = null;
        currentBookLoading = null;
    }

    @Override
    public void onClose() {
        // Closes the current book's offline session first, then stops playback and removes the
        // control bar. Removing it goes through RemoveAllCtlEvent and the unbind, after which the
        // static session is cleared.
        Book currentBook = MultimediaService.getCurrentBook();
        // A null current book skips the offline close; the remaining teardown steps still run.
        if (currentBook != null)
            OfflineController.closeBook(currentBook);
        if (multimediaService != null)
            multimediaService.finishPlayback(true);
        unregisterConnectivityReceiver();
        MultimediaService.clearSession();
    }

    @Override
    public WindowManager getWindowManagerView() {
        return getWindowManager();
    }

    @Override
    public MultimediaService getService() {
        return multimediaService;
    }

    @Override
    protected void addHomePage() {
        FragmentHelper2.showFullscreenPage(getSupportFragmentManager(), fullscreenContainerId, this);
    }

    @Override
    public void onBackClick() {
        resetSessionState();
    }

    @Override
    protected void onShowDefaultPage() {
        showDefaultPage();
    }

    public void onCancelPlay() {
    }

    @Override
    public void onCtlBarClick() {
        unregisterConnectivityReceiver();
        // Course media reopens its lesson in the book's viewer with the lesson list shown and
        // records the play. Other media opens MultimediaActivity marked as opened from the control
        // bar, but only when both the book and the course info are known.
        if (MultimediaService.isCourseMedia()) {
            MediaItem2 mediaItem = MultimediaService.getCurrentMediaItem();
            Book book = MultimediaService.getCurrentBook();
            Course course = MultimediaService.getCourseInfo();
            // If the lesson or the book is gone, the click only does the unbind done above.
            if (mediaItem != null && book != null) {
                playMedia(mediaItem, book, true);
                RecordHelper.recordPlay(course, book, mediaItem);
            }
        } else {
            Book book = MultimediaService.getCurrentBook();
            Course course = MultimediaService.getCourseInfo();
            if (book != null && course != null) {
                Intent it = new Intent(BookStoreActivity.this, MultimediaActivity.class);
                it.putExtra("KEY_MEDIA_OPEN_FROM_CTL", true);
                BookManager.getInstance().startBookIntent(BookStoreActivity.this, it, book.id);
                // Remembers the book, course and type as current so the manager knows what the
                // opened viewer plays.
                BookManager.getInstance().setCurrentBookIds(book.id, course.id, book.bookType);
            }
        }
    }

    @Override
    public void switchToRecommend() {
        // Posted rather than called, so the tab switch runs after the current dispatch has
        // returned.
        uiHandler.post(() -> onTabClick(R.id.btn_recommend));
    }

    @Override
    public boolean isBusy() {
        return forcePort;
    }

    @Override
    public boolean isPersonalPageShown() {
        // Compares page codes. On a tablet, personalPageIndex is 202, the code onPageSelected
        // stores for pager position 2.
        return shelfCurPage == personalPageIndex;
    }

    // ---- what the store's pages ask of it ----

    /** The media page of the item playing now (its page flag and index), or null. */
    public MediaItem2 getCurrentMediaItem() {
        return getPlayingMediaItem();
    }

    /** A personal sub-page opened over the pager: the tabs stop swiping under it. */
    public void onPersonalPageOpen() {
        // Passing false always ends with the pager locked: the banner branch of releaseSession
        // also sets false.
        releaseSession(false);
    }

    /** The personal sub-pages closed: the personal tab swipes again. */
    public void onPersonalReset() {
        // Asks for swiping with the personal code, which is always allowed. releaseSession still
        // keeps the pager locked if the current page is recommend or discover with a touched
        // banner.
        updateViewPagerSwipe(personalPageIndex);
    }

    public void setRecommendCallback(RefreshCallback callback) {
        recommendCallback = callback;
    }

    /** The recommend rows are being rebuilt: whether its banners hold the pager's swipe is worked out again. */
    public void onRecommendReload() {
        // The recommend code makes updateViewPagerSwipe ask FragmentHelper.canSwipe about the
        // recommend fragment.
        updateViewPagerSwipe(recommendPageIndex);
    }

    public void setLoginStateListener(LoginStateListener listener) {
        loginStateListener = listener;
    }

    /** The sign-in ended on a screen that returns to the login (e.g. after registering). */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        notifyLoginState();
    }

    /** The login dialog's own sign-in finished. */
    @Override
    public void onLoginFinished(boolean bindPhone) {
        super.onLoginFinished(bindPhone);
        notifyLoginState();
    }

    /** A sign-in asked for by a screen (the personal page's header) finished. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceLoginEvent(ForceLoginEvent event) {
        super.onForceLoginEvent(event);
        if (event.loggedIn) {
            notifyLoginState();
        }
    }

    /**
     * A sign-in finished: the bookshelf drops what it still had pending and reloads (the sign-in
     * was not started from an item, so it opens none).
     */
    private void notifyLoginState() {
        if (loginStateListener != null) {
            // Pending work is dropped before the state change, so the reload that follows starts
            // clean.
            loginStateListener.cancelPendingTasks();
            loginStateListener.onLoginStateChanged(true, -1, false);
        }
    }

    /**
     * A shelf item's detail page, where an item not owned yet can be bought. code is the item's
     * identifier when the caller has one, else the item's own is used.
     */
    public void openDetail(BookInfo info, String code) {
        // Passes isBookStorePage false, so with no network the item goes to a promotion check
        // instead of a detail page. An empty or null code falls back to the item's own identifier;
        // for example, code "" uses info.identifier.
        openBookDetail(info.id, info.bookType, info.companyId, info.companyIdentifier,
                TextUtils.isEmpty(code) ? info.identifier : code, false, false, false);
    }

    /** Opens a shelf item known by its id: a series on its detail page, a book from the local data. */
    public void openItem(int itemId, boolean isSeries) {
        if (isSeries) {
            openSeries(itemId);
        } else {
            // Non-series items are looked up in the local database by id and opened from there.
            BookManager.getInstance().openBookFromDatabase(this, itemId);
        }
    }

    /** The series of a bought book from the purchase list (the book's own id when it has no series). */
    public void showSeriesDetail(int bookId, int seriesId, String bookName, int bookType, String bookPath) {
        // Any non-positive series id falls back to the book's id; for example, seriesId 0 with
        // bookId 42 opens 42.
        openSeries(seriesId > 0 ? seriesId : bookId);
    }

    /** A series' detail page, known by its id only. */
    private void openSeries(int seriesId) {
        // Calls openSeriesPage with the id first, TYPE_SERIES second, 0 third, not from home, and
        // -1 as the last argument.
        openSeriesPage(seriesId, BookTypes.TYPE_SERIES, 0, false, -1);
    }

    public void showDefaultPage() {
        // Each factory method adds the fragment and returns its tag. The tag is pushed so back
        // handling and the control bar know the new top page.
        addFragmentTag(FragmentHelper.addDefaultFragment(getSupportFragmentManager(), fullscreenContainerId, this));
    }

    public void openBookDetail(int type, int bookId, int bookType, String uniqueId, String pageNumberText) {
        // Calls with isBookStorePage true, so the detail page is added whether or not the network
        // is up.
        openBookDetail(type, bookId, bookType, uniqueId, pageNumberText, true, false, false);
    }

    public void openBookDetail(int type, int bookId, int bookType, String uniqueId, String pageNumberText, boolean isBookStorePage, boolean isPreview, boolean isFromOutside) {
        // Whether a special column page is built is decided from the bookId argument.
        boolean isSeriesBook = BookTypes.isSpecialColumn(bookId);
        // A store page, or any page when online, is added straight away. Otherwise a promotion
        // task checks the item off the UI thread and reports back through onPromotionChecked.
        if (isBookStorePage || NetworkUtils.isNetworkAvailable())
            addFragmentTag(buildPageTag(type, bookId, bookType, uniqueId, pageNumberText, isPreview, isFromOutside, isSeriesBook));
        else
            startPromotionTask(type, bookId, bookType, uniqueId, pageNumberText);
    }

    public void openSeriesPage(int type, int bookId, int bookType, boolean isFromHome, int userId) {
        // This activity fills every callback slot the series fragment takes.
        addFragmentTag(FragmentHelper.addSeriesFragment(getSupportFragmentManager(), type, bookId, bookType,
                fullscreenContainerId, this, this,
                this, this,
                this, this,
                this, isFromHome, userId));
    }

    @Override
    public void openCategory(int bookType, String bookName, int bookId, String sessionId, int bookOwner, String uniId, Channel channel) {
        openBookFragment(bookType, bookName, bookId, sessionId, bookOwner, uniId, channel);
    }

    public void openSpecialPage(int type, String bookCode, String name, int bookOwner, String uniId) {
        addFragmentTag(FragmentHelper.addSpecialPageFragment(getSupportFragmentManager(), type, bookCode, bookOwner, uniId, name, fullscreenContainerId, this, this, this));
    }

    /**
     * Does nothing without a signed-in user. Otherwise it records the pending open, saves a record
     * of kind 2 in the background, and switches to the bookshelf tab on a later loop turn.
     */
    public void openInBookshelf(int bookId, boolean isFromCrop, String homePageUrl, int indexLessonId, String indexLessonType) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo == null) return;
        pendingFlagSet = true;
        pendingBookId = bookId;
        pendingFlag = isFromCrop;
        DbOperations.saveRecordAsync(userInfo.userId, bookId, 2, indexLessonId, indexLessonType, homePageUrl, null);
        // If the bookshelf is already the current page, onBottomBarClick returns without a page
        // change, so dispatchPageSwitch does not run and the pending open waits for the next
        // bookshelf selection.
        uiHandler.post(() -> onTabClick(R.id.btn_bookshelf));
    }

    @Override
    public void startViewer(Intent intent, int requestCode) {
        // The intent and request code are not used. State is cleared and the control bar is
        // re-created through CreateMediaCtlEvent, which adds it after 500 ms.
        finishAndExit();
        EventBus.getDefault().post(new CreateMediaCtlEvent());
    }

    /**
     * Shows the media controller fragment (adding it if needed) and binds the media service.
     */
    public void addMediaCtl(FragmentManager currentFrg, int containerId, String ctlTag) {
        // Adds or shows the fragment, then binds the service once (ctlBound guards repeats), then
        // marks the tag visible so hide and reshow apply to it.
        showMediaCtl(currentFrg, containerId, ctlTag);
        bindMultimediaService();
        ctlFragmentVisible.put(ctlTag, true);
    }

    public void hideMediaCtl(FragmentManager currentFrg, String ctlTag) {
        // A tag never added has no entry and is left alone. A known tag is marked hidden even if
        // its fragment is no longer in the manager.
        Boolean isCtlFragmentVisible = ctlFragmentVisible.get(ctlTag);
        if (isCtlFragmentVisible != null) {
            if (isCtlFragmentVisible) {
                MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) currentFrg.findFragmentByTag(ctlTag);
                if (multimediaCtlFragment != null)
                    multimediaCtlFragment.hideCtl();
            }
            ctlFragmentVisible.put(ctlTag, false);
        }
    }

    @Override
    public void onBookClick(Book course) {
        checkMediaTrack(course);
    }

    @Override
    public void playTracks(Book currentBook, ArrayList<MediaItem2> groupByName, MediaItem2 selectedGroup) {
        showGoodsPayOnly(currentBook, groupByName, selectedGroup);
    }

    @Override
    public void onBookSelected(BookLoadEvent bookLoadEvent) {
        openBook(bookLoadEvent);
    }

    @Override
    public void onChannelClick(Channel channel) {
        // A channel with no items does nothing; otherwise its first item opens as if that item had
        // been tapped.
        if (!channel.items.isEmpty()) {
            onCategoryClick(channel, channel.items.get(0));
        }
    }

    @Override
    public void onCategoryClick(Channel channel, BookAttribute book) {
        showBookDetail(channel, book);
    }

    @Override
    public void onChapterClick(Channel channel, ChapterInfo childChapter, boolean pageOnly, int chapterId) {
        // A chapter opens its chapter page. A series opens its series page, with chapterId as the
        // third argument and the chapter's companyId as the last. Any other type opens as a store
        // page built from the chapter's id, identifier, url and company fields.
        if (BookTypes.isChapter(childChapter.type)) {
            openChapter(channel, childChapter, false);
        } else if (BookTypes.isSeries(childChapter.type))
            openSeriesPage(childChapter.seriesId, childChapter.seriesType, chapterId, pageOnly, childChapter.companyId);
        else
            openSpecialPage(childChapter.id, childChapter.identifier, childChapter.url, childChapter.companyId, childChapter.companyIdentifier);
    }

    @Override
    public void onBookAction(BookInfo baseCourse, String bookPassword) {
        buyOrLogin(baseCourse, bookPassword);
    }

    public void setCategoryCallback(BookshelfCallback categoryCallback) {
        this.categoryCallback = categoryCallback;
    }

    public void setFirstPageCallback(FirstPageCallback firstPageCallback) {
        this.firstPageCallback = firstPageCallback;
    }

    public void setMainPageCallback(MainPageCallback mainPageCallback) {
        this.mainPageCallback = mainPageCallback;
    }

    @Override
    public void attachView(LoadingPresenter loadingPresenter) {
        // The presenter is kept here, and auto-start is turned off so opening a book waits for
        // finishViewOpenBook.
        loadingController = loadingPresenter;
        loadingPresenter.setAutoStart(false);
    }

    @Override
    public void onPromotionChecked(boolean jumpDetail, int type, int bookId, int bookType, String uniqueId, String pageNumberText) {
        // The finished task is cleared first, here and in the shelf data fragment. A detail page
        // is opened through the five-argument overload, which always adds the page, so an offline
        // result does not start another check.
        runPendingInit();
        if (jumpDetail)
            BookManager.getInstance().openBookWithType(this, type, bookId, bookType, uniqueId, pageNumberText);
        else
            openBookDetail(type, bookId, bookType, uniqueId, pageNumberText);
    }

    public void restoreMediaCtl() {
        // Control bar fragments are restored with the activity. If one is present it needs the
        // service bound again and its tag marked visible, because both the map and ctlBound start
        // empty.
        if (getSupportFragmentManager().findFragmentByTag(MULTIMEDIA_CTL_TAG) != null) {
            bindMultimediaService();
            ctlFragmentVisible.put(MULTIMEDIA_CTL_TAG, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addCourseContentFragment(TaskParams taskParams) {
        // The TaskParams event is posted by onOpenClassroomBook for a book found locally. Passing
        // delay true means course info is fetched only when a lesson has been played before;
        // otherwise the book info is requested from the network.
        openCourseDetail(taskParams.mediaSource, taskParams.book, true, taskParams);
    }

    public void openBookDetailPage(int type, int bookId, int bookType, String uniqueId, String pageNumberText) {
        openBookDetail(type, bookId, bookType, uniqueId, pageNumberText, true, false, false);
    }

    @Override
    protected void notifyDownload(long pendingDownloadId) {
        getPersonalFragment().showCacheSize(pendingDownloadId);
    }

    public void removeMediaCtl(FragmentManager currentFrg, String ctlTag) {
        // The visibility entry is removed only when a fragment was found, so a missing fragment
        // leaves the map unchanged.
        MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) currentFrg.findFragmentByTag(ctlTag);
        if (multimediaCtlFragment != null) {
            FragmentTransaction fragmentTransaction = currentFrg.beginTransaction();
            fragmentTransaction.remove(multimediaCtlFragment);
            fragmentTransaction.commit();
            ctlFragmentVisible.remove(ctlTag);
        }
    }

    @Override
    public void authorizeBook(Book course) {
        // On an io thread: each goods item is saved and checked, then the list's authority is
        // worked out. The pair holds a Boolean authorized flag first and a set of keys second,
        // both copied onto the book. The book then returns to the main thread and goes through
        // checkMediaTrack.
        disposables.add(Single.create((SingleOnSubscribe<Book>) emitter -> {
            // The database connection is opened on this worker thread and closed in the finally
            // block even when a save or check throws. Such errors end up in LogFiles.logError.
            DatabaseConnection dbConnectionForThisThread = DatabaseManager.getInstance().openDatabase();
            try {
                for (Goods goods : course.goodsList) {
                    GoodsDbHelper.getInstance().saveGoods(dbConnectionForThisThread, goods);
                    ErrorReporter.checkGoods(goods);
                }
                Pair pair = ErrorReporter.checkAuthority(course.goodsList);
                course.setAuthorized(((Boolean) pair.first).booleanValue());
                course.authKeys = (Set) pair.second;
                emitter.onSuccess(course);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::checkMediaTrack, LogFiles::logError));
    }

    @Override
    protected void openChapter(Channel channel, ChapterInfo childChapter, boolean pageOnly) {
        addChapterFragment(channel, childChapter, pageOnly);
    }

    @Override
    public void openCategory(String sessionId, int bookId) {
        showCategoryFragment(sessionId, bookId);
    }

    protected void closeDatabaseConnection() {
        // Runs on the single executor, the same one startCrashLogService uses to open the
        // database, so the open and the close are queued in order.
        BaseApplication.instance.singleExecutor.execute(() -> DatabaseManager.getInstance().closeDatabase());
    }

    /**
     * Starts a promotion check task and hands it to the shelf data fragment.
     */
    public void startPromotionTask(int bookSourceType, int bookId, int bookType, String uniqueId, String pageNumberText) {
        // The task runs on the single executor and reports back through onPromotionChecked on this
        // activity.
        pendingTask = new PromotionTask(bookSourceType, bookId, bookType, uniqueId, pageNumberText, this);
        pendingTask.executeOnExecutor(BaseApplication.instance.singleExecutor);

        // The task is also stored in the shelf data fragment, where attachPendingTask finds it
        // after recreation. If there is no such fragment it is only held in pendingTask.
        ShelfDataFragment sdf = getShelfDataFragment();
        if (sdf != null)
            sdf.setPageState(pendingTask);
    }

    /**
     * Shows a hidden media controller fragment again.
     */
    public void reshowMediaCtl(FragmentManager currentFrg, String ctlTag) {
        Boolean isCtlFragmentVisible = ctlFragmentVisible.get(ctlTag);
        if (isCtlFragmentVisible != null) { // null -> not created yet
            if (!isCtlFragmentVisible) {
                MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) currentFrg.findFragmentByTag(ctlTag);
                if (multimediaCtlFragment != null)
                    multimediaCtlFragment.showCtl();
            }
            ctlFragmentVisible.put(ctlTag, true);
        }
    }

    public void onCourseClick(Book course) {
        checkMediaTrack(course);
    }

    public void openCampaignInBookshelf(CanvasserData campaignObj) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo == null) return;
        // The campaign's own id, type and company fields are saved as the record, and the
        // bookshelf tab is then selected on a later loop turn. There is no pending-book state
        // here, unlike openInBookshelf.
        DbOperations.saveRecordAsync(userInfo.userId, campaignObj.id, campaignObj.type, campaignObj.companyId, campaignObj.companyIdentifier, campaignObj.identifier, campaignObj);
        uiHandler.post(() -> onTabClick(R.id.btn_bookshelf));
    }

    protected void showCategoryFragment(String bookLevel, int bookId) {
        addFragmentTag(FragmentHelper.addCategoryFragment(getSupportFragmentManager(), bookLevel, fullscreenContainerId, this, bookId));
    }

    @Override
    public void onAddToBookshelf(boolean isAdd2BookSelf, boolean isFinish, boolean isPDF) {
        // Switches to the personal tab before the inherited shelf action is posted.
        onTabClick(R.id.btn_personal);
        postShelfAction(isAdd2BookSelf, isFinish, isPDF);
    }

    /**
     * Returns the media item of the current book if its group is loaded in the service.
     */
    public MediaItem2 getPlayingMediaItem() {
        // Needs both the static current book and a bound service; otherwise it returns null. A
        // bound service without a current lesson also gives null.
        if (MultimediaService.getCurrentBook() != null && multimediaService != null) {
            if (multimediaService.hasCurrentLesson())
                return multimediaService.getCurrentLesson();
        }
        return null;
    }

    @Override
    public void onDownloadProgress(int bookId, int progress) {
        // The store has no loading page of its own; its pages follow the download broadcasts.
    }

    @Override
    public void playItem(Book course) {
        openBook(course, "");
    }

    /** The control bar's open request (MultimediaCtlFragment.HostCallback): the same as a bar click. */
    @Override
    public void openMultimediaPage() {
        onCtlBarClick();
    }

    public void openCampaign(CanvasserData campaignObj) {
        // A campaign opens only while the recommend or discover page is current: a book as its
        // detail page, a store page as a store page, and any other type is ignored.
        if (shelfCurPage == recommendPageIndex) {
            if (BookTypes.isBook(campaignObj.type))
                openBookDetailPage(campaignObj.id, campaignObj.bookType, campaignObj.companyId, campaignObj.companyIdentifier, campaignObj.identifier);
            else if (BookTypes.isSpecialPage(campaignObj.type))
                openSpecialPage(campaignObj.id, campaignObj.identifier, "", campaignObj.companyId, campaignObj.companyIdentifier);
            else
                return;
        } else {
            if (shelfCurPage == discoverPageIndex) {
                if (BookTypes.isBook(campaignObj.type))
                    openBookDetailPage(campaignObj.id, campaignObj.bookType, campaignObj.companyId, campaignObj.companyIdentifier, campaignObj.identifier);
                else if (BookTypes.isSpecialPage(campaignObj.type))
                    openSpecialPage(campaignObj.id, campaignObj.identifier, "", campaignObj.companyId, campaignObj.companyIdentifier);
                else
                    return;
            } else {
                // From any other tab, the activity first switches to recommend and then posts the
                // same call again, so the retry runs after the switch has been handled.
                onTabClick(R.id.btn_recommend);
                uiHandler.post(() -> openCampaign(campaignObj));
            }
        }
    }

    public void openCategoryPage(String sessionId, int bookId) {
        showCategoryFragment(sessionId, bookId);
    }

    public void refreshPersonalDelayed() {
        // The personal page is refreshed and its user reloaded half a second later, on the main
        // thread.
        uiHandler.postDelayed(() -> getPersonalFragment().refreshAndLoadUser(), 500L);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pagePosition) {
            // Restores the animated duration that onTabClick set to 0, so finger swipes animate
            // again.
            pageScroller.duration = 400;
            // Converts the position to a page code; for example, position 2 on a tablet gives 202,
            // so the personal tab is selected and the personal callbacks run.
            int pageIndex = mapPositionToCode(pagePosition);
            switch (pageIndex) {
                case 0:
                    mBookStoreBottomBar.selectRecommend();
                    shelfCurPage = recommendPageIndex;
                    break;
                case 101:
                    mBookStoreBottomBar.selectDiscover();
                    shelfCurPage = discoverPageIndex;
                    break;
                case 102:
                case 201:
                    mBookStoreBottomBar.selectBookshelf();
                    shelfCurPage = bookshelfPageIndex;
                    break;
                case 103:
                case 202:
                    mBookStoreBottomBar.selectPersonal();
                    shelfCurPage = personalPageIndex;
                    break;
            }
            // The swipe lock is worked out for the page just shown before its callbacks run.
            updateViewPagerSwipe(pageIndex);
            dispatchPageSwitch(pageIndex);
        }
    }

    /**
     * Lets the top stacked page consume back. A true result makes resetSessionState skip its own
     * pop, and false lets it pop the page. Only special detail, course content and course card
     * pages are asked; any other top page, an empty stack or a thrown exception gives false.
     */
    private boolean handleBackFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            int fragListSize = childFragmentTags.size();
            if (fragListSize != 0) {
                String fragTag = childFragmentTags.get(fragListSize - 1);
                if (fragTag.contains("FRAG_SPECIAL_DETAIL")) {
                    SpecialDetailFragment specialDetailFragment = (SpecialDetailFragment) fm.findFragmentByTag(fragTag);
                    if (specialDetailFragment != null) {
                        // A purchased special detail page returns true, so the activity does not
                        // pop it. Otherwise the page's viewer is quit and the page is popped.
                        boolean isStoryPageOnTop = specialDetailFragment.hasPurchased();

                        if (!isStoryPageOnTop)
                            specialDetailFragment.onQuitViewer();

                        return isStoryPageOnTop;
                    }
                } else if (fragTag.contains("FRAG_COURSE_CONTENT")) {
                    CourseContentFragment courseContentFragment = (CourseContentFragment) fm.findFragmentByTag(fragTag);
                    // Leaving a course page posts a DownloadRequest on the bus before the page
                    // reports that the course was left.
                    EventBus.getDefault().post(new DownloadRequest());
                    if (courseContentFragment != null)
                        courseContentFragment.reportCourseLeave();
                } else if (fragTag.contains("FRAG_COURSE_CARD")) {
                    CourseSelectFragment selectSubjectFragment = (CourseSelectFragment) fm.findFragmentByTag(fragTag);
                    EventBus.getDefault().post(new DownloadRequest());
                    if (selectSubjectFragment != null) {
                        boolean isSubjectListPageOnTop = selectSubjectFragment.isListOnTop();
                        if (!isSubjectListPageOnTop)
                            selectSubjectFragment.goBack();

                        // A course card page with its list on top returns true, so no pop happens.
                        // Otherwise it first goes back inside itself.
                        return isSubjectListPageOnTop;
                    }
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    private DiscoverFragment getDiscoverFragment() {
        // instantiateItem returns the adapter's live fragment for that position, or creates one,
        // and the cast assumes the adapter holds a discover page there.
        return (DiscoverFragment) pagerAdapter.instantiateItem(mViewPager, pagePositionFor(discoverPageIndex));
    }

    private PersonalFragment getPersonalFragment() {
        return (PersonalFragment) pagerAdapter.instantiateItem(mViewPager, pagePositionFor(personalPageIndex));
    }

    private RecommendFragment getRecommendFragment() {
        return (RecommendFragment) pagerAdapter.instantiateItem(mViewPager, pagePositionFor(recommendPageIndex));
    }

    @Override
    public void initContainerIds() {
        // Fullscreen pages go into the first container. Paid course pages go into the goods pay
        // container.
        fullscreenContainerId = R.id.container_fullscreen_book_store;
        goodsPayContainerId = R.id.container_fullscreen_book_store_goods_pay;
    }

    final void hideLoadingAndRefresh() {
        dismissLoading();
        hideFragmentLoading();
    }

    /**
     * Runs the callbacks for the tab just selected. Recommend and discover refresh the category
     * callback; the bookshelf instead hands over the pending open; personal uses the personal
     * variant of the shelf callback.
     */
    private void dispatchPageSwitch(int pageCode) {
        switch (pageCode) {
            case 0:
                if (mainPageCallback != null)
                    mainPageCallback.onMainPageShown();
                if (categoryCallback != null)
                    categoryCallback.refresh();
                if (shelfCallback != null)
                    shelfCallback.onShow();
                break;
            case 101:
                if (firstPageCallback != null)
                    firstPageCallback.onFirstPageShown();
                if (categoryCallback != null)
                    categoryCallback.refresh();
                if (shelfCallback != null)
                    shelfCallback.onShow();
                break;
            case 102:
            case 201:
                // The pending state is handed over and reset only when a category callback is
                // registered. Without one, the pending open is kept for a later selection.
                if (categoryCallback != null) {
                    categoryCallback.openPendingBook(pendingFlagSet, pendingBookId, pendingFlag);
                    resetPendingState();
                }
                if (shelfCallback != null)
                    shelfCallback.onShow();
                break;
            case 103:
            case 202:
                if (categoryCallback != null)
                    categoryCallback.refresh();
                if (shelfCallback != null)
                    shelfCallback.onPersonalShow();
                break;
        }
    }

    private void hideFragmentLoading() {
        ErrorReporter.hideLoading(getSupportFragmentManager());
    }

    private void hideMediaLoading() {
        ErrorReporter.hideMediaLoading(getSupportFragmentManager());
    }

    /**
     * Position to page code. Positions 1 and 2 use 201/202 on a tablet and 101/102 on a phone,
     * position 3 is always 103, and any other position gives 0 (recommend).
     */
    private int mapPositionToCode(int pagePosition) {
        int pageIndex;
        switch (pagePosition) {
            case 1:
                pageIndex = isTabletLayout ? 201 : 101;
                break;
            case 2:
                pageIndex = isTabletLayout ? 202 : 102;
                break;
            case 3:
                pageIndex = 103;
                break;
            default:
                pageIndex = 0;
        }
        return pageIndex;
    }

    private void initUiHandler() {
        uiHandler = new Handler();
    }

    /**
     * The inverse of mapPositionToCode: 101 or 201 gives position 1, 102 or 202 gives 2, 103 gives
     * 3, and any other code gives 0.
     */
    private int pagePositionFor(int pageIndex) {
        int pagePosition;
        switch (pageIndex) {
            case 101:
            case 201:
                pagePosition = 1;
                break;
            case 102:
            case 202:
                pagePosition = 2;
                break;
            case 103:
                pagePosition = 3;
                break;
            default:
                pagePosition = 0;
                break;
        }
        return pagePosition;
    }

    // swaps in a scroller whose duration can be changed
    private void replaceViewPagerScroller() {
        try {
            // ViewPager keeps its scroller in a private field. It is replaced by reflection so the
            // duration can be changed per switch. On failure the error is printed and the pager
            // keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            pageScroller = new PagerScroller(mViewPager.getContext());
            field.set(mViewPager, pageScroller);
            pageScroller.duration = 400;

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Personal and bookshelf always allow swiping. Recommend and discover ask
     * FragmentHelper.canSwipe about their fragment, and a code that yields no fragment counts as
     * swipeable. releaseSession then applies the result, and a touched banner on the current page
     * overrides it.
     */
    private void updateViewPagerSwipe(int pageIndex) {
        boolean booksSwipeBigPage;
        if (pageIndex == personalPageIndex || pageIndex == bookshelfPageIndex) {
            booksSwipeBigPage = true;
        } else {
            PageFragment fragment = null;
            if (pageIndex == recommendPageIndex)
                fragment = getRecommendFragment();
            else if (pageIndex == discoverPageIndex)
                fragment = getDiscoverFragment();

            if (fragment == null || FragmentHelper.canSwipe(fragment)) {
                booksSwipeBigPage = true;
            } else {
                booksSwipeBigPage = false;
            }
        }

        releaseSession(booksSwipeBigPage);
    }

    /**
     * Tapping the tab that is already current does nothing. The personal tab switches without
     * refreshing; the other tabs refresh the personal page after the switch.
     */
    private void onBottomBarClick(int viewId) {
        switch (viewId) {
            case R.id.btn_bookshelf:
                if (shelfCurPage != bookshelfPageIndex)
                    selectBookshelfPage();
                else return;
                break;
            case R.id.btn_discover:
                if (shelfCurPage != discoverPageIndex)
                    selectDiscoverPage();
                else return;
                break;
            case R.id.btn_personal:
                if (shelfCurPage != personalPageIndex)
                    selectPersonalPage();
                return;
            case R.id.btn_recommend:
                if (shelfCurPage != recommendPageIndex)
                    selectRecommendPage();
                else return;
                break;
            default:
                return;
        }
        refreshPersonalFragment();
    }

    private void refreshPersonalFragment() {
        PersonalFragment personalFragment = getPersonalFragment();
        if (personalFragment != null)
            personalFragment.onUserRefresh();
    }

    private void bindMultimediaService() {
        // Binds only once; repeated calls while bound are no-ops.
        if (!ctlBound)
            MultimediaService.bindTo(BookStoreActivity.this, serviceConnection);
        ctlBound = true;
    }

    private void postMediaCtlEvent() {
        // Half a second later, listening control fragments are told to show again.
        uiHandler.postDelayed(() -> EventBus.getDefault().post(new ShowMediaCtlEvent()), 500L);
    }

    private void postMediaDestroyEvent() {
        // Asks every control fragment to be removed. The event's unbind flag decides whether
        // removeAllCtl also unbinds.
        EventBus.getDefault().post(new RemoveAllCtlEvent());
    }

    private void unbindMultimediaService() {
        if (ctlBound) {
            // Android does not call onServiceDisconnected for an unbind made by the app, so the
            // disconnected event and the reference clearing are done by hand here.
            MultimediaService.unbindFrom(BookStoreActivity.this, serviceConnection);

            EventBus.getDefault().post(new ServiceDisconnectedEvent(MULTIMEDIA_CTL_TAG));
            replayPendingBroadcast();
        }
        ctlBound = false;
    }

    /**
     * Pops the top tag after the fragment manager's pop. The control bar container visibility is
     * then recomputed for the new top page, and a show event is posted.
     */
    private void popFragmentTag() {
        int size = childFragmentTags.size();
        if (size > 0) childFragmentTags.remove(size - 1);

        onMediaStopped();
        postMediaCtlEvent();
    }

    private void onMediaStoppedRequest() {
    }

    private void showMediaCtl(FragmentManager currentFrg, int containerId, String ctrTag) {
        FragmentTransaction fragmentTransaction = currentFrg.beginTransaction();
        MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) currentFrg.findFragmentByTag(ctrTag);
        // The fragment is added the first time and only shown after that. The tag is the lookup
        // key both times.
        if (multimediaCtlFragment == null) {
            fragmentTransaction.add(containerId, MultimediaCtlFragment.newInstance(ctrTag), ctrTag);
        } else {
            fragmentTransaction.show(multimediaCtlFragment);
        }
        fragmentTransaction.commit();
    }

    private void attachPendingTask() {
        ShelfDataFragment shelfDataFrg = getShelfDataFragment();
        if (shelfDataFrg != null) {
            // Reattaches this activity as the callback of a task that survived recreation.
            // handleCachedSession detached it when the state was saved.
            pendingTask = shelfDataFrg.getPageState();
            if (pendingTask != null)
                pendingTask.setCallback(this);
        }
    }

    private void bindPageListeners() {
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mBookStoreBottomBar.setOnBottomBarClickListener(this);
    }

    private void resetPendingState() {
        pendingFlagSet = false;
        // -1 means no pending book.
        pendingBookId = -1;
        pendingFlag = false;
    }

    private void selectBookshelfPage() {
        mViewPager.setCurrentItem(pagePositionFor(bookshelfPageIndex));
    }

    private void selectDiscoverPage() {
        mViewPager.setCurrentItem(pagePositionFor(discoverPageIndex));
    }

    private void selectPersonalPage() {
        mViewPager.setCurrentItem(pagePositionFor(personalPageIndex));
    }

    private void selectRecommendPage() {
        mViewPager.setCurrentItem(pagePositionFor(recommendPageIndex));
    }

    private void requestBookDetail(int bookId, int bookType, String uniId, String sessionId, TaskParams taskParams) {
        // With no network, only the loading indicator is dismissed. A response is parsed into
        // taskParams by BookInfoVisibilityHelper, and an error or a thrown request also dismisses
        // the loading.
        if (!NetworkUtils.isNetworkAvailable()) {
            dismissLoading();
            return;
        }

        try {
            NetworkUtils.requestBookInfo(false, bookType, sessionId, uniId, bookId, null, new ResponseCallback() {
                @Override
                public void onResponse(String bookDetail, Map<String, String> passBack) {
                    BookInfoVisibilityHelper.parseBookDetail(bookDetail, taskParams);
                }

                @Override
                public void onError(Throwable error) {
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            dismissLoading();
        }
    }

    private void addPurchaseFragment(int requestCode, CatalogItem catalogItem, Course course, Book c) {
        boolean canGoCourseCard = course.permission.hasCourseCard();
        boolean canGoQuestionBank = course.permission.hasQuestionBank();
        boolean canGoMockTest = course.permission.hasMockTest();
        // Counts the allowed targets among course card, question bank and mock test.
        int favChoiceSize = 0;
        if (canGoCourseCard) favChoiceSize++;
        if (canGoQuestionBank) favChoiceSize++;
        if (canGoMockTest) favChoiceSize++;
        // Exactly one target skips the chooser: an IndexedItemHolder with index 1, 2 or 3 is
        // posted and handled by onFavSelectAction. For example, with only the question bank
        // allowed the count is 1 and index 2 is posted.
        if (favChoiceSize == 1) {
            EventBus eventBus = EventBus.getDefault();
            if (canGoCourseCard)
                eventBus.post(new IndexedItemHolder(1, catalogItem));
            else if (canGoQuestionBank)
                eventBus.post(new IndexedItemHolder(2, catalogItem));
            else
                eventBus.post(new IndexedItemHolder(3, catalogItem));

        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Zero, two or three targets show the chooser dialog, unless one with this tag is
            // already showing.
            if (fm.findFragmentByTag("TAG_FAV_SELECT") == null)
                CourseFavSelectFragment.newInstance(requestCode, catalogItem, canGoCourseCard, canGoQuestionBank, canGoMockTest).show(fm, "TAG_FAV_SELECT");
        }
    }

    /**
     * Keeps the classrooms that list this course (matching book id and company id) and are not
     * expired. It then writes the outcome into taskParams, which openCourseContent reads.
     */
    private void fillClassroomCourse(Book course, TaskParams taskParams, ClassroomDatabase classroomDb, ClassroomProgressDao classroomProgressDao, List<ClassroomInfo> classroomsWithCourse) {
        List<ClassroomInfo> classroomsWithOpenedCourse = new ArrayList<>();
        ClassroomBookDao classroomCourseDao = classroomDb.classroomBookDao();
        // classrooms that contain the course and are not expired
        for (ClassroomInfo info : classroomsWithCourse) {
            List<ClassroomCourse> cts = classroomCourseDao.getByClassroom(info.id);

            boolean isInClass = false;
            for (ClassroomCourse ct : cts) {
                if (course.id == ct.bookId && course.companyId == ct.companyId) {
                    isInClass = true;
                    break;
                }
            }

            if (isInClass && !info.isExpired())
                classroomsWithOpenedCourse.add(info);
        }

        // none: no classroom; more than one: the user must choose; one: use it
        if (classroomsWithOpenedCourse.isEmpty()) {
            // No matching classroom: -1 tells openCourseContent to open without one.
            taskParams.items = null;
            taskParams.classroomId = -1;
        } else if (classroomsWithOpenedCourse.size() > 1) {
            // Several matches leave classroomId as it was, -1 on this path. openCourseContent then
            // shows the classroom chooser with these items.
            taskParams.items = classroomsWithOpenedCourse;
        } else {
            // A single match is used directly. The progress row is stored so that the next
            // loadCourseProgress finds it without searching again.
            int classroomId = taskParams.classroomId = classroomsWithOpenedCourse.get(0).id;
            classroomProgressDao.insert(new ClassroomProgress(
                    BaseApplication.instance.userInfo.userId
                    , course.id
                    , course.companyId
                    , classroomId));
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the page tag stack; a missing list starts empty so pushes and pops never
            // meet null.
            childFragmentTags = savedInstanceState.getStringArrayList("KEY_CHILD_FRAG_LIST");
            if (childFragmentTags == null)
                childFragmentTags = new ArrayList<>();

            // Restores the control container's animation mode and state so it comes back as it was
            // left.
            mContainerCtl.setImmediately(savedInstanceState.getInt("KEY_CTL_ANIM_IMMEDIATELY"));
            mContainerCtl.setState(savedInstanceState.getInt("KEY_CTL_ANIM_STATE"));
        } else {
            childFragmentTags = new ArrayList<>();
        }
    }

    @Override
    public int getPageType() {
        return 2;
    }

    private void setupViewPager() {
        // A limit of 3 keeps every other tab alive, so instantiateItem hands back existing
        // fragments rather than new ones.
        mViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PersonalTabPagerAdapter(getSupportFragmentManager(), isTabletLayout);
        // The scroller is swapped before the adapter is set, so the first page change already uses
        // it.
        replaceViewPagerScroller();
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.setPageTransformer(true, new PageZoomTransformer());

        // Posted to run after layout. When the screen starts on recommend, the main-page and
        // category callbacks run here, because ViewPager does not call onPageSelected for the
        // initial page.
        mViewPager.post(() -> {
            if (mainPageCallback != null && shelfCurPage == recommendPageIndex) {
                mainPageCallback.onMainPageShown();
                if (categoryCallback != null)
                    categoryCallback.refresh();
            }
        });
    }

    private void addChapterFragment(Channel channel, ChapterInfo childChapter) {
        addChapterFragment(channel, childChapter, false);
    }

    private void showChannelFragment(Channel channel, boolean canAdd2BookSelf) {
        addFragmentTag(FragmentHelper.addChannelFragment(getSupportFragmentManager(), fullscreenContainerId, channel, canAdd2BookSelf));
    }

    private void loadCourseCard(PayInfoFileHolder courseChecker
            , int requestCode, boolean addFrag)
            throws UnsupportedEncodingException, JSONException {

        // With no network, the loading indicator is dismissed and nothing is fetched.
        if (!NetworkUtils.isNetworkAvailable()) {
            dismissLoading();
            return;
        }

        // Subscribed on io with no main-thread observer, so the database writes below run off the
        // UI thread and the fragment step goes through runOnUiThread.
        disposables.add(NetworkUtils.getCourseCard(courseChecker.book.id)
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> {
                    // A null response is skipped silently. A response that parses to no card shows
                    // the network error.
                    if (pair != null) {
                        try {
                            CatalogItem catalogItem = ActionLogger.parseCourseCard(pair
                                    , courseChecker.book.id
                                    , BaseApplication.instance.userInfo.userId);

                            if (catalogItem == null) {
                                showNetworkError();
                            } else {
                                CourseCardDatabase courseCardDb = CourseCardDatabase.getInstance(BaseApplication.instance);
                                // Caches the card and stores an update row of kind 1 stamped now.
                                // onFavCardActivity compares that stamp against one hour.
                                courseCardDb.getHistoryDao().insert(catalogItem);

                                CourseCardUpdate cardUpdate = new CourseCardUpdate(
                                        1
                                        , System.currentTimeMillis()
                                        , BaseApplication.instance.userInfo.userId
                                        , courseChecker.book.id);

                                courseCardDb.getCacheDao().insert(cardUpdate);

                                // addFrag false is the background refresh: the cache is updated
                                // and no chooser is shown.
                                if (addFrag) {
                                    runOnUiThread(() -> addPurchaseFragment(requestCode, catalogItem, courseChecker.course, courseChecker.book));
                                }
                            }
                        } catch (Exception e) {
                            LogFiles.logError(e);
                            showNetworkError();
                        }
                    }
                }, LogFiles::logError));
    }

    private void openExamFromSelect(IndexedItemHolder holder, boolean isQuestionBank) {
        CatalogItem catalogItem = holder.item;
        // The question bank opens the card's testUrl and the mock test opens its errUrl. The book
        // comes from pendingFavBookCard, which onFavSelectAction clears only after this call.
        CourseExamActivity.start(BookStoreActivity.this
                , isQuestionBank ? catalogItem.testUrl : catalogItem.errUrl
                , pendingFavBookCard.book
                , null,
                false,
                -1,
                -1,
                -1);
    }

    private void openCourseContent(Course m, Book book, TaskParams taskParams) {
        // Saves a record of kind 1 for the book in the background before any page opens.
        DbOperations.saveRecordAsync(BaseApplication.instance.userInfo.userId, book.id, 1, book.companyId, book.companyIdentifier, book.identifier, null);
        String tag;
        if (m.isPaid()) {
            // A paid course opens in the goods pay container. Every control bar is removed with an
            // unbind and the media session is cleared.
            tag = FragmentHelper.addPaidCourseFragment(getSupportFragmentManager(), book, goodsPayContainerId, taskParams);
            EventBus.getDefault().post(new RemoveAllCtlEvent(true));
            MultimediaService.clearSession();
        } else {
            // several classrooms contain the course: let the user choose one
            if (taskParams.classroomId == -1 && ListUtils.isNotEmpty(taskParams.items)) {
                ClassroomChooseFragment.showDialog(getSupportFragmentManager(), taskParams);
                return;
            }

            // Opens the course content with the chosen classroom id, which is -1 when no classroom
            // applies.
            tag = FragmentHelper.addCourseContentFragment(getSupportFragmentManager(), book, fullscreenContainerId, taskParams.classroomId);
        }
        addFragmentTag(tag);
    }

    private void openCourseDetail(Course m, Book c, boolean delay, TaskParams taskParams) {
        // A second call within the click guard's window is dropped.
        if (ClickGuard.isFastClick()) return;

        hideMediaLoading();

        if (c != null && m != null) {
            // A direct request fetches course info at once. A delayed one, which comes from the
            // TaskParams event, does so only when the play record points at a lesson.
            if (!delay) {
                fetchCourseInfo(m, c, taskParams);
                return;
            }
            PlayRecord playRecord = m.playRecord;
            if (playRecord != null && playRecord.lessonId != -1) {
                fetchCourseInfo(m, c, taskParams);
                return;
            }
        }
        // Every other case, including a missing book or course, asks the network for the book's
        // info instead.
        playCourseItem(c, taskParams);
    }

    private void setupTouchLayer() {
        // Swiping up calls showMediaCtlFragment, which hides the control bar; swiping down calls
        // removeMediaCtlFragment, which shows it again.
        mTouchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeUp() {
                showMediaCtlFragment();
            }

            @Override
            public void onSwipeDown() {
                removeMediaCtlFragment();
            }
        });
    }

    private String buildPageTag(int type, int bookId, int bookType, String uniqueId, String pageNumberText, boolean isPreview, boolean isFromOutside, boolean isSeriesBook) {
        // A special column id gives a special column page, a course id gives a course detail page,
        // and anything else gives a book detail page. Both checks use bookId.
        return isSeriesBook ? FragmentHelper.addSpecialColumnFragment(getSupportFragmentManager(), type, bookType, uniqueId, pageNumberText, fullscreenContainerId, isPreview, isFromOutside)
                : BookTypes.isCourse(bookId)
                ? FragmentHelper.addCourseDetailFragment(getSupportFragmentManager(), type, bookId, bookType, uniqueId, pageNumberText, fullscreenContainerId, this, this, this,
                this)
                : FragmentHelper.addBookDetailFragment(getSupportFragmentManager(), type, bookId, bookType, uniqueId, pageNumberText, fullscreenContainerId, this, this, this,
                this);
    }

    private void openBookFragment(int bookType, String bookName, int bookId, String sessionId, int bookOwner, String uniId, Channel channel) {
        addFragmentTag(FragmentHelper.addBookFragment(getSupportFragmentManager(), bookType, bookName, bookId, sessionId, bookOwner, uniId, fullscreenContainerId, this, this, this,
                channel));
    }

    private void playCourseItem(Book book, TaskParams taskParams) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The request runs on the thread pool. BookStoreCallback carries taskParams with the
            // answer, and a thrown request only hides the loading.
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestBookInfo(false, book.companyId, book.companyIdentifier, book.identifier, book.id, null, new BookStoreCallback(this, taskParams));
                } catch (Exception e) {
                    hideLoadingAndRefresh();
                }
            });
        } else {
            hideLoadingAndRefresh();
        }
    }

    private void fetchClassroomCourse(Book book, TaskParams taskParams, ClassroomDatabase classroomDb, ClassroomProgressDao classroomProgressDao, List<ClassroomInfo> classroomsWithCourse) {
        try {
            // Fetches the user's classroom list. When the parse says so and the update check
            // returns 1, the list is saved locally.
            disposables.add(NetworkUtils.getClassroomList().subscribe(pair -> {
                Pair result = ActionLogger.parseClassroomList(pair);
                if (result != null) {
                    List first = (List) result.first;
                    if ((Boolean) result.second && RecordHelper.checkUpdateState(first) == 1) {
                        RecordHelper.saveClassrooms(first);
                    }
                    // A non-null fetched list replaces the caller's list, which is empty on this
                    // path. Either way the classroom filter runs.
                    if (first != null) {
                        classroomsWithCourse.clear();
                        classroomsWithCourse.addAll(first);
                    }
                    fillClassroomCourse(book, taskParams, classroomDb, classroomProgressDao, classroomsWithCourse);
                }
            }, error -> {
                LogFiles.logError(error);
                fillClassroomCourse(book, taskParams, classroomDb, classroomProgressDao, classroomsWithCourse);
            }));
        } catch (Exception e) {
            LogFiles.logError(e);
            fillClassroomCourse(book, taskParams, classroomDb, classroomProgressDao, classroomsWithCourse);
        }
    }

    private void openCourseIntent(Book item, Course course) {
        Intent intent = new Intent(BookStoreActivity.this, CourseCardActivity.class);
        // The extras are keyed as CourseCardActivity reads them. The values are the current time
        // in seconds, the company id as text, the company identifier, the book id, the identifier,
        // the card id and true.
        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000L));
        intent.putExtra("a9", String.valueOf(item.companyId));
        intent.putExtra("a10", item.companyIdentifier);
        intent.putExtra("a6", item.id);
        intent.putExtra("a11", item.identifier);
        intent.putExtra("a8", course.permission.cardId);
        intent.putExtra("a12", true);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void cacheCourseMedia(Book course, MediaItem2 target) {
        // Remembers the lesson so finishViewOpenBook handles the LoadState that follows, then
        // starts the book's download.
        currentMediaItem = target;
        OfflineController.downloadBook(course.id, course.bookType, false);
    }

    private void showBookDetail(Channel channel, BookAttribute book) {
        addFragmentTag(FragmentHelper.addChannelItemFragment(getSupportFragmentManager(), fullscreenContainerId, book, this, this, this, channel));
    }

    private void openChannelFragment(Channel channel, boolean canAdd2BookSelf) {
        showChannelFragment(channel, canAdd2BookSelf);
    }

    /**
     * Runs on an io thread from fetchCourseInfo and may write taskParams.classroomId. A cached
     * progress row wins; without one, the user's local classrooms are filtered, or fetched from
     * the network when there are none.
     */
    private void loadCourseProgress(Course m, Book c, TaskParams taskParams) {
        // a classroom has already been chosen
        if (taskParams.classroomId != -1) return;

        ClassroomDatabase classroomDb = ClassroomDatabase.getInstance(BaseApplication.instance);
        ClassroomProgressDao classroomProgressDao = classroomDb.classroomMarkDao();
        // Progress is keyed by user, book id and company id.
        ClassroomProgress classroomProgress = classroomProgressDao.get(BaseApplication.instance.userInfo.userId, c.id, c.companyId);
        // no cached progress: look for classrooms containing the course
        if (classroomProgress == null) {
            List<ClassroomMember> classroomIds = classroomDb
                    .classroomSyncDao()
                    .getByUser(BaseApplication.instance.userInfo.userId);

            ClassroomNoteDao infoDao = classroomDb.classroomNoteDao();
            ArrayList<Integer> idList = new ArrayList<>();
            // Collects the ids of the user's classrooms to load their details in one query.
            for (ClassroomMember info : classroomIds)
                idList.add(Integer.valueOf(info.classroomId));

            List<ClassroomInfo> classroomsWithCourse = infoDao.getByIds(idList);

            if (classroomsWithCourse != null && !classroomsWithCourse.isEmpty())
                fillClassroomCourse(c, taskParams, classroomDb, classroomProgressDao, classroomsWithCourse);
            else
                fetchClassroomCourse(c, taskParams, classroomDb, classroomProgressDao, classroomsWithCourse);

        } else {
            taskParams.classroomId = classroomProgress.classroomId;
        }
    }

    private void initMainViews() {
        // The listener is created before bindPageListeners adds it to the pager, and the pager is
        // set up after both are attached.
        pageChangeListener = new PageChangeListener();
        bindPageListeners();
        setupViewPager();
        backgroundView.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);
        setupTouchLayer();
        // Sets the control container's visibility from the restored page stack.
        onMediaStopped();
    }

    private void playFromMediaItem(Book course, MediaItem2 mediaItem) {
        // Opens the book's viewer at the lesson's index without the lesson list.
        BookManager.getInstance().openBookItemWithFlag(this, course, mediaItem.index, false);
    }

    private void addChapterFragment(Channel channel, ChapterInfo childChapter, boolean pageOnly) {
        addFragmentTag(FragmentHelper.addChapterFragment(getSupportFragmentManager(), fullscreenContainerId, this, this, channel, childChapter, pageOnly));
    }

    private void fetchCourseInfo(Course course, Book book, TaskParams taskParams) {
        disposables.add(
                Single.create((SingleOnSubscribe<Object>) emitter -> {
                            // Guests skip the classroom step, so their taskParams keep the
                            // classroom id they came with.
                            if (!BaseApplication.instance.userInfo.isGuest())
                                loadCourseProgress(course, book, taskParams);
                            // The page is opened on the UI thread. Pay mode 0 opens the book
                            // directly, mode 1 asks for sign-in, and any other mode opens the
                            // course content page.
                            runOnUiThread(() -> {
                                hideFragmentLoading();
                                int coursePayMode = ViewUtils.getPayMode(book);
                                if (coursePayMode == 0) {
                                    openBook(book, "");
                                } else if (coursePayMode == 1) {
                                    showLoginPrompt();
                                } else {
                                    openCourseContent(course, book, taskParams);
                                }
                            });
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result, e1) -> {
                            // The main-thread subscriber only hides the loading when the
                            // background step failed.
                            if (e1 != null) {
                                hideFragmentLoading();
                            }
                        })
        );
    }

    private void onCreateExtra() {
    }

    private void checkMediaTrack(Book currentBook) {
        // An id of -1 is ignored.
        if (currentBook.id == -1) return;
        // Books that want their detail first open the detail page, with no network check for store
        // pages; others open by pay mode.
        if (currentBook.isDetailFirst())
            openBookDetail(currentBook);
        else
            openBookByPayMode(currentBook);
    }

    public void openBookDetail(Book course) {
        openBookDetail(course.id, course.bookType, course.companyId, course.companyIdentifier, course.identifier, false, false, false);
    }

    public void addFragmentTag(String fragTag) {
        // Each push recomputes whether the control bar container shows for the new top page.
        childFragmentTags.add(fragTag);
        onMediaStopped();
    }

    public void showMediaCtlFragment() {
        // Hides the control fragment if one is known; the naming is inverted against the action.
        hideMediaCtl(getSupportFragmentManager(), MULTIMEDIA_CTL_TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewNotOpenBook(BookClosedEvent event) {
        finishAndExit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewOpenBook(LoadState event) {
        // Load results count only while a lesson is being cached.
        if (currentMediaItem == null) return;
        boolean isFinish = event.hasData;
        // A result with data is opened from the state's cache flag if it is openable. A null
        // result ends the session, and a result that is not openable is ignored.
        if (isFinish) {
            LoadResult bookLoading = event.data;
            if (bookLoading != null) {
                // A result that cannot be opened is ignored and the loading state is kept.
                if (bookLoading.openable) {
                    currentBookLoading = bookLoading;
                    loadingController.openBookAtPage(bookLoading, event.fromCache, true);
                }
            } else {
                finishAndExit();
            }
            return;
        }

        // A state without data reopens the last openable result without the cache flag.
        if (currentBookLoading != null)
            loadingController.openBookAtPage(currentBookLoading, false, false);
    }

    /**
     * Switches the playing group of the media service to the selected one.
     */
    public void switchMediaGroup(MediaItem2 newSelectGroup) {
        // No service or no current lesson means nothing to switch.
        if (multimediaService == null) return;

        MediaItem2 currentGroup = multimediaService.getCurrentLesson();
        if (currentGroup == null) return;

        // Selecting the group that is already playing does nothing.
        if (multimediaService.hasCurrentLesson() && currentGroup.groupId == newSelectGroup.groupId) return;

        // Plays by the new group's lesson number without starting it.
        boolean res = multimediaService.playLessonAt(newSelectGroup.lessonNo, false);
        if (res)
            onMediaStoppedRequest();
    }

    public void onLoginRequired() {
        showLoginPrompt();
    }

    /**
     * Sets whether the view pager may be swiped; a recommend or discover page can lock it.
     */
    public void releaseSession(boolean scrollable) {
        // A touched banner on the current recommend or discover page keeps the pager locked
        // whatever is passed in. For example, recommend with its banner touched and scrollable
        // true still ends with scrollable false.
        if (shelfCurPage == recommendPageIndex) {
            ScrollablePageFragment recommendFragment = getRecommendFragment();
            if (recommendFragment.hasBanner && recommendFragment.isBannerTouched) {
                mViewPager.scrollable = false;
                return;
            }

        } else if (shelfCurPage == discoverPageIndex) {
            ScrollablePageFragment discoverFragment = getDiscoverFragment();
            if (discoverFragment.hasBanner && discoverFragment.isBannerTouched) {
                mViewPager.scrollable = false;
                return;
            }
        }

        // No touched banner: the pager follows the argument.
        mViewPager.scrollable = scrollable;
    }

    @Override
    public void onCompanyChanged(int tabCode) {
        // A null session is passed with the tab code as the book id.
        showCategoryFragment(null, tabCode);
    }

    protected void startCrashLogService() {
        // Opens the database on the single executor at creation; onDestroy queues the matching
        // close on the same executor.
        BaseApplication.instance.singleExecutor.execute(() -> DatabaseManager.getInstance().openDatabase());
    }

    public void saveSocialAccount() {
        // Every stacked fullscreen page is popped and the tag stack is emptied. An empty stack
        // shows the control bar container, and a show event follows after 500 ms.
        FragmentHelper.popAllFragments(getSupportFragmentManager());
        childFragmentTags.clear();
        onMediaStopped();
        postMediaCtlEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookDetail(PayInfoHolder event) {
        Book book = event.info;
        openBookDetail(book.id, book.bookType, book.companyId, book.companyIdentifier, book.identifier, false, false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAbilityShow(BabyAbilityShowEvent event) {
        // Both arguments are null here; pageOnly is true.
        openChapter((Channel) null, (ChapterInfo) null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyGRShow(BabyGrowthRecordShowEvent event) {
        BabyGrowthRecordFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        // All back presses go through the page-aware back handling; the system back runs only from
        // there.
        resetSessionState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelSeriesMoreClick(LessonStatusHolder dataWrapper) {
        openChannelFragment(dataWrapper.status, dataWrapper.enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomChoosed(DataWrapper holder) {

        ClassroomChooseFragment.dismissDialog(getSupportFragmentManager());

        // A classroom id of -1 only dismisses the chooser. A chosen classroom is stored as
        // progress in the background, then the course content page opens on the main thread with
        // that id.
        if (holder.data.classroomId != -1) {
            BaseApplication.instance.singleExecutor.execute(() -> {
                TaskParams taskParams = holder.data;
                Book book = taskParams.book;
                ClassroomDatabase
                        .getInstance(BaseApplication.instance)
                        .classroomMarkDao()
                        .insert(new ClassroomProgress(
                                BaseApplication.instance.userInfo.userId
                                , book.id
                                , book.companyId
                                , taskParams.classroomId));
            });

            FragmentManager fm = getSupportFragmentManager();
            TaskParams taskParams = holder.data;
            addFragmentTag(FragmentHelper.addCourseContentFragment(fm, taskParams.book, fullscreenContainerId, taskParams.classroomId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseItemClick(InfoHolder holder) {
        checkMediaTrack(holder.info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds the views that the rest of onCreate
        // uses.
        setContentView(R.layout.activity_book_store);

        ButterKnife.bind(this);

        // Created before any subscription so every Rx call can add to it; onDestroy disposes them
        // all.
        disposables = new CompositeDisposable();

        // The tag stack is restored before unregisterActionReceiver, which reattaches callbacks to
        // the fragments it names.
        restoreState(savedInstanceState);

        startCrashLogService();

        unregisterActionReceiver();

        // The presenter registers itself through attachView, so loadingController is set
        // before checkState.
        new BookOpenPresenter(this, this);

        // The presenter has set loadingController by this point, so it can be hidden right away.
        loadingController.onHide();

        // page codes
        isTabletLayout = CommonUtils.isTablet();
        recommendPageIndex = 0;
        discoverPageIndex = 101;
        // For example, a tablet gets bookshelf 201 and personal 202, which mapPositionToCode
        // yields for positions 1 and 2.
        bookshelfPageIndex = isTabletLayout ? 201 : 102;
        personalPageIndex = isTabletLayout ? 202 : 103;

        // Reconnects a promotion check that survived recreation.
        attachPendingTask();

        initUiHandler();

        // A fresh start selects recommend; after recreation onRestoreInstanceState restores the
        // saved tab.
        if (savedInstanceState == null)
            mBookStoreBottomBar.resetToRecommend();

        initMainViews();

        // Registered only after the views and handler exist, because MAIN subscribers touch both.
        EventBus.getDefault().register(this);

        // Rebinds the service if a restored control fragment exists.
        restoreMediaCtl();

        onCreateExtra();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateMediaCtl(CreateMediaCtlEvent event) {
        // Adds the control bar half a second later on the main thread.
        uiHandler.postDelayed(() -> addMediaCtl(getSupportFragmentManager(), R.id.frag_container_media_ctl_book_store, MULTIMEDIA_CTL_TAG), 500L);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateMultiMediaSession(MediaPlaybackEvent event) {
        // POSTING runs this on whichever thread posted the event.
        MultimediaService.startPlaybackFromEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Shows the loading controller again on the way out.
        loadingController.onShow();

        // Pending Rx work and posted runnables are cancelled before the bus is unregistered, so
        // none of them reaches this activity after it is destroyed.
        disposables.dispose();
        uiHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);

        // Unbinds, which also posts the disconnected event and drops the service reference.
        unbindMultimediaService();

        closeDatabaseConnection();

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyMediaCtl(DestroyMediaCtlEvent event) {
        unregisterConnectivityReceiver();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyMediaSessionAndCTLEvent(PlaybackEvent event) {
        onClose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadErr(DownloadErrorEvent event) {
        dismissLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavCardActivity(PayInfoFileHolder holder) {

        // On an io thread the card's request code and cached card are read for the user and book.
        // The course is kept in pendingFavBookCard for the choice that follows.
        disposables.add(Single.create((SingleOnSubscribe<Pair<Integer, CatalogItem>>) emitter -> {
            pendingFavBookCard = holder;
            CourseCardDatabase courseCardDb = CourseCardDatabase.getInstance(BaseApplication.instance);
            int requestCode = courseCardDb.getSyncDao().getRequestCode(holder.book.id, BaseApplication.instance.userInfo.userId);

            CatalogItem catalogItem = courseCardDb.getHistoryDao().get(holder.book.id, BaseApplication.instance.userInfo.userId);

            // With no cached card, loadCourseCard fetches it and shows the chooser itself, and
            // this Single emits nothing.
            if (catalogItem == null) {
                loadCourseCard(holder, requestCode, true);
            } else {
                // A cached card is emitted at once, so the chooser opens from the cache without
                // waiting for the refresh.
                emitter.onSuccess(new Pair<>(requestCode, catalogItem));
                CourseCardUpdate cardUpdate = courseCardDb.getCacheDao().get(holder.book.id, BaseApplication.instance.userInfo.userId, 1);
                // refresh cached card data older than one hour
                if (cardUpdate != null && System.currentTimeMillis() - cardUpdate.updateTime > 3600000L) {
                    loadCourseCard(holder, requestCode, false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> addPurchaseFragment(pair.first.intValue(), pair.second, holder.course, holder.book),
                        LogFiles::logError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavSelectAction(IndexedItemHolder holder) {
        // A selection without a pending course is ignored. After acting, the pending course is
        // cleared so a repeated event does nothing.
        if (pendingFavBookCard != null) {
            switch (holder.index) {
                case 1:
                    // course card
                    openCourseIntent(pendingFavBookCard.book, pendingFavBookCard.course);
                    break;
                case 2:
                    // question bank
                    openExamFromSelect(holder, true);
                    break;
                case 3:
                    // mock test
                    openExamFromSelect(holder, false);
                    break;
            }
            pendingFavBookCard = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRemoteBookInfo(RemoteBookInfoEvent event) {
        BookDetailData bookDetailData = event.detailData;
        Book c = bookDetailData.book;
        // Only a book that has both book and course info continues. It opens the course detail
        // without delay, so course info is fetched at once.
        if (c != null) {
            Course m = bookDetailData.course;
            if (m != null) {
                openCourseDetail(m, c, false, event.taskParams);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebUrlEntityResponse(SingleItemHolder holder) {
        BookLoadEvent bookLoadEvent = holder.item;
        if (bookLoadEvent != null)
            openBook(bookLoadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenClassroomBook(GroupEntryHolder holder) {
        // The local lookup runs on the single executor. It opens both database connections and
        // closes them in the finally block, even when the lookup throws.
        BaseApplication.instance.singleExecutor.execute(() -> {
            if (holder.bookInfo != null) {
                DbConnection courseDbConnection = CourseDatabase.getInstance().openDatabase();
                DatabaseConnection dbConnectionForThisThread = DatabaseManager.getInstance().openDatabase();
                try {
                    Book course = BookDao
                            .getInstance()
                            .getBook(dbConnectionForThisThread
                                    , courseDbConnection
                                    , holder.bookInfo.bookId);

                    Course media = BookDatabaseManager
                            .getInstance()
                            .getCourse(courseDbConnection
                                    , holder.bookInfo.bookId
                                    , 10
                                    , false
                                    , false, false);

                    // The params carry the clicked classroom's id, so loadCourseProgress skips its
                    // classroom search for this book.
                    TaskParams taskParams = new TaskParams(course, media, null
                            , -1
                            , -1
                            , -1
                            , true, holder.classroom.id);

                    // A book missing locally is requested from the network. A local one is posted
                    // as TaskParams, which addCourseContentFragment handles on the main thread.
                    if (course == null) {
                        requestBookDetail(
                                holder.bookInfo.bookId
                                , holder.bookInfo.companyId
                                , holder.bookInfo.identifier
                                , holder.bookInfo.companyIdentifier
                                , taskParams);
                    } else {
                        EventBus.getDefault().post(taskParams);
                    }

                } catch (DataAccessException e) {
                    e.printStackTrace();
                } finally {
                    CourseDatabase.getInstance().closeDatabase();
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialColumnClick(LessonSelectionHolder holder) {

        Book course = holder.info;
        MediaItem2 target = holder.lesson;
        // The position picks the action. Positions 1, 4, 5 and 6 act, and any other position is
        // ignored.
        switch (holder.position) {
            case 1:
                // A selected lesson that needs authorization can switch the playing group in
                // place. That happens only if the service is bound and is not playing course
                // media, and either no book is current or the current book is this one.
                if (target.needsAuth() && holder.selected) {
                    if (multimediaService != null) {
                        Book currentCtlCourse = MultimediaService.getCurrentBook();
                        if (!MultimediaService.isCourseMedia()
                                && (currentCtlCourse == null || currentCtlCourse.id == course.id)) {
                            // A lesson that is still loading is left as is, but the click still
                            // ends here.
                            if (!target.isLoading())
                                switchMediaGroup(target);
                            return;
                        }
                        // Playing another book (or course media): the manager is told of the
                        // playback change before this book's lesson is cached.
                        BookManager.getInstance().notifyPlaybackEvent(course.id, course.bookType);
                    }
                    cacheCourseMedia(course, target);
                } else {
                    // Any other lesson opens in the book's viewer at its index.
                    playFromMediaItem(course, target);
                }
                break;
            case 4:
                // Opens the lesson without the list, sets it as the service's pending lesson, and
                // records the play with no course.
                playMedia(target, course, false);
                MultimediaService.setPendingLesson(target);
                RecordHelper.recordPlay((Course) null, course, target);
                break;
            case 5:
                Goods tempGoods = course.goods;
                // Goods that need authorization go to the pay page with the book's group list;
                // otherwise the book opens.
                if (tempGoods != null && tempGoods.needsAuth()) {
                    showGoodsPayOnly(course, (ArrayList) course.groupList, target);
                } else {
                    openBook(course, "");
                }
                break;
            case 6:
                showLoginPrompt();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialColumnDetailClick(InfoWrapper infoWrapper) {
        checkMediaTrack(infoWrapper.info);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the selected bottom tab saved in onSaveInstanceState.
        mBookStoreBottomBar.currentTab = savedInstanceState.getInt("KEY_BOTTOM_BTN");
        mBookStoreBottomBar.setCurrentTabSelected();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // button state
        outState.putInt("KEY_BOTTOM_BTN", mBookStoreBottomBar.currentTab);
        // sub frag state
        outState.putStringArrayList("KEY_CHILD_FRAG_LIST", childFragmentTags);
        // ctl anim state
        outState.putInt("KEY_CTL_ANIM_IMMEDIATELY", mContainerCtl.getImmediately());
        outState.putInt("KEY_CTL_ANIM_STATE", mContainerCtl.getState());
        // Detaches the promotion task's callback; attachPendingTask reattaches it after
        // recreation.
        handleCachedSession();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onMediaStopped() {
        // Shows the control bar container when the stack is empty or its top page is a series or
        // course detail page. Any other top page hides it.
        int size = childFragmentTags.size();
        if (size != 0) {
            String fragTag = childFragmentTags.get(size - 1);
            if (!fragTag.contains("FRAG_SERIES_DETAIL") && !fragTag.contains("FRAG_COURSE_DETAIL")) {
                replayPendingQr();
                return;
            }
        }
        runPendingSync();
    }

    /**
     * Back navigation: lets the current page handle it first, otherwise pops a fragment or asks to exit.
     */
    public void resetSessionState() {
        // An empty back stack goes to the inherited initToast instead of leaving.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // On the personal tab, the personal page decides, and a true result lets the system
            // pop. No tag is popped here.
            if (shelfCurPage == personalPageIndex) {
                if (getPersonalFragment().handleBackPress()) {
                    super.onBackPressed();
                }
            } else {
                // Elsewhere the top page may consume back. If it does not, the system pops and the
                // tag stack follows with popFragmentTag.
                if (!handleBackFragment()) {
                    super.onBackPressed();
                    popFragmentTag();
                }
            }
        } else {
            initToast();
        }
    }

    public void handleCachedSession() {
        if (pendingTask != null)
            pendingTask.setCallback(null);
    }

    void unregisterConnectivityReceiver() {
        // Removes the control bars before unbinding from the service.
        postMediaDestroyEvent();
        unbindMultimediaService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeAllCtl(RemoveAllCtlEvent event) {
        // Forgets every visibility entry first, then removes the store's own control fragment. The
        // service is unbound only when the event asks for it.
        ctlFragmentVisible.clear();
        removeMediaCtl(getSupportFragmentManager(), BookStoreActivity.MULTIMEDIA_CTL_TAG);
        if (event.unbind)
            unbindMultimediaService();
    }

    protected void unregisterActionReceiver() {
        // Hands this activity as every callback to the restored fragments named in the tag stack,
        // so it must run after restoreState.
        FragmentHelper.restoreFragmentCallbacks(getSupportFragmentManager()
                , childFragmentTags
                , this
                , this
                , this
                , this
                , this
                , this
                , this
                , this
                , this
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointRefreshEvent event) {
        restartAppInit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointAmount event) {
        showPointIncrease(event.points);
    }

    @Override
    public void onTabClick(int tabCode) {
        // A tap jumps without animation; onPageSelected puts the duration back to 400.
        pageScroller.duration = 0;
        LoginFragment.dismissLoginDialog(getSupportFragmentManager());
        // Any tab tap first pops all stacked pages and empties the tag stack.
        saveSocialAccount();
        onBottomBarClick(tabCode);
    }

    void replayPendingBroadcast() {
        if (multimediaService != null) {
            // Only clears the reference; the binding itself is handled by the callers.
            multimediaService = null;
        }
    }

    @Override
    public void updateRedDot(int payCode) {
        // The same code sets the bar's red dot and the recommend page's message count.
        mBookStoreBottomBar.setRedDot(payCode);
        getRecommendFragment().setMsgCount(payCode);
    }

    public void runPendingSync() {
        mContainerCtl.show();
    }

    public void replayPendingQr() {
        mContainerCtl.hide();
    }

    public void runPendingInit() {
        // Clears the finished task both here and in the shelf data fragment, so a recreation does
        // not reattach it.
        pendingTask = null;
        ShelfDataFragment shelfDataFrg = getShelfDataFragment();
        if (shelfDataFrg != null)
            shelfDataFrg.setPageState((PromotionTask) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(WebPageLoginEvent event) {
        // Posted so the login prompt opens after the current event dispatch.
        uiHandler.post(this::showLoginPrompt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(SwitchMainPageEvent event) {
        switchToRecommend();
    }

    public void removeMediaCtlFragment() {
        reshowMediaCtl(getSupportFragmentManager(), MULTIMEDIA_CTL_TAG);
    }

    public void showLoginPage() {
        showBookStoreFragment();
    }

    private void showBookStoreFragment() {
        addFragmentTag(FragmentHelper.addBookStoreFragment(getSupportFragmentManager(), fullscreenContainerId, this));
    }

    public void showBookStoreAction() {
        BookDetail appInfoFor4SAction = BaseApplication.instance.appInfo;
        // Opens the app's configured series with 1 as the third argument and not from home.
        openSeriesPage(
                appInfoFor4SAction.seriesId
                , appInfoFor4SAction.seriesType
                , 1
                , false
                , appInfoFor4SAction.seriesCompanyId);
    }

    public void onPlayerClosed() {
    }

    public void onNoOp() {
    }

    /**
     * A store cell's buy or login action (onBookAction): an item not owned yet is bought on its
     * detail page, so a guest signs in first.
     */
    private void buyOrLogin(BookInfo item, String code) {
        // Signed-in users go to the item's detail page with the given code; others are asked to
        // sign in.
        if (DeviceUtil.isLoggedIn()) {
            openDetail(item, code);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * A channel's "more": the target of its first item opens, a series as its series page and any
     * other target as the store page it names.
     */
    @Override
    public void openChannelMore(int targetId, int targetOwnerId, String targetIdentifier, int targetType,
                                int position, String title, Channel channel) {
        // Series targets open their series page with the position; others open as a store page
        // named by the title, owned by the channel's company.
        if (BookTypes.isSeries(targetType)) {
            openSeriesPage(targetId, targetType, position, false, targetOwnerId);
        } else {
            openSpecialPage(targetId, targetIdentifier, title, targetOwnerId, channel.companyIdentifier);
        }
    }

    /** A book's tag: the store's search opens with the tag as its keyword, over the store's company. */
    @Override
    public void onTagClick(String tagName, String companyIdentifier) {
        // The current time makes each search tag unique, so repeated searches stack as separate
        // pages. It is also passed to the fragment.
        long searchTag = System.currentTimeMillis();
        String fragTag = "FRAG_SEARCH" + searchTag;
        SearchFragment search = SearchFragment.newInstance(tagName, searchTag, fragTag, BaseApplication.instance.appInfo.companyIdNumber());
        // A tapped result is opened by this screen, once its goods tell whether the user may open it.
        search.setResultListener(this);
        FragmentHelper.addFragment(getSupportFragmentManager(), fullscreenContainerId, search, fragTag);
        // The tag is pushed like any other stacked page, so back and the control bar treat the
        // search page the same way.
        addFragmentTag(fragTag);
    }

    /** Opens a course lesson in its book's media viewer; showList opens the viewer on its lesson list. */
    private void playMedia(MediaItem2 lesson, Book book, boolean showList) {
        // Opens the book's viewer at the lesson's index; showList decides whether the lesson list
        // shows.
        BookManager.getInstance().openBookItemWithFlag(this, book, lesson.index, showList);
    }
}
