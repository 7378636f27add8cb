/*
 * Shows the signed-in user's rebate summary and a date-grouped list of incomes and checkouts, and
 * starts a checkout through WeChat authorization. Loading runs off the main thread: loadData asks
 * the database whether a refresh is due, then either fetches remotely through loadRemoteData or
 * reads rows in loadLocalData. loadLocalData fills the shared summary and stickyItems fields
 * before refreshViews draws them on the main thread. A PromoDataEvent re-runs the local read, and
 * checkout results arrive as TitleMessageHolder and FlagHolder events. Subscriptions, event
 * registration and view bindings are all released in onDestroyView.
 */
package com.bravano.vvportal.promo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadContainer;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItem;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItemDecoration;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItemListener;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.fragment.dialog.PromoHelperDialog;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.holder.PromoDataEvent;
import com.bravano.vvportal.holder.FlagHolder;
import com.bravano.vvportal.holder.TitleMessageHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.promo.dao.RebateCashDao;
import com.bravano.vvportal.promo.dao.RebateCheckoutDao;
import com.bravano.vvportal.promo.dao.RebateIncomeDao;
import com.bravano.vvportal.promo.model.PromoEntry;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.promo.model.RebateCash;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.bookopen.ThirdPartyLogin;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Single;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PromoFragment extends BaseFragment {

    /**
     * Host activity, cast once on attach; later code calls its toast, theme and runOnUiThread
     * methods, so the host must be a BaseAppActivity.
     */
    private BaseAppActivity activity;
    private Unbinder unbinder;
    private PromoAdapter adapter;
    /**
     * Holds every subscription started here; cleared in onDestroyView so no callback reaches a destroyed
     * view.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private FragmentCallback callback;

    /**
     * Rows for the adapter, header entries and item entries in display order. They are written on
     * an io thread by loadLocalData and read on the main thread by refreshViews. Because the
     * instance is retained, they outlive the view and let onCreateView redraw without reloading.
     */
    private List<StickyItem<PromoEntry>> stickyItems;
    /**
     * Totals for the current user: remainder, this month and all-time rebate, read by the header
     * texts and by the checkout path.
     */
    private RebateCash summary;
    /**
     * 23sp converted to pixels in onCreate, used for the enlarged first line of both income texts.
     */
    private float textSizePx;

    @BindView(R.id.pft_promo)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_promo)
    RecyclerView rv;
    @BindView(R.id.srl_promo)
    SmartRefreshLayout srl;

    @BindView(R.id.iv_promo_logo)
    CircleImageView ivLogo;
    @BindView(R.id.tv_promo_checkout)
    View btnCheckout;
    @BindView(R.id.tv_promo_logo)
    TextView tvLogo;
    @BindView(R.id.tv_promo_balance)
    TextView tvBalance;
    @BindView(R.id.tv_promo_income_month)
    TextView tvIncomeMonth;
    @BindView(R.id.tv_promo_income_all)
    TextView tvIncomeAll;

    @BindView(R.id.shc_promo)
    StickyHeadContainer stickyHeadContainer;
    @BindView(R.id.sticky_header_promo)
    StickyHeaderLayout stickyHeaderLayout;

    @BindView(R.id.tv_promo_sticky_header_data)
    TextView tvStickyHeaderData;

    /**
     * Dividing by one with scale 2 and HALF_UP only rounds section totals to two places, e.g.
     * 3.456 becomes 3.46.
     */
    BigDecimal divisor = new BigDecimal("1");
    /**
     * Two-decimal pattern, e.g. 12.5 is shown as 12.50; it is also passed to the DAOs for
     * formatting item prices.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Read once in onCreate. When false, wxApi stays null and the checkout button does nothing,
     * even with enough balance.
     */
    private boolean wxEnabled;
    private IWXAPI wxApi;

    public static PromoFragment newInstance() {
        Bundle args = new Bundle();
        PromoFragment fragment = new PromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = ((BaseAppActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, DeviceUtil.getDisplayMetrics());

        // Keeps this instance across configuration changes, so stickyItems and summary survive and
        // onCreateView can redraw from them.
        setRetainInstance(true);

        wxEnabled = LoginConfig.isWeChatEnabled();

        if (wxEnabled) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "-1", true);
            wxApi.registerApp("-1");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        unbinder = ButterKnife.bind(this, view);
        disposables = new io.reactivex.disposables.CompositeDisposable();

        // Consuming every touch on the root keeps taps from reaching views behind this fragment.
        view.setOnTouchListener((v, event) -> true);

        initViews();

        // Registered here and unregistered in onDestroyView, so event handlers run only while a
        // view exists.
        EventBus.getDefault().register(this);

        // Both fields set means a previous view of this retained instance already loaded data;
        // otherwise load and let the cache decide the source.
        if (stickyItems != null && summary != null) {
            refreshViews();
        } else {
            loadData(false);
        }

        return view;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        initTitleAndHeader();
        String logoUrl = ImageHelper.getUserHtmlUrl();
        ImageHelper.loadFragmentImage(R.mipmap.ic_member_head_def, this, ivLogo, logoUrl);
        String userName = BaseApplication.instance.userInfo.nickName;
        // Names longer than six characters are cut to six plus an ellipsis, e.g. a ten-letter name
        // keeps its first six letters followed by "...".
        if (userName.length() > 6) userName = userName.substring(0, 6) + "...";
        ViewUtils.setText(tvLogo, userName);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fills the pinned header with the entry at the position being pinned. The null checks
        // cover positions without data and a header view that is already unbound.
        stickyHeadContainer.setDataCallback(pos -> {
            StickyItem<PromoEntry> item = adapter.getItem(pos);
            if (item != null && item.getData() != null) {
                if (tvStickyHeaderData != null) {
                    PromoStickyHeaderHolder.setHeaderText(tvStickyHeaderData, item.getData());
                }
            }
        });
        StickyItemDecoration itemDecoration = new StickyItemDecoration(stickyHeadContainer, 2);
        itemDecoration.setListener(new StickyItemListener() {
            @Override
            public void onStickyHide() {
                if (stickyHeadContainer != null) {
                    stickyHeadContainer.reset();
                    stickyHeadContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStickyShow(int pos) {
                if (stickyHeadContainer != null) {
                    stickyHeadContainer.scrollChild(pos);
                    stickyHeadContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        rv.addItemDecoration(itemDecoration);
        adapter = new PromoAdapter(getActivity());
        rv.setAdapter(adapter);

        // Pull-to-refresh always goes remote; refreshViews or the offline branch of loadRemoteData
        // ends the refresh animation.
        srl.setOnRefreshListener(refreshLayout -> loadData(true));
    }

    @OnClick(R.id.iv_promo_help)
    public void onHelpClick() {
        showHelpDialog();
    }

    private void showHelpDialog() {
        PromoHelperDialog.newInstance().show(getActivity().getSupportFragmentManager(), "ALERT_PROMO");
    }

    private void initTitleAndHeader() {
        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        // callback must be set through setCallback before the title's return action fires, because
        // this handler calls it directly.
        pft.setPTFReturnCallback(() -> callback.onReturnClick());

        stickyHeaderLayout.setCallback(new StickyHeaderLayout.ScrollCallback() {
            @Override
            public void onScrollDown() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).showMediaCtlFragment();
                }
            }

            @Override
            public void onScrollUp() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
                }
            }
        });
    }

    /**
     * Reads the summary and both the income and checkout rows for the current user on an io
     * thread, then merges, sorts and groups them into sections. The results go into summary and
     * stickyItems, and completion runs refreshViews on the main thread. The database is opened
     * here and closed in finally whether the reads succeed or throw.
     */
    final void loadLocalData() {
        disposables.add(
                io.reactivex.Completable.create(
                        emitter -> {
                            DatabaseConnection databaseConnection = DatabaseManager.getInstance().openDatabase();
                            try {
                                summary = RebateCashDao.getInstance().loadRebateCash(
                                        databaseConnection, BaseApplication.instance.userInfo.id
                                );

                                SimpleDateFormat dateFormat = DateFormats.getDateFormat();
                                SimpleDateFormat timeFormat = DateFormats.getDateFormat();
                                List<PromoItem> items = RebateIncomeDao.getInstance().loadIncomes(
                                        databaseConnection, BaseApplication.instance.userInfo.id,
                                        dateFormat, timeFormat, priceFormat
                                );
                                items.addAll(RebateCheckoutDao.getInstance().loadCheckouts(
                                        databaseConnection, BaseApplication.instance.userInfo.id,
                                        dateFormat, timeFormat, priceFormat
                                ));

                                // Sorting must come before buildSections, which only merges
                                // neighbouring items with the same time string; the order comes
                                // from PromoItem's own comparison.
                                Collections.sort(items);
                                List<PromoEntry> results = buildSections(items);

                                // Fields are assigned on the io thread before onComplete, so
                                // refreshViews sees them once it runs on the main thread.
                                stickyItems = toStickyItems(results);
                                emitter.onComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        }
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::refreshViews,
                                LogFiles::logError
                        )
        );
    }

    /**
     * Returns early until both fields are loaded. Each income string is expected to contain a
     * newline: the span enlarges the text before the first newline to textSizePx, and without one
     * the end index would be -1.
     */
    private void refreshViews() {
        if (stickyItems == null || summary == null) return;

        showBalance();
        String incomeMonthString = getString(R.string.s0047, priceFormat.format(summary.thisMonth));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(incomeMonthString);
        stringBuilder.setSpan(
                new AbsoluteSizeSpan((int) textSizePx),
                0, incomeMonthString.indexOf("\n"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        tvIncomeMonth.setText(stringBuilder);

        String incomeAllString = getString(R.string.s0048, priceFormat.format(summary.rebateTotal));
        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(incomeAllString);
        stringBuilder1.setSpan(
                new AbsoluteSizeSpan((int) textSizePx),
                0, incomeAllString.indexOf("\n"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        tvIncomeAll.setText(stringBuilder1);

        // Hands the adapter the full row list. The checkout button appears only once data exists,
        // and finishing the refresh stops a pull-to-refresh spinner.
        adapter.setItems(stickyItems);

        btnCheckout.setVisibility(View.VISIBLE);
        srl.finishRefresh();
    }

    /**
     * Also called after a successful checkout to redraw the remainder from summary.
     */
    private void showBalance() {
        ViewUtils.setText(tvBalance, getString(R.string.s0055, priceFormat.format(summary.remainder)));
    }

    // Groups the sorted items by time string; each group starts with a header entry holding its totals
    private List<PromoEntry> buildSections(List<PromoItem> itemList) {
        ArrayList<PromoEntry> results = new ArrayList<>();

        List<PromoEntry> sectionItems = new ArrayList<>();
        String firstKey = null;
        BigDecimal incomeTotal = new BigDecimal("0");
        BigDecimal checkoutTotal = new BigDecimal("0");
        int totalItems = 0;
        // Example: items timed A, A, B, where A holds an income of 1.5 and a checkout of 2 and B
        // an income of 3, give header A (2, 1.50, 2.00), the two A entries, header B (1, 3.00,
        // 0.00), then the B entry. An empty list gives an empty result.
        for (PromoItem item : itemList) {
            // The first item opens the first section.
            if (firstKey == null) firstKey = item.timeString;

            if (firstKey.equals(item.timeString)) {
                sectionItems.add(new PromoEntry(item));
                if (item.isIncome()) {
                    incomeTotal = incomeTotal.add(new BigDecimal(item.price));
                }
                else {
                    checkoutTotal = checkoutTotal.add(new BigDecimal(item.price));
                }
                totalItems++;
            } else {
                // A new time string closes the running section before its totals are reset.
                addSection(results, sectionItems, firstKey, incomeTotal, checkoutTotal, totalItems);

                firstKey = item.timeString;
                incomeTotal = new BigDecimal("0");
                checkoutTotal = new BigDecimal("0");
                totalItems = 0;
                // Clearing is harmless here because addSection already copied the entries into
                // results with addAll.
                sectionItems.clear();
                sectionItems.add(new PromoEntry(item));
                if (item.isIncome()) {
                    incomeTotal = incomeTotal.add(new BigDecimal(item.price));
                } else {
                    checkoutTotal = checkoutTotal.add(new BigDecimal(item.price));
                }
                totalItems++;
            }
        }
        // The last section has no following item to close it, so it is flushed here.
        if (!sectionItems.isEmpty()) {
            addSection(results, sectionItems, firstKey, incomeTotal, checkoutTotal, totalItems);
        }

        return results;
    }

    /**
     * Appends a header entry holding the time, item count and both totals rounded to two places,
     * followed by that section's item entries.
     */
    private void addSection(List<PromoEntry> results,
                            List<PromoEntry> sectionItems,
                            String time,
                            BigDecimal incomeTotal,
                            BigDecimal checkoutTotal,
                            int totalItems) {
        incomeTotal = incomeTotal.divide(divisor, 2, RoundingMode.HALF_UP);
        checkoutTotal = checkoutTotal.divide(divisor, 2, RoundingMode.HALF_UP);
        results.add(new PromoEntry(time, totalItems, incomeTotal.toString(), checkoutTotal.toString()));
        results.addAll(sectionItems);
    }

    /**
     * Needs summary to be loaded. With a remainder of 10 or more it starts WeChat authorization
     * when enabled; otherwise it shows a toast.
     */
    @OnClick(R.id.tv_promo_checkout)
    public void onCheckoutClick() {
        if (summary.remainder >= Double.valueOf("10")) {
            if (wxEnabled) startWeChatPay();
        } else {
            activity.showPayToastRes(R.string.s0059, false);
        }
    }

    /**
     * Checks run in order: network, WeChat installed, fast-click guard. Only after all pass is the
     * button disabled, and only onCheckoutSucceeded or onCheckoutFailed re-enables it.
     */
    private void startWeChatPay() {
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            activity.showToastRes(R.string.sts_13053);
            return;
        }

        if (ClickGuard.isFastClick()) return;

        btnCheckout.setClickable(false);

        ThirdPartyLogin.sendWXAuth(wxApi, 3);
    }

    /**
     * Wraps each entry in a StickyItem tagged with the entry's group field, keeping the same
     * order.
     */
    private List<StickyItem<PromoEntry>> toStickyItems(List<PromoEntry> items) {
        List<StickyItem<PromoEntry>> results = new ArrayList<>(items.size());
        for (PromoEntry item : items) {
            results.add(new StickyItem<>(item, item.group));
        }
        return results;
    }

    /**
     * If the remote call throws on the pool thread, it falls back to the local read. The srl null
     * check covers a view already unbound by the time the UI task runs.
     */
    private void loadRemoteData() {
        // Runs on the shared pool, so the offline notice is posted back to the main thread.
        BaseApplication.instance.threadPool.execute(() -> {
            if (NetworkUtils.isNetworkAvailable()) {
                try {
                    NetworkUtils.getRebateData(new PromoListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    loadLocalData();
                }
            } else {
                activity.runOnUiThread(() -> {
                    activity.showFeatureUnavailable();
                    if (srl != null) srl.finishRefresh();
                });
            }
        });
    }

    // forceRemote always fetches from the server; otherwise the cache decides
    private void loadData(final boolean forceRemote) {
        // The update check runs on an io thread, and because there is no observeOn, so does the
        // chosen branch. loadRemoteData hands off to the pool, and loadLocalData switches to the
        // main thread itself. An error in the check falls back to local data. The database is
        // opened even when forceRemote short-circuits needsUpdate.
        disposables.add(
                Single.<Boolean>create(
                        emitter -> {
                            DatabaseConnection databaseConnection = DatabaseManager.getInstance().openDatabase();
                            try {
                                emitter.onSuccess(forceRemote || NetworkUtils.needsUpdate(databaseConnection, 10));
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        }
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                                isUpdated -> {
                                    if (isUpdated) loadRemoteData();
                                    else loadLocalData();
                                },
                                e -> loadLocalData()
                        )
        );
    }

    /**
     * Runs on the main thread and re-reads the stored data, which refreshViews then redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(PromoDataEvent eventCenter) {
        loadLocalData();
    }

    /**
     * Re-enables the button disabled in startWeChatPay and redraws the balance from summary.
     */
    void onCheckoutSucceeded() {
        activity.showPayToastRes(R.string.s0057, true);
        btnCheckout.setClickable(true);

        showBalance();
    }

    void onCheckoutFailed() {
        activity.showPayToastRes(R.string.s0058, false);
        btnCheckout.setClickable(true);
    }

    /**
     * Main-thread checkout result: a true flag means success, and anything else means failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutEvent(FlagHolder holder) {
        if (holder.flag) onCheckoutSucceeded();
        else onCheckoutFailed();
    }

    /**
     * Runs on whichever thread posts the event. A visible holder sends a checkout request for the
     * whole remainder with the holder's title and message. A hidden holder, or a request that
     * throws, ends in onCheckoutFailed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWXAuthEvent(TitleMessageHolder holder) {
        if (holder.visible) {
            try {
                NetworkUtils.requestCheckout(String.valueOf(summary.remainder), holder.title, holder.message, new ResponseCallback() {
                    @Override
                    public void onResponse(String url, Map<String, String> parameters) {
                        // The response is stored on a pool thread. A failure there posts
                        // onCheckoutFailed to the main thread.
                        BaseApplication.instance.threadPool.execute(() -> {
                            try {
                                ActionLogger.handleCheckoutResponse(DatabaseManager.getInstance().openDatabase(),
                                        url, parameters, summary);
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.runOnUiThread(() -> onCheckoutFailed());
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCheckoutFailed();
                    }
                });
                // Returning here leaves the outcome to the response callbacks instead of the
                // failure call below.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onCheckoutFailed();
    }

    @Override
    public void onDestroyView() {
        // Clearing subscriptions first keeps a pending refreshViews from touching views that
        // unbind is about to null, and unregistering stops event handlers before that as well.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

}
