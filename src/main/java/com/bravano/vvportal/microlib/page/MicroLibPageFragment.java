/*
 * Shows one book's page of channels in a RecyclerView, choosing between local database content and
 * a network refresh. loadFromDatabase checks on an IO thread whether an update is needed. If so,
 * refreshData requests the page catalog; otherwise, or on any failure, loadData reads the stored
 * channels and showPageList hands them to the adapter on the main thread. EventBus events feed
 * back into the same flow: PageInfoEvent sets pageInfo and requests content, and PageDataEvent
 * reloads from the database. The activity must be attached before onCreateView, because position
 * loading and adapter setup dereference it.
 */
package com.bravano.vvportal.microlib.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.event.KeywordReadyEvent;
import com.bravano.vvportal.microlib.event.PageDataEvent;
import com.bravano.vvportal.microlib.event.PageInfoEvent;
import com.bravano.vvportal.microlib.event.SearchImgViewHolderBindEvent;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.microlib.model.PageInfo;
import com.bravano.vvportal.microlib.persistence.PageContentDao;
import com.bravano.vvportal.microlib.persistence.dao.BookExtendDao;
import com.bravano.vvportal.microlib.persistence.dao.PageInfoDao;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MicroLibPageFragment extends BaseFragment {

    /**
     * Set in onAttachContext. It is the host and also serves as every listener argument the
     * adapter receives.
     */
    private MicroLibActivity activity;
    /**
     * First entry of the stored or received page info list, written from background threads and
     * the main thread. While it is null, the update check uses page id 0 and the adapter uses 1.
     */
    private PageInfo pageInfo;
    private int pageNumber = 1;
    /**
     * Fixed resource id sent with the update check and the catalog request, and passed to both
     * response parsers.
     */
    private int resourceId = 1490087072;
    /**
     * The same instance is handed to the adapter and stored back into ShelfDataFragment on save,
     * so scroll positions survive recreation.
     */
    protected SparseIntArray positionCache;
    private MicroLibPageAdapter adapter;
    @BindView(R.id.rv_micro_lib_page)
    public RecyclerView rv;
    @BindView(R.id.srl_view_micro_lib_page)
    SmartRefreshLayout srl;
    private Unbinder binding;
    /**
     * Holds loadData subscriptions so onDestroy can dispose them.
     */
    private CompositeDisposable disposables;

    public static MicroLibPageFragment newInstance() {

        Bundle args = new Bundle();

        MicroLibPageFragment fragment = new MicroLibPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The adapter is null until onCreateView runs, hence the checks here and in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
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

    /**
     * Reuses positions kept by ShelfDataFragment and falls back to an empty array when it has
     * none.
     */
    public void loadPositionCache() {
        if ((positionCache = activity.getShelfDataFragment().getPositions()) == null) {
            positionCache = new SparseIntArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_micro_lib, container, false);
        binding = ButterKnife.bind(this, view);

        // Paired with unregister in onDestroyView, so events arrive only while views are bound.
        EventBus.getDefault().register(this);

        // Must run before initRecyclerView, which passes positionCache into the adapter.
        loadPositionCache();

        initRecyclerView();

        ShelfDataFragment sdf = activity.getShelfDataFragment();
        // On a fresh start, data comes from the database and any list held by the data fragment is
        // cleared. After recreation, the list the data fragment kept is shown again without
        // touching the database.
        if (savedInstanceState == null) {
            loadFromDatabase(false);
            if (sdf != null) {
                List<Channel> recBookSets = null;
                sdf.setRecBookSets(recBookSets);
            }
        } else {
            if (sdf != null) {
                List<Channel> list = sdf.getRecBookSets();
                if (list != null) {
                    showPageList(list);
                }
            }
        }
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        CommonUtils.init();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // hand positions and items to the data fragment so they can be restored after recreation
        activity.getShelfDataFragment().setPositions(positionCache);
        ShelfDataFragment sdf = activity.getShelfDataFragment();
        if (sdf != null && adapter != null) sdf.setRecBookSets(adapter.getItems());
    }

    /**
     * forceRefresh short-circuits the check, so checkPageUpdate runs only when it is false. On an
     * exception, loadData is called directly instead of emitting a value.
     */
    @SuppressLint("CheckResult")
    public void loadFromDatabase(final boolean forceRefresh) {
        Single.<Boolean>create(emitter -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                emitter.onSuccess(forceRefresh || NetworkUtils.checkPageUpdate(
                        connection, pageNumber,
                        pageInfo == null ? 0 : pageInfo.id,
                        resourceId, activity.bookId, activity.bookIdentifier,
                        true));
            } catch (Exception e) {
                e.printStackTrace();
                loadData();
            } finally {
                // Closes the connection opened above on both the success and the exception path.
                DatabaseManager.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(updated -> {
                    if (updated) {
                        refreshData();
                    } else {
                        loadData();
                    }
                }, LogFiles::logError);
    }

    /**
     * Offline devices fall back to stored data. refreshAdapter runs in both cases and posts to the
     * UI thread, because this may run off it.
     */
    private void refreshData() {
        if (NetworkUtils.isNetworkAvailable()) {
            requestPageByCatalog();
        } else {
            loadData();
        }
        refreshAdapter();
    }

    /**
     * Emits only when the stored page info list is non-empty and its first entry is non-null;
     * otherwise nothing is shown. The channels are delivered on the main thread to showPageList.
     */
    private void loadData() {
        disposables.add(Single.<List<Channel>>create(emitter -> {
            List<PageInfo> pageInfoList = PageInfoDao.getInstance().getPageInfoList(activity.bookId, activity.bookIdentifier);
            if (!pageInfoList.isEmpty()) {
                pageInfo = pageInfoList.get(0);
                if (pageInfo != null) {
                    // Stored on the activity because showPageList later reads it to decide whether
                    // to trim the list.
                    activity.bookExtend = BookExtendDao.getInstance().getBookExtend(activity.bookId);
                    List<Channel> channels = PageContentDao.getInstance().getChannels(
                            activity.bookId, activity.bookIdentifier,
                            pageInfo.id, activity.bookExtend.isPersonal());
                    emitter.onSuccess(channels);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showPageList, LogFiles::logError));
    }

    /**
     * Runs on the application thread pool, started from onPageInfoEvent. A network error, a
     * failure while building the request, or a missing pageInfo all fall back to loadData.
     */
    private void requestPageContent() {
        try {
            if (pageInfo != null) {
                NetworkUtils.getPageContent(null,
                        String.valueOf(pageInfo.id),
                        String.valueOf(activity.bookId),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> params) {
                                // pageInfo.id is read when the response arrives, so a later
                                // PageInfoEvent can change which id the content is parsed under.
                                ActionLogger.parsePageContent(response, activity.bookId, activity.bookIdentifier, pageNumber, pageInfo.id, resourceId);
                            }

                            @Override
                            public void onError(Throwable error) {
                                loadData();
                            }
                        });
            } else {
                loadData();
            }

        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            loadData();
        }
    }

    /**
     * Asks for the catalog of resourceId for this book. As with the content request, errors fall
     * back to local data.
     */
    private void requestPageByCatalog() {
        try {
            NetworkUtils.getPageByCatalog(null,
                    String.valueOf(resourceId),
                    String.valueOf(activity.bookId),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> params) {
                            ActionLogger.parsePageCatalog(response, activity.bookId, activity.bookIdentifier, resourceId);
                        }

                        @Override
                        public void onError(Throwable error) {
                            loadData();
                        }
                    });
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears rv and srl through the generated binding before unregistering from EventBus.
        binding.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Posts to the UI thread because callers include the IO-thread update path. It assumes the
     * adapter already exists.
     */
    private void refreshAdapter() {
        if (activity != null)
            activity.runOnUiThread(() -> adapter.setKeywords(activity.keywords));
    }

    private void initRecyclerView() {
        rv.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        // pageInfo is normally still null here, so the adapter starts with page id 1 until
        // updateList supplies the real one.
        int pageId = pageInfo == null ? 1 : pageInfo.id;
        adapter = new MicroLibPageAdapter(getActivity(), activity, activity, activity, activity,
                positionCache, pageId, activity.bookId, activity.bookIdentifier, activity.companyIdentifier);
        rv.setAdapter(adapter);
        // Pull-to-refresh opens the QR scanner instead of reloading. srl.finishRefresh() in showPageList ends
        // the refresh state.
        srl.setOnRefreshListener(refreshLayout -> activity.startQrScanner());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageInfoEvent(PageInfoEvent event) {
        // A failed or empty page info result shows whatever is stored locally.
        if (!event.success || event.pageInfos.isEmpty()) {
            loadData();
        } else {
            pageInfo = event.pageInfos.get(0);
            // Sent to the thread pool because the event handler runs on the main thread.
            BaseApplication.instance.threadPool.execute(this::requestPageContent);
        }
    }

    /**
     * Reloads from the database on every page data event, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageDataEvent(PageDataEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeywordReady(KeywordReadyEvent event) {
        refreshAdapter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchImgViewHolderBind(SearchImgViewHolderBindEvent event) {
        refreshAdapter();
    }

    /**
     * Only the first channel drives the theme color (0 when it has no pageExtend) and the
     * component the activity shows. For example, three channels of a personal book reach the
     * adapter as just the first channel.
     */
    private void showPageList(List<Channel> list) {
        if (!list.isEmpty()) {
            Channel channel = list.get(0);
            activity.themeColor = channel.pageExtend != null ? channel.pageExtend.themeColorValue : 0;
            adapter.setThemeColor(activity.themeColor);
            List<MicroLibComponent> components = channel.components;
            if (components != null && !components.isEmpty()) {
                MicroLibComponent component = channel.components.get(0);
                activity.showComponent(component);
            }
            if (channel.pageExtend != null && activity.bookExtend != null) {
                activity.onChannelData(channel);
                // only the first channel is shown in this case
                if (activity.bookExtend.isPersonal()) {
                    // Mutates the caller's list in place; on the restore path this is the list
                    // held by ShelfDataFragment.
                    list.clear();
                    list.add(channel);
                }
            }
        }
        // needUpdateCache is false, so a non-empty list keeps the adapter's page cache.
        adapter.updateList(list, false, pageInfo == null ? 1 : pageInfo.id);
        // srl is null after onDestroyView, which a late delivery would otherwise hit.
        if (srl != null) {
            srl.finishRefresh();
        }
    }

    /**
     * Forces the refresh path and skips the update check, though offline devices still load stored
     * data.
     */
    public void reloadPages() {
        loadFromDatabase(true);
    }

}
