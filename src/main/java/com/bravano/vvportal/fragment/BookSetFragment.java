/*
 * Shows the book set screen: a pull-to-refresh list of channels, with a blurred cover behind it in
 * mode one and mode three. The rows come from the activity's shared data fragment through local
 * broadcasts. The fragment sends "get_book_set_data", the data fragment answers with
 * "return_book_set_data", and the receiver then reads the sets from that fragment and rebinds the
 * adapter. Network refreshes run on the app thread pool in a chain: fetchBookSet requests page
 * data, the page result leads to loadPageData, which requests the buy list, and every failure
 * falls back to the stored data. The activity reference is set in onAttachContext and cleared in
 * onDetach.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.recycler.adapter.BookSetAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookSetViewHolder;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.util.OpenTypeUtil;

import java.util.ArrayList;

/**
 * Implements the adapter's and activity's callback interfaces, so rows, the menu and the page-mode
 * switch all call back into this fragment.
 */
public class BookSetFragment extends BaseFragment implements BookDataListener, BookActionListener2, BookSetActivity.PageModeListener, BookSetActivity.MenuListener, BookSetViewHolder.OnBookCoverListener, BookActionListener {
    private ImageView blurBackground;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BookSetActivity bookStoreActivity;
    private BookSetReceiver receiver;
    private BookSetAdapter adapter;
    /**
     * Index of the shown book within the first page's book list in modes one and three. It is
     * clamped in getCurrentItem and kept across recreation under "SINGLE_PAGER_POSITION".
     */
    private int pagerPosition;
    /**
     * Pager position per series, keyed by series id. The same object is handed to the adapter and,
     * on save, to the data fragment, so positions outlive a recreated fragment.
     */
    private SparseIntArray pagerPositions;
    private boolean modeThree;
    private boolean modeOne;
    private ArrayList<Channel> bookSets;
    /**
     * Unique per instance (class name plus creation time) and restored from saved state, so only
     * this instance reacts to its own app-info action.
     */
    private String volleyTag;
    /**
     * While true, the next "has_got_purchase" only clears the flag and skips that one reload.
     */
    boolean hasPendingPurchase;
    private LinearLayoutManager layoutManager;
    private View blurMask;

