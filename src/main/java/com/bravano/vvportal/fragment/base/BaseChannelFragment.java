/*
 * Pages of channel rows load by broadcast round trip. Subclasses call initChannelInfo, initData,
 * findViews, initViews and initListeners in that order. The tag made by initData names both the
 * request and the reply filter. The pageId set by initChannelInfo goes into createAdapter.
 * loadChannelData and requestStoredPage send "get_rec_data". The receiver registered in
 * initListeners answers by reading the rows from the host's data fragment, filling the adapter and
 * calling onLoadFinished. A touch listener and the hasBanner scan keep the inherited banner flags
 * current, and start/stop are forwarded to the adapter.
 */
package com.bravano.vvportal.fragment.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.recycler.adapter.SeriesChannelAdapter;
import com.bravano.vvportal.ui.adapter.base.BaseItemAdapter;
import com.bravano.vvportal.util.BroadcastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A store page of channel rows (home, discover, or a channel opened from them) under a title bar, with
 * pull-to-refresh. The rows of the page are stored in the main database: the page asks the data fragment for
 * them ("get_rec_data", answered by "return_page_data" + its tag) and refreshes the stored page from the
 * server. Subclasses set the page ({@link #initChannelInfo}), the rows' adapter and the title. The host is
 * the store, or the book set, which opens the store's home page over its own (BookSetActivity.openBookStorePage).
 */
public abstract class BaseChannelFragment extends ScrollablePageFragment implements BookDataListener {
    /**
     * Set in onAttachContext by casting getActivity(); a host that is not a BaseShelfActivity
     * throws ClassCastException there.
     */
    protected BaseShelfActivity hostActivity;
    protected SuperTitleBar titleBar;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Created once in initViews; it is also read by the touch listener for row view types and
     * filled by showStoredPage.
     */
    protected SeriesChannelAdapter adapter;
    /** The page each pager row was left on, by channel id; the rows report it through {@link #onPageChanged}. */
    protected SparseIntArray channelHandler = new SparseIntArray();
    /** The tag of this page's requests and data replies. */
    protected String requestTag;

    /**
     * Stays -1 until initChannelInfo runs; it is the id handed to createAdapter and sent with
     * every stored-page request.
     */
    protected int pageId = -1;
    protected int pageType;
    protected int appId;
    protected int srcPageId;
    protected int companyId;

    /**
     * Registered by initListeners and unregistered in onDestroyView, so replies only arrive while
     * the view exists.
     */
    private BroadcastReceiver pageReceiver;

    // ---------------------------------------------------------------- hooks

    /** The title bar's channel switch was tapped, on a page titled {@code titleName}. */
    protected abstract void onTitleClick(String titleName);

    protected abstract void refreshTitle();

    /** Before a load is asked for. */
    protected abstract void onPreLoad();

    /** A server refresh of the page was sent. */
    protected abstract void onLoadStarted();

    /** The rows are shown. */
    protected abstract void onLoadFinished();

    /**
     * Called from the title bar's return button through the listener set in initListeners.
     */
    protected abstract void onReturnClick();

    /** Pull-to-refresh. */
    protected abstract void onRefresh();

    /**
     * Called once, from initViews, with the current pageId.
     */
    protected abstract SeriesChannelAdapter createAdapter(int id);

    // ---------------------------------------------------------------- set-up

    @Override
    protected void onAttachContext(Context context) {
        hostActivity = (BaseShelfActivity) getActivity();
    }

    /** The host as one of the rows' callbacks, or null when it is not one (the book set has no category pages). */
    protected <T> T hostAs(Class<T> type) {
        // For example, hostAs(BookCategoryNavigator.class) yields null when the host does not
        // implement that interface, instead of throwing.
        return type.isInstance(hostActivity) ? type.cast(hostActivity) : null;
    }

    /** The page shown: its id, kind, app and the page it was opened from, and its company. */
    protected void initChannelInfo(int pageId, int pageType, int appId, int srcPageId, int companyId) {
        this.pageId = pageId;
        this.pageType = pageType;
        this.appId = appId;
        this.srcPageId = srcPageId;
        this.companyId = companyId;
    }

    protected void initData() {
        // Class simple name followed by the current milliseconds, so two instances of the same
        // class made at different moments get different tags; it must be set before initListeners
        // registers the reply filter and before any request is sent.
        requestTag = getClass().getSimpleName() + System.currentTimeMillis();
    }

    protected void findViews(View root, int refreshId, int listId, int titleBarId) {
        refreshLayout = root.findViewById(refreshId);
        recyclerView = root.findViewById(listId);
        titleBar = root.findViewById(titleBarId);
    }

    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // createAdapter receives pageId, so initChannelInfo must already have run or the adapter
        // gets -1.
        adapter = createAdapter(pageId);
        recyclerView.setAdapter(adapter);
        // Only pull-down refresh is offered; there is no paging at the bottom.
        refreshLayout.setEnableLoadMore(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners(View root) {
        refreshLayout.setOnRefreshListener(layout -> onRefresh());
        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                BaseChannelFragment.this.onReturnClick();
            }

            @Override
            public void onSecondChannelClick() {
                // The title name is always null when the switch comes from the title bar.
                onTitleClick(null);
            }

            @Override
            public void onScanClick() {
                // The scan button only asks the host for camera permission.
                hostActivity.requestCameraPermission();
            }
        });
        // A finger on a banner row keeps the main pager from taking the sideways swipe.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // getActionMasked strips the pointer index, so the checks below work with several
                // fingers down.
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // findChildViewUnder returns null when the finger lands outside every row,
                    // which counts as not a banner.
                    View row = rv.findChildViewUnder(e.getX(), e.getY());
                    int position = row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
                    // A down on a row whose view type is MODE_BIG_BANNER sets the flag; a down on
                    // any other row, or between rows, clears it.
                    setBannerTouched(position != RecyclerView.NO_POSITION && isBannerRow(adapter.getItemViewType(position)));
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setBannerTouched(false);
                }
                // Always false: the listener only watches, so the rows and the list still receive
                // every touch.
                return false;
            }
        });
        // The filter uses requestTag, so initData must have run before this.
        registerPageReceiver();
    }

    /** Which buttons the title bar offers: return, and the search and message buttons of a top page. */
    protected void setTitleBarButtons(boolean showReturn, boolean showSearch, boolean showMessage) {
        // Scan and message are hidden together, and only when both search and message are off.
        // Subclasses pass (false, true, true), which hides return, keeps scan and message, and
        // makes search clickable.
        if (!showReturn) {
            titleBar.hideReturnButton();
        }
        if (!showSearch && !showMessage) {
            titleBar.hideScanAndMsg();
        }
        titleBar.setBtnSearchClickable(showSearch);
    }

    private static boolean isBannerRow(int viewType) {
        return viewType == BaseItemAdapter.MODE_SMALL_BANNER || viewType == BaseItemAdapter.MODE_BIG_BANNER
                || viewType == BaseItemAdapter.MODE_CATEGORY;
    }

    private void setBannerTouched(boolean touched) {
        // The host is told only when the flag flips, so repeated downs on the same kind of row do
        // not call releaseSession again.
        if (isBannerTouched != touched) {
            isBannerTouched = touched;
            if (hostActivity instanceof BookStoreActivity) {
                ((BookStoreActivity) hostActivity).releaseSession(true);
            }
        }
    }

    // ---------------------------------------------------------------- loading

    /**
     * Shows the stored rows; with {@code getCache} they are shown first and the page is then refreshed from
     * the server, otherwise the server is asked first.
     */
    protected void loadChannelData(boolean getCache, int appId) {
        // The given appId replaces the stored one and is sent with every request below.
        this.appId = appId;
        onPreLoad();
        // With getCache the stored rows are asked for at once. Online, a server fetch follows;
        // success re-reads the database and failure shows the data fragment's copy. Without
        // getCache and offline, only the copy is asked for. With getCache and offline, the first
        // request is the only one.
        if (getCache) {
            requestStoredPage(true);
        }
        if (NetworkUtils.isNetworkAvailable()) {
            onLoadStarted();
            NetworkUtils.requestPageData(requestTag, String.valueOf(pageId), new ResponseCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // The response goes to ActionLogger.savePage before the database re-read is
                    // asked for, and this order must be kept.
                    ActionLogger.savePage(response);
                    requestStoredPage(true);
                }

                @Override
                public void onError(Throwable error) {
                    // On failure the fragment's own copy is shown without a database read, which
                    // also ends the refresh spinner.
                    requestStoredPage(false);
                }
            });
        } else if (!getCache) {
            requestStoredPage(false);
        }
    }

    /** Asks the data fragment for the stored rows; {@code fromDatabase} re-reads them rather than its copy. */
    protected void requestStoredPage(boolean fromDatabase) {
        Intent intent = new Intent("get_rec_data");
        intent.putExtra("WHETHER_GET_DB_DATA", fromDatabase);
        intent.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", requestTag);
        intent.putExtra("PAGE_DATA_ID", pageId);
        intent.putExtra("CHANNEL_APP_ID", appId);
        // The reply comes back as "return_page_data" plus requestTag, which only this instance's
        // receiver listens for.
        BroadcastHelper.sendBroadcast(intent);
    }

    private void registerPageReceiver() {
        pageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply intent's extras are ignored; the rows are read straight from the data
                // fragment.
                showStoredPage();
            }
        };
        BroadcastHelper.register(pageReceiver, new IntentFilter("return_page_data" + requestTag));
    }

    private void showStoredPage() {
        // Any pending pull-to-refresh animation is ended whichever way the load went.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        // A missing host, data fragment or page gives an empty list, so the adapter is cleared
        // rather than left stale.
        ShelfDataFragment data = hostActivity == null ? null : hostActivity.getShelfDataFragment();
        List<Channel> channels = data == null ? null : data.getRecData(pageId);
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // Recomputed on every reply. Rows with modes [a text mode, MODE_SMALL_BANNER] give true,
        // and an empty page gives false.
        hasBanner = false;
        for (Channel channel : channels) {
            hasBanner |= isBannerRow(channel.displayMode);
        }
        adapter.setData(channels);
        onLoadFinished();
    }

    // ---------------------------------------------------------------- rows

    @Override
    public void onPageChanged(int position, int key) {
        // The map is passed to the adapter in createAdapter, so a pager row can get its page back
        // by channel id; a later report for the same id overwrites the earlier one.
        channelHandler.put(key, position);
    }

    @Override
    public void setLastPage(int index, boolean last) {
        // The store pages have no journal rows that wait for their last page, so this is not kept.
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null until initViews has run.
        if (adapter != null) {
            adapter.onHostResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go, so a late reply cannot reach showStoredPage, which
        // touches refreshLayout and the adapter.
        BroadcastHelper.unregister(pageReceiver);
        pageReceiver = null;
        super.onDestroyView();
    }
}
