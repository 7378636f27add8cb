/*
 * Builds the shared toolbar of the page book and EPUB viewers. The host activity is taken on
 * attach, and bindViews finds the bars and buttons in the layout. Taps first set toolbarVisible in
 * onClick. Subclasses then pass them through handleButtonClick, which calls the show and open
 * hooks. Whether the bars show is decided in one place, setBarsVisible. It combines the remembered
 * toolbarVisible, the per-instance locked flag and the static lock in ViewerConfig, which
 * setLocked writes. Button states come from the ViewerState in baseToolBarState, which the page
 * book's toolbar sets.
 */
package com.bravano.vvportal.reader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.reader.book.state.ViewerState;

/**
 * The toolbar of a viewer (the page book's and the EPUB reader's): its header bar with back,
 * title, page number, contents, search, bookmark and menu, and its footer bar. It shows and hides
 * the bars, takes the taps on its own buttons and hands the rest to the viewer.
 * <p>
 * The two toolbars name some hooks differently; each name leads to the other
 * ({@code showViewerMenu -> openViewerMenu}, {@code showPageMenu -> openEpubMenu},
 * {@code showViewerSearch -> openSearchPanel}, {@code onViewCreated -> bindViews},
 * {@code setClickListeners -> bindListeners}, {@code handleButtonClick -> handleCommonClick}).
 */
public abstract class BaseToolBarFragment extends BaseFragment implements View.OnClickListener {

    /** Takes the taps on the media buttons the toolbar does not handle itself. */
    public interface MediaControlListener {
        void onMediaControlButtonClicked(View v);
    }

    protected BaseViewerActivity activity;
    protected MediaControlListener listener;
    /** The page book's state (set by its toolbar). */
    protected ViewerState baseToolBarState;
    /** The EPUB reader's state (set by its toolbar). */
    protected EPubXState fragmentState;

    protected View toolBarLayout;
    protected View headerBar;
    protected View footerBar;
    protected TextView titleView;
    protected TextView pageIndicator;
    protected TextView pageText;
    protected View btnBack;
    protected View btnViewerMenu;
    protected View epubMenuButton;
    protected View btnSearch;
    protected View bookmarkButton;
    protected View btnAutoPlay;
    protected View btnSideLeft;
    protected View btnSideRight;

    protected boolean toolbarVisible = true;
    protected boolean locked;