    class BookSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                // Both outcomes of the page request go on to the buy-list step, so a failed page
                // request still ends in loadPageData and, failing that, the stored-data fallback.
                case "get_page_data_success":
                case "get_page_data_fail":
                    loadPageData();
                    break;
                case "return_book_set_data":
                    handleReturnBookSetData(intent);
                    break;
                case "has_got_purchase":
                    if (hasPendingPurchase) {
                        hasPendingPurchase = false;
                        break;
                    }
                    sendGetBookSetData(true, false, false);
                    break;
                // A fresh buy list rebinds from stored data with every pager reset to position 0.
                case "get_buy_list_success":
                    sendGetBookSetData(true, true, false);
                    break;
                case "series_pay_success":
                case "update_item_success":
                case "book_pay_success":
                case "download_ok":
                case "get_buy_list_fail":
                    sendGetBookSetData(true, false, false);
                    break;
                case "global_login_notify":
                    fetchBookSet(false);
                    break;
                // Logout rebinds from stored data, resets the pager and scrolls the list back to
                // the saved position.
                case "logout_success":
                    sendGetBookSetData(true, true, true);
                    break;
                case "quit_viewer":
                    refreshAll();
                    break;
                default:
                    // This action is built at run time from volleyTag, so it cannot be a case
                    // label; it matches only the action this instance registered.
                    if (action.equals("app_get_app_info_success" + volleyTag)) {
                        bookStoreActivity.onGlobalLogin();
                    }
                    break;
            }
        }
    }

    private void openBookStore() {
        bookStoreActivity.openBookStorePage();
    }

    public static BookSetFragment newInstance() {
        return new BookSetFragment();
    }

    /**
     * Rebinds from stored data at once, then refreshes from the network only if the stored copy
     * needs an update (getDbData is true).
     */
    private void refreshAll() {
        sendGetBookSetData(true, false, false);
        fetchBookSet(true);
    }

    /**
     * In mode one the background is the cover of the current book. In mode three it is the image
     * of the first chapter of the first channel. Other modes change nothing, and an empty URL
     * leaves the previous image in place.
     */
    private void updateBlurBackground() {
        if (modeThree || modeOne) {
            String coverUrl = null;
            if (modeOne) {
                Book item = getCurrentItem();
                if (item != null) {
                    coverUrl = ImageHelper.getItemCoverUrl(item);
                }
            } else {
                if (bookSets != null && !bookSets.isEmpty()) {
                    Channel channel = bookSets.get(0);
                    if (!channel.chapters.isEmpty()) {
                        ChapterInfo chapter = channel.chapters.get(0);
                        coverUrl = ImageHelper.getChannelImageUrl(channel.companyId, channel.companyIdentifier, chapter.id, chapter.identifier);
                    }
                }
            }
            if (!TextUtils.isEmpty(coverUrl)) {
                loadBlurImage(coverUrl);
            }
        }
    }

    //初始化监听器
    private void initListeners() {
        // The list is refreshed only by pulling down; paging is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            //下拉刷新重置更新提示
            BaseApplication.instance.hasPendingPush = true;
            // false skips the needsUpdate check, so a pull always goes to the network.
            fetchBookSet(false);
            LogUtil.logRefresh(volleyTag, volleyTag);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != layoutManager) {
                    // Records the last fully visible row on every scroll, so a later rebind with
                    // scrolling can return to it.
                    saveScrollPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
    }

    /**
     * Called once data comes back, which ends the pull animation and clears the flag set when the
     * pull started.
     */
    private void finishRefreshing() {
        //下拉刷新关闭更新提示
        BaseApplication.instance.hasPendingPush = false;
        refreshLayout.finishRefresh();
    }

    /**
     * Scrolling is dropped while the adapter still has no rows, so the first bind never jumps. The
     * pager position is reset before setData so the rebinding rows see position 0.
     */
    private void updateAdapter(boolean pagerClear, boolean scrollRv) {
        if (adapter.getDataCount() == 0) {
            scrollRv = false;
        }
        if (pagerClear) {
            pagerPosition = 0;
        }
        adapter.setData(bookSets, pagerClear);
        // bookSets is non-null here; handleReturnBookSetData returns early on null before calling
        // this.
        if (bookSets.isEmpty()) {
            blurBackground.setVisibility(View.GONE);
        } else {
            blurBackground.setVisibility(View.VISIBLE);
        }
        if (scrollRv || scrollToSaved) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(getSavedScrollPosition(), 0);
        }
    }

    /**
     * Asks the data fragment for the sets. handleReturnBookSetData reads the clear and scroll
     * flags back from the answer.
     */
    private void sendGetBookSetData(boolean getDbData, boolean pagerClear, boolean scrollRv) {
        Intent intent = new Intent("get_book_set_data");
        intent.putExtra("WHETHER_GET_DB_DATA", getDbData);
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", pagerClear);
        intent.putExtra("WHETHER_SCROLL_RV", scrollRv);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    //初始化RecyclerView
    private void initRecyclerView() {
        // The mask over the blurred image is shown only in the two modes that draw a background.
        blurMask.setVisibility((modeThree || modeOne) ? View.VISIBLE : View.GONE);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(bookStoreActivity);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares pagerPositions with this fragment, so the positions written in
        // onPageChanged are the ones it binds with.
        adapter = new BookSetAdapter(bookStoreActivity, pagerPositions, this, this, bookStoreActivity, this, this);
        recyclerView.setItemAnimator(new BannerItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void handleReturnBookSetData(Intent intent) {
        bookSets = bookStoreActivity.getShelfDataFragment().getBookSets();
        // Each main screen's data fragment answers; another screen's answer can come before this
        // screen's own data has loaded (a link opens a second main screen). Its own answer follows.
        if (bookSets == null) return;
        // Order matters: stop the refresh, rebind rows, start pending downloads from the new first
        // page, and then pick the background from the new data.
        finishRefreshing();
        updateAdapter(intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false), intent.getBooleanExtra("WHETHER_SCROLL_RV", false));
        downloadPendingItems();
        updateBlurBackground();
    }

    private void bindViews(View v) {
        blurBackground = v.findViewById(R.id.iv_book_set_blur_bg);
        refreshLayout = v.findViewById(R.id.srl_book_set_primary);
        recyclerView = v.findViewById(R.id.rv_book_set_primary);
        blurMask = v.findViewById(R.id.iv_book_set_blur_mask);
    }

    private void setBlurBitmap(Bitmap bitmap) {
        if (blurBackground != null) {
            blurBackground.setImageBitmap(bitmap);
        }
    }

    /**
     * Only the original bitmap is used. setBlurBitmap ignores it if the view is gone.
     */
    private void loadBlurImage(String imagePath) {
        String key = CacheKeyUtil.getCacheKey(imagePath);
        ImageLoader2.loadImage(imagePath,
                key,
                true,
                null,
                40,
                4,
                null,
                new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onOriginalLoaded(Bitmap originalBitmap) {
                        setBlurBitmap(originalBitmap);
                    }

                    @Override
                    public void onLoadFail() {
                    }

                    @Override
                    public void onUncompressedLoaded(Bitmap uncompressedBitmap) {
                    }
                });
    }

    /**
     * A fresh start resets the page to 0 and clears hasUpdate, which lets downloadPendingItems
     * run. A recreated fragment takes its page from saved state.
     */
    private void restoreState(Bundle savedInstanceState) {
        //init pager
        if (null == savedInstanceState) {
            pagerPosition = 0;
            if (null != BaseApplication.instance) {
                BaseApplication.instance.hasUpdate = false;
            }
        }

        if (null != savedInstanceState) pagerPosition = savedInstanceState.getInt("SINGLE_PAGER_POSITION", 0);

        pagerPositions = bookStoreActivity.getShelfDataFragment().getPositions();
        // With no positions stored yet in the data fragment, an empty map is used so pager lookups
        // never meet null.
        if (null == pagerPositions) pagerPositions = new SparseIntArray();
    }

    private void registerReceiver() {
        receiver = new BookSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_page_data_success");
        filter.addAction("get_page_data_fail");
        filter.addAction("get_buy_list_success");
        filter.addAction("get_buy_list_fail");
        filter.addAction("return_book_set_data");
        filter.addAction("update_item_success");
        filter.addAction("download_ok");
        filter.addAction("logout_success");
        filter.addAction("global_login_notify");
        filter.addAction("series_pay_success");
        filter.addAction("book_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("quit_viewer");
        // Suffixing with volleyTag keeps other instances' app-info results out of this receiver.
        filter.addAction("app_get_app_info_success" + volleyTag);
        BroadcastHelper.register(receiver, filter);
    }

    /**
     * Runs only in mode one while hasUpdate is false. It starts offline downloads for each
     * purchased, non-null book of the first page whose status is not 3, and skips pages that
     * BookTypes marks unavailable.
     */
    private void downloadPendingItems() {
        if (modeOne && null != BaseApplication.instance && !BaseApplication.instance.hasUpdate) {

            ChapterInfo chapter = getFirstPage();
            if (chapter != null && !BookTypes.isUnavailable(chapter)) {
                for (Book book : chapter.books) {
                    if (null != book && book.status != 3 && book.isPurchased()) {
                        OfflineController.startDownload(book);
                    }
                }
            }
        }
    }

    /**
     * Clamps and stores pagerPosition when the page has shrunk. With 3 books and pagerPosition 5,
     * size is 2, so pagerPosition becomes 2 and the third book is returned. Returns null when
     * there is no first page or it holds no books.
     */
    private Book getCurrentItem() {
        ChapterInfo chapter = getFirstPage();
        Book bookInfo = null;
        if (chapter != null && !chapter.books.isEmpty()) {
            int size = chapter.books.size() - 1;
            if (pagerPosition > size) {
                pagerPosition = size;
            }
            bookInfo = chapter.books.get(pagerPosition);
        }
        return bookInfo;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // restoreState must run before initRecyclerView, because the adapter takes pagerPositions.
        // bindViews must also come first, because later steps use the views.
        View rootView = inflater.inflate(R.layout.fragment_book_set_page, container, false);
        //init vars
        restoreState(savedInstanceState);
        //init controls
        bindViews(rootView);

        initRecyclerView();
        //init listeners
        initListeners();
        //load data
        sendGetBookSetData(true, false, false);
        // Shows stored data first, then refreshes from the network only if the stored copy is
        // stale.
        fetchBookSet(true);
        //set the click listen to root view to prevent click disordered
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    @Override
    public void onChapterClick(Channel channel, ChapterInfo item, boolean below, int opType) {
        // A series opens the selection in the activity. A book opens only when it is charged and
        // not purchased. Any other chapter does nothing.
        if (BookTypes.isSeriesType(item.type)) {
            bookStoreActivity.handleBookSelection(channel, item, false);
        } else if (BookTypes.isBookType(item.type)) {
            if (BookTypes.isChargeType(item.chargeType) && !item.isPurchased())
                bookStoreActivity.openBook(item, "");
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires a BookSetActivity host and throws ClassCastException under any other
        // activity.
        bookStoreActivity = (BookSetActivity) getActivity();
        bookStoreActivity.setPageModeListener(this);
        bookStoreActivity.setMenuListener(this);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modeThree = CommonUtils.isModeThree();
        modeOne = CommonUtils.isModeOne();

        CommonUtils.isModeTwo();

        // A new instance stamps the current time into its tag; a recreated one keeps its old tag,
        // so its receiver filter matches the same action as before.
        volleyTag = savedInstanceState == null ? BookSetFragment.class.getSimpleName() + System.currentTimeMillis() : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        // The receiver is registered in onCreate and unregistered in onDestroy, so it spans the fragment's whole
        // life, not just its view.
        registerReceiver();

    }


    @Override
    public void onBookCoverClick(Book book) {
        // Open type 0 opens the book directly, 1 goes to the store page, and any other value goes
        // through BookManager.
        int type = OpenTypeUtil.getOpenType(book);
        if (type == 0) {
            bookStoreActivity.openBook(book, "");
        } else if (type == 1) {
            bookStoreActivity.openBookStorePage();
        } else {
            BookManager.getInstance().openBookItem(bookStoreActivity, book);
        }
    }

    @Override
    public void onPageChanged(int pagerPos, int seriesId) {
        // The position is always stored per series; only the background modes also track it as the
        // current page and redraw the blur.
        pagerPositions.put(seriesId, pagerPos);
        if (modeOne || modeThree) {
            this.pagerPosition = pagerPos;
            updateBlurBackground();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SINGLE_PAGER_POSITION", pagerPosition);
        // The map is handed to the data fragment, which outlives this one, and restoreState reads
        // it back.
        bookStoreActivity.getShelfDataFragment().setPositions(pagerPositions);
        // Stored with putSerializable and read back in onCreate with getString.
        outState.putSerializable("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onOpenBookStore() {
        openBookStore();
    }

    @Override
    public void onMenuShown() {
        // Row 0 is redrawn whenever the menu shows or hides.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onMenuHidden() {
        adapter.notifyItemChanged(0);
    }

    /**
     * Unregisters the receiver here, which pairs with registration in onCreate.
     */
    @Override
    public void onDestroy() {
        // The adapter may be null if the view was never created.
        if (adapter != null) {
            adapter.release();
        }
        BroadcastHelper.unregister(receiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The activity's listeners are cleared before the reference is dropped, so the activity
        // does not call into a detached fragment.
        bookStoreActivity.setPageModeListener(null);
        bookStoreActivity.setMenuListener(null);
        bookStoreActivity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adapter playback follows the fragment's visibility: resume on start, pause on stop.
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onUpdateAlert() {
        BookManager.getInstance().openPendingBook(bookStoreActivity);
    }

    @Override
    public void onNormalModeEntered() {
        // Entering normal mode rebinds from stored data without a network request.
        sendGetBookSetData(true, false, false);

        LogUtil.logNormalMode(volleyTag, volleyTag);
    }

    /** A cover in a channel row: the same as a cover of the book set. */
    @Override
    public void onBookClick(Book book) {
        onBookCoverClick(book);
    }

    /** A package row whose books are not all owned: the store page, where they are bought. */
    @Override
    public void onPackageExpand() {
        openBookStore();
    }

    @Override
    public void onBookAction(BookInfo book, String url) {
        bookStoreActivity.openBook(book, url);
    }

    @Override
    public void onCategoryClick(Channel channel, BookAttribute attribute) {
    }

    @Override
    public void setLastPage(int categoryType, boolean isAppendData) {
    }

    /**
     * Offline goes straight to loadPageData, which then falls back to stored data and shows the
     * network error. The database connection is opened and closed in finally, even when no request
     * is made.
     */
    private void fetchBookSet(boolean getDbData) {
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
                try {
                    // With getDbData false the request is always made. Otherwise it is made only
                    // when needsUpdate reports the stored page as stale.
                    if (!getDbData || NetworkUtils.needsUpdate(connection, 8)) {
                        int pageId = 5;
                        // The request carries the activity's tag, not this fragment's volleyTag.
                        NetworkUtils.requestPageData(bookStoreActivity.volleyTag, String.valueOf(pageId), new SearchPageCallback(BookSetFragment.this));
                    }
                } catch (Exception e) {
                    LogFiles.logError(e);
                    // A failed request still moves on to the buy-list step.
                    loadPageData();
                } finally {
                    DatabaseManager.getInstance().closeConnection();
                }
            });
        } else {
            loadPageData();
        }
    }

    /**
     * Requires both network and a logged-in user. The user id is read on the calling thread before
     * the task runs, so the callback gets the user who was logged in at request time.
     */
    void loadPageData() {
        if (NetworkUtils.isNetworkAvailable() && null != BaseApplication.instance.userInfo) {
            int userId = BaseApplication.instance.userInfo.id;
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestBuyList(bookStoreActivity.volleyTag, new SaveFlagCallback(BookSetFragment.this, userId));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    requestBookSetFallback();
                }
            });
        } else {
            requestBookSetFallback();
        }
    }

    /**
     * Shows the network error and still rebinds from stored data, so the refresh animation is
     * ended by the answer.
     */
    void requestBookSetFallback() {
        bookStoreActivity.showNetworkError();
        sendGetBookSetData(true, false, false);
    }

    /**
     * Returns the first chapter of the first channel, or null when there is no channel or the
     * first channel has no chapters.
     */
    private ChapterInfo getFirstPage() {
        //获取首页的content
        if (null != bookSets && !bookSets.isEmpty()) {
            Channel bookSet = bookSets.get(0);
            if (!bookSet.chapters.isEmpty())
                return bookSet.chapters.get(0);
        }
        return null;
    }
}
