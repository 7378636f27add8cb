/*
 * Shows one category's books in a paged grid under a horizontal strip of sub-categories. Picking a
 * sub-category, or a login or logout broadcast, reloads the grid from page zero. Requests run on
 * the application thread pool under volleyTag. Replies come back as local broadcasts whose action
 * names end with that tag, so MoreReceiver only takes this instance's pages. The scroll listener,
 * requestPage and onMoreDataReceived share morePage, loading and noMoreData, and onCreate must run
 * before onCreateView because the tag and receiver it sets up drive every load.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.CategoryChildItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.recycler.adapter.BookAdapter;
import com.bravano.vvportal.recycler.adapter.CategoryAdapter;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.task.LoadMoreTask;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildViewHolder;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements CategoryChildViewHolder.CategoryChildClickListener {
    /**
     * Main category. newInstance makes its children list start with a placeholder of id -1 for the
     * whole category, so position 0 loads with this object's own id and type.
     */
    private BookAttribute categoryData;
    /**
     * Starting list for BookAdapter. restoreState reads it from the activity's shelf data
     * fragment, which onSaveInstanceState fills, so books already loaded survive recreation.
     */
    private ArrayList<Book> categories;
    private FragmentCallback storeListener;
    private BookListener bookStoreListener;
    private ViewConfig screenConfig;
    private Handler handler;
    private Channel channel;
    private SuperTitleBar titleBar;
    private RecyclerView childRecycler;
    private CategoryAdapter childAdapter;
    private RecyclerView bookRecycler;
    private GridLayoutManager bookLayoutManager;
    private BookAdapter bookAdapter;
    private BookActionListener2 bookCallback;
    private View rootView;
    private TouchHelperView touchLayer;
    private MoreReceiver moreReceiver;
    /**
     * Package-visible so CategoryVolleyListener can reach it. It is null after onDetach, so code
     * that may run late checks it first.
     */
    BookStoreActivity activity;
    /**
     * Used both to cancel this fragment's requests and as the suffix of the broadcast actions
     * MoreReceiver listens for.
     */
    String volleyTag;
    /**
     * True while a page request is in flight, which stops the scroll listener from starting
     * another. It is cleared on success, on failure and when the request throws.
     */
    private boolean loading;
    /**
     * Set when a page comes back empty. It stops scroll-triggered loading until reloadFirstPage
     * clears it.
     */
    private boolean noMoreData;
    private boolean swipingUp;
    private float touchStartY;
    private int spanCount;
    private int categoryPosition;
    /**
     * Zero-based number of the next page to request. It goes up by one after each page arrives, an
     * empty one included.
     */
    private int morePage;

    /**
     * Starts over for the current selection: page and flags are reset, requests under volleyTag
     * are cancelled and the grid is emptied before page 0 is requested.
     */
    private void reloadFirstPage() {
        morePage = 0;
        loading = false;
        noMoreData = false;
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        bookAdapter.clearData();
        // loading is raised only when there is a network. Offline, requestPage just shows the
        // unavailable message, so loading stays false and a later scroll can try again.
        if (NetworkUtils.isNetworkAvailable()) {
            startLoading();
        }
        requestPage(morePage);
    }

    private void onLoginStateChanged() {
        reloadFirstPage();
    }

    /**
     * Clamps a restored position that no longer fits, then marks only that child as selected. For
     * example, a saved 5 with only 3 children becomes 0.
     */
    private void updateCategorySelection() {
        if (categoryPosition < 0 || categoryPosition >= categoryData.children.size()) {
            categoryPosition = 0;
        }
        int size = categoryData.children.size();
        for (int i = 0; i < size; i++) {
            categoryData.children.get(i).selected = (i == categoryPosition);
        }
    }

    private void registerReceiver() {
        moreReceiver = new MoreReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The tag suffix keeps two instances from taking each other's pages, e.g. "more_success" +
        // "CategoryFragment42". The login and logout actions carry no tag.
        intentFilter.addAction("more_success" + volleyTag);
        intentFilter.addAction("more_fail" + volleyTag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        BroadcastHelper.register(moreReceiver, intentFilter);
    }

    /**
     * Called only from the scroll listener. loading is raised before the request so further scroll
     * events at the end of the list don't start a second one.
     */
    private void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable()) {
            activity.showToastRes(R.string.sts_14036);
            startLoading();
            requestPage(morePage);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    private void finishLoading() {
        loading = false;
    }

    private void startLoading() {
        loading = true;
    }

    private void initBookList() {
        bookRecycler.setHasFixedSize(true);
        bookLayoutManager = new GridLayoutManager(BaseApplication.instance, spanCount);
        bookRecycler.setLayoutManager(bookLayoutManager);
        bookAdapter = new BookAdapter(activity, categories, screenConfig, spanCount, bookCallback);
        bookRecycler.setItemAnimator(new BannerItemAnimator());
        bookRecycler.setAdapter(bookAdapter);
    }

    private void initChildList() {
        childRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        childRecycler.setLayoutManager(layoutManager);
        childAdapter = new CategoryAdapter(activity, categoryData, this);
        childRecycler.setItemAnimator(new BannerItemAnimator());
        childRecycler.setAdapter(childAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                storeListener.onFragmentReturn();
            }

            @Override
            public void onSecondChannelClick() {
                bookStoreListener.openCategory(null, categoryData.type);
            }
        });

        // Records drag direction for the scroll listener and returns false so the RecyclerView
        // still scrolls. For example, DOWN at y=500 and then MOVE to y=460 gives -40, so swipingUp
        // is true. Each move becomes the new start point, so only the latest step counts.
        bookRecycler.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curMoveY = motionEvent.getY();
                    swipingUp = (curMoveY - touchStartY) < 0;
                    touchStartY = curMoveY;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchStartY = 0;
                    break;
            }
            return false;
        });
        bookRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on each scroll state change. With 20 items the end is reached when
                // position 19 is fully visible. With an empty grid both sides are -1, because the
                // layout manager reports NO_POSITION, so that also counts as the end.
                if (bookLayoutManager.findLastCompletelyVisibleItemPosition() == bookLayoutManager.getItemCount() - 1) {
                    // Reaching the end by dragging down does not load more.
                    if (!swipingUp) {
                        return;
                    }
                    if (!noMoreData && !loading) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Without category data nothing is built or requested. The selection is fixed before the child
     * adapter is built so the adapter sees the flags. morePage may be restored, so after
     * recreation this requests the next unseen page and onMoreDataReceived appends it to the
     * restored books.
     */
    private void initViews() {
        if (categoryData != null) {
            rootView.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);
            titleBar.setTitle(categoryData.name);
            updateCategorySelection();
            initChildList();
            initBookList();
            if (NetworkUtils.isNetworkAvailable()) {
                startLoading();
            }
            requestPage(morePage);
            touchLayer.setCallback(new TouchHelperView.SwipeListener() {
                @Override
                public void onSwipeDown() {
                    activity.showMediaCtlFragment();
                }

                @Override
                public void onSwipeUp() {
                    activity.removeMediaCtlFragment();
                }
            });
        }
    }

    /**
     * Stores the data in the arguments, then makes sure its children begin with a placeholder of
     * id -1, named by string sts_20003, carrying the channel type or 0 when there is no channel.
     * Because the first id is checked, the same data passed twice gets only one placeholder.
     */
    public static CategoryFragment newInstance(BookAttribute data, long tag, Channel channel) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putLong("tag", tag);
        args.putSerializable("data", data);
        args.putSerializable("channel", channel);
        if (null != data) {
            int type = channel == null ? 0 : channel.type;
            if (data.children.isEmpty()) {
                data.children.add(0, new CategoryChildItem(
                        -1,
                        -1,
                        "",
                        -1,
                        "",
                        -1,
                        BaseApplication.instance.getResources().getString(R.string.sts_20003),
                        -1,
                        -1,
                        -1,
                        type));
            } else if (data.children.get(0).id != -1) {
                data.children.add(0, new CategoryChildItem(
                        -1,
                        -1,
                        "",
                        -1,
                        "",
                        -1,
                        BaseApplication.instance.getResources().getString(R.string.sts_20003),
                        -1,
                        -1,
                        -1,
                        type));
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the request from the thread pool. matchMainCate is false for the whole category and
     * true for a child, and CategoryVolleyListener handles the reply.
     */
    private void loadBooks(int page, int cateId, int type, String title, boolean matchMainCate) {
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                NetworkUtils.requestCategoryBooks(
                        channel == null ? 0 : channel.type,
                        cateId,
                        type,
                        title,
                        page,
                        matchMainCate,
                        volleyTag,
                        new CategoryVolleyListener(CategoryFragment.this)
                );
            } catch (Exception e) {
                LogFiles.logError(e);
                // This runs on the pool thread, and activity may already be null if the fragment
                // was detached, so the UI work is posted to the main thread.
                handler.post(() -> {
                    finishLoading();
                    if (activity != null) {
                        activity.showFeatureUnavailable();
                    }
                });
            }
        });
    }

    private void initVolleyTag(Bundle savedInstanceState, long tag) {
        // A fresh fragment gets the class simple name plus tag, e.g. "CategoryFragment42". A
        // recreated one reuses the saved tag, so broadcast actions and cancelling still match.
        volleyTag = savedInstanceState == null ?
                CategoryFragment.class.getSimpleName() + tag : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
    }

    /**
     * Page 0 replaces the grid. Later pages are appended and the view jumps to the first new item:
     * 20 shown plus 20 received scrolls to position 20. An empty page still advances morePage, and
     * once it marks the end, logPageView gets the total book count.
     */
    private void onMoreDataReceived(Intent intent) {
        ArrayList<Book> moreData = (ArrayList<Book>) intent.getSerializableExtra("KEY_WORKER_DATA");

        if (moreData.size() == 0) {
            noMoreData = true;
        }

        if (morePage == 0) {
            bookAdapter.setData(moreData);
        } else {
            int posStart = bookAdapter.getItemCount();
            bookAdapter.addData(moreData);
            // Posted so the scroll runs after the appended items are laid out.
            bookRecycler.post(() -> bookRecycler.scrollToPosition(posStart));
        }

        morePage++;

        if (noMoreData) {
            int categoryType = getCategoryType();
            if (categoryType == 1 || categoryType == 2) {
                logPageView(bookAdapter.getItemCount());
            }
        }

        finishLoading();
    }

    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.stb_category);
        childRecycler = root.findViewById(R.id.rv_category_child);
        bookRecycler = root.findViewById(R.id.rv_category_book);
        touchLayer = root.findViewById(R.id.touch_layer_category);
    }

    /**
     * Without arguments the tag falls back to the current time and categoryData stays null, so
     * initViews builds nothing.
     */
    private void restoreArgs(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long tag;
        if (args != null) {
            categoryData = (BookAttribute) args.getSerializable("data");
            channel = (Channel) args.getSerializable("channel");
            tag = args.getLong("tag");
        } else {
            tag = System.currentTimeMillis();
        }
        initVolleyTag(savedInstanceState, tag);
    }

    /**
     * categories is read even without saved state, so the activity's shelf data fragment must be
     * ready before the view is created.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            morePage = savedInstanceState.getInt("KEY_MORE_PAGE", 0);
            noMoreData = savedInstanceState.getBoolean("KEY_MORE_DO_NOT_NEED", false);
            categoryPosition = savedInstanceState.getInt("KEY_CATEGORY_POSITION", 0);
        }
        categories = activity.getShelfDataFragment().getBookList();
    }

    /**
     * Position 0 loads the main category with its own id, type and identifier, and any other valid
     * position loads that child. An out-of-range position requests nothing, and offline only the
     * unavailable message is shown.
     */
    private void requestPage(int page) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (categoryPosition == 0) {
                loadBooks(page, categoryData.id, categoryData.type, categoryData.identifier, false);
            } else {
                CategoryChildItem data = null;
                if (categoryPosition >= 0 && categoryPosition < categoryData.children.size()) {
                    data = categoryData.children.get(categoryPosition);
                }
                if (data != null) {
                    loadBooks(page, data.id, data.type, data.identifier, true);
                }
            }
        } else {
            activity.showFeatureUnavailable();
        }
    }

    /**
     * Runs LoadMoreTask on the single executor with the count, category id and type. It is skipped
     * when getCurrentCategoryId finds no id.
     */
    private void logPageView(int length) {
        final int type = getCategoryType();
        final int categoryId = getCurrentCategoryId();
        if (categoryId != -1) {
            new LoadMoreTask().executeOnExecutor(BaseApplication.instance.singleExecutor, length, categoryId, type);
        }
    }

    /**
     * Position 0 gives the main category's id rather than the placeholder's -1, and a valid child
     * position gives that child's id. Anything else gives -1.
     */
    public int getCurrentCategoryId() {
        Object data = null;
        if (categoryPosition == 0) {
            data = categoryData;
        } else if (categoryPosition > 0 && categoryPosition < categoryData.children.size()) {
            data = categoryData.children.get(categoryPosition);
        }
        return data != null ? (data instanceof BookAttribute) ? ((BookAttribute) data).id : ((CategoryChildItem) data).id : -1;
    }

    public int getCategoryType() {
        return categoryPosition == 0 ? 2 : 1;
    }

    /**
     * restoreState comes first because initViews uses categories and morePage, and listeners are
     * attached once the lists exist. The root returns true for every touch so taps don't reach
     * views beneath the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        restoreState(savedInstanceState);
        bindViews(rootView);
        initViews();
        initListeners();
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    @Override
    public void onChildClicked(int childPosition, boolean changed, CategoryChildItem newItem) {
        // A tap on the child already selected is ignored. Otherwise both rows are redrawn with
        // swapped flags and loading restarts from page 0.
        if (categoryPosition != childPosition) {
            categoryData.children.get(categoryPosition).selected = false;
            childAdapter.notifyItemChanged(categoryPosition);
            categoryPosition = childPosition;
            categoryData.children.get(categoryPosition).selected = true;
            childAdapter.notifyItemChanged(categoryPosition);
            reloadFirstPage();
        }
    }

    /**
     * bookCallback is read when BookAdapter is built in onCreateView, so this must be called
     * before the view is created. The other two are read at click time.
     */
    public void setCallbacks(
            BookActionListener2 bookCallback,
            FragmentCallback storeListener,
            BookListener bookListener
    ) {
        this.bookCallback = bookCallback;
        this.storeListener = storeListener;
        this.bookStoreListener = bookListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    /**
     * restoreArgs runs before registerReceiver because the action names need volleyTag. The
     * handler uses the main thread's looper, which lets loadBooks post UI work back from the pool.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArgs(savedInstanceState);
        handler = new Handler();
        screenConfig = new ViewConfig(getResources());
        spanCount = screenConfig.columnCount;
        registerReceiver();
    }

    /**
     * Hands the books on screen to the shelf data fragment so restoreState can read them back.
     * This is skipped when the grid was never built.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putInt("KEY_MORE_PAGE", morePage);
        outState.putBoolean("KEY_MORE_DO_NOT_NEED", noMoreData);
        outState.putInt("KEY_CATEGORY_POSITION", categoryPosition);
        if (bookAdapter != null) {
            activity.getShelfDataFragment().setBookList(bookAdapter.getData());
        }
    }

    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        // Drops any posts from loadBooks that are still pending, so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregister(moreReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    // 网络请求成功/失败BroadcastReceiver
    class MoreReceiver extends BroadcastReceiver {
        /**
         * Success and failure are matched by the tag. A failure clears loading so a later scroll
         * can retry.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("more_success" + volleyTag)) {// 更多
                onMoreDataReceived(intent);
            } else if (action.equals("more_fail" + volleyTag)) {
                finishLoading();
                activity.showFeatureUnavailable();
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                onLoginStateChanged();
            }
        }
    }
}