    private static final String KEY_TOOLBAR_VISIBLE = "key_toolbar_visible";
    private static final String KEY_TOOLBAR_LOCKED = "key_toolbar_locked";

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws if the host is not a BaseViewerActivity; handleCommonClick relies on
        // this field being set.
        activity = (BaseViewerActivity) getActivity();
    }

    // ---- views ----

    protected void onViewCreated(View view) {
        bindViews(view);
    }

    protected void bindViews(View view) {
        toolBarLayout = view.findViewById(R.id.rl_tool_bar);
        // headerBar and toolBarLayout are one view, and so are pageText and pageIndicator, so
        // hiding the header hides the whole tool bar layout.
        headerBar = toolBarLayout;
        footerBar = view.findViewById(R.id.rl_footer_bar);
        titleView = view.findViewById(R.id.tv_viewer_title);
        pageIndicator = view.findViewById(R.id.tv_viewer_page);
        pageText = pageIndicator;
        btnBack = view.findViewById(R.id.btn_viewer_back);
        btnViewerMenu = view.findViewById(R.id.btn_viewer_menu);
        epubMenuButton = view.findViewById(R.id.btn_viewer_page_menu);
        btnSearch = view.findViewById(R.id.btn_viewer_search);
        bookmarkButton = view.findViewById(R.id.btn_viewer_bookmark);
        btnAutoPlay = view.findViewById(R.id.btn_viewer_auto_play);
        btnSideLeft = view.findViewById(R.id.btn_viewer_side_left);
        btnSideRight = view.findViewById(R.id.btn_viewer_side_right);
    }

    /** After a re-creation the bars come back shown or hidden, locked or not, as they were. */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key keeps the field's current value: shown and unlocked for a fresh
            // fragment.
            toolbarVisible = savedInstanceState.getBoolean(KEY_TOOLBAR_VISIBLE, toolbarVisible);
            locked = savedInstanceState.getBoolean(KEY_TOOLBAR_LOCKED, locked);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the instance flags are saved; ViewerConfig's static lock is not part of the bundle.
        outState.putBoolean(KEY_TOOLBAR_VISIBLE, toolbarVisible);
        outState.putBoolean(KEY_TOOLBAR_LOCKED, locked);
    }

    /** The page book's name for {@link #initToolbar()}. */
    protected void initToolBar() {
        initToolbar();
    }

    /** First layout of the bars: shown or hidden as they were, the media button as the book is. */
    protected void initToolbar() {
        // refreshMediaState does nothing while baseToolBarState is null, so a subclass that sets
        // the state later must refresh the buttons again.
        restoreSettingBar();
        refreshMediaState();
    }

    /** The page book's state on the buttons: auto-play, and the bookmark of the current page. */
    protected void initViewerState() {
        refreshMediaState();
        if (bookmarkButton != null && baseToolBarState != null) {
            // currentPage is boxed to an Integer, so contains compares by value; a null bookmark
            // list leaves the button unselected.
            bookmarkButton.setSelected(baseToolBarState.bookmarks != null
                    && baseToolBarState.bookmarks.contains(baseToolBarState.currentPage));
        }
    }

    protected void setClickListeners() {
        bindListeners();
    }

    protected void bindListeners() {
        // Buttons missing from a layout are null and skipped; the side buttons get no click
        // listener here.
        for (View v : new View[]{btnBack, btnViewerMenu, epubMenuButton, btnSearch, bookmarkButton, btnAutoPlay}) {
            if (v != null) v.setOnClickListener(this);
        }
    }

    /** The toolbars handle their taps in their own onClick, after this one. */
    @Override
    public void onClick(View v) {
        // A tap on the toolbar keeps it shown.
        toolbarVisible = true;
    }

    /** Handles the taps on the toolbar's own buttons; false for any other view. */
    protected boolean handleButtonClick(View v) {
        return handleCommonClick(v);
    }

    protected boolean handleCommonClick(View v) {
        int id = v.getId();
        // Only back, viewer menu, page menu and search are handled here; bookmark, auto-play and
        // any other id return false for the subclass to handle.
        if (id == R.id.btn_viewer_back) {
            activity.onBackPressed();
        } else if (id == R.id.btn_viewer_menu) {
            showViewerMenu();
        } else if (id == R.id.btn_viewer_page_menu) {
            showPageMenu();
        } else if (id == R.id.btn_viewer_search) {
            showViewerSearch();
        } else {
            return false;
        }
        return true;
    }

    // ---- hooks ----

    protected void showViewerMenu() {
        // A subclass may override either name; overriding showViewerMenu without calling super
        // means openViewerMenu is never reached.
        openViewerMenu();
    }

    /**
     * Does nothing here; showPageMenu and showViewerSearch lead to openEpubMenu and
     * openSearchPanel the same way.
     */
    protected void openViewerMenu() {
    }

    protected void showPageMenu() {
        openEpubMenu();
    }

    protected void openEpubMenu() {
    }

    protected void showViewerSearch() {
        openSearchPanel();
    }

    protected void openSearchPanel() {
    }

    /** Whether the header bar may show now. */
    protected boolean canShowToolbar() {
        // Reads the static lock that setLocked writes, so a lock set by one toolbar applies to
        // every toolbar until it is cleared.
        return !ViewerConfig.isToolbarLocked;
    }

    /** Whether the footer bar may show now. */
    protected boolean canShowFooter() {
        // The footer follows the header rule unless a subclass overrides this.
        return canShowToolbar();
    }

    /** The header bar came in; the page's music button moves below it. */
    protected void showBgmButton() {
        // When called from setBarsVisible this change is undone right after, so subclasses
        // override these two methods mainly to move the music button.
        toolbarVisible = true;
    }

    /** The header bar went out. */
    protected void hideBgmButton() {
        toolbarVisible = false;
    }

    /**
     * Slides a bar or panel vertically from {@code fromY} to {@code toY}; with {@code hideAtEnd} it
     * is set GONE when the slide ends, otherwise it is made visible first.
     */
    protected void animateTranslation(final View view, float fromY, float toY, long duration, final boolean hideAtEnd) {
        // A null view is ignored, so callers may pass bars missing from the layout.
        if (view == null) return;
        // withEndAction runs only when an animation ends normally, so cancelling first keeps an
        // earlier hide from setting GONE on a view that is now being shown.
        view.animate().cancel();
        if (!hideAtEnd) {
            view.setVisibility(View.VISIBLE);
        }
        // The start offset is set after the cancel so the slide always starts at fromY; hiding a
        // 120-pixel header runs from 0 to -120 with hideAtEnd true.
        view.setTranslationY(fromY);
        view.animate().translationY(toY).setDuration(duration).withEndAction(() -> {
            if (hideAtEnd) {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /** Hides the bars (a tap on the page, a page turn). */
    public void resetOverlays() {
        // toolbarVisible is left unchanged, so restoreSettingBar brings the bars back as they
        // were.
        setBarsVisible(false);
    }

    /** Shows the bars again as they were. */
    public void restoreSettingBar() {
        setBarsVisible(toolbarVisible);
    }

    /** The viewer started (or came back): the bars come back as they were. */
    protected void onViewerStarted() {
        restoreSettingBar();
    }

    public void onPostResume() {
        onViewerStarted();
    }

    private void setBarsVisible(boolean visible) {
        // The header shows only when asked for, not locked here and not locked in ViewerConfig: a
        // request to show with the static lock on still gives INVISIBLE.
        boolean header = visible && !locked && canShowToolbar();
        // show and hideBgmButton overwrite toolbarVisible, so the remembered value is saved here
        // and put back at the end; without this, hiding the bars would make restoreSettingBar keep
        // them hidden.
        boolean remembered = toolbarVisible;
        // INVISIBLE keeps the bars' space in the layout, unlike GONE.
        if (headerBar != null) headerBar.setVisibility(header ? View.VISIBLE : View.INVISIBLE);
        if (footerBar != null) footerBar.setVisibility(visible && !locked && canShowFooter() ? View.VISIBLE : View.INVISIBLE);
        if (header) {
            showBgmButton();
        } else {
            hideBgmButton();
        }
        toolbarVisible = remembered;
    }

    // ---- the viewer's calls ----

    /** The book is not bought: only back and the menu (to buy it) stay usable. */
    public void onBookLocked() {
        // btnBack and btnViewerMenu are left out, so they stay enabled.
        for (View v : new View[]{epubMenuButton, btnSearch, bookmarkButton, btnAutoPlay, btnSideLeft, btnSideRight}) {
            if (v != null) v.setEnabled(false);
        }
    }

    public void onBookUnlocked() {
        // Re-enables exactly the buttons onBookLocked disabled.
        for (View v : new View[]{epubMenuButton, btnSearch, bookmarkButton, btnAutoPlay, btnSideLeft, btnSideRight}) {
            if (v != null) v.setEnabled(true);
        }
    }

    /** Shows the bars and opens the viewer menu. */
    public void openMenuPanel() {
        // The flag is set before restoreSettingBar so the bars show; a lock still keeps them
        // hidden, but the menu opens anyway.
        toolbarVisible = true;
        restoreSettingBar();
        showViewerMenu();
    }

    /** Back to the plain page: bars and panels away. */
    public void resetPage() {
        // Deselects the menu button, which otherwise stays marked as open.
        if (btnViewerMenu != null) btnViewerMenu.setSelected(false);
        resetOverlays();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // The static flag is what canShowToolbar reads, so every toolbar sees the lock;
        // restoreSettingBar then applies it at once.
        ViewerConfig.isToolbarLocked = locked;
        restoreSettingBar();
    }

    /** The page's media started or stopped playing. */
    public void setMusicPlaying(boolean playing) {
        if (baseToolBarState != null) {
            // mediaPaused is the inverse of playing; without a state only the button changes.
            baseToolBarState.mediaPaused = !playing;
        }
        if (btnAutoPlay != null) btnAutoPlay.setSelected(playing);
    }

    /** The auto-play button follows the book's auto-play setting. */
    public void refreshMediaState() {
        if (btnAutoPlay != null && baseToolBarState != null) {
            // This overwrites the selection setMusicPlaying gave the button with the book's
            // auto-play setting.
            btnAutoPlay.setSelected(baseToolBarState.autoPlay);
        }
    }

    /** Where the header bar is on the screen (x, y); null before it is laid out. */
    public int[] getLocationOnScreen() {
        // Returns null only while headerBar is unbound, before bindViews runs.
        if (headerBar == null) return null;
        // Returns a new array on every call.
        int[] location = new int[2];
        headerBar.getLocationOnScreen(location);
        return location;
    }
}
