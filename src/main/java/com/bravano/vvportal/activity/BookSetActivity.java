/*
 * Hosts a book set fragment and a personal fragment, each in its own container, and shows one
 * while hiding the other according to the inherited shelfCurPage (0 shows the book set, any other
 * value the personal page). onCreate reads the title bar flags, restores the request tag and
 * packagePage, queues the database open, builds views, fragments and title bar listeners, and
 * registers with EventBus. onDestroy cancels requests, empties the handler, unregisters and queues
 * the database close. Title bar taps, EventBus events and fragment callbacks lead to
 * onPrimarySelected or onPersonalSelected, which swap fragments, restyle the title bar and tell
 * shelfCallback. Store, channel and chapter pages are added over the shelf in
 * fullscreenContainerId.
 */
package com.bravano.vvportal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.BookSetFragment;
import com.bravano.vvportal.fragment.BookSetMenuFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.holder.PersonalMenuClickEvent;
import com.bravano.vvportal.multimedia.event.MediaPlaybackEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.download.event.DownloadErrorEvent;
import com.bravano.vvportal.personal.SwitchMainPageEvent;
import com.bravano.vvportal.personal.WebPageLoginEvent;
import com.bravano.vvportal.point.PointAmount;
import com.bravano.vvportal.point.PointRefreshEvent;
import com.bravano.vvportal.common.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shelf activity that switches between the book set page (shelfCurPage 0) and the personal page
 * (any other value, set to 1 here) inside one container. Over them it opens the store's home page
 * ({@link #openBookStorePage}), whose rows' taps it takes as the store does (BookActionListener2).
 */
public class BookSetActivity extends BaseShelfActivity implements BookSetMenuFragment.BookSetMenuListener, FragmentCallback, ActivityCallback, BookActionListener2 {

    /**
     * Read once in onCreate. showTitleBar gates the delayed restyle in refreshTitleDelayed.
     * hasTitleBarOffset decides the container's top padding, the refresh header setup and the
     * title bar style.
     */
    private boolean showTitleBar, hasTitleBarOffset;

    /**
     * Created in onCreate on the main thread, so posted work (page switch, login, delayed personal
     * refresh) runs there. onDestroy drops everything still queued on it.
     */
    private Handler handler;
    private SuperTitleBar stb;
    private View backgroundView;
    private View containerGroup;

    /**
     * Tag for this activity's network requests, cancelled in onDestroy. A new one is made on a
     * fresh start and carried through saved state, so a recreated activity cancels under the same
     * tag.
     */
    public String volleyTag;
    /**
     * Package page state, 0 for off and 1 for on. togglePackagePage flips it, it is kept in
     * AppSettings and in saved state, and every setupTitle call receives it.
     */
    public int packagePage;

    /**
     * Optional observers that stay null until their setters run; every call site checks for null.
     */
    private PageModeListener pageModeListener;
    private MenuListener menuListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleBar = CommonUtils.isTitleBarShown();
        hasTitleBarOffset = CommonUtils.hasTitleBarOffset();

        handler = new Handler();

        if (!hasTitleBarOffset)
            BaseApplication.initRefreshHeader();

        setContentView(R.layout.activity_book_set);

        // restoreState must run before setupViews, because setupTitle there reads packagePage.
        restoreState(savedInstanceState);
        // The open is only queued on the executor, so it may finish after the views and fragments
        // below are built.
        openDatabase();
        findViews();
        setupViews();
        setupFragments();
        updateTitleBarMode();
        setupListeners();
        // Registered last, so handler and stb are already assigned by the time any subscriber
        // runs.
        EventBus.getDefault().register(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A new tag is the simple class name followed by the current time in milliseconds,
            // which keeps the tags of separate launches apart.
            volleyTag = BookSetActivity.class.getSimpleName() + System.currentTimeMillis();
            packagePage = AppSettings.getPackagePage();
        } else {
            // These keys match the ones written in onSaveInstanceState. An absent key gives null
            // for the tag and 0 for packagePage.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            packagePage = savedInstanceState.getInt("KEY_PACKAGE_PAGE");
        }
    }

    private void findViews() {
        stb = findViewById(R.id.stb_book_set);
        backgroundView = findViewById(R.id.background_book_set);
        containerGroup = findViewById(R.id.frag_container_book_set);
    }

    private void setupViews() {
        backgroundView.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);

        stb.setupTitle(showTitleBar, shelfCurPage, packagePage, true);

        // With an offset, the fragment container is pushed down by title_bar_height so its content
        // starts below the title bar; otherwise it gets no top padding.
        if (hasTitleBarOffset) {
            int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            containerGroup.setPadding(0, padding, 0, 0);
        } else {
            containerGroup.setPadding(0, 0, 0, 0);
        }

        refreshTitleBar();
        updateMenuIcon();

    }

    /**
     * Fragments that FragmentManager restored after recreation are found by tag and reused, so
     * only missing ones are added and no page is doubled. Both pages are added even though one is
     * hidden at once, so a later switch only has to show and hide.
     */
    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookSetFragment setFragment = (BookSetFragment) fm.findFragmentByTag("TAG_FRAG_BOOK_SET_PAGE");
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

        if (setFragment == null) {
            setFragment = BookSetFragment.newInstance();
            ft.add(R.id.frag_container_book_set, setFragment, "TAG_FRAG_BOOK_SET_PAGE");
        }

        if (personalFragment == null) {
            personalFragment = PersonalFragment.newInstance();
            ft.add(R.id.frag_container_book_set_personal, personalFragment, "TAG_FRAG_PERSONAL_PAGE");
        }

        applyPageVisibility(ft, setFragment, personalFragment);
    }

    /**
     * Commits the transaction it is given, so callers build it but must not commit it again. Any
     * shelfCurPage other than 0 shows the personal page, for example 1 or 2.
     */
    private void applyPageVisibility(FragmentTransaction ft, BookSetFragment setFragment, PersonalFragment personalFragment) {
        if (shelfCurPage == 0) {
            ft.show(setFragment);
            ft.hide(personalFragment);
        } else {
            ft.hide(setFragment);
            ft.show(personalFragment);
        }
        ft.commit();
    }

    private void refreshTitleBar() {
        updateTitleBarPage();
    }

    private void updateTitleBarPage() {
        if (shelfCurPage == 0) {
            stb.showBookSetTitle();
        } else {
            stb.showPersonalTitle();
        }
    }


    private void updateMenuIcon() {
        // Reads CommonUtils.hasTitleBarOffset() again instead of using the field; the dark icon
        // goes with the offset style.
        stb.setBtnMenuImgRes(CommonUtils.hasTitleBarOffset() ? R.mipmap.btn_book_set_menu_dark : R.mipmap.btn_book_set_menu);
    }

    /**
     * Called after every page switch so the bar's style follows shelfCurPage.
     */
    private void updateTitleBarMode() {
        stb.setPageStyle(hasTitleBarOffset, shelfCurPage);
    }

    /**
     * Each title bar button maps to one action: the menu dialog, the title bar page, the package
     * page toggle, the camera permission request or the full-screen page.
     */
    private void setupListeners() {
        // register
        restoreFragmentListeners();

        // bind listener
        stb.setTitleClickListener(new TitleBarListener() {

            @Override
            public void onMenuClick() {
                showMenuFragment();
            }

            @Override
            public void onSecondChannelClick() {
                openTitleBarPage();
            }

            @Override
            public void onSwitchClick() {
                togglePackagePage();
            }

            @Override
            public void onScanClick() {
                requestCameraPermission();
            }

            @Override
            public void onMsgClick() {
                openFullscreenPage();
            }

        });
    }

    /**
     * Fragments that FragmentManager brought back after recreation are looked up by tag and given
     * this activity as their callback again. Fragments created later get it where they are made,
     * as in showMenuFragment. A tag with no fragment is skipped.
     */
    private void restoreFragmentListeners() {
        FragmentManager fm = getSupportFragmentManager();

        ActivateFragment activateFragment = (ActivateFragment) fm.findFragmentByTag("FRAG_INDEPENDENT_ACTIVATE");
        if (activateFragment != null) {
            activateFragment.setCallback((FragmentCallback) this);
        }

        WebUrlFragment webUrlFragment = (WebUrlFragment) fm.findFragmentByTag("FRAG_WEB_URL_DETAIL");
        if (webUrlFragment != null) {
            webUrlFragment.setCallbacks(this, this);
        }

        MessageFragment messageFragment = (MessageFragment) fm.findFragmentByTag("FRAG_INDEPENDENT_MESSAGE");
        if (messageFragment != null) {
            messageFragment.setCallback((FragmentCallback) this);
        }

        BookSetMenuFragment menuFragment = (BookSetMenuFragment) fm.findFragmentByTag("TAG_FRAG_MENU");
        if (menuFragment != null) {
            menuFragment.setListener((BookSetMenuFragment.BookSetMenuListener) this);
        }
    }

    /**
     * Makes a new menu on each call and shows it under TAG_FRAG_MENU, the tag that
     * restoreFragmentListeners searches for after recreation.
     */
    private void showMenuFragment() {
        BookSetMenuFragment fragment = BookSetMenuFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment.setListener((BookSetMenuFragment.BookSetMenuListener) this);
        fragment.show(ft, "TAG_FRAG_MENU");
    }

    private void openTitleBarPage() {
        FragmentHelper2.showTitleBarPage(getSupportFragmentManager(), fullscreenContainerId, this);
    }

    /**
     * Acts only when another page is showing, so repeated calls from onPostInit or webSwitchMain
     * on page 0 do nothing. It swaps the fragments and style, sets the title, queues a title
     * restyle after 300 ms and a personal refresh after 500 ms, notifies shelfCallback, and then
     * calls pageModeListener.
     */
    @Override
    public void onPrimarySelected() {
        if (shelfCurPage != 0) {
            shelfCurPage = 0;

            // nav action
            switchToBookSetPage();

            // update ui
            updateTitleBarPage();

            // behavior action
            refreshTitleDelayed();
            // The personal fragment is refreshed even though it was just hidden.
            refreshPersonalDelayed();

            // setup page scope data
            notifyPageShown();

            if (pageModeListener != null) {
                pageModeListener.onNormalModeEntered();
            }
        }
    }

    /**
     * Fades the book set in. If either fragment is missing, no transaction is made, but the title
     * bar style is still updated.
     */
    private void switchToBookSetPage() {
        FragmentManager fm = getSupportFragmentManager();
        BookSetFragment setFragment = (BookSetFragment) fm.findFragmentByTag("TAG_FRAG_BOOK_SET_PAGE");
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

        if (personalFragment != null && setFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.show(setFragment);
            ft.hide(personalFragment);
            ft.commit();
        }

        updateTitleBarMode();
    }

    /**
     * Called on each switch and on every onResume, so shelfCallback can be told about the same
     * page more than once.
     */
    private void notifyPageShown() {
        if (shelfCurPage == 0) {
            if (shelfCallback != null) {
                shelfCallback.onBookSetPageShown();
            }
        } else {
            if (shelfCallback != null) {
                shelfCallback.onPersonalPageShown();
            }
        }
    }

    /**
     * Guards on 1, while applyPageVisibility treats any nonzero value as personal, so with
     * shelfCurPage 2 this still runs and sets it to 1. Unlike onPrimarySelected, it resets the
     * title at once instead of after a delay, and it does not call pageModeListener.
     */
    @Override
    public void onPersonalSelected() {
        if (shelfCurPage != 1) {
            shelfCurPage = 1;

            // nav action
            switchToPersonalPage();

            // update ui
            updateTitleBarPage();

            // behavior action
            resetTitleBar();

            // setup page scope data
            notifyPageShown();
        }
    }

    /**
     * Mirror of switchToBookSetPage: fades the personal page in over a hidden book set, and
     * restyles the title bar even when a fragment is missing.
     */
    private void switchToPersonalPage() {
        FragmentManager fm = getSupportFragmentManager();
        BookSetFragment setFragment = (BookSetFragment) fm.findFragmentByTag("TAG_FRAG_BOOK_SET_PAGE");
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

        if (personalFragment != null && setFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.hide(setFragment);
            ft.show(personalFragment);
            ft.commit();
        }

        updateTitleBarMode();
    }

    public void onMenuShow() {

    }

    /**
     * Passes errorMode to the personal fragment's switchTab; nothing happens if that fragment is
     * not attached.
     */
    @Override
    protected void showErrorAndExit(int errorMode) {
        FragmentManager fm = getSupportFragmentManager();
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        if (personalFragment != null) {
            personalFragment.switchTab(errorMode);
        }
    }

    /**
     * Posted instead of called, so the switch runs after the current message finishes.
     * onPrimarySelected does nothing if page 0 is already showing.
     */
    @Override
    public void onPostInit() {
        handler.post(this::onPrimarySelected);
    }

    /** The store page over the book set: where a guest signs in and where books are bought. */
    public void openBookStorePage() {
        FragmentHelper.addBookStoreFragment(getSupportFragmentManager(), fullscreenContainerId, this);
    }

    /**
     * VISIBLE here and INVISIBLE in hideMenuButton, so the hidden button keeps its space in the
     * bar.
     */
    public void showMenuButton() {
        stb.setBtnMenuVisible(View.VISIBLE);
    }

    public void onMenuDismiss() {

    }

    /**
     * True only when the personal fragment exists and its mode is 7; with no personal fragment the
     * result is false.
     */
    @Override
    public boolean finishIfDuplicateLauncher() {
        FragmentManager fm = getSupportFragmentManager();
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

        return personalFragment != null && personalFragment.mode == 7;
    }

    /**
     * True only when the personal fragment exists and its mode is 1.
     */
    @Override
    public boolean computeOrientation() {
        FragmentManager fm = getSupportFragmentManager();
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

        return personalFragment != null && personalFragment.mode == 1;
    }

    public void hideMenuButton() {
        stb.setBtnMenuVisible(View.INVISIBLE);
    }

    /**
     * POSTING delivers on the poster's thread, so playback may be started from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateMultiMediaSession(MediaPlaybackEvent e) {
        MultimediaService.startPlaybackFromEvent(e);
    }

    /**
     * MAIN delivers on the main thread, where showFeatureUnavailable then runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadErr(DownloadErrorEvent event) {
        showFeatureUnavailable();
    }

    /**
     * Sets the fragment container to the same full-screen id that initContainerIds gives
     * fullscreenContainerId.
     */
    @Override
    protected void initOrientation() {
        setFragmentContainerId(R.id.container_fullscreen_book_set);
    }

    /**
     * The title bar's back button and the system back key both go through handleBack.
     */
    @Override
    public void onBackClick() {
        handleBack();
    }

    @Override
    protected void openFullscreenPage() {
        FragmentHelper2.showFullscreenPage(getSupportFragmentManager(), fullscreenContainerId, this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * With an empty back stack, back shows a toast through initToast instead of leaving. Otherwise
     * the top entry is handled.
     */
    private void handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            initToast();
        } else {
            handleBackInPersonal();
        }
    }

    /**
     * On the personal page, super.onBackPressed runs only if the personal fragment's
     * handleBackPress returns true. If it returns false or the fragment is missing, the press is
     * swallowed. On the book set page, back goes straight to super.onBackPressed.
     */
    private void handleBackInPersonal() {
        if (shelfCurPage == 1) {
            FragmentManager fm = getSupportFragmentManager();
            PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

            if (personalFragment == null || !personalFragment.handleBackPress()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Restyles the title at once with the current page and packagePage, passing false where
     * setupViews passes true.
     */
    public void resetTitleBar() {
        stb.setupTitle(showTitleBar, shelfCurPage, packagePage, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalMenuClick(PersonalMenuClickEvent menuHolder) {
        showMenuFragment();
    }

    /**
     * Posted so that the login page opens after EventBus delivery has returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(final WebPageLoginEvent event) {
        handler.post(this::showLoginNoFlags);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointAmount em) {
        showPointIncrease(em.points);
    }

    /**
     * A point refresh event restarts app initialization.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePoint(PointRefreshEvent event) {
        restartAppInit();
    }

    /**
     * Switching to main from a web page works like onPostInit: a posted switch to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(SwitchMainPageEvent event) {
        onPostInit();
    }

    /**
     * stb is null until findViews runs in onCreate, so a count that arrives earlier is dropped.
     */
    @Override
    public void updateMessageCount(final int msgCount) {
        if (stb != null) {
            stb.setTVMsgCount(msgCount);
        }
    }

    /**
     * After 500 ms the personal fragment is looked up again, because it may be gone by then.
     * onDestroy's removeCallbacksAndMessages cancels a run that is still pending.
     */
    public void refreshPersonalDelayed() {
        handler.postDelayed(() -> {
            FragmentManager fm = getSupportFragmentManager();
            PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");

            if (personalFragment != null)
                personalFragment.refreshAndLoadUser();
        }, 500);
    }

    /**
     * Both ids point into this activity's layout. fullscreenContainerId is where the store,
     * channel, chapter and other full-screen pages are added.
     */
    @Override
    public void initContainerIds() {
        fullscreenContainerId = R.id.container_fullscreen_book_set;
        goodsPayContainerId = R.id.container_fullscreen_book_set_goods_pay;
    }

    /**
     * Requests are cancelled and the handler emptied before unregistering, so delayed work posted
     * on handler does not run after destroy. The close is queued on the same executor as the open,
     * after it.
     */
    @Override
    protected void onDestroy() {
        // cancel all volley requests
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        closeDatabase();

        super.onDestroy();
    }

    /**
     * Runs only when the title bar is shown. The restyle is posted on stb itself and runs 300 ms
     * later, reading shelfCurPage and packagePage as they are at that moment.
     */
    public void refreshTitleDelayed() {
        // 重新设置title bar 样式
        if (showTitleBar) {
            stb.postDelayed(() -> stb.setupTitle(showTitleBar, shelfCurPage, packagePage, false), 300);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells shelfCallback again which page is visible each time the activity resumes.
        notifyPageShown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // restoreState reads these back under the same keys.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putInt("KEY_PACKAGE_PAGE", packagePage);
    }

    @Override
    public int getPageType() {
        return 2;
    }

    public void onFragmentClose() {

    }

    /**
     * Open and close both go through BaseApplication's singleExecutor instead of the calling
     * thread.
     */
    protected void openDatabase() {
        BaseApplication.instance.singleExecutor.execute(() -> DatabaseManager.getInstance().open());
    }

    protected void closeDatabase() {
        BaseApplication.instance.singleExecutor.execute(() -> DatabaseManager.getInstance().close());
    }

    /**
     * 0 switches the page on and becomes 1; any other value switches it off and becomes 0, so both
     * 1 and a stray 2 end at 0. The new value is saved in AppSettings, which restoreState reads on
     * the next fresh start, and menuListener is told of the change.
     */
    public void togglePackagePage() {
        if (packagePage == 0) {
            stb.switchPackagePageOn();
            packagePage = 1;

            if (menuListener != null) {
                menuListener.onMenuShown();
            }
        } else {
            stb.switchPackagePageOff();
            packagePage = 0;

            if (menuListener != null) {
                menuListener.onMenuHidden();
            }
        }
        AppSettings.setPackagePage(packagePage);
    }

    /**
     * A login only needs the title redrawn for the current page.
     */
    public void onGlobalLogin() {
        refreshTitleBar();
    }


    @Override
    public void onChannelClick(Channel channel) {
    }


    @Override
    public void onBookSelected(BookLoadEvent event) {
        openBook(event);
    }

    /** A book of the store page: a free or bought one opens, a guest logs in for a paid one, a user gets its goods. */
    @Override
    public void onBookClick(Book book) {
        openBookByPayMode(book);
    }

    /** A store row's buy button: a guest logs in first; the user gets the item's pay page. */
    @Override
    public void onBookAction(BookInfo item, String url) {
        if (DeviceUtil.isLoggedIn()) {
            handleMediaItemChecked(item, url);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * Opens the chapter page with isPay false; below and position do not affect the result.
     */
    @Override
    public void onChapterClick(Channel channel, ChapterInfo chapter, boolean below, int position) {
        openChapter(channel, chapter, false);
    }

    /**
     * Always prompts for login, whatever the login state.
     */
    @Override
    public void onPackageExpand() {
        showLoginPrompt();
    }

    /**
     * Switches to the personal page before the shelf action is posted, so the action runs with
     * shelfCurPage 1. If page 1 is already showing, the switch is skipped.
     */
    @Override
    public void refreshShelf(boolean needResetAdapter, boolean moveToTop, boolean needAlterData) {
        onPersonalSelected();
        postShelfAction(needResetAdapter, moveToTop, needAlterData);
    }

    /**
     * A removed book makes the personal fragment show the cache size for that book id. Without the
     * fragment, nothing is called.
     */
    @Override
    protected void onBookRemoved(long bookId) {
        FragmentManager fm = getSupportFragmentManager();
        PersonalFragment personalFragment = (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        if (personalFragment != null) {
            personalFragment.showCacheSize(bookId);
        }
    }

    /**
     * Opens over the shelf in fullscreenContainerId, with this activity passed as both callbacks.
     */
    @Override
    protected void openChapter(Channel channel, ChapterInfo demoInfo, boolean isPay) {
        FragmentHelper2.showChannelPage(getSupportFragmentManager(), fullscreenContainerId, this, this, channel, demoInfo, isPay);
    }


    /**
     * Each setter holds one listener; a later call replaces the earlier one, and null clears it.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setPageModeListener(PageModeListener pageModeListener) {
        this.pageModeListener = pageModeListener;
    }

    /**
     * Called only from onPrimarySelected, after the switch back to page 0.
     */
    public interface PageModeListener {
        void onNormalModeEntered();
    }

    /**
     * Called from togglePackagePage: onMenuShown when packagePage becomes 1, onMenuHidden when it
     * becomes 0.
     */
    public interface MenuListener {
        void onMenuHidden();

        void onMenuShown();
    }
}
