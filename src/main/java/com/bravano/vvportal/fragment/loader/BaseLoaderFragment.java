/*
 * The discover page follows the same set-up order as the home page. initRecycler calls initData,
 * bindRefreshViews calls findViews, initLoader calls initViews, bindViews calls initListeners, and
 * restoreState runs last. The first load is started by onShow, which the PageLoader presenter
 * calls as soon as a view is attached, and not by restoreState. The host is cast to
 * BookStoreActivity wherever it is needed.
 */
package com.bravano.vvportal.fragment.loader;

import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PageView;
import com.bravano.vvportal.Presenter;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.base.BaseChannelFragment;
import com.bravano.vvportal.recycler.adapter.SeriesChannelAdapter;

/**
 * The store's discover page base: a top page of channel rows like the home page, driven by a loader presenter
 * that the page attaches to once its activity exists; the presenter loads the page the first time it is shown.
 * Subclasses give the page and fill the title bar ({@link #loadData}).
 */
public abstract class BaseLoaderFragment extends BaseChannelFragment implements PageView {
    /** Loads the page once when it is first shown, and again when asked. */
    protected final Presenter<PageView> presenter = new PageLoader();
    /**
     * Kept by bindRefreshViews so onShow can make the page visible.
     */
    private View root;
    /**
     * Set by restoreState and by the first onShow, so the load in onShow happens at most once per
     * instance.
     */
    private boolean restored;

    /** Fills the title bar for the current app settings. */
    protected abstract void loadData();

    /** The page: its kind, position in the store, app, the page it came from and its id. */
    protected void setLoaderParams(int pageType, int pageIndex, int appId, int srcPageId, int pageId) {
        initChannelInfo(pageId, pageType, appId, srcPageId, BaseApplication.instance.appInfo.companyIdNumber());
    }

    protected void initRecycler() {
        initData();
    }

    protected void bindRefreshViews(View root, int refreshId, int listId, int titleBarId) {
        // The root must be kept before onShow can run, or onShow skips the visibility change.
        this.root = root;
        findViews(root, refreshId, listId, titleBarId);
    }

    protected void initLoader() {
        initViews();
    }

    protected void bindViews(View root) {
        initListeners(root);
        setTitleBarButtons(false, true, true);
    }

    /** A re-created page shows the rows kept for it; a new one waits for its presenter to load it. */
    protected void restoreState(Bundle savedInstanceState) {
        // A re-created page shows the fragment's copy now and marks itself loaded, so onShow will
        // not load it again.
        restored = savedInstanceState != null;
        if (restored) {
            requestStoredPage(false);
        }
    }

    /** Reloads the page: from the server when asked, else from the stored rows. */
    protected void loadPage(boolean fromServer, boolean clearPositions, boolean scrollToTop) {
        if (clearPositions) {
            channelHandler.clear();
        }
        if (scrollToTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (fromServer) {
            loadChannelData(false, appId);
        } else {
            requestStoredPage(true);
        }
    }

    protected void setLoadingState(boolean loading) {
        if (loading) {
            // Shows the animation only; the refresh listener is not fired.
            refreshLayout.autoRefreshAnimationOnly();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onShow() {
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        // The first show of a new page shows the stored rows and then refreshes from the server.
        // Later shows, and shows of a re-created page, load nothing.
        if (!restored) {
            restored = true;
            loadChannelData(true, appId);
        }
    }

    @Override
    public void onHide() {
        // Hiding the page stops any refresh animation still running.
        setLoadingState(false);
    }

    @Override
    protected SeriesChannelAdapter createAdapter(int id) {
        // The host must be BookStoreActivity, or this throws ClassCastException. The same object
        // fills all five listener slots.
        BookStoreActivity host = (BookStoreActivity) hostActivity;
        return new SeriesChannelAdapter(id, host, channelHandler, this, host, host, host, host, host);
    }

    @Override
    protected void refreshTitle() {
        loadData();
    }

    /** The title bar's channel switch opens the store's category page of this page's kind. */
    @Override
    protected void onTitleClick(String titleName) {
        ((BookStoreActivity) hostActivity).onCompanyChanged(pageType);
    }

    @Override
    protected void onPreLoad() {
        refreshTitle();
    }

    @Override
    protected void onLoadStarted() {
        setLoadingState(true);
    }

    @Override
    protected void onLoadFinished() {
        setLoadingState(false);
    }

    @Override
    protected void onReturnClick() {
        // The title bar's return button does what the system back key does on the host.
        hostActivity.onBackPressed();
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh reloads from the server and keeps the pager pages and the scroll
        // position.
        loadPage(true, false, false);
    }

    /** Shows the page it is attached to as soon as that page has its views. */
    private static class PageLoader implements Presenter<PageView> {
        @Override
        public void attachView(PageView pageView) {
            // Calls onShow right away, so attaching the fragment is what starts its first load.
            pageView.onShow();
        }
    }
}
