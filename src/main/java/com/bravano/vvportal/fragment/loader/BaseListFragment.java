/*
 * Each step the home page performs maps onto a BaseChannelFragment step. prepareData calls
 * initData, bindViews calls findViews, setupRecyclerView calls initViews, initViews(View) calls
 * initListeners, and restoreState starts the first load. Subclasses must call them in that order.
 * Row callbacks are given to the adapter only where the host implements them. The channel switch
 * reaches the store only when the host is BookStoreActivity.
 */
package com.bravano.vvportal.fragment.loader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.base.BaseChannelFragment;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.recycler.adapter.SeriesChannelAdapter;

/**
 * The store's home page base: a top page of channel rows (no return button, with search and messages) whose
 * rows are the store's own channels. Subclasses give the page and fill the title bar ({@link #onPrepareUi}).
 */
public abstract class BaseListFragment extends BaseChannelFragment {
    /**
     * Null when the host is not BookStoreActivity, for example when the book set opens this page.
     */
    protected BookStoreActivity bookStoreActivity;

    /** Fills the title bar for the current app settings. */
    protected abstract void onPrepareUi();

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        bookStoreActivity = hostActivity instanceof BookStoreActivity ? (BookStoreActivity) hostActivity : null;
    }

    /** The page: its kind, position in the store, app, the page it came from and its id. */
    protected void initParams(int pageType, int pageIndex, int appId, int srcPageId, int pageId) {
        // The company id always comes from the application's app info, not from the caller.
        initChannelInfo(pageId, pageType, appId, srcPageId, BaseApplication.instance.appInfo.companyIdNumber());
    }

    protected void prepareData() {
        initData();
    }

    protected void bindViews(View root, int refreshId, int listId, int titleBarId) {
        findViews(root, refreshId, listId, titleBarId);
    }

    protected void setupRecyclerView() {
        initViews();
    }

    protected void initViews(View root) {
        initListeners(root);
        // Return hidden; scan and message kept; search clickable.
        setTitleBarButtons(false, true, true);
    }

    /** A new page loads its stored rows and refreshes them; a re-created one shows the rows kept for it. */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A new page shows its stored rows first and then refreshes from the server.
            loadChannelData(true, appId);
        } else {
            // A re-created page only asks for the data fragment's copy, with no database read and
            // no server call.
            requestStoredPage(false);
        }
    }

    /** Reloads the page: from the server when asked, else from the stored rows. */
    protected void requestData(boolean fromServer, boolean clearPositions, boolean scrollToTop) {
        if (clearPositions) {
            // Clearing the map makes every pager row start again from its first page.
            channelHandler.clear();
        }
        if (scrollToTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (fromServer) {
            // getCache is false here, so nothing stored is shown before the server answers;
            // offline, the fragment's copy is shown instead.
            loadChannelData(false, appId);
        } else {
            requestStoredPage(true);
        }
    }

    protected void showLoading(boolean loading) {
        if (loading) {
            // Shows the refresh animation without calling the refresh listener, so onRefresh is
            // not fired again.
            refreshLayout.autoRefreshAnimationOnly();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected SeriesChannelAdapter createAdapter(int id) {
        // Each listener slot gets the host or null, depending on which interfaces the host
        // implements.
        return new SeriesChannelAdapter(id, hostActivity, channelHandler, this, hostAs(BookActionListener2.class),
                hostAs(BookCategoryNavigator.class), hostAs(ActivityCallback.class), hostAs(BookActionListener.class),
                hostAs(BookClickListener.class));
    }

    @Override
    protected void refreshTitle() {
        onPrepareUi();
    }

    /** The title bar's channel switch opens the store's category page of this page's kind (in the store only). */
    @Override
    protected void onTitleClick(String titleName) {
        if (bookStoreActivity != null) {
            bookStoreActivity.onCompanyChanged(pageType);
        }
    }

    @Override
    protected void onPreLoad() {
        refreshTitle();
    }

    @Override
    protected void onLoadStarted() {
        showLoading(true);
    }

    @Override
    protected void onLoadFinished() {
        showLoading(false);
    }

    /** A top page has nowhere to return to; the key goes to the store. */
    @Override
    protected void onReturnClick() {
        // The title bar's return button does what the system back key does on the host.
        hostActivity.onBackPressed();
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh keeps the pager pages and the scroll position and reloads from the
        // server.
        requestData(true, false, false);
    }
}
