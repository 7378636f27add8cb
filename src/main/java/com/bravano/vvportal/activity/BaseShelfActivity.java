/*
 * Runs the shared life of the main shelf screens. On creation it attaches a retained data holder,
 * registers a broadcast receiver and keeps any launch link; on resume, on a new intent and after a
 * login it replays that link. Links, bus events and personal-page requests end in a few paths:
 * opening a page in fullscreenContainerId, posting a shelf reload through shelfHandler, or sending
 * refresh broadcasts through BroadcastHelper. The unread count is shared state: the receiver sets
 * and lowers it, requestMessageCount reads it and onLogout resets it to -1. Most hooks are chains
 * of overridable defaults, and a subclass breaks in at whichever name it overrides.
 */
package com.bravano.vvportal.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.baby.BabyGrowthRecordFragment;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.baby.event.BabyInitEvent;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.course.ui.CourseClassroomRegFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.fragment.dialog.QRActivateFragment;
import com.bravano.vvportal.fragment.dialog.SeriesDialog;
import com.bravano.vvportal.holder.JoinSuccessEvent;
import com.bravano.vvportal.holder.RecordPostEvent;
import com.bravano.vvportal.holder.StateInfoPairHolder;
import com.bravano.vvportal.holder.StateWrapper;
import com.bravano.vvportal.holder.ToggleHolder;
import com.bravano.vvportal.listener.PageFragmentCallback;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.event.ForceLoginEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.point.PointIncreaseFragment;
import com.bravano.vvportal.promo.CanvasserFragment;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the four main screens (book store, book set, dictionary and micro library). It keeps
 * the shelf data holder, the full-screen container the pages open in, the unread message count,
 * the links it is handed (activation codes, classroom links) and the hooks each screen fills in
 * for its own pages. It is the host of {@link PersonalFragment}.
 * <p>
 * The screens name several of the hooks differently; each name leads to the next
 * ({@code refreshShelf -> onAddToBookshelf}, {@code setMessageCount -> updateMessageCount ->
 * updateRedDot}, ...), so a screen overrides whichever name it uses.
 */
public abstract class BaseShelfActivity extends BaseAppActivity implements PersonalFragment.PersonalHost {

    /**
     * Tag under which the ShelfDataFragment is added, and by which attachShelfData finds it again
     * after the screen is re-created.
     */
    private static final String TAG_SHELF_DATA = "TOKEN_SHELF_DATA_HOLDER";
    /**
     * showPointIncrease looks up this tag, so a new points overlay replaces the old one instead of
     * stacking on it.
     */
    private static final String TAG_POINT_INCREASE = "FRAG_POINT_INCREASE";
    private static final String TAG_CANVASSER = "FRAG_CANVASSER";
    private static final String TAG_CLASSROOM_REG = "FRAG_CLASSROOM_REG";

    /** Page shown now; 0 is the screen's first page. */
    public int shelfCurPage;
    /** Container that full-screen pages (purchase, message, activation...) open in. */
    public int fullscreenContainerId;
    /** Told which page shows; no page registers one yet, so it stays null until one does. */
    protected ShelfCallback shelfCallback;
    /** The personal page, while it is attached (it registers itself through setPageCallback). */
    protected PageFragmentCallback pageCallback;

    /**
     * Set by attachShelfData in onCreate; the cleanup methods still check it for null before using
     * it.
     */
    private ShelfDataFragment shelfDataFragment;
    /**
     * Registered in onCreate and set to null once unregistered, so a second unregister call does
     * nothing.
     */
    private ShelfReceiver shelfReceiver;
    /**
     * Bound to the thread that runs onCreate. It queues the shelf reloads and the notification
     * page open, and onDestroy drops every post still pending on it.
     */
    private Handler shelfHandler;
    /** Unread messages of the last message list received; -1 until one arrives. */
    private int unreadCount = -1;
    /** A QR / app-scheme or classroom link the screen was started with, handled once a user is known. */
    private String pendingLink;

    /** Told which page of the main screen is shown. */
    public interface ShelfCallback {
        void onShow();

        void onPersonalShow();

        /**
         * Forwards to onShow, so an implementer only has to supply the two abstract methods;
         * overriding this name instead bypasses onShow.
         */
        default void onBookSetPageShown() {
            onShow();
        }

