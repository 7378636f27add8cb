/*
 * Shows a news list for one chapter and lets pull-to-refresh reload it from the network. The data
 * comes from the fragment arguments, the local book database or the network. onCreateView picks
 * the source: pending args from UserSession lead to a database load by page id, a chapter that
 * already has items is rendered at once, and anything else starts a network fetch on the thread
 * pool. A database miss falls back to the network, and a network result is parsed, saved through
 * BookDao and becomes the new chapterInfo. Background results reach renderPage through
 * runOnUiThread, and both the disposables and the EventBus registration follow the view's life.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.exception.DataAccessException;
import com.bravano.vvportal.holder.NewsPraiseEvent;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.session.UserSession;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class WebUrlFragment extends BaseFragment {
    /**
     * Argument keys only need to be distinct and to match between newInstance and onCreate.
     */
    private static final String BUNDLE_KEY_CHANNEL = "1";
    private static final String BUNDLE_KEY_CHAPTER = "2";
    private static final String BUNDLE_KEY_USE_PENDING_ARGS = "3";

    private BaseAppActivity activity;
    private Channel channel;
    private ChapterInfo chapterInfo;
    /**
     * Filled by loadFromLocal, which onCreateView calls first in pending mode. fetchFromNetwork
     * reads it whenever usePendingArgs is set.
     */
    private Pair<Integer, String> pendingArgs;
    private boolean usePendingArgs;

    private FragmentCallback callback;
    private ActivityCallback activityCallback;

    private CompositeDisposable disposables;

    private SuperTitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TouchHelperView touchLayer;

    private NewsAdapter adapter;

    /**
     * Can be called from any thread. It switches to the UI thread to stop the refresh indicator
     * and show the notice, and does nothing once the fragment is detached.
     */
    private void showLoadError() {
        Activity currentActivity = activity;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                refreshLayout.finishRefresh();
                activity.showFeatureUnavailable();
            });
        }
    }

    private void fetchFromNetwork() {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // Pending mode takes both values from the pending pair. Otherwise they come from
                // chapterInfo, or default to 0 and "" when there is none. For example, pageIndex 7
                // with label L sends (7, L).
                int pageId = usePendingArgs ? pendingArgs.first : (chapterInfo == null ? 0 : chapterInfo.pageIndex);
                String pageUrl = usePendingArgs ? pendingArgs.second : (chapterInfo == null ? "" : chapterInfo.label);
                // A null pair, an unusable parsed result or a JSON error reaches showLoadError,
                // which also stops the refresh indicator.
                disposables.add(NetworkUtils.fetchNews(pageId, pageUrl).subscribe((pair, throwable) -> {
                    if (pair != null) {
                        // Both connections are opened for each response. The finally block
                        // releases them whether parsing succeeds, fails or throws.
                        DatabaseConnection bookWrapper = DatabaseManager.getInstance().openConnection();
                        DbConnection courseConn = CourseDatabase.getInstance().openConnection();
                        try {
                            ContentPosition position = ActionLogger.parseResponse(bookWrapper, courseConn, (String) pair.first, false);
                            // sortOrder 1 is the only accepted result: the parsed location is
                            // saved and replaces chapterInfo before rendering. Any other value is
                            // reported as a load error.
                            if (position.sortOrder == 1) {
                                BookDao.getInstance().saveBookInfo(bookWrapper, position.location, true);
                                chapterInfo = position.location;
                                if (activity != null) {
                                    activity.runOnUiThread(this::renderPage);
                                }
                            } else {
                                showLoadError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadError();
                        } finally {
                            DatabaseManager.getInstance().release();
                            CourseDatabase.getInstance().release();
                        }
                    } else {
                        showLoadError();
                    }
                }));
                // Returning here skips the trailing error call. Execution falls through to it only
                // when there is no network or when starting the request throws.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showLoadError();
    }

    private void loadFromLocal() {
        // The pair is usable only when the id is not -1 and the url is not empty. The url is
        // checked here, but only the id is passed on.
        pendingArgs = UserSession.getPendingArgs();
        if (pendingArgs.first != -1 && !TextUtils.isEmpty(pendingArgs.second)) {
            loadPageById(pendingArgs.first);
        } else {
            showLoadError();
        }
    }

    /**
     * Must run on the UI thread. An empty item list keeps the adapter's current rows, and a null
     * chapterInfo only stops the refresh indicator.
     */
    private void renderPage() {
        refreshLayout.finishRefresh();
        if (chapterInfo != null) {
            titleBar.setTitle(chapterInfo.title);

            if (!chapterInfo.items.isEmpty()) {
                adapter.setItems(chapterInfo.items);
            }
        }
    }

    private void setupRecycler() {
        // A null list becomes an empty ArrayList inside the adapter; renderPage fills it later.
        adapter = new NewsAdapter(activity, null, activityCallback);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(false);
        // Every refresh goes to the network off the UI thread, even when the current data came
        // from the database.
        refreshLayout.setOnRefreshListener(refresh -> BaseApplication.instance.threadPool.execute(this::fetchFromNetwork));

        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                callback.popBackStack();
            }
        });

        touchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeDown() {
                // Swipes control the media fragment only when the host is a BookStoreActivity;
                // other hosts ignore them.
                if (activity instanceof BookStoreActivity)
                    ((BookStoreActivity) activity).showMediaCtlFragment();
            }

            @Override
            public void onSwipeUp() {
                if (activity instanceof BookStoreActivity)
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
            }
        });
    }

    /**
     * chapterInfo may be null. In pending mode the chapter plays no part in choosing the page, but
     * the channel is still passed to every row.
     */
    public static WebUrlFragment newInstance(Channel channel, ChapterInfo chapterInfo, boolean usePendingArgs) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_CHANNEL, channel);
        args.putSerializable(BUNDLE_KEY_CHAPTER, chapterInfo);
        args.putBoolean(BUNDLE_KEY_USE_PENDING_ARGS, usePendingArgs);
        final WebUrlFragment fragment = new WebUrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(FragmentCallback callback, ActivityCallback activityCallback) {
        this.callback = callback;
        this.activityCallback = activityCallback;
    }

    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.stb_web_url);
        recyclerView = view.findViewById(R.id.rv_web_url);
        refreshLayout = view.findViewById(R.id.srl_web_url);
        touchLayer = view.findViewById(R.id.touch_layer_web_url);
    }

    private void loadPageById(int pageId) {
        // Reads the database on the io scheduler. A DataAccessException is replaced by a bare
        // IllegalStateException, so the subscriber sees a null result together with a throwable.
        disposables.add(Single.create((SingleOnSubscribe<ChapterInfo>) emitter -> {
            DatabaseConnection bookWrapper = DatabaseManager.getInstance().openConnection();
            DbConnection courseConn = CourseDatabase.getInstance().openConnection();
            try {
                ChapterInfo bookInfo = BookDao.getInstance().getSeriesData(bookWrapper, courseConn, pageId, false, false, null, false, 0);
                emitter.onSuccess(bookInfo);
            } catch (DataAccessException e) {
                emitter.onError(new IllegalStateException());
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().release();
                CourseDatabase.getInstance().release();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((bookInfo, throwable) -> {
            // Only a chapter with at least one item counts as a hit. A null result, no items or an
            // error all fall back to fetchFromNetwork.
            if (bookInfo != null && bookInfo.items != null && !bookInfo.items.isEmpty()) {
                chapterInfo = bookInfo;
                Activity currentActivity = activity;
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(this::renderPage);
                }
            } else {
                fetchFromNetwork();
            }
        }));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_url, container, false);
        bindViews(v);
        setupRecycler();

        if (BaseApplication.instance.appInfo.isValid()) {
            titleBar.showWithAppStyle();
        }

        // Pending mode reads the database first, a passed chapter with items renders without any
        // load, and anything else queries the network off the UI thread.
        if (usePendingArgs) {
            loadFromLocal();
        } else if (chapterInfo != null && chapterInfo.items != null && !chapterInfo.items.isEmpty()) {
            renderPage();
        } else {
            BaseApplication.instance.threadPool.execute(this::fetchFromNetwork);
        }

        // Registered in onCreateView and unregistered in onDestroyView, so the subscription follows the
        // view's life.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Consumes touches so they do not fall through to views below.
        v.setOnTouchListener((view, event) -> true);

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Ignores the context argument; a host that is not a BaseAppActivity makes this cast
        // throw.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read once here. Loaded data later overwrites chapterInfo, so after a load
        // it no longer matches the argument.
        final Bundle arg = getArguments();
        if (arg != null) {
            channel = (Channel) arg.getSerializable(BUNDLE_KEY_CHANNEL);
            chapterInfo = (ChapterInfo) arg.getSerializable(BUNDLE_KEY_CHAPTER);
            usePendingArgs = arg.getBoolean(BUNDLE_KEY_USE_PENDING_ARGS);
        }

        // Created once per fragment but only cleared, not disposed, in onDestroyView, so it keeps
        // accepting new subscriptions when the view is rebuilt.
        disposables = new CompositeDisposable();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsPraise(NewsPraiseEvent holder) {
        // Each event reloads the page whose id is in the event's count field, from the database
        // with a network fallback. The MAIN thread mode means the subscription is added on the UI
        // thread.
        loadPageById(holder.count);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Disposing in onDestroyView drops pending callbacks so they won't render into a destroyed view.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    class NewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {
        /**
         * With the null passed from setupRecycler, this is the adapter's own list. setItems copies
         * into it, so later changes to chapterInfo.items show only after setItems runs again.
         */
        private ArrayList<BookLoadEvent> items;
        private final LayoutInflater inflater;
        private ActivityCallback callback;

        public NewsAdapter(Context context, ArrayList<BookLoadEvent> items, ActivityCallback callback) {
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }

            this.inflater = LayoutInflater.from(context);
            this.callback = callback;
        }

        @Override
        public BannerNewsItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View view = inflater.inflate(R.layout.holder_news_v2_text, viewGroup, false);
            return new BannerNewsItemHolder(view, callback);
        }

        @Override
        public void onBindViewHolder(BannerNewsItemHolder newsItemHolder, int i) {
            BookLoadEvent item = items.get(i);
            // Every row also gets the fragment's channel from the arguments, which may be null.
            newsItemHolder.bind(channel, item, i);
        }

        public void setItems(List<BookLoadEvent> items) {
            this.items.clear();

            // A null argument leaves the list empty.
            if (items != null) {
                this.items.addAll(items);
            }

            // Rebinds the whole list with no diffing, so every visible row is redrawn.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
