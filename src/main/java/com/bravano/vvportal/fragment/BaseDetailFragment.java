/*
 * Base for detail pages: it reads an item's identity from fragment arguments, requests its detail
 * over the network tagged with a per-instance volleyTag, and handles local broadcasts, including
 * the tag-suffixed detail_success/detail_fail actions. A worker result first gets its resume page
 * marked on an io thread, then is bound into detailData on the main thread, and subclasses redraw
 * through the abstract refresh hooks. Download, collection, purchase and login broadcasts either
 * change detailData in place or trigger a reload. Across recreation, scalar state goes into the
 * saved bundle, while detailData is parked in the activity's ShelfDataFragment.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.event.VipPaySuccessEvent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDetailFragment
        extends VisibilityAwareFragment {

    /**
     * Created in onCreateView and cleared in onPause; onDownloadWorkerData adds its background
     * step here, so clearing on pause drops a bind that is still running.
     */
    public CompositeDisposable disposables;
    /**
     * Rebuilt and registered in registerReceiver from onCreateView; unregistered in onPause.
     */
    private DetailActionReceiver actionReceiver;

    /**
     * 1 for a BookDetailFragment that is not a SpecialDetailFragment, otherwise 0; set in
     * initState.
     */
    protected int pageMode;
    private boolean pendingRefresh;
    /**
     * -1 until accepted worker data arrives, then that result's book.recordIndex.
     */
    protected int lastRecordIndex = -1;
    /**
     * isFree, displayPrice and displayPriceResult are recomputed from detailData.book on each
     * refreshDetailView.
     */
    protected boolean isFree;
    protected int displayPrice;
    protected int displayPriceResult;
    protected boolean hasPendingAction;

    /**
     * Makes logTargetBrowse fire once per fragment; it is saved under "10" so a recreated fragment
     * does not log again.
     */
    private boolean isStatisticsSent = false;

    private int itemId;
    private int itemKind;
    private String itemName;
    private String itemCode;
    /**
     * Class simple name plus updateTime, e.g. "BookDetailFragment" with updateTime 42 gives
     * "BookDetailFragment42"; it scopes the detail broadcast actions and cancels this fragment's
     * requests in onDestroy.
     */
    private String volleyTag;
    protected Handler handler;
    /**
     * May be null; seeded from ShelfDataFragment in onCreateView and replaced in bindDetailData.
     */
    protected BookDetailData detailData;

    /**
     * Supplied through setHelpers; onPurchaseClick calls actionHelper, so it must be set before
     * the pay button is used.
     */
    protected BookListener dataHelper;
    protected BookActionHandler uiHelper;
    protected BookCategoryNavigator navHelper;
    protected FragmentCallback actionHelper;

    /**
     * Set by the cast in onAttachContext and cleared in onDetach.
     */
    protected BookStoreActivity activity;

    /**
     * The keys "1" to "5" are the ones initState reads back; updateTime goes into volleyTag, so
     * two pages for the same item with different times get separate broadcast actions.
     */
    public static void putArguments(int itemId, int itemKind, String itemCode, String itemName, long updateTime, Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt("1", itemId);
        args.putString("2", itemName);
        args.putInt("3", itemKind);
        args.putString("4", itemCode);
        args.putLong("5", updateTime);
        fragment.setArguments(args);
    }

    /**
     * Always requests with needCheck true; only the has_got_purchase broadcast passes false.
     */
    private void fetchDetail(int type, String name, int imgReq, String code) {
        fetchDetailData(type, name, imgReq, code, true);
    }

    /**
     * Without a logged-in user it returns silently, with no error callback. Without network it
     * calls onDetailError at once. Otherwise the request carries volleyTag, and the raw response
     * goes to parseDetail with worker flag 20; the receiver's flag 20 branch of the tagged actions
     * then handles the outcome.
     */
    private void fetchDetailData(int id, String name, int imgReq, String code, boolean needCheck) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo == null) return;
        // Captured before the request so the callback parses for the user who made it.
        int finalUserId = userInfo.userId;
        if (NetworkUtils.isNetworkAvailable())
            BookInfoVisibilityHelper.requestDetail(false, imgReq, code, name, id, volleyTag, new com.bravano.vvportal.network.ResponseCallback() {
                @Override
                public void onResponse(String resultStr, Map<String, String> params) {
                    BookInfoVisibilityHelper.parseDetail(volleyTag, 20, resultStr, finalUserId, needCheck);
                }

                @Override
                public void onError(Throwable error) {
                    onDetailError();
                }
            });
        else onDetailError();
    }

    /**
     * Marks the detail as bought and redraws the view, buttons and purchase state in that order.
     */
    private void onPeriodPurchased(PeriodGoods period) {
        detailData.purchaseState = 1;
        refreshDetailView();
        refreshButtons();
        refreshPurchaseState();
    }

    /**
     * Only acts when the broadcast item id equals the current book id; it dereferences
     * detailData.book, so that must be set when the broadcast arrives.
     */
    private void onBookPaySuccess(Intent data) {
        int bookId = data.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
        int type = data.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
        PeriodGoods mPeriod = (PeriodGoods) data.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
        if (bookId == detailData.book.id) onPeriodPurchased(mPeriod);
    }

    /**
     * Order matters: the data is stored first so the statistic, presenter and refresh hooks all
     * see the new value, and refreshData(false) runs after the view has been redrawn.
     */
    private void bindDetailData(BookDetailData data) {

        this.detailData = data;

        if (!isStatisticsSent) {
            // Computed inside the once-only guard, so the browse log reports the record index of
            // the first bound result.
            int pageIndex = detailData.book.getRecordIndex();
            StatisticLogger.logTargetBrowse(detailData.book.id, detailData.book.type, 1, detailData.book.priceType, pageIndex);
            isStatisticsSent = true;
        }

        // A subclass may return null, in which case only the fragment's own views are refreshed.
        BookDetailInfoFragment frag = createDetailPresenter();
        if (frag != null) {
            frag.setBookData(detailData);
        }
        BroadcastHelper.notifyChanged();
        refreshDetailView();
        refreshData(false);
    }

    /**
     * Ignored when the id extra is missing (-1), no book is bound, or the id belongs to another
     * book; otherwise downloadState becomes 3.
     */
    private void onDownloadOk(Intent data) {
        int itemId = data.getIntExtra("KEY_DOWNLOAD_ID", -1);


        if (itemId != -1 && detailData != null && detailData.book != null && itemId == detailData.book.id) {
            detailData.book.downloadState = 3;

            refreshDownloadState();
        }
    }

    /**
     * Shared by start, wait and progress broadcasts. lastDownloadState changes only while it is 0,
     * so the first such broadcast sets it to 3 and later ones leave it alone; downloadState
     * becomes 1 each time.
     */
    private void onDownloadStart(Intent data) {
        int itemId = data.getIntExtra("KEY_DOWNLOAD_ID", -1);

        if (itemId != -1 && detailData != null && detailData.book != null && itemId == detailData.book.id) {
            if (detailData.book.lastDownloadState == 0) {
                detailData.book.lastDownloadState = 3;
            }

            detailData.book.downloadState = 1;
            refreshDownloadState();
        }
    }

    /**
     * Shared by stop and error broadcasts; both set downloadState to 2.
     */
    private void onDownloadStop(Intent data) {

        int itemId = data.getIntExtra("KEY_DOWNLOAD_ID", -1);

        if (itemId != -1 && detailData != null && detailData.book != null && itemId == detailData.book.id) {
            detailData.book.downloadState = 2;
            refreshDownloadState();
        }
    }

    /**
     * Results that are null, lack a book, or have workerStatus other than 1 are dropped. For one
     * that passes, an io-thread step marks the page being played: with a current item of pageFlag
     * 5 and pageIndex 2, the page found by flag 5 gets resumeFlag 1 only if its pageIndex is also
     * 2. bindDetailData then runs on the main thread, and errors are only logged.
     */
    @SuppressLint("CheckResult")
    private void onDownloadWorkerData(Intent data) {

        BookDetailData result = (BookDetailData) data.getSerializableExtra("KEY_WORKER_DATA");

        if (null == result || null == result.book || result.workerStatus != 1)
            return;

        disposables.add(Completable.create(emitter -> {

            MediaItem2 currentMediaItem = activity.getCurrentMediaItem();
            if (null != currentMediaItem) {

                MediaItem2 page = PlaybackUtils.findPageByFlag(result.book.pageList, currentMediaItem.pageFlag);
                if (null != page && currentMediaItem.pageIndex == page.pageIndex && currentMediaItem.pageFlag == page.pageFlag) {
                    page.resumeFlag = 1;
                }
            }

            // Written on the io thread before completion, so it is already set when bindDetailData
            // runs.
            lastRecordIndex = result.book.recordIndex;
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> bindDetailData(result), LogFiles::logError));
    }


    /**
     * Compares against itemId from the arguments, not detailData, and reloads only when
     * KEY_WORKER_DATA_2 is true.
     */
    private void onPayGetBook(Intent data) {
        BookDetailData book = (BookDetailData) data.getSerializableExtra("KEY_WORKER_DATA");
        boolean isAccre = data.getBooleanExtra("KEY_WORKER_DATA_2", false);

        if (null != book && book.book.id == itemId && isAccre) {
            reloadDetail();
        }
    }

    /**
     * The list holds ids as strings, so the book id is turned into text first: book 17 matches
     * "17".
     */
    private void onSeriesBuySuccess(Intent data) {
        ArrayList<String> ids = (ArrayList<String>) data.getSerializableExtra("KEY_SERIES_BOOK_ID_LIST");

        //本书在购买成功的series中
        if (!ids.isEmpty() && detailData != null && detailData.book != null && ids.contains(String.valueOf(detailData.book.id)))
            reloadDetail();
    }

    /**
     * Refetches with the identity from the arguments, so it works even before any detail has been
     * bound.
     */
    private void reloadDetail() {
        fetchDetail(itemId, itemName, itemKind, itemCode);
    }

    /**
     * CourseDetailFragment is excluded and keeps its data when a viewer closes.
     */
    private void onQuitViewer() {
        if (!(this instanceof CourseDetailFragment)) reloadDetail();
    }

    /**
     * The two tagged actions only match broadcasts that end in this fragment's volleyTag; the
     * other actions are shared by every listener.
     */
    private void registerReceiver() {
        actionReceiver = new DetailActionReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("detail_success" + volleyTag);
        filter.addAction("detail_fail" + volleyTag);
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("book_detail_add_coll_success");
        filter.addAction("book_detail_del_coll_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_buy_success_for_book");
        filter.addAction("pay_frag_get_book_success");
        filter.addAction("has_got_purchase");
        filter.addAction("quit_viewer");

        filter.addAction("download_wait");
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_error");
        BroadcastHelper.register(actionReceiver, filter);
    }

    /**
     * Without arguments itemId is -1, which makes onTitleBarReady skip loading, and updateTime
     * falls back to the current time so a tag can still be built.
     */
    private void initState(Bundle savedInstanceState) {
        long updateTime;

        Bundle arg = getArguments();

        if (arg != null) {
            itemId = arg.getInt("1");
            itemName = arg.getString("2");
            itemKind = arg.getInt("3");
            itemCode = arg.getString("4");
            updateTime = arg.getLong("5");
        } else {
            itemId = -1;
            itemKind = -1;
            itemCode = "";
            itemName = "";
            updateTime = System.currentTimeMillis();
        }

        // A fresh fragment builds a new tag and resets its state; a restored one reads the tag
        // back, so broadcasts for requests made before recreation still match.
        if (savedInstanceState == null) {
            // new view
            volleyTag = getClass().getSimpleName() + updateTime;
            pendingRefresh = false;
            detailData = null;
            lastRecordIndex = -1;
            pageMode = !(this instanceof SpecialDetailFragment) && this instanceof BookDetailFragment ? 1 : 0;
        } else {
            // from memory
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            pendingRefresh = savedInstanceState.getBoolean("7");
            lastRecordIndex = savedInstanceState.getInt("KEY_LAST_RECORD_INDEX");
            pageMode = savedInstanceState.getInt("9");
            isStatisticsSent = savedInstanceState.getBoolean("10");
        }

        // Created in onCreate, so posts run on the main thread; onDestroy removes anything
        // pending.
        handler = new Handler();

    }

    /**
     * Stores the collection state in purchaseState; does nothing until a detail is bound.
     */
    private void setCollected(int mCollectionState) {
        if (null != detailData) {
            detailData.purchaseState = mCollectionState;
            refreshDetailView();
            refreshButtons();
        }
    }


    /**
     * Runs after onCreate and needs an attached activity. Taking detailData from ShelfDataFragment
     * lets a restored fragment redraw without waiting for the network.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShelfDataFragment shelfDataFragment = activity.getShelfDataFragment();
        if (null != shelfDataFragment) {
            detailData = shelfDataFragment.getDetailInfo();
        }

        registerReceiver();
        disposables = new CompositeDisposable();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The host must be a BookStoreActivity, or this cast throws.
     */
    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) context;
    }

    protected void backToBookStore() {
        activity.showLoginNoFlags();
    }

    protected abstract BookDetailInfoFragment createDetailPresenter();

    /**
     * initState runs before initViews so subclasses building views already see the item identity
     * and the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState(savedInstanceState);
        initViews();
    }

    protected abstract void initViews();

    /**
     * The pay button goes through onPurchaseClick, which skips already-purchased items.
     */
    protected void bindClickListeners(View mPayBtn, View mDownload) {
        mPayBtn.setOnClickListener(v -> onPurchaseClick());
        mDownload.setOnClickListener(v -> showDownloadDialog());
    }

    /**
     * Nothing loads for itemId -1. A fresh fragment fetches from the network; a restored one
     * redraws from the detailData seeded in onCreateView and calls refreshData(true).
     */
    protected void onTitleBarReady(SuperTitleBar titleBar, Bundle savedInstanceState) {
        if (itemId == -1) return;
        if (savedInstanceState == null) {
            loadInitialDetail();
        } else {
            refreshDetailView();
            refreshData(true);
        }
    }

    /**
     * The title bar's share callback opens the download dialog and its return callback runs the
     * purchase click.
     */
    protected void bindTitleAndScroll(SuperTitleBar titleBar, StickyHeaderLayout stickyHeaderLayout, View ivBgMask) {
        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onShareClick() {
                showDownloadDialog();
            }

            @Override
            public void onReturnClick() {
                onPurchaseClick();
            }
        });

        // 滚动联动
        stickyHeaderLayout.setContentScrollListener(ivBgMask::setAlpha);

        // A collapsed header shows the media control fragment and an expanded one removes it.
        stickyHeaderLayout.setCallback(new StickyHeaderLayout.Callback() {
            @Override
            public void onHeaderCollapsed() {
                activity.showMediaCtlFragment();
            }

            @Override
            public void onHeaderExpanded() {
                activity.removeMediaCtlFragment();
            }
        });
    }

    protected abstract void onDetailError();

    /**
     * Plain assignment with no null checks; callers must pass every helper that later code uses.
     */
    public void setHelpers(BookListener dataHelper, BookActionHandler uiHelper, BookCategoryNavigator navHelper, FragmentCallback actionHelper) {
        this.dataHelper = dataHelper;
        this.uiHelper = uiHelper;
        this.navHelper = navHelper;
        this.actionHelper = actionHelper;
    }

    protected abstract void refreshData(boolean flag);

    protected void loadInitialDetail() {
        fetchDetail(itemId, itemName, itemKind, itemCode);
    }

    /**
     * Runs on the application thread pool only when the network is up; the response goes to a
     * ResponseForwarder wrapping this fragment, and exceptions are only logged.
     */
    protected void refreshFromNetwork() {
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestDetail(itemId, null, new ResponseForwarder(this));
                } catch (Exception e) {
                    LogFiles.logError(e);
                }
            });
        }
    }

    protected abstract void refreshButtons();

    protected abstract void refreshDownloadState();

    /**
     * displayPriceResult is derived from the price just computed, so the two lines must stay in
     * this order. With no detail bound, a switch to the recommend tab is posted instead of run
     * inline, and activity is checked when the post runs because the fragment may have detached by
     * then.
     */
    protected void refreshDetailView() {

        if (null != detailData) {

            displayPrice = ViewUtils.calcPrice(detailData.book, detailData.book.price, detailData.book.getPriceLevel());

            displayPriceResult = ViewUtils.calcPriceResult(displayPrice, detailData.book);

            isFree = BookTypes.isFreeType(detailData.book.priceType);

        } else {
            handler.post(() -> {
                if (activity != null) activity.onTabClick(R.id.btn_recommend);
            });
        }
    }

    /**
     * detailData is not written into the bundle; it is handed to the activity's ShelfDataFragment,
     * where onCreateView picks it up again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("6", pageMode);
        outState.putBoolean("7", pendingRefresh);
        outState.putInt("KEY_LAST_RECORD_INDEX", lastRecordIndex);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("10", isStatisticsSent);

        ShelfDataFragment shelfDataFragment = activity.getShelfDataFragment();
        if (null != shelfDataFragment) {
            shelfDataFragment.setDetailInfo(detailData);
        }
    }

    /**
     * Cancelling by volleyTag stops this fragment's outstanding requests, and clearing the handler
     * drops a pending tab switch.
     */
    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequestByTag(volleyTag);

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Delivered on the main thread; after a VIP payment the prices are recomputed and the data
     * refreshed.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(VipPaySuccessEvent event) {
        refreshDetailView();
        refreshData(false);
    }

    /**
     * Does nothing once hasPurchased reports true.
     */
    protected void onPurchaseClick() {
        if (!hasPurchased()) actionHelper.onPurchase();
    }

    /**
     * Needs a bound book; uses the host activity's fragment manager.
     */
    protected void showDownloadDialog() {
        if (null != detailData && null != detailData.book)
            AlertDialogHelper.showAlertDialog(getActivity().getSupportFragmentManager(), detailData.book);
    }

    /**
     * Requires detailData to be set; the false flag sets this apart from openBookReaderFromStart,
     * which passes true.
     */
    protected void openBookReader() {
        activity.handleMediaItem(detailData.book, detailData.extraInfo, false);
    }

    protected void openBookReaderFromStart() {
        activity.handleMediaItem(detailData.book, detailData.extraInfo, true);
    }

    /**
     * Passes the same book and extra info as the reader calls, through the activity's checked
     * variant.
     */
    protected void openBookDetail() {
        activity.handleMediaItemChecked(detailData.book, detailData.extraInfo);
    }

    public abstract boolean hasPurchased();

    /**
     * Both open calls do nothing until a book is bound; openBookAt also passes the target index
     * with a false flag.
     */
    protected void openBookFile() {
        if (detailData != null && detailData.book != null)
            BookManager.getInstance().openBookItem(activity, detailData.book);
    }

    protected void openBookAt(int index) {
        if (detailData != null && detailData.book != null)
            BookManager.getInstance().openBookItemWithFlag(activity, detailData.book, index, false);
    }

    /**
     * Clearing disposables cancels any background bind, and after unregistering, broadcasts are
     * missed until the next onCreateView registers again.
     */
    @Override
    public void onPause() {
        disposables.clear();
        BroadcastHelper.unregister(actionReceiver);

        super.onPause();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    protected abstract void refreshPurchaseState();

    /**
     * Needs a logged-in user and a bound book. It sends a collection change with flag 22; the
     * receiver's flag 22 branch shows the add or remove toast based on IS_ADD.
     */
    protected void logAddStat() {
        if (null != BaseApplication.instance.userInfo) {
            BookInfoVisibilityHelper.changeCollection(volleyTag,
                    22,
                    BaseApplication.instance.userInfo.userId,
                    itemId,
                    1,
                    detailData.book.type,
                    detailData.book.title,
                    detailData.book.code, true);
        }
    }

    /**
     * Same request as logAddStat except for the final false.
     */
    protected void logCancelStat() {
        if (null != BaseApplication.instance.userInfo) {
            BookInfoVisibilityHelper.changeCollection(volleyTag,
                    22,
                    BaseApplication.instance.userInfo.userId,
                    itemId,
                    1,
                    detailData.book.type,
                    detailData.book.title,
                    detailData.book.code, false);
        }
    }

    /**
     * Dispatches by action. Tagged detail actions are split by KEY_WORKER_FLAG: 20 is the detail
     * fetch and 22 a collection change, and any other flag is ignored.
     */
    class DetailActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();

            if (action == null) return;

            int reqCode = data.getIntExtra("KEY_WORKER_FLAG", -1);
            // Read when the broadcast arrives, since the field is cleared on detach.
            BaseActivity activity = BaseDetailFragment.this.activity;
            if (action.equals("detail_success" + volleyTag)) {
                if (reqCode == 20) {
                    // update detail result
                    onDownloadWorkerData(data);
                } else if (reqCode == 22) {
                    boolean mIsAdd = data.getBooleanExtra("IS_ADD", true);
                    if (mIsAdd) {
                        activity.showToastRes(R.string.sts_11018);
                    } else {
                        activity.showToastRes(R.string.s0025);
                    }
                }
            } else if (action.equals("detail_fail" + volleyTag)) {
                if (reqCode == 20) {
                    onDetailError();
                } else if (reqCode == 22) {
                    boolean mIsAdd = data.getBooleanExtra("IS_ADD", true);
                    if (mIsAdd) {
                        activity.showToastRes(R.string.sts_11019);
                    } else {
                        activity.showToastRes(R.string.s0026);
                    }
                }
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                reloadDetail();
            } else if (action.equals("book_detail_add_coll_success")) {
                // Both collection branches dereference detailData.book, so they need a bound
                // detail.
                int itemId = data.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (itemId == detailData.book.id) setCollected(1);
            } else if (action.equals("book_detail_del_coll_success")) {
                int itemId = data.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (itemId == detailData.book.id) setCollected(0);
            } else if (action.equals("series_buy_success_for_book")) {
                onSeriesBuySuccess(data);
            } else if (action.equals("book_pay_success")) {
                onBookPaySuccess(data);
            } else if (action.equals("pay_frag_get_book_success")) {
                onPayGetBook(data);
            } else if (action.equals("has_got_purchase")) {
                // Refetches with needCheck false, unlike reloadDetail.
                fetchDetailData(itemId, itemName, itemKind, itemCode, false);
            } else if (action.equals("quit_viewer")) {
                onQuitViewer();
            } else if (action.equals("download_start") ||
                    action.equals("download_wait") ||
                    action.equals("download_update_progress")) {
                // Wait, start and progress all go through one handler, so any of them marks the
                // book as downloading.
                onDownloadStart(data);
            } else if (action.equals("download_stop") ||
                    action.equals("download_error")) {
                onDownloadStop(data);
            } else if (action.equals("download_ok")) {
                onDownloadOk(data);
            }
        }
    }
}
