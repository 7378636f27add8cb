/*
 * Shows one series' detail page: a grid fed by SeriesDetailAdapter, a title bar, a retry view and
 * a two-button bar. onCreate reads the arguments and registers a broadcast receiver. onCreateView
 * then binds the views, builds the grid and requests the detail. The response is handed, with this
 * instance's tag and worker flag 21, to BookInfoVisibilityHelper, and the receiver listens for
 * detail actions suffixed with that same tag. Login, logout, collection, payment and viewer-exit
 * broadcasts update seriesData and re-render through refreshView. On recreation the loaded
 * seriesData comes back from the activity's ShelfDataFragment, which onSaveInstanceState fills,
 * and the saved tag is reused.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.recycler.adapter.SeriesDetailAdapter;
import com.bravano.vvportal.recyclerview.viewholder.SeriesDetailViewHolder;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;

import java.util.Map;

public class SeriesDetailFragment extends BaseFragment implements SeriesDetailViewHolder.Listener, View.OnClickListener {

    /**
     * Per-instance suffix for the two detail broadcast actions and the tag for cancelling
     * requests. It is built from the class name and the argument time, and restored on recreation
     * so replies to earlier requests still match.
     */
    private String tag;
    /**
     * -1 when the fragment has no arguments; onCreateView then neither loads nor renders.
     */
    private int seriesId;
    private String identifier;
    private String title;
    private int companyId;
    private String companyIdentifier;

    private Unbinder unbinder;

    private SuperTitleBar titleBar;
    private View loadingView;
    private RecyclerView recyclerView;
    private SeriesDetailAdapter adapter;

    @BindView(R.id.touch_layer_series_detail)
    public TouchHelperView mTouchLayer;

    private ActionReceiver actionReceiver;

    private View buttonGroup;

    private TextView leftButton;
    private TextView rightButton;

    private BookStoreActivity activity;

    private BookActionHandler dataSource;
    private FragmentCallback presenter;

    /**
     * Keeps the browse statistic to one log per page; it is saved in the instance state, so
     * recreation does not log it again.
     */
    private boolean statisticsSent = false;

    /**
     * Set when the pay flow returned the series without a purchase; the next quit_viewer broadcast
     * reloads the detail and clears it.
     */
    private boolean pendingReload;

    /**
     * Mode the right button passes to onActionClick: 2 after setRightButtonBuy, 0 after
     * setRightButtonFree, and 0 before either runs.
     */
    private int rightButtonMode;

    /**
     * Button disabled while an add-collection request runs; it is re-enabled on failure and
     * released in onDestroy.
     */
    private View pendingButton;

    /**
     * Loaded series; null until the first accepted detail success or a restore from
     * ShelfDataFragment. Its pageIndex holds the shelf state, where 1 means added.
     */
    private ContentPosition seriesData;

    private Handler handler;

    /**
     * Grid columns: 1 on phones, 2 on a pad in portrait, 3 on a pad in landscape; the span lookup
     * reads it.
     */
    private int spanCount;

    /**
     * Runs for the right button in buy mode (2). Online, it hands the series' location to the
     * activity; offline, it shows the unavailable notice instead.
     */
    private void addToBookshelf() {
        if (NetworkUtils.isNetworkAvailable())
            activity.handleMediaItemChecked(seriesData.location, "");
        else
            activity.showFeatureUnavailable();
    }

    /**
     * Full reload, passing first = true on to the response handler.
     */
    private void refreshDetail() {
        loadDetail(true);
    }

    /**
     * The two detail actions carry this instance's tag, so only replies to this fragment's own
     * requests match them; the other actions are shared names. Called once from onCreate and
     * paired with the unregister call in onDestroy.
     */
    private void registerReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("detail_success" + tag);
        filter.addAction("detail_fail" + tag);
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("series_detail_del_coll_success");
        filter.addAction("series_detail_add_coll_success");
        filter.addAction("pay_frag_get_series_success");
        filter.addAction("series_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("quit_viewer");
        BroadcastHelper.register(actionReceiver, filter);
    }

    /**
     * Dispatches on the action, then on the worker flag for the two detail actions. Collection and
     * pay results apply only when their item id equals the loaded series' id, so broadcasts about
     * other series are ignored.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // 21: detail request, 22: add collection request
            int worker = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            // A flag-22 success with IS_ADD true only shows a toast; seriesData is not changed in
            // this branch.
            if (action.equals("detail_success" + tag)) {
                if (worker == 21)
                    onDetailSuccess(intent);
                else if (worker == 22) {
                    if (intent.getBooleanExtra("IS_ADD", true))
                        activity.showToast(R.string.sts_11018);
                }
            } else if (action.equals("detail_fail" + tag)) {
                if (worker == 21)
                    showRetryView();
                else if (worker == 22) {
                    if (intent.getBooleanExtra("IS_ADD", true)) {
                        activity.showToast(R.string.sts_11019);
                        // Re-enables the button that addCollection disabled, so the user can try
                        // again.
                        if (pendingButton != null) pendingButton.setClickable(true);
                    }
                }
            } else if (action.equals("global_login_notify") || action.equals("logout_success")
            ) {
                // Reloads with the current user; if userInfo is null by then, loadDetail shows the
                // retry view instead.
                refreshDetail();
            } else if (action.equals("series_detail_del_coll_success")) {
                // States 0 and 1 are written into pageIndex, which updateShelfButton reads to pick
                // the left button's look.
                if (seriesData != null && intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == seriesData.location.id)
                    setCollectState(0);
            } else if (action.equals("series_detail_add_coll_success")) {
                if (seriesData != null && intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == seriesData.location.id)
                    setCollectState(1);
            } else if (action.equals("series_pay_success")) {
                int seriesId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                PeriodGoods goods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                if (seriesData != null && seriesId == seriesData.location.id) {
                    onPaySuccess(goods);
                }
            } else if (action.equals("pay_frag_get_series_success")) {
                ContentPosition data = (ContentPosition) intent.getSerializableExtra("KEY_WORKER_DATA");
                // Compares against the argument seriesId rather than seriesData, so this works
                // even before the detail has loaded.
                if (data == null || data.location.id != seriesId) return;
                boolean purchased = intent.getBooleanExtra("KEY_WORKER_DATA_2", false);
                if (purchased) {
                    refreshDetail();
                } else {
                    // reload once the viewer is closed
                    pendingReload = true;
                }
            } else if (action.equals("has_got_purchase")) {
                // Unlike the other reloads, this one passes first = false.
                loadDetail(false);
            } else if(action.equals("quit_viewer")) {
                if(pendingReload) {
                    refreshDetail();
                    pendingReload = false;
                }
            }
        }
    }

    /**
     * Only reveals the retry view; the list and buttons keep their last state. Clicking it reloads
     * through onClick.
     */
    private void showRetryView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after bindViews. The share action does nothing until seriesData with a location has
     * been loaded.
     */
    private void bindListeners() {
        loadingView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                presenter.goBack();
            }

            @Override
            public void onShareClick() {
                if (null != seriesData && null != seriesData.location) {
                    AlertDialogHelper.show(getActivity().getSupportFragmentManager(), seriesData.location);
                }
            }
        });
    }

    /**
     * Reached when the item is not purchasable or its type is not supported; both buttons
     * disappear with their group.
     */
    private void hideButtonGroup() {
        if (TextUtils.isEmpty(seriesData.label)) {
            DeviceUtil.isPad();
        }
        buttonGroup.setVisibility(View.GONE);
    }

    private void updateTitle() {
        titleBar.setTitle(title);
    }

    private void bindTouchCallback() {
        mTouchLayer.setCallback(new TouchHelperView.SwipeListener() {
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

    /**
     * Builds the grid and adapter once per view; the adapter starts with no data and receives
     * seriesData in refreshView.
     */
    private void setupRecycler() {
        updateTitle();

        spanCount = 1;
        if (DeviceUtil.isPad()) {
            spanCount = DeviceUtil.isLandscape() ? 3 : 2;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 fills the whole row
                if (adapter.getItemViewType(position) == 0) {
                    // Returns spanCount for each of the three counts. For example, on a landscape
                    // pad spanCount is 3, so a type-0 item takes all 3 columns while other items
                    // take 1 each, three to a row.
                    if (spanCount == 3) return 3;
                    if (spanCount == 2) return 2;
                    return 1;
                } else {
                    return 1;
                }
            }
        });

        adapter = new SeriesDetailAdapter(activity, null, dataSource, this);

        recyclerView.setItemAnimator(new BannerItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        bindTouchCallback();
    }

    /**
     * Single render path used after a load, a collection change, a payment and a restore. With no
     * data it falls back to the retry view.
     */
    private void refreshView() {
        if (seriesData == null) {
            showRetryView();
        } else {
            loadingView.setVisibility(View.GONE);
            adapter.setData(seriesData);
            updateButtons(getResources());
        }
    }

    private void updateButtons(Resources res) {
        // Both buttons show only for purchasable charge types of a supported item type (a series
        // is item type 2, not a book format). Otherwise the whole group is hidden.
        if (BookTypes.isPurchasable(seriesData.location.chargeType) && BookTypes.isSupported(seriesData.location.type)) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            updateShelfButton(res);
            // A free item gets the green action (mode 0); any other item gets the orange buy
            // action (mode 2).
            if (seriesData.location.isFree())
                setRightButtonFree(res);
            else
                setRightButtonBuy(res);
        } else {
            hideButtonGroup();
        }
    }

    private void updateShelfButton(Resources res) {
        // status = 1 => already added
        if (seriesData.pageIndex == 1) {
            setLeftButtonAdded(res);
        } else
            setLeftButtonAddable(res);
    }

    /**
     * tag is stored as a long and, in readArguments, appended to the class name to build the
     * broadcast suffix.
     */
    public static SeriesDetailFragment newInstance(int id, String identifier, int companyId, String companyIdentifier, String title, long tag) {
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("company_id", companyId);
        args.putString("identifier", identifier);
        args.putString("company_identifier", companyIdentifier);
        args.putString("title", title);
        args.putLong("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Added state: the button is made unclickable, so the same series cannot be added twice from
     * here.
     */
    private void setLeftButtonAdded(Resources res) {
        leftButton.setClickable(false);
        ViewUtils.setText(leftButton, res.getString(R.string.sts_11025, BaseApplication.instance.bookshelfTitle));
        leftButton.setTextColor(res.getColor(R.color.book_detail_has_add_bookshelf_text));
    }

    private void setLeftButtonAddable(Resources res) {
        leftButton.setClickable(true);
        ViewUtils.setText(leftButton, res.getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
        leftButton.setTextColor(res.getColor(R.color.book_detail_add_bookshelf_text));
    }

    private void setRightButtonBuy(Resources res) {
        // The buy label differs when BookTypes.isDB holds for the item type.
        ViewUtils.setText(rightButton, res.getString(seriesData != null && BookTypes.isDB(seriesData.location.type) ? R.string.sts_13047 : R.string.sts_13011));
        rightButton.setBackground(res.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_orange));
        rightButtonMode = 2;
    }

    private void setRightButtonFree(Resources res) {
        rightButton.setBackground(res.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
        ViewUtils.setText(rightButton, res.getString(R.string.sts_11036));
        rightButtonMode = 0;
    }

    /**
     * Changes the shelf flag locally and re-renders without any request. Callers check first that
     * seriesData is not null.
     */
    private void setCollectState(int state) {
        seriesData.pageIndex = state;
        refreshView();
    }

    /**
     * Order matters: restoreData needs the activity set in onAttachContext, bindViews must precede
     * setupRecycler and bindListeners, and the adapter must exist before refreshView. A first
     * start requests the detail; a recreation re-renders the restored seriesData, or shows the
     * retry view if none was saved.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_detail, container, false);
        unbinder = ButterKnife.bind(this, view);

        restoreData(savedInstanceState);
        bindViews(view);

        setupRecycler();

        bindListeners();

        if (seriesId != -1) {
            titleBar.hideShareButton();
            if (savedInstanceState == null) loadDetail(true);
            else refreshView();
        }

        // Consumes every touch on the root, so touches are not passed on to views behind this
        // page.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    /**
     * Mode 2 goes to addToBookshelf; any other mode, including the free mode 0, opens the series
     * through the activity.
     */
    public void onActionClick(View item, ContentPosition position, int mode) {
        if (mode == 2) {
            addToBookshelf();
        } else {
            activity.openBook(seriesData.location, "");
        }
    }

    /**
     * Must be called before onCreateView: setupRecycler passes dataSource to the adapter, and the
     * title bar's back click calls presenter.
     */
    public void setCallbacks(BookActionHandler dataSource, BookListener listener, FragmentCallback presenter) {
        this.dataSource = dataSource;
        this.presenter = presenter;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, or the cast fails.
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_series_detail);
        loadingView = view.findViewById(R.id.rl_book_detail_cry);
        titleBar = (SuperTitleBar) view.findViewById(R.id.stb_series_detail);
        buttonGroup = view.findViewById(R.id.rl_series_detail_btn_group);
        rightButton = (TextView) view.findViewById(R.id.btn_series_detail_right);
        leftButton = (TextView) view.findViewById(R.id.btn_series_detail_left);
    }

    /**
     * Only acts for a logged-in user. It disables the clicked button, then sends an add request
     * with worker flag 22 and this fragment's tag, whose reply the receiver handles under flag 22.
     * It needs seriesData loaded, since its location supplies the company and identifier.
     */
    public void addCollection(View v) {
        if (BaseApplication.instance.userInfo != null) {
            pendingButton = v;
            pendingButton.setClickable(false);

            BookInfoVisibilityHelper.addCollection(tag, 22, BaseApplication.instance.userInfo.id, seriesId, 2, seriesData.location.companyId, seriesData.location.companyIdentifier, seriesData.location.identifier, true);
        }
    }

    /**
     * Without arguments the id is -1 and the current time builds the tag. On recreation the saved
     * tag replaces the built one, keeping the suffix of any request still in flight.
     */
    private void readArguments(Bundle saved) {
        Bundle args = getArguments();
        long tagTime;
        if(args != null) {
            seriesId = args.getInt("id");
            companyId = args.getInt("company_id");
            identifier = args.getString("identifier");
            companyIdentifier = args.getString("company_identifier");
            title = args.getString("title");
            tagTime = args.getLong("tag");
        } else {
            seriesId = -1;
            identifier = "";
            title = "";
            tagTime = System.currentTimeMillis();
        }
        if(saved == null)
            tag = SeriesDetailFragment.class.getSimpleName() + tagTime;
        else {
            tag = saved.getString("KEY_FRAG_VOLLEY_TAG");
            statisticsSent = saved.getBoolean("99");
        }
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // seriesData is not put in the bundle. It is parked in the activity's ShelfDataFragment,
        // and restoreData reads it back.
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", tag);
        outState.putBoolean("99", statisticsSent);
        ShelfDataFragment shelfDataFragment = activity.getShelfDataFragment();
        if(shelfDataFragment != null) {
            shelfDataFragment.setPageInfo(seriesData);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests made under this tag and unregisters the receiver, undoing what onCreate
        // set up.
        BaseApplication.instance.cancelRequestByTag(tag);
        BroadcastHelper.unregister(actionReceiver);
        pendingButton = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Needs both a network connection and a logged-in user. Without either, or on a request error,
     * the retry view shows. first is only passed on to handleSeriesDetail along with flag 21.
     */
    private void loadDetail(boolean first) {
        if (NetworkUtils.isNetworkAvailable()) {
            UserInfo userInfo = BaseApplication.instance.userInfo;
            if (userInfo != null) {
                int userId = userInfo.id;
                BookInfoVisibilityHelper.requestSeriesDetail(false, seriesId, identifier, companyId, companyIdentifier, tag, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        BookInfoVisibilityHelper.handleSeriesDetail(tag, 21, response, userId, first);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        showRetryView();
                    }
                });
                return;
            }
        }
        showRetryView();
    }

    private void onPaySuccess(PeriodGoods goods) {
        // Marks the series as added (pageIndex 1), takes the title from the series name, and
        // re-renders.
        seriesData.pageIndex = 1;
        title = seriesData.location.name;
        updateTitle();
        refreshView();
    }

    private void onDetailSuccess(Intent intent) {
        ContentPosition data = (ContentPosition) intent.getSerializableExtra("KEY_WORKER_DATA");
        // Only data with sortOrder 1 is taken; anything else leaves the page unchanged.
        if(data.sortOrder != 1) return;
        seriesData = data;
        // The page is opened by the series' id alone: its title is the series' name.
        title = seriesData.location.name;
        updateTitle();
        refreshView();

        // Logged with type 2, once per fragment, including across recreation.
        if (!statisticsSent) {
            StatisticLogger.logTargetBrowse(seriesData.location.id, seriesData.location.companyId, 2, -1, -1);
            statisticsSent = true;
        }
    }

    /**
     * Only on recreation: takes back the seriesData that onSaveInstanceState parked in
     * ShelfDataFragment.
     */
    private void restoreData(Bundle saved) {
        if (saved != null) {
            ShelfDataFragment shelfDataFragment = activity.getShelfDataFragment();
            if(shelfDataFragment != null) {
                seriesData = shelfDataFragment.getPageInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.rl_book_detail_cry:
                // The retry view hides and reloads only when online; offline it stays up and shows
                // the unavailable notice.
                if (NetworkUtils.isNetworkAvailable()) {
                    activity.showToast(R.string.sts_14036);
                    loadingView.setVisibility(View.GONE);
                    loadDetail(true);
                } else {
                    activity.showFeatureUnavailable();
                }
                break;
            case R.id.btn_series_detail_right:
                // Passes the mode set by the last setRightButton call, so a free item opens and a
                // paid one goes to addToBookshelf.
                onActionClick(v, seriesData, rightButtonMode);
                break;
            case R.id.btn_series_detail_left:
                addCollection(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the touch layer field bound in onCreateView.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