        default void onPersonalPageShown() {
            onPersonalShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the handler already exists if postShelfAction is
        // reached while the base class builds the screen.
        shelfHandler = new Handler();
        super.onCreate(savedInstanceState);
        attachShelfData();
        registerShelfReceiver();
        // The launch link and the notification start are read only on a fresh start, not when the
        // screen is re-created from saved state.
        if (savedInstanceState == null) {
            keepLaunchLink(getIntent());
            // A start from a message notification opens the screen's full-screen page.
            if (getIntent().getBooleanExtra("START_FROM_NOTIFICATION", false)) {
                // Posted rather than called, so the page is added only after onCreate and the rest
                // of the start-up have run and the containers are set.
                shelfHandler.post(this::openFullscreenPage);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see this intent and not the one the screen started
        // with.
        setIntent(intent);
        keepLaunchLink(intent);
        // When a user is already known, the new link is handled at once instead of waiting for the
        // next resume.
        handlePendingLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries a kept link each time the screen comes back to the front, once userInfo is set.
        handlePendingLink();
        if (pageCallback != null) {
            // Tells the attached personal page whether the first page (index 0) is current; any
            // other index counts as another page.
            if (shelfCurPage == 0) {
                pageCallback.onTopPage();
            } else {
                pageCallback.onOtherPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the handler emptied, so no broadcast or posted reload
        // reaches the screen after it is destroyed.
        unregisterShelfReceivers();
        shelfHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called by BaseAppActivity while it is created: picks the containers, then the one the
     * full-screen pages open in.
     */
    @Override
    protected void initViews() {
        // Order matters: the default initOrientation reads fullscreenContainerId, which
        // initContainerIds sets first.
        initContainerIds();
        initOrientation();
    }

    /** Sets the screen's container ids; a screen without full-screen pages sets none. */
    protected void initContainerIds() {
    }

    /** Chooses the container the full-screen pages open in: by default the one initContainerIds set. */
    protected void initOrientation() {
        setFragmentContainerId(fullscreenContainerId);
    }

    /** Full-screen pages and the purchase record open in this container. */
    public void setFragmentContainerId(int containerId) {
        fullscreenContainerId = containerId;
        // purchaseContainerId is inherited; after this call it always holds the same container as
        // fullscreenContainerId.
        purchaseContainerId = containerId;
    }

    /** The container the full-screen pages open in. */
    public int getStatus() {
        // Returns the same value as getContainerId.
        return fullscreenContainerId;
    }

    /**
     * Colours the status bar with the app's theme once the layout is set. The dictionary and the
     * micro library colour their own bars and turn this off.
     */
    protected void applyWindowFlags() {
        // Reads the colour from the application's theme info each time the layout is set; a screen
        // that overrides this without calling super keeps its own colour.
        getWindow().setStatusBarColor(BaseApplication.instance.themeInfo.themeColor);
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        applyWindowFlags();
    }

    /** The retained fragment that holds the shelf data across re-creation. */
    public ShelfDataFragment getShelfDataFragment() {
        return shelfDataFragment;
    }

    private void attachShelfData() {
        FragmentManager fm = getSupportFragmentManager();
        // After re-creation the fragment manager already holds the holder under its tag, so it is
        // reused and a second one is never added.
        shelfDataFragment = (ShelfDataFragment) fm.findFragmentByTag(TAG_SHELF_DATA);
        if (shelfDataFragment == null) {
            shelfDataFragment = new ShelfDataFragment();
            // Committed now so the data receivers answer the pages created right after.
            fm.beginTransaction().add(shelfDataFragment, TAG_SHELF_DATA).commitNow();
        }
    }

    // ---- back-press cleanup (BaseAppActivity.initToast) ----

    /** Stops the shelf loads still running. */
    public void cancelShelfTasks() {
        // Nothing to stop before the holder is attached.
        if (shelfDataFragment == null) return;
        // Each of the holder's three loads is cancelled with interruption allowed; a load that
        // never started is null and is skipped by cancel.
        cancel(shelfDataFragment.getBookCache());
        cancel(shelfDataFragment.getPageList());
        cancel(shelfDataFragment.getPageBook());
    }

    private static void cancel(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public void unregisterShelfReceivers() {
        if (shelfReceiver != null) {
            BroadcastHelper.unregister(shelfReceiver);
            // Cleared after unregistering, so onDestroy and any earlier cleanup call can both run
            // without unregistering twice.
            shelfReceiver = null;
        }
    }

    /** Lets go of the promotion check the data holder keeps for the next start. */
    public void detachRefreshTask() {
        if (shelfDataFragment != null) {
            // Passing null drops the holder's reference, so the check is no longer kept for the
            // next start.
            shelfDataFragment.setPageState(null);
        }
    }

    public void clearShelfCache() {
        if (shelfDataFragment != null) {
            // Delegates to the holder; before it is attached nothing happens.
            shelfDataFragment.clearCaches();
        }
    }

    // ---- shelf refresh ----

    /** Reloads the shelf after a purchase, an activation or a login. */
    public void refreshShelf(boolean resetView, boolean moveToTop, boolean reloadAll) {
        // First link of the refresh chain; a screen may override this, onAddToBookshelf or
        // postShelfAction.
        onAddToBookshelf(resetView, moveToTop, reloadAll);
    }

    public void onAddToBookshelf(boolean resetView, boolean moveToTop, boolean reloadAll) {
        postShelfAction(resetView, moveToTop, reloadAll);
    }

    /**
     * Asks the shelf pages to reload. A full reload (or a move back to the top) drops what they
     * show; otherwise they reload and keep their view unless resetView is set.
     */
    public void postShelfAction(boolean resetView, boolean moveToTop, boolean reloadAll) {
        // Posted, so the broadcast is sent after the current call returns rather than from inside
        // it.
        shelfHandler.post(() -> {
            // Worked cases: (true, false, true) from an activation and (true, true, false) from a
            // joined classroom both clear everything; (false, false, false) sends a refresh that
            // keeps the view, and (true, false, false) sends one that resets it.
            if (reloadAll || moveToTop) {
                BroadcastHelper.clearAll();
            } else {
                BroadcastHelper.sendShelfRefresh(!resetView);
            }
        });
    }

    // ---- pages ----

    /** Opens the login page at its start (e.g. to complete the account from the user's info page). */
    @Override
    public void showLoginFromStart() {
        LoginFragment.showLoginDialog(getSupportFragmentManager(), false, false);
    }

    /** BaseAppActivity's entry for a chapter or channel that opens as a page of this screen. */
    @Override
    protected void openBookSelection(Channel channel, ChapterInfo chapter, boolean fast) {
        // Forwards straight to openChapter, which every concrete screen must implement.
        openChapter(channel, chapter, fast);
    }

    protected abstract void openChapter(Channel channel, ChapterInfo chapter, boolean fast);

    /** Goes back to the screen's first page (after a login, or when a page asks for it). */
    public void onPostInit() {
        switchToRecommend();
    }

    /** Page 1 is the personal page of the two-page screens (book set, micro library). */
    @Override
    public boolean isPersonalPageShown() {
        // switchToRecommend only ever sets 0, so this is true only after a subclass has set
        // shelfCurPage to 1.
        return shelfCurPage == 1;
    }

    public void switchToRecommend() {
        shelfCurPage = 0;
    }

    /** Whether the personal page shows its account tab; screens without one answer false. */
    public boolean computeOrientation() {
        // Chain of defaults: computeOrientation returns isAccountTab, which is false here, so a
        // screen can override either name.
        return isAccountTab();
    }

    public boolean isAccountTab() {
        return false;
    }

    /** Whether the personal page shows its download tab; screens without one answer false. */
    public boolean finishIfDuplicateLauncher() {
        // Returns isDownloadTab, which is false here; this class finishes nothing on this call.
        return isDownloadTab();
    }

    public boolean isDownloadTab() {
        return false;
    }

    /** Hands a tab code to the personal page; screens without one ignore it. */
    protected void switchPersonalTab(int tabCode) {
        // Forwards to showErrorAndExit, an empty hook here, so the tab code is dropped unless a
        // screen overrides one of the two.
        showErrorAndExit(tabCode);
    }

    protected void showErrorAndExit(int tabCode) {
    }

    /** A book finished downloading: the personal page updates its download and cache figures. */
    protected void onBookRemoved(long bookId) {
        // Forwards to notifyDownload, empty here; the receiver calls this with the id from a
        // download_ok broadcast.
        notifyDownload(bookId);
    }

    protected void notifyDownload(long bookId) {
    }

    /** Type of this main screen, as the subclasses report it. */
    public int getPageType() {
        // 0 by default; getLoginState returns the same value unless it is overridden.
        return 0;
    }

    public int getLoginState() {
        return getPageType();
    }

    /** Opens a book list (series) in its dialog. The second id is used when the first is unknown. */
    public void showSeriesDialog(int seriesId, int otherId) {
        // Worked example: (0, 7) opens series 7 and (5, 7) opens series 5; when both are 0 or
        // below, otherId is passed on as it is.
        int id = seriesId > 0 ? seriesId : otherId;
        SeriesDialog.newInstance(id, false).show(getSupportFragmentManager(), "FRAG_SERIES_DIALOG");
    }

    /** Shows the points just earned over the screen. */
    public void showPointIncrease(int points) {
        // Zero or negative points show nothing.
        if (points <= 0) return;
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(TAG_POINT_INCREASE);
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (old != null) {
            // The previous overlay is removed in the same transaction, so this method never leaves
            // two points overlays on screen.
            ft.remove(old);
        }
        ft.add(android.R.id.content, PointIncreaseFragment.newInstance(points), TAG_POINT_INCREASE);
        // Allowing state loss lets the overlay be added even after the state is saved; the cost is
        // that it is not restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Asks for the camera, then opens the activation page where the code on the card is entered.
     */
    public void requestCameraPermission() {
        // The rationale step shows cam_request through the inherited requestPermission. On grant,
        // the activation page opens in the full-screen container, with this screen as its
        // FragmentCallback only when it implements that interface and null otherwise. On denial, a
        // cam_deny toast shows.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale((context, data, executor) -> requestPermission(R.string.cam_request, context, data, executor))
                .onGranted(data -> FragmentHelper2.showActivate(getSupportFragmentManager(), "FRAG_ACTIVATE",
                        this instanceof FragmentCallback ? (FragmentCallback) this : null, fullscreenContainerId))
                .onDenied(data -> showToastRes(R.string.cam_deny))
                .start();
    }

    /** Opens the full-screen page of the screen's title bar; screens without one do nothing. */
    protected void openFullscreenPage() {
        addHomePage();
    }

    protected void addHomePage() {
        onShowDefaultPage();
    }

    protected void onShowDefaultPage() {
    }

    /** A screen's own reload in the background; the screens that have one start it themselves. */
    protected void initInBackground() {
    }

    /** Closes the screen's side panel; screens without one ignore it. */
    public void closeDrawer() {
    }

    /** Closes the screen's detail page; screens without one ignore it. */
    public void closeDetail() {
    }

    /** A book tapped in a list: a free or bought one opens, a guest logs in for a paid one, a user gets its goods. */
    protected void openBookByPayMode(Book course) {
        // Any pay mode other than 0 or 1 goes to BookManager.openBookItem; mode 0 opens the book
        // with an empty second argument.
        int coursePayMode = ViewUtils.getPayMode(course);
        if (coursePayMode == 0) {
            openBook(course, "");
        } else if (coursePayMode == 1) {
            showLoginPrompt();
        } else {
            BookManager.getInstance().openBookItem(this, course);
        }
    }

    // ---- activation links ----

    /**
     * Handles a link the app is handed (the launch link, a scanned code, a message or a page): a
     * web link is a classroom link, whose sign-up page opens (for a guest too: the page asks for
     * the login); any other is an activation code, resolved and submitted by the activation
     * dialog for the signed-in user.
     */
    public void handleAction(String link, boolean fromQr) {
        // Only the schemes http and https, compared exactly, count as a classroom link; a link
        // with no scheme gives null and is treated as an activation code.
        String scheme = Uri.parse(link).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // Cleared so that a kept activation link is not replayed after a classroom link is
            // handled.
            pendingLink = null;
            getSupportFragmentManager().beginTransaction()
                    .add(fullscreenContainerId, CourseClassroomRegFragment.newInstance(link), TAG_CLASSROOM_REG)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            return;
        }
        UserInfo user = BaseApplication.instance.userInfo;
        // A missing or anonymous user cannot activate, so the link waits in pendingLink.
        if (user == null || user.isAnonymous()) {
            // Kept until a user has signed in; the login prompt comes first.
            pendingLink = link;
            showLoginPrompt();
            return;
        }
        // Cleared before the dialog opens, so the next resume does not submit the same link again.
        pendingLink = null;
        // The last argument tells the dialog that the device has no network.
        QRActivateFragment.showDialog(getSupportFragmentManager(), link, fromQr, !NetworkUtils.isNetworkAvailable());
    }

    private void keepLaunchLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Only a launch marked START_FROM_QR that carries data keeps a link; any other intent
        // leaves a previously kept link as it is.
        if (data != null && intent.getBooleanExtra("START_FROM_QR", false)) {
            pendingLink = data.toString();
        }
    }

    private void handlePendingLink() {
        // A guest is asked to log in first (handleAction); the link goes on after the login.
        if (pendingLink != null && BaseApplication.instance.userInfo != null) {
            // Reached from onNewIntent, onResume and a successful login; fromQr is always true on
            // this path.
            handleAction(pendingLink, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRERREvent(ToggleHolder holder) {
        QRActivateFragment.dismissDialog(getSupportFragmentManager());
        // The dialog always closes; the toast shows only when the holder is enabled.
        if (holder.enabled) {
            showToastRes(R.string.sts_16007);
        }
    }

    /** The code belongs to a canvasser (promoter): their page opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRSpecEvent(StateWrapper wrapper) {
        QRActivateFragment.dismissDialog(getSupportFragmentManager());
        // Without a state, only the dialog closes.
        if (wrapper.state == null) return;
        getSupportFragmentManager().beginTransaction()
                .add(fullscreenContainerId, CanvasserFragment.newInstance(wrapper.state), TAG_CANVASSER)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** The activation went through: the shelf reloads to show what it unlocked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRStuffEvent(StateInfoPairHolder holder) {
        QRActivateFragment.dismissDialog(getSupportFragmentManager());
        // (true, false, true) is a full reload: postShelfAction clears everything.
        refreshShelf(true, false, true);
    }

    // ---- other events ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInit(BabyInitEvent event) {
        // A profile exists now: the set-up dialog is no longer needed, and the screens that show
        // the baby (the store's baby row, the personal page) redraw.
        if (event.done && event.hasBaby) {
            // Both flags must be set; a done event without a baby changes nothing.
            dismissBabyInit();
            EventBus.getDefault().post(new BabyInfoEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceLoginEvent(ForceLoginEvent event) {
        // The login dialog closes whatever the outcome.
        LoginFragment.dismissLoginDialog(getSupportFragmentManager());
        if (event.loggedIn) {
            // After a login, the screen returns to its first page and then replays the kept link,
            // which now finds a user.
            onPostInit();
            handlePendingLink();
        } else {
            // When not logged in, the kept link is dropped so that later resumes do not replay it.
            pendingLink = null;
        }
    }

    /** Learning records reached the server: the lists reload them and keep their view. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordPostEvent(RecordPostEvent event) {
        BroadcastHelper.sendShelfRefresh(true);
    }

    /** A classroom was joined: the pages opened for it close and the shelf reloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(JoinSuccessEvent event) {
        // clearFragmentStack is inherited; moveToTop makes postShelfAction clear everything.
        clearFragmentStack();
        refreshShelf(true, true, false);
    }

    // ---- PersonalFragment.PersonalHost ----

    /** 2 when the user's baby profile exists, 1 when the baby app still needs one, 0 otherwise. */
    @Override
    public int getStage() {
        // Worked example: a signed-in user in a baby app with no babyProfile gets 1, and the same
        // user with a profile gets 2; an anonymous user or a non-baby app gets 0.
        UserInfo user = BaseApplication.instance.userInfo;
        if (user == null || user.isAnonymous() || !BaseApplication.instance.appInfo.isBabyApp()) {
            return 0;
        }
        return BaseApplication.instance.babyProfile != null ? 2 : 1;
    }

    /** Stage 1: the baby profile is set up first. */
    @Override
    public void onStageOneAction() {
        showBabyInit(true, false);
    }

    /** Stage 2: the baby's growth records open. */
    @Override
    public void onStageTwoAction() {
        BabyGrowthRecordFragment.show(getSupportFragmentManager());
    }

    @Override
    public int getContainerId() {
        return fullscreenContainerId;
    }

    @Override
    public void onLogout() {
        // The count was the account's: the next user's list is loaded for its own.
        unreadCount = -1;
        // false makes the lists reset their view, unlike the refresh in onUserInfoUpdated.
        BroadcastHelper.sendShelfRefresh(false);
        onPostInit();
    }

    @Override
    public void onMicroLibScan() {
        requestCameraPermission();
    }

    @Override
    public void onMicroLibReturn() {
        goBackMicroLib();
    }

    /** Leaves the micro library the personal page was opened from. */
    public void goBackMicroLib() {
        // Implemented as a back press; a screen can override it.
        onBackPressed();
    }

    @Override
    public void setPageCallback(PageFragmentCallback callback) {
        // Replaced on each call; onResume reports to whichever callback was set last.
        pageCallback = callback;
    }

    /**
     * The personal page asks for the unread count: it gets the one of the last message list, and
     * the list is loaded first when there is none yet (its answer asks again). A guest has none.
     */
    @Override
    public void requestMessageCount() {
        UserInfo user = BaseApplication.instance.userInfo;
        // A count below 0 means no list has arrived yet, so a signed-in user who is not a guest
        // triggers a load. Otherwise the attached personal page gets the count, never below 0.
        if (unreadCount < 0 && user != null && !user.isGuest()) {
            ApiRequest.loadMessageCount(user.id, user.orgId);
        } else if (pageCallback instanceof PersonalFragment) {
            ((PersonalFragment) pageCallback).setMessageCount(Math.max(unreadCount, 0));
        }
    }

    @Override
    public void setMessageCount(int count) {
        updateMessageCount(count);
    }

    public void updateMessageCount(int count) {
        updateRedDot(count);
    }

    /** Shows the unread count on the screen's own badge; screens without a badge ignore it. */
    public void updateRedDot(int count) {
    }

    /** The user's data changed: the lists reload with it and keep their view. */
    @Override
    public void onUserInfoUpdated() {
        // true keeps the lists' current view while they reload.
        BroadcastHelper.sendShelfRefresh(true);
    }

    /** Downloads were deleted: the shelf reloads fully. */
    @Override
    public void onCacheCleared() {
        BroadcastHelper.clearAll();
    }

    // ---- broadcasts ----

    private void registerShelfReceiver() {
        // A fresh receiver, registered through BroadcastHelper for the three actions it handles.
        shelfReceiver = new ShelfReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_message_personal_success");
        filter.addAction("decrease_msg_count");
        filter.addAction("download_ok");
        BroadcastHelper.register(shelfReceiver, filter);
    }

    /**
     * Inner class so it can update this screen's unreadCount and call its onBookRemoved.
     */
    private class ShelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. decrease_msg_count lowers the count by one but never
            // below 0, and leaves -1 (no list yet) as it is.
            String action = intent.getAction();
            if ("personal_message_personal_success".equals(action)) {
                // Registered before the pages, so the count is known when the personal page asks.
                unreadCount = countUnread(intent.getSerializableExtra(BroadcastHelper.KEY_WORKER_DATA));
            } else if ("decrease_msg_count".equals(action)) {
                // A message was read: the count the personal page gets next goes down with it.
                if (unreadCount > 0) unreadCount--;
            } else if ("download_ok".equals(action)) {
                // A missing id defaults to -1 and is skipped; the int id widens to the long that
                // onBookRemoved takes.
                int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
                if (id != -1) {
                    onBookRemoved(id);
                }
            }
        }
    }

    private static int countUnread(Serializable data) {
        // Anything that is not a List, null included, counts 0, and entries that are not
        // ContentItem are skipped. Worked example: readStates 2, 0 and 1 give a count of 2.
        int count = 0;
        if (data instanceof List) {
            for (Object o : (List<?>) data) {
                // readState 2 means read.
                if (o instanceof ContentItem && ((ContentItem) o).readState != 2) {
                    count++;
                }
            }
        }
        return count;
    }
}
