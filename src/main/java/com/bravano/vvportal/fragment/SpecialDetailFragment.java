/*
 * A fragment that shows one course's detail page in two modes. With pageMode 0 it shows the course
 * introduction in a WebView; with pageMode 1 it shows a sortable, filterable lesson list. The
 * overridden refreshData hook drives the page. It sets titles and the background, then
 * refreshButtons picks the mode and bottom-bar layout from bookType, displayPrice and the free
 * flag, then selectDefaultFilter fills the list and loadWebContent fills the WebView. Lesson
 * download broadcasts and EventBus events update lesson states, and playback events update the
 * last-played lesson. Whenever the list changes, a lessonNo-to-position map is rebuilt, and the
 * floating GPS button uses it to jump to that lesson.
 */
package com.bravano.vvportal.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.adapter.special.DetailAdapter;
import com.bravano.vvportal.adapter.special.FilterAdapter;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.bookopen.DurationFormatter;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.helper.BuyCountHelper;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.SpecialFilter;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playback.TypedMediaItem;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.recyclerview.viewholder.ItemDataHolder;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.VIPFragment;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SpecialDetailFragment extends BaseDetailFragment {

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back;
     * KEY_AUTO_OPEN and KEY_FORCE_OPEN_MENU are also the argument keys set by newInstance.
     */
    private final static String KEY_ORDER_DESC = "KEY_ORDER_DESC";
    private final static String KEY_SELECTED_NODE = "KEY_SELECTED_NODE";
    private final static String KEY_AUTO_OPEN = "KEY_AUTO_OPEN";
    private final static String KEY_DIRECT_CLOSE = "KEY_DIRECT_CLOSE";
    private final static String KEY_FORCE_OPEN_MENU = "KEY_FORCE_OPEN_MENU";

    /**
     * Set once the open statistic has been sent; it is saved in instance state, so a recreated
     * fragment does not report again.
     */
    private boolean statisticReported;
    /**
     * Open time in seconds (currentTimeMillis / 1000), set only on a fresh start and passed to
     * both the open and quit statistics.
     */
    private long openTimestamp;

    /**
     * Read once when the instance is built; updateGpsButton compares row positions with the screen
     * height, and toggleFilterGroup subtracts the status bar height.
     */
    int screenHeightPx = DeviceUtil.getScreenHeight();
    int statusBarHeightPx = DeviceUtil.getStatusBarHeight();

    // Parameters

    private boolean directClose;

    /**
     * When true, refreshData switches to list mode and opens the book 100 ms later, then clears
     * the flag so later refreshes do not open it again.
     */
    private boolean autoOpen;

    /**
     * One-shot request to start in list mode; refreshData clears it after use, so a later refresh
     * keeps whatever mode the user chose.
     */
    private boolean forceOpenMenu;

    // Resources

    private LessonDownloadReceiver downloadReceiver;

    /**
     * Cached by updateFreeFlag at the start of each refreshButtons; free books are forced into
     * list mode and never show the bottom button group.
     */
    private boolean isFreeBook;

    /**
     * True means descending lesson order; a fresh start defaults to true, and the order button
     * flips it.
     */
    private boolean orderDesc;

    /**
     * Filter applied most recently; it is kept across state restore, and selectDefaultFilter
     * reuses it if the book's filter list still contains it.
     */
    private SpecialFilter selectedFilterNode;

    /**
     * Holds the play-event and position-map jobs; onDestroyView clears it, which disposes them so
     * their callbacks cannot reach unbound views.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Kept apart from compositeDisposable because each call replaces the field; onDestroyView
     * disposes whichever job is the latest.
     */
    private Disposable webDisposable;
    private Disposable filterDisposable;

    /**
     * Maps lessonNo to the row position shown in the detail list; it is null until the first build
     * or when the adapter has no rows.
     */
    private SparseIntArray lessonPositionMap;

    /**
     * Animates translationX from gpsWidth to 0, sliding the GPS button into view; it is created
     * lazily and reused.
     */
    private ObjectAnimator hideGpsAnimator;

    /**
     * Animates translationX from 0 to gpsWidth, sliding the GPS button out; it is created lazily
     * and reused.
     */
    private ObjectAnimator showGpsAnimator;

    /**
     * Makes reloadDetail's scroll to the list end happen only once; onTrialClick resets it when
     * the list is already showing.
     */
    private boolean trialScrolled;

    // Views

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_title_bg_title)
    TextView tvTitleBgTitle;

    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;

    @BindView(R.id.tv_content_title)
    TextView tvContentTitle;

    @BindView(R.id.tv_content_buy_count)
    TextView tvContentBuyCount;

    @BindView(R.id.container_wv)
    ViewGroup containerWebView;

    @BindView(R.id.iv_bg)
    NetworkImageView ivBG;

    @BindView(R.id.iv_order)
    ImageView ivOrder;

    @BindView(R.id.tv_order)
    TextView tvOrder;

    @BindView(R.id.tv_filter)
    TextView tvFilter;

    @BindView(R.id.tv_act_btn)
    TextView tvBotAction;

    @BindView(R.id.tv_btn_add_bookcase)
    TextView tvTopBookcase;

    @BindView(R.id.tv_bot_btn_add_bookcase)
    TextView tvBotBookcase;

    @BindView(R.id.tv_buy_count)
    TextView tvTopBuyCount;

    @BindView(R.id.tv_filter_count)
    TextView tvFilterCount;

    @BindView(R.id.bar)
    SuperTitleBar stb;

    @BindView(R.id.stickyLayout)
    StickyHeaderLayout nsll;

    @BindView(R.id.title_bg)
    View titleBg;

    @BindView(R.id.btn_title_bg_return)
    View btnTitleBgReturn;

    @BindView(R.id.btn_title_bg_share)
    View btnTitleBgShare;

    @BindView(R.id.group_btn)
    View btnGroup;

    @BindView(R.id.bl_btn)
    View blBtn;

    @BindView(R.id.group_filter)
    View btnFilter;

    @BindView(R.id.btn_order)
    View btnOrder;

    @BindView(R.id.btn_bot_trial)
    View btnBotTrial;

    @BindView(R.id.rv_detail)
    RecyclerView rvDetail;

    @BindView(R.id.rv_filter)
    RecyclerView rvFilter;

    @BindView(R.id.group_content_title)
    View groupContentTitle;

    @BindView(R.id.fl_menu_filter)
    View groupFilter;

    @BindView(R.id.btn_gps)
    View btnGPS;

    @BindView(R.id.gl_left)
    Guideline glLeft;

    @BindView(R.id.gl_right)
    Guideline glRight;

    @BindDimen(R.dimen.gps_btn_width)
    int gpsWidth;

    @BindDimen(R.dimen.gps_btn_height)
    int gpsHeight;

    @BindDimen(R.dimen.tool_bar_height)
    int barHeight;

    private DetailAdapter detailAdapter;

    private FilterAdapter filterAdapter;

    /**
     * Same instance as rvDetail's layout manager, so the GPS logic can query visible positions and
     * scroll with an offset.
     */
    private SmoothLinearLayoutManager detailLayoutManager;

    /**
     * Set when a free book forces list mode; while true, hasPurchased will not switch back to the
     * WebView.
     */
    private boolean filterLocked;

    @BindView(R.id.btn_top_vip)
    View btnVip;

    @BindView(R.id.group_vip)
    Group groupVip;

    /**
     * Created in code rather than bound, because initWebView adds it to containerWebView at
     * runtime; releaseWebView nulls it.
     */
    WebView webView;

    private Unbinder unbinder;

    /**
     * Stores the common book arguments through putArguments, then adds the two open flags, which
     * onCreate reads only when there is no saved state.
     */
    public static SpecialDetailFragment newInstance(int bookId, int bookType, String coverUrl, String bookName
            , long updateTimestamp, boolean autoOpen, boolean openMenu) {
        SpecialDetailFragment fragment = new SpecialDetailFragment();
        putArguments(bookId, bookType, coverUrl, bookName, updateTimestamp, fragment);
        fragment.getArguments().putBoolean(KEY_AUTO_OPEN, autoOpen);
        fragment.getArguments().putBoolean(KEY_FORCE_OPEN_MENU, openMenu);
        return fragment;
    }

    @Override
    protected BookDetailInfoFragment createDetailPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
    }

    /**
     * Maps the sticky layout's scroll fraction through -log10(1 - a), clamped to 1. For example,
     * a=0.5 gives about 0.30, a=0.9 gives 1, and a=0.99 gives 2, clamped to 1. At a=1, log10(0) is
     * negative infinity, so the result is also clamped to 1. Each scroll step also re-checks the
     * GPS button.
     */
    private void setTitleBgAlpha(float alpha) {
        alpha = -(float) Math.log10(1 - alpha);
        if (alpha > 1) alpha = 1;
        titleBg.setAlpha(alpha);
        updateGpsButton(false);
    }

    /**
     * ButterKnife must bind before super.onCreateView and initRecyclerViews, since both use the
     * bound views. The root's touch listener returns true, so touches on empty areas are consumed
     * and do not reach views beneath this fragment.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        super.onCreateView(inflater, container, savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        initRecyclerViews();
        bindTitleAndScroll(stb, nsll, titleBg);
        bindClickListeners(btnTitleBgReturn, btnTitleBgShare);
        nsll.setContentScrollListener(this::setTitleBgAlpha);
        onTitleBarReady(stb, savedInstanceState);
        registerDownloadReceiver();
        EventBus.getDefault().register(this);
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    /**
     * The action strings here must match the cases in LessonDownloadReceiver.onReceive; the
     * receiver is unregistered in onDestroyView.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new LessonDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        BroadcastHelper.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Builds the 5-column filter grid and the detail list, then creates the WebView. Every scroll
     * of the detail list re-runs updateGpsButton without animation jumps, so the button follows
     * which lessons are visible.
     */
    private void initRecyclerViews() {
        rvDetail.setHasFixedSize(true);
        rvFilter.setHasFixedSize(true);

        detailLayoutManager = new SmoothLinearLayoutManager(getActivity());
        rvDetail.setLayoutManager(detailLayoutManager);
        detailAdapter = new DetailAdapter(getActivity());
        filterAdapter = new FilterAdapter(getActivity());

        rvDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateGpsButton(false);
            }
        });

        // 5 columns: filter cells take one span each, so five fit in a row.
        GridLayoutManager filterLayoutManager = new GridLayoutManager(getActivity(), 5);
        filterLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = filterAdapter.getItemViewType(position);
                // the main filter row spans the whole grid
                if (itemViewType == 1) {
                    return 5;
                } else return 1;
            }
        });
        rvFilter.setLayoutManager(filterLayoutManager);
        rvDetail.setAdapter(detailAdapter);
        rvFilter.setAdapter(filterAdapter);

        initWebView();
    }

    private void initWebView() {
        webView = new WebView(getActivity());
        containerWebView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.setupWebView(webView);
    }

    /**
     * The hosting activity must implement FragmentCallback, or this cast throws ClassCastException
     * on attach.
     */
    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        actionHelper = (FragmentCallback) getActivity();
    }

    /**
     * A saved bundle wins over arguments, so a recreated fragment keeps its sort order, filter,
     * flags and original open time. A fresh start defaults to descending order and no filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.openTimestamp = savedInstanceState.getLong("1");
            this.statisticReported = savedInstanceState.getBoolean("2");
            this.orderDesc = savedInstanceState.getBoolean(KEY_ORDER_DESC, false);
            this.selectedFilterNode = (SpecialFilter) savedInstanceState.getSerializable(KEY_SELECTED_NODE);
            this.autoOpen = savedInstanceState.getBoolean(KEY_AUTO_OPEN);
            this.directClose = savedInstanceState.getBoolean(KEY_DIRECT_CLOSE);
            this.forceOpenMenu = savedInstanceState.getBoolean(KEY_FORCE_OPEN_MENU);
        } else {
            this.orderDesc = true;
            this.selectedFilterNode = null;
            this.directClose = false;
            this.autoOpen = getArguments() != null && getArguments().getBoolean(KEY_AUTO_OPEN);
            this.forceOpenMenu = getArguments() != null && getArguments().getBoolean(KEY_FORCE_OPEN_MENU);
            this.openTimestamp = System.currentTimeMillis() / 1000;
            this.statisticReported = false;
        }
    }

    @Override
    protected void onDetailError() {
        activity.onBackClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("1", openTimestamp);
        outState.putBoolean("2", statisticReported);
        outState.putBoolean(KEY_FORCE_OPEN_MENU, forceOpenMenu);
        outState.putBoolean(KEY_ORDER_DESC, orderDesc);
        outState.putBoolean(KEY_AUTO_OPEN, autoOpen);
        outState.putBoolean(KEY_DIRECT_CLOSE, directClose);
        outState.putSerializable(KEY_SELECTED_NODE, selectedFilterNode);
    }

    /**
     * Leaves list mode for the introduction page when the filter is not locked. It redraws the
     * buttons and rebuilds the position map, then returns true; otherwise it changes nothing and
     * returns false.
     */
    @Override
    public boolean hasPurchased() {
        if (!filterLocked) {
            if (pageMode == 1) {
                pageMode = 0;
                refreshButtons();
                loadLessonPositions(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-selects and re-applies the filter without the auto-buy check, so the lesson list is
     * rebuilt for the new purchase state.
     */
    @Override
    protected void refreshPurchaseState() {
        selectDefaultFilter(false);
    }

    /**
     * Chooses the page layout. For bookType 3 with displayPrice 0, and for free books, list mode
     * is forced. With a non-zero price, or for bookType 2, pageMode 0 shows the WebView with the
     * bottom button group, and pageMode 1 shows the list. If bookType 3 has available period
     * goods, it uses the trial layout. Top bar, bottom bar and order button texts are refreshed
     * last, whatever branch ran.
     */
    @Override
    protected void refreshButtons() {
        updateFreeFlag();
        if (detailData.book.isVip() && !BaseApplication.instance.userInfo.isVip()) {
            groupVip.setVisibility(View.VISIBLE);
        } else {
            groupVip.setVisibility(View.GONE);
        }

        // Non-3 types: only bookType 2 with a non-zero price gets the paid layout; other types
        // switch between the intro and the plain list by pageMode.
        if (detailData.book.bookType != 3) {

            refreshFilterState();

            // refreshFilterState may already have set pageMode to 1 for free books, so the
            // pageMode checks below see the forced mode.
            if (detailData.book.bookType == 2 && displayPrice != 0) {
                setCollected(View.INVISIBLE);
                updateContentTitle();
                if (pageMode == 0) {
                    setTopBarVisibility(View.INVISIBLE);
                    showWebView();
                    showBottomTrialOrGroup(true);
                } else {
                    showTopBar();
                    showDetailList();
                    showBottomGroup();
                }
            } else {
                if (pageMode == 0) {
                    setTopBarVisibility(View.INVISIBLE);
                    setCollected(View.INVISIBLE);
                    updateContentTitle();
                    showWebView();
                    showBottomTrialOrGroup(false);
                } else {
                    setTopBarVisibility(View.VISIBLE);
                    setCollected(View.VISIBLE);
                    hideContentTitles();
                    showDetailList();
                    hideBottomGroup();
                }
            }

        } else {
            if (displayPrice != 0) {
                refreshFilterState();
                setCollected(View.INVISIBLE);
                updateContentTitle();
                if (pageMode == 0) {
                    setTopBarVisibility(View.INVISIBLE);
                    showWebView();
                    PeriodGoods goods = detailData.book.periodGoods;
                    boolean trial = goods != null && goods.isAvailable();
                    if (trial) {
                        applyTrialLayout(true);
                    } else {
                        showBottomAction();
                        showBottomTrialOrGroup(true);
                    }
                } else {
                    showTopBar();
                    showDetailList();
                    showBottomGroup();
                }
            } else {
                // 调整ui状态
                expandFilterMenu();
                setTopBarVisibility(View.VISIBLE);
                setCollected(View.VISIBLE);
                hideContentTitles();
                showDetailList();
                hideBottomGroup();
            }
        }

        updateTopBar();
        updateBottomBar();

        updateOrderButton();
    }

    @Override
    protected void refreshDownloadState() {
    }

    /**
     * Top bar: the bookcase label and color follow the shelf state, and BuyCountHelper fills the
     * buy-count text from type and price.
     */
    private void updateTopBar() {
        if (detailData.isOnShelf()) {
            ViewUtils.setText(tvTopBookcase, R.string.sts_11025, BaseApplication.instance.bookshelfTitle);
            tvTopBookcase.setTextColor(getResources().getColor(R.color.white_trans));
        } else {
            ViewUtils.setText(tvTopBookcase, getString(R.string.sts_13060, BaseApplication.instance.bookshelfTitle));
            tvTopBookcase.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
        }
        BuyCountHelper.setBuyCount(tvTopBuyCount, detailData.book.bookType, displayPrice, BaseApplication.instance, detailData);
    }

    /**
     * displayPrice 0, 1 and 2 each pick a different action label; for 2 the book's price is
     * formatted into the label string. Any other value leaves the label unchanged.
     */
    private void updateBottomBar() {
        if (detailData.isOnShelf()) {
            ViewUtils.setText(tvBotBookcase, R.string.sts_11025, BaseApplication.instance.bookshelfTitle);
            tvBotBookcase.setTextColor(getResources().getColor(R.color.c_9e9e9e));
        } else {
            ViewUtils.setText(tvBotBookcase, getString(R.string.sts_13060, BaseApplication.instance.bookshelfTitle));
            tvBotBookcase.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.blue));
        }

        if (displayPrice == 0) {
            ViewUtils.setText(tvBotAction, R.string.sts_11027);
        } else if (displayPrice == 1) {
            ViewUtils.setText(tvBotAction, R.string.sts_12006);
        } else if (displayPrice == 2) {
            double pp = ViewUtils.getPrice(detailData.book);
            String p = String.format(getString(R.string.sts_130591), pp);
            SpannableString span = new SpannableString(p);
            span.setSpan(new AbsoluteSizeSpan(15, true),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ViewUtils.setText(tvBotAction, span.toString());
        }

        BuyCountHelper.setBuyCount(tvContentBuyCount, detailData.book.bookType, displayPrice, BaseApplication.instance, detailData);
    }

    private void updateFreeFlag() {
        // Null-safe: a missing detail or book counts as not free.
        isFreeBook = detailData != null && detailData.book != null && detailData.freeFlag == 1;
    }

    /**
     * Free books force list mode and lock it; other books unlock the filter but keep the current
     * pageMode.
     */
    private void refreshFilterState() {
        if (isFreeBook) {
            expandFilterMenu();
        } else {
            filterLocked = false;
        }
    }

    /**
     * Sets list mode and the lock together; callers such as refreshButtons then lay out the list
     * views.
     */
    private void expandFilterMenu() {
        pageMode = 1;
        filterLocked = true;
    }

    /**
     * Shows or hides the filter button, filter count and order button together.
     */
    private void setCollected(int visibility) {
        btnFilter.setVisibility(visibility);
        tvFilterCount.setVisibility(visibility);
        btnOrder.setVisibility(visibility);
    }

    private void showDetailList() {
        rvDetail.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void hideContentTitles() {
        tvContentTitle.setVisibility(View.INVISIBLE);
        tvContentBuyCount.setVisibility(View.INVISIBLE);
    }

    /**
     * Both modes show the title, but only pageMode 0 also shows the buy count.
     */
    private void updateContentTitle() {
        tvContentTitle.setVisibility(View.VISIBLE);
        if (pageMode == 0) {
            tvContentBuyCount.setVisibility(View.VISIBLE);
            ViewUtils.setText(tvContentTitle, R.string.s0015);
        } else {
            tvContentBuyCount.setVisibility(View.INVISIBLE);
            ViewUtils.setText(tvContentTitle, R.string.s0014);
        }
    }

    private void updateOrderButton() {
        if (orderDesc) {
            ViewUtils.setText(tvOrder, R.string.sts_11041);
            ivOrder.setImageResource(R.mipmap.ic_special_order_desc);
        } else {
            ViewUtils.setText(tvOrder, R.string.sts_11040);
            ivOrder.setImageResource(R.mipmap.ic_special_order_asc);
        }
    }

    private void showWebView() {
        rvDetail.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the button group and calls the activity's runPendingSync, as the free-book branch of
     * showBottomGroup also does.
     */
    private void hideBottomGroup() {
        btnGroup.setVisibility(View.GONE);
        activity.runPendingSync();
    }

    /**
     * Free books hide the group. Otherwise a displayPriceResult of 2 selects the trial layout. If
     * period goods are available, the trial/double layout is used; otherwise the action button
     * stays and the guidelines switch between the trial and non-trial positions.
     */
    private void showBottomGroup() {
        if (isFreeBook) {
            btnGroup.setVisibility(View.GONE);
            activity.runPendingSync();
        } else {
            btnGroup.setVisibility(View.VISIBLE);
            activity.replayPendingQr();

            boolean selectTrial = displayPriceResult == 2;
            PeriodGoods goods = detailData.book.periodGoods;
            boolean trial = goods != null && goods.isAvailable();
            if (trial) {
                applyTrialLayout(selectTrial);
            } else {
                showBottomAction();
                if (selectTrial) {
                    showTrialGuideline();
                } else {
                    setTrialGuidelinesHidden();
                }
            }
        }
    }

    private void showBottomAction() {
        tvBotAction.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bottom group and sets the guidelines; the action button's own visibility is not
     * touched here.
     */
    private void showBottomTrialOrGroup(boolean isTrialVisible) {
        btnGroup.setVisibility(View.VISIBLE);
        activity.replayPendingQr();
        if (isTrialVisible) {
            showTrialGuideline();
        } else {
            setTrialGuidelinesHidden();
        }
    }

    /**
     * The buy count always shows; the bookcase button only for free books.
     */
    private void showTopBar() {
        tvTopBuyCount.setVisibility(View.VISIBLE);
        tvTopBookcase.setVisibility(isFreeBook ? View.VISIBLE : View.INVISIBLE);
    }

    private void setTopBarVisibility(int visibility) {
        tvTopBookcase.setVisibility(visibility);
        tvTopBuyCount.setVisibility(visibility);
    }

    /**
     * Hides the action button. isDouble puts the left guideline at 0.5 with the trial button
     * showing; otherwise it goes to 1.0 and the trial button is hidden. The right guideline is 0.5
     * in both cases.
     */
    private void applyTrialLayout(boolean isDouble) {
        btnGroup.setVisibility(View.VISIBLE);
        activity.replayPendingQr();
        tvBotAction.setVisibility(View.INVISIBLE);
        if (isDouble) {
            btnBotTrial.setVisibility(View.VISIBLE);
            glLeft.setGuidelinePercent(0.5f);
        } else {
            btnBotTrial.setVisibility(View.INVISIBLE);
            glLeft.setGuidelinePercent(1.0f);
        }
        glRight.setGuidelinePercent(0.5f);
    }

    /**
     * Guidelines at 25% and 75% of the width, with the trial button shown.
     */
    private void showTrialGuideline() {
        glLeft.setGuidelinePercent(0.25f);
        glRight.setGuidelinePercent(0.75f);
        btnBotTrial.setVisibility(View.VISIBLE);
    }

    /**
     * Guidelines at 50% and 100%, and the trial button is GONE, so it takes no space.
     */
    private void setTrialGuidelinesHidden() {
        glLeft.setGuidelinePercent(0.5f);
        glRight.setGuidelinePercent(1.0f);
        btnBotTrial.setVisibility(View.GONE);
    }

    /**
     * Opens the filter panel just under the content title row. The top margin is the row's screen
     * y plus the bar height minus the status bar height; for example, y=600, bar 144 and status
     * bar 72 give 672 px. Closing it only hides the panel.
     */
    private void toggleFilterGroup() {
        if (groupFilter.getVisibility() == View.VISIBLE) {
            groupFilter.setVisibility(View.GONE);
        } else {
            int[] location = new int[2];
            groupContentTitle.getLocationOnScreen(location);
            int bottom = location[1];
            ((ViewGroup.MarginLayoutParams) rvFilter.getLayoutParams())
                    .topMargin  = bottom + barHeight - statusBarHeightPx;
            groupFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the price is 1 or 2 and displayPriceResult is 2, it collapses the sticky header and
     * scrolls the list as far as it goes. The nested post lets the collapse lay out before
     * scrolling, and RecyclerView stops scrollBy(0, Integer.MAX_VALUE) at the last row.
     * trialScrolled stops this from repeating on each refresh.
     */
    void reloadDetail() {
        if (!trialScrolled) {
            if (displayPrice == 2 || displayPrice == 1) {
                if (displayPriceResult == 2) {
                    nsll.post(() -> {
                        nsll.collapse();

                        rvDetail.post(() -> rvDetail.scrollBy(0, Integer.MAX_VALUE));
                    });

                    trialScrolled = true;
                }
            }

        }
    }

    /**
     * Logs the end of the view with the same openTimestamp as the open statistic; nothing is
     * logged if the book is null.
     */
    public void onQuitViewer() {
        Book book = detailData.book;
        if (book != null) {
            StatisticLogger.logBookView(false, book.id, book.companyId, 0, openTimestamp, book.isPurchased(),
                    book.bookType, 1, book.getStatisticType());
        }
    }

    /**
     * Called with loaded detail data. A null detail sends the user back. autoOpen takes precedence
     * over forceOpenMenu, and both set list mode before refreshButtons lays out the page. The
     * filter list and WebView content load after the layout, and the open statistic is sent only
     * once.
     */
    @Override
    protected void refreshData(boolean checkAutoBuy) {
        if (detailData == null) {
            onDetailError();
            return;
        }

        // 显示容器view
        nsll.setVisibility(View.VISIBLE);

        // 显示课程名字
        ViewUtils.setText(tvTitle, detailData.book.name);
        ViewUtils.setText(tvTitleBgTitle, detailData.book.name);
        ViewUtils.setText(tvSubTitle, detailData.book.subtitle);

        // The background URL is the app base URL and the detail's relative background path joined
        // by one slash.
        String bg = BaseApplication.instance.appInfo.baseUrl + "/" + detailData.backgroundPath;
        ImageHelper.loadNetworkImageByType(ivBG, bg, -1);

        if (detailData.book.canShare()) {
            btnTitleBgShare.setVisibility(View.VISIBLE);
            stb.showShareButton(true);
        } else {
            stb.hideShareButton();
            btnTitleBgShare.setVisibility(View.INVISIBLE);
        }

        if (autoOpen) {
            directClose = true;
            // 强制打开菜单
            pageMode = 1;
            // 更新界面
            reloadDetail();
        } else if (forceOpenMenu) {
            pageMode = 1;
            // 重置
            forceOpenMenu = false;
            // 更新界面
            reloadDetail();
        }

        refreshButtons();

        selectDefaultFilter(checkAutoBuy);

        loadWebContent(checkAutoBuy);

        // 自动拉起阅读
        if (autoOpen) {
            // Delayed 100 ms so the page layout is applied before the reader opens.
            tvBotAction.postDelayed(() -> BookManager.getInstance().openBookItem(activity, detailData.book), 100);
        }

        autoOpen = false;

        // 统计
        if (!statisticReported) {
            reportStatistics();
            statisticReported = true;
        }
    }

    /**
     * WebView is also released in onDestroyView; releaseWebView nulls the field, so the second
     * call does nothing.
     */
    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    /**
     * Picks the cancel statistic or the add statistic from the current shelf state; ClickGuard
     * drops rapid repeat taps.
     */
    @OnClick(R.id.tv_bot_btn_add_bookcase)
    public void onBookcaseClick() {
        if (ClickGuard.isFastClick()) return;
        if (detailData.isOnShelf()) {
            logCancelStat();
        } else {
            logAddStat();
        }
    }

    /**
     * displayPrice selects the action: 0 goes to the trial path, which does its own fast-click
     * check, 1 goes back to the store, and 2 opens the book detail.
     */
    @OnClick(R.id.tv_act_btn)
    public void onActionClick() {
        if (displayPrice == 0) {
            // Trial
            onTrialClick();
        } else if (displayPrice == 1) {
            if (ClickGuard.isFastClick()) return;
            backToBookStore();
        } else if (displayPrice == 2) {
            if (ClickGuard.isFastClick()) return;
            openBookDetail();
        }
    }

    /**
     * Outside list mode it switches to the list and redraws; if the list is already showing, it
     * resets trialScrolled so reloadDetail may scroll again. The position map is rebuilt after
     * either path.
     */
    @OnClick(R.id.btn_bot_trial)
    public void onTrialClick() {
        if (ClickGuard.isFastClick()) return;
        if (pageMode == 1) {
            trialScrolled = false;
        } else {
            pageMode = 1;
            refreshButtons();
        }
        reloadDetail();

        loadLessonPositions(false);
    }

    /**
     * Flipping the order changes row positions, so the lessonNo-to-position map must be rebuilt
     * afterwards.
     */
    @OnClick(R.id.btn_order)
    public void onBtnOrderClick() {
        if (ClickGuard.isFastClick()) return;
        orderDesc = !orderDesc;
        detailAdapter.setOrderDesc(orderDesc);
        updateOrderButton();

        loadLessonPositions(false);
    }

    @OnClick(R.id.group_filter)
    public void onBtnFilterClick() {
        if (ClickGuard.isFastClick()) return;
        toggleFilterGroup();
    }

    /**
     * A tap on the panel's backdrop closes it.
     */
    @OnClick(R.id.fl_menu_filter)
    public void onGroupFilterClick() {
        if (ClickGuard.isFastClick()) return;
        groupFilter.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_top_vip)
    public void onVipClick() {
        VIPFragment.showVIPCenterDefault(activity.getSupportFragmentManager());
    }

    /**
     * Collapses the header, then looks up the last-played lesson in the position map. If the
     * lesson is found, it scrolls that row to the top (offset 0) and slides the button out. A
     * missing lesson (-1) does nothing beyond the collapse.
     */
    @OnClick(R.id.btn_gps)
    public void onClickGPS() {
        if (ClickGuard.isFastClick()) return;
        nsll.smoothCollapse();
        int index = lessonPositionMap.get(lastRecordIndex, -1);
        int offset = 0;
        if (index >= 0) {
            if (detailLayoutManager != null) {
                detailLayoutManager.scrollToPositionWithOffset(index, offset);
                animateGpsButton(false);
            }
        }
    }

    private void setLessonDownloadState(int position, int downloadState) {
        DurationFormatter.updateDownloadState(position, downloadState, detailData.book, detailAdapter);
    }

    private void updateLessonProgress(int position, int progress) {
        DurationFormatter.updateDownloadProgress(position, progress, detailData.book, detailAdapter);
    }

    /**
     * A finished download sets the lesson's progress to 100 and its state to 3, for the matching
     * book only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadEvent event) {
        if (LessonDownloadEvent.matches(event, detailData)) {
            updateLessonProgress(event.lessonNo, 100);
            setLessonDownloadState(event.lessonNo, 3);
        }
    }

    /**
     * Only book-level states 5 and 2 refresh all lesson download states; other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(BookDownloadEvent event) {
        if (detailData != null && detailData.book != null) {
            if (event.bookId == detailData.book.id) {
                int st = event.state;
                if (st == 5 || st == 2)
                    DurationFormatter.refreshDownloadStates(detailData.book.lessons, detailAdapter, false);
            }
        }
    }

    /**
     * A filter cell tap arrives as an EventBus event; it marks the cell selected, then rebuilds
     * the list for that filter without the auto-buy check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterItemClick(ItemDataHolder holder) {
        SpecialFilter item = holder.item;
        selectFilterNode(item);
        applyFilterNode(item, false);
    }

    /**
     * Work runs on the computation thread, then the adapter refresh and map rebuild run on the
     * main thread. A type-one event records the lesson as last played, clears the first lesson
     * marked playing and marks the matching lesson with playState 1. A type-two event only clears
     * the first playing lesson. Errors are logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLessonPlayStart(TypedMediaItem typedItem) {
        compositeDisposable.add(Completable.create(emitter -> {
            if (typedItem.isTypeOne()) {
                MediaItem2 mediaItem = typedItem.media;
                if (mediaItem != null && detailData != null && detailData.book != null) {
                    int index = mediaItem.lessonNo;

                    // Also updates book.lastLessonId, so the GPS button and the book's last lesson
                    // agree.
                    lastRecordIndex = detailData.book.lastLessonId = index;
                    List<MediaItem2> lessonList = detailData.book.lessons;
                    for (MediaItem2 lesson : lessonList) {
                        if (lesson.isPlaying()) {
                            lesson.playState = 0;
                            break;
                        }
                    }
                    for (MediaItem2 lesson : detailData.book.lessons) {
                        if (lesson.lessonNo == typedItem.media.lessonNo) {
                            lesson.playState = 1;
                            break;
                        }
                    }
                }
            } else if (typedItem.isTypeTwo()) {
                if (detailData != null && detailData.book != null) {
                    List<MediaItem2> lessonList = detailData.book.lessons;
                    for (MediaItem2 lesson : lessonList) {
                        if (lesson.isPlaying()) {
                            lesson.playState = 0;
                            break;
                        }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            detailAdapter.notifyDataSetChanged();
            loadLessonPositions(false);
        }, LogFiles::logError));
    }

    // 筛选分类
    //--------------------------

    private void selectFilterNode(SpecialFilter fo) {
        if (detailData.book.filters == null) return;
        if (fo.selected) return;

        for (SpecialFilter f2 : detailData.book.filters) {
            f2.selected = f2.nodeId == fo.nodeId && f2.subId == fo.subId
                    && f2.mainId == fo.mainId;
        }
        toggleFilterGroup();
        filterAdapter.setData(detailData.book.filters);
    }

    /**
     * Records the node and its label, then picks the lessons to show. nodeId 0, or a displayPrice
     * of 1 or 2, shows every lesson. Otherwise lessons are filtered by the main id; a subId of
     * Integer.MAX_VALUE means any sub id. Rows are collected on the computation thread and handed
     * on when the stream completes.
     */
    @SuppressLint("CheckResult")
    private void applyFilterNode(SpecialFilter fo, boolean checkAutoBuy) {
        if (fo == null) return;

        selectedFilterNode = fo;
        updateFilterLabel(fo);

        if (fo.nodeId == 0 || displayPrice == 2
                || displayPrice == 1) {
            refreshFilterList(checkAutoBuy, detailData.book.lessons);
            return;
        }

        List<MediaItem2> loadData = new ArrayList<>();

        filterDisposable = io.reactivex.Observable.fromIterable(detailData.book.lessons)
                .filter(media -> {
                    if (selectedFilterNode.subId == Integer.MAX_VALUE)
                        return media.mainFilterId == selectedFilterNode.mainId;
                    return media.mainFilterId == selectedFilterNode.mainId
                            && media.subFilterId == selectedFilterNode.subId;
                })
                .subscribeOn(Schedulers.computation())
                .doOnComplete(() -> refreshFilterList(checkAutoBuy, loadData))
                .subscribe(loadData::add, LogFiles::logError);
    }

    /**
     * nodeId 0 shows the "all" text. subId Integer.MAX_VALUE shows the main id alone; any other
     * sub id shows both ids.
     */
    private void updateFilterLabel(SpecialFilter fo) {
        if (fo.nodeId == 0) {
            ViewUtils.setText(tvFilter, getString(R.string.all));
        } else {
            if (fo.subId == Integer.MAX_VALUE) {
                ViewUtils.setText(tvFilter, getString(R.string.sts_11038, fo.mainId));
            } else {
                ViewUtils.setText(tvFilter, getString(R.string.sts_11039, fo.mainId, fo.subId));
            }
        }
    }

    /**
     * Hops to the UI thread because the filtered path completes on a computation thread. It sets
     * rows and the count text, then rebuilds the position map. Nothing happens if activity is
     * null.
     */
    private void refreshFilterList(boolean checkAutoBuy, List<MediaItem2> loadData) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                detailAdapter.setData(loadData, detailData.book, orderDesc);
                String format = getResources().getString(R.string.sts_11037, loadData.size());
                ViewUtils.setText(tvFilterCount, format);
                loadLessonPositions(checkAutoBuy);
            });
        }
    }

    /**
     * Rebuilds the map off the main thread, then updates the GPS button on the main thread.
     * loadNow=true moves the button without animation.
     */
    @SuppressLint("CheckResult")
    private void loadLessonPositions(boolean loadNow) {
        compositeDisposable.add(Completable.create(e -> {
            lessonPositionMap = buildPositionMap();
            e.onComplete();
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateGpsButton(loadNow), LogFiles::logError));
    }

    /**
     * Uses each lesson's own position field, not its list index. If two lessons share a lessonNo,
     * the later one wins. Returns null for a missing adapter or empty data, which updateGpsButton
     * treats as hidden.
     */
    private SparseIntArray buildPositionMap() {
        if (detailAdapter != null) {
            List<MediaItem2> data = detailAdapter.getData();
            if (ListUtils.isNotEmpty(data)) {
                SparseIntArray map = new SparseIntArray();
                for (MediaItem2 lesson : data) {
                    map.put(lesson.lessonNo, lesson.position);
                }
                return map;
            }
        }
        return null;
    }

    /**
     * Nothing happens for a book with no lessons or no filters. When auto-buy is checked, nothing
     * was selected before, or the old node is gone (contains uses equals), the first filter
     * flagged selected in the book data is used. Otherwise the old node is re-applied. If no
     * filter is flagged, sf stays null and applyFilterNode returns early.
     */
    @SuppressLint("CheckResult")
    private void selectDefaultFilter(boolean checkAutoBuy) {
        List<MediaItem2> list = detailData.book.lessons;
        if (list != null && !list.isEmpty()) {
            // 如果可以、选中上次的分类
            if (detailData.book.filters.isEmpty()) return;

            SpecialFilter sf = null;
            if (checkAutoBuy || selectedFilterNode == null || !detailData.book.filters.contains(selectedFilterNode)) {
                filterAdapter.setData(detailData.book.filters);

                for (SpecialFilter f : detailData.book.filters) {
                    if (f.selected) {
                        sf = f;
                        break;
                    }
                }
            } else {
                sf = selectedFilterNode;
                selectFilterNode(selectedFilterNode);
            }

            applyFilterNode(sf, checkAutoBuy);
        }
    }

    /**
     * Keeps the button off-screen (translationX = gpsWidth) outside list mode, with no last
     * lesson, or with no map entry. If the lesson's row is fully visible, the button slides out.
     * If the row is not fully visible, or its top is below the screen height, the button slides
     * in.
     */
    private void updateGpsButton(boolean load) {
        if (btnGPS == null) return;
        if (pageMode != 1 || detailAdapter == null || lastRecordIndex == -1 || lessonPositionMap == null) {
            btnGPS.setTranslationX(gpsWidth);
            return;
        }
        int index = lessonPositionMap.get(lastRecordIndex, -1);
        if (index == -1) {
            btnGPS.setTranslationX(gpsWidth);
            return;
        }
        boolean hide = true;
        int first = detailLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = detailLayoutManager.findLastCompletelyVisibleItemPosition();
        if (index >= first && index <= last) {
            hide = false;
        }
        LinearLayoutManager layoutManager = detailLayoutManager;
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (location[1] > screenHeightPx) {
                    hide = true;
                }
            }
        }

        if (hide) {
            showGpsButton(load);
        } else {
            animateGpsButton(load);
        }
    }

    /**
     * Slides the button out to gpsWidth. now=true sets it at once; otherwise any slide-in
     * animation is ended first, and nothing starts if the button is already out or the slide-out
     * is running.
     */
    private void animateGpsButton(boolean now) {
        if (now) {
            btnGPS.post(() -> btnGPS.setTranslationX(gpsWidth));
        } else {
            btnGPS.post(() -> {
                if (hideGpsAnimator != null && hideGpsAnimator.isRunning())
                    hideGpsAnimator.end();
                if (btnGPS.getTranslationX() >= gpsWidth) return;
                if (showGpsAnimator == null) {
                    showGpsAnimator = ObjectAnimator.ofFloat(btnGPS, "translationX", 0, gpsWidth)
                            .setDuration(300);
                } else if (showGpsAnimator.isRunning()) return;
                showGpsAnimator.start();
            });
        }
    }

    /**
     * Mirrors animateGpsButton for the inward slide to 0: it ends a running slide-out first and
     * skips if the button is already in place or already animating.
     */
    private void showGpsButton(boolean now) {
        if (now) {
            btnGPS.post(() -> btnGPS.setTranslationX(0));
        } else {
            btnGPS.post(() -> {
                if (showGpsAnimator != null && showGpsAnimator.isRunning())
                    showGpsAnimator.end();
                if (btnGPS != null) {
                    if (btnGPS.getTranslationX() <= 0) return;
                    if (hideGpsAnimator == null) {
                        hideGpsAnimator = ObjectAnimator.ofFloat(btnGPS, "translationX", gpsWidth, 0)
                                .setDuration(300);
                    } else if (hideGpsAnimator.isRunning()) return;
                    hideGpsAnimator.start();
                }
            });
        }
    }
    //--------------------------

    // WebView
    //--------------------------

    private void loadWebContent(boolean checkAutoBuy) {
        // Reads the "value" field from the introduction JSON and runs it through processContent.
        // It loads the result into the WebView on the main thread. Any empty value along the way
        // returns without emitting, so the WebView is left unchanged. JSON errors go to LogFiles.
        webDisposable = Single.<String>create(e -> {
            if (TextUtils.isEmpty(detailData.introduction)) return;
            JSONObject object = new JSONObject(detailData.introduction);
            String content = object.optString("value");
            if (TextUtils.isEmpty(content)) return;
            content = WebViewHelper.processContent(content);

            if (TextUtils.isEmpty(content)) {
                return;
            }

            e.onSuccess(content);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(content -> WebViewHelper.loadContent(webView, content), LogFiles::logError);
    }

    /**
     * Safe to call twice: the field is nulled after destroy.
     */
    private void releaseWebView() {
        if (webView != null) {
            WebViewHelper.destroy(webView);
            webView = null;
        }
    }
    //--------------------------

    @Override
    protected void onHidden() {
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onShown() {
        WebViewHelper.resumeWebView(webView);
    }

    /**
     * Sends the open statistic with the same timestamp later used by onQuitViewer, then starts
     * PointIntentService with action 10.
     */
    private void reportStatistics() {
        Book book = detailData.book;
        if (book != null) {
            StatisticLogger.logBookView(true, book.id, book.companyId, 0, openTimestamp, book.isPurchased()
                    , book.bookType, 1, book.getStatisticType());
            PointIntentService.startAction(10, 0L);
        }
    }

    /**
     * Unregisters listeners and disposes jobs before unbinding. Pending callbacks would otherwise
     * touch views after unbind. clear() keeps compositeDisposable usable while disposing its jobs.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        if (webDisposable != null && !webDisposable.isDisposed()) webDisposable.dispose();
        if (filterDisposable != null && !filterDisposable.isDisposed()) filterDisposable.dispose();
        nsll.setCallback(null);
        nsll.setContentScrollListener(null);
        compositeDisposable.clear();
        releaseWebView();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        actionHelper = null;
        super.onDetach();
    }

    /**
     * Inner class, so it reads detailData directly. It ignores broadcasts with no action, no book
     * id or lesson number (-1), or another book's id. Each lesson action maps to a download state:
     * start 1, stop 2, wait 4, error 5. A progress broadcast only sets the percentage, defaulting
     * to 0.
     */
    class LessonDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            int paramBookId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
            int paramLessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
            if (paramBookId == -1) return;
            if (detailData == null) return;
            if (detailData.book == null) return;
            if (paramBookId != detailData.book.id) return;
            if (paramLessonNo == -1) return;

            switch (action) {
                // 更新下载进度
                case "lesson_download_start":
                    setLessonDownloadState(paramLessonNo, 1);
                    break;
                case "lesson_download_update_progress":
                    int progress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                    updateLessonProgress(paramLessonNo, progress);
                    break;
                case "lesson_download_stop":
                    setLessonDownloadState(paramLessonNo, 2);
                    break;
                case "lesson_download_error":
                    setLessonDownloadState(paramLessonNo, 5);
                    break;
                case "lesson_download_wait":
                    setLessonDownloadState(paramLessonNo, 4);
                    break;
            }

        }
    }

    /**
     * Slows smooth scrolling: speed is 150 ms per inch, so at 480 dpi it takes about 0.31 ms per
     * pixel, or about 312 ms for 1000 px.
     */
    class SmoothLinearLayoutManager extends LinearLayoutManager {

        public SmoothLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
            LinearSmoothScroller smoothCloudScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 150f / displayMetrics.densityDpi;
                }
            };
            smoothCloudScroller.setTargetPosition(position);
            startSmoothScroll(smoothCloudScroller);
        }
    }
}
