/*
 * Shows the signed-in user's purchase records in a pull-to-refresh grid and routes taps on them.
 * onCreateView binds the views, builds the grid and adapter, and registers a receiver. It then
 * asks for the list by the per_get_purchase broadcast and starts loadData on the thread pool.
 * Lists arriving on per_return_purchase are drawn by applyLoadedData. Failures stop the spinner
 * and may show an unavailable notice. EventBus is registered while the fragment is started, the
 * receiver lives while the view exists, and activity is held from attach to detach, so UI work
 * needs both view and activity present.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.list.adapter.PurchaseAdapter;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseBookHolder;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买记录
 */
public class PurchaseFragment extends BaseFragment implements PurchaseBookHolder.PurchaseClickListener, NoPurchaseHolder.HeightProvider {

    private View rootView;
    private RecyclerView recyclerView;
    private BaseAppActivity activity;
    /**
     * Read from the arguments in onCreate; the first loadData call that finds the network up and a
     * user signed in clears it, so it affects at most one request.
     */
    private boolean forceGetData;
    private SmartRefreshLayout refreshLayout;
    private PurchaseReceiver receiver;
    private GridLayoutManager layoutManager;
    private PurchaseAdapter adapter;
    private TouchHelperView touchLayer;
    /**
     * Grid columns, read by the span lookup: 1 on phones, 2 on tablets, 3 on large-screen tablets.
     */
    private int spanCount;
    private PopupFragmentTitle titleBar;
    private FragmentCallback purchaseCallback;

    /**
     * Set once per instance in onCreate; tags loadData's network requests so onDestroyView can
     * cancel just this fragment's requests.
     */
    private String requestTag;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the receiver is active
     * while the fragment has a view.
     */
    private void registerReceivers() {
        // A fresh receiver is stored in the field so onDestroyView unregisters the same instance
        // registered here.
        receiver = new PurchaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personal_buy_list_fail");
        intentFilter.addAction("per_return_purchase");
        intentFilter.addAction("has_got_purchase");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("update_item_success");
        intentFilter.addAction("update_item_list_success");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    private void onPlaceholderTap() {

    }

    /**
     * Lets the empty-list holder fill the whole fragment; needs rootView, so it is valid only
     * after onCreateView, and View.getHeight is 0 until the first layout pass.
     */
    @Override
    public int getListHeight() {
        return rootView.getHeight();
    }

    private void reloadPurchases() {
        requestPurchases(false);
    }

    /**
     * Maps actions to work: change notices re-request the list, a returned list is drawn, and a
     * list failure stops the spinner with a notice; a null or unlisted action does nothing.
     */
    class PurchaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "quit_viewer":
                        reloadPurchases();
                        break;
                    case "update_item_success":
                    case "update_item_list_success":
                    case "has_got_purchase":
                        requestPurchases(false);
                        break;
                    // The only action whose intent carries the list itself.
                    case "per_return_purchase":
                        applyLoadedData(intent);
                        break;
                    case "personal_buy_list_fail":
                        stopLoading(true);
                        break;
                }
            }
        }
    }

    private void stopRefreshing() {
        refreshLayout.finishRefresh();
    }

    private void setupViews() {
        titleBar.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());

        touchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeUp() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
                }
            }

            @Override
            public void onSwipeDown() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).showMediaCtlFragment();
                }
            }
        });

        titleBar.setPTFReturnCallback(() -> {
            if (purchaseCallback != null) {
                purchaseCallback.closeFragment();
            }
        });

        // Example: a large-screen tablet gets spanCount 3, so a full-row item takes 3 spans and
        // every other item takes 1, three to a row.
        spanCount = 1;
        if (DeviceUtil.isTablet()) {
            spanCount = DeviceUtil.isLargeScreen() ? 3 : 2;
        }

        adapter = new PurchaseAdapter(activity, this, this, activity.getCoverWidth(), activity.getCoverHeight());

        recyclerView.setItemAnimator(new BannerItemAnimator());

        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 fills the whole row
                int type = adapter.getItemViewType(position);
                if (type == 0) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Refresh is pull-down only; it calls loadData(false, true), which skips the database
        // freshness check and shows the notice if offline or signed out.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> loadData(false, true));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // The position saved is the last completely visible item, or
                    // RecyclerView.NO_POSITION (-1) when no item is fully visible.
                    int firstVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    saveFirstVisiblePosition(firstVisibleItem);
                }
            }
        });
    }

    /**
     * Checks run in order: openable, then store action, then placeholder; an item with several
     * flags takes only the first matching branch.
     */
    @Override
    public void onRootClick(View v, PurchaseBook item, int position) {
        if (item.isOpenable()) {
            openItem(item);
            return;
        }

        if (item.isStoreAction()) {
            handleOpenAction(item);
            return;
        }

        if (item.isPlaceholder()) {
            onPlaceholderTap();
        }
    }

    @Override
    public void onBuyClick(View v, PurchaseBook item, int position) {
        activity.showPurchaseRecord(item.bookId, item.itemKind, item.itemId, item.itemCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Class name plus the current time in milliseconds makes the tag differ between instances.
        requestTag = PurchaseFragment.class.getSimpleName() + System.currentTimeMillis();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves forceGetData false.
            forceGetData = bundle.getBoolean("WHETHER_FORCE_GET_DATA", false);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity or this cast throws.
        activity = (BaseAppActivity) getActivity();
    }

    /**
     * Suppressed because the root's touch listener consumes events without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        restoreState(savedInstanceState);
        bindViews(rootView);
        setupViews();
        registerReceivers();
        // The adapter exists and the receiver is registered before the list is requested, so a
        // reply arriving through per_return_purchase can be drawn.
        requestPurchases(false);
        // Initial load with checkDB true: unless forceGetData was set, the request is gated by the
        // database freshness check, and scrollRV false means no notice when offline.
        loadData(true, false);
        // Returning true consumes every touch reaching the root, so touches do not fall through to
        // views behind the fragment.
        rootView.setOnTouchListener((v, event) -> true);
        // Registered in onCreateView and again in onStart if needed, and unregistered in onStop.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Stops the spinner, replaces the adapter data with the PurchaseBook list stored under
     * KEY_DATA_FRAG_DATA, and scrolls to getSavedPosition() when the broadcast sets
     * WHETHER_SCROLL_RV or restorePosition is set.
     */
    private void applyLoadedData(Intent intent) {
        stopRefreshing();
        ArrayList<PurchaseBook> itemList = (ArrayList<PurchaseBook>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean scrollRV = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        adapter.setData(itemList);
        if (scrollRV || restorePosition) {
            recyclerView.scrollToPosition(getSavedPosition());
        }
    }

    private void loadData(final boolean checkDB, boolean scrollRV) {
        if (NetworkUtils.isNetworkAvailable() && BaseApplication.instance.userInfo != null) {
            // The user id is captured on the calling thread, so the request is made for the user
            // signed in at the time of the call.
            final int sn = BaseApplication.instance.userInfo.id;
            // Example: after newInstance(true) the first call gives check = true && !true = false
            // and sends the request unconditionally; forceGetData is then false, so later calls
            // with checkDB true are gated again.
            final boolean check = checkDB && !forceGetData;
            forceGetData = false;
            BaseApplication.instance.threadPool.execute(() -> {
                // Opened on the pool thread and released in finally, whether the check or request
                // throws or not.
                DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
                try {
                    // When check is true, the request is sent only if needsUpdate(connection, 5)
                    // passes; otherwise nothing is requested and the spinner is left running.
                    if (!check || NetworkUtils.needsUpdate(connection, 5)) {
                        // Inside the lambda, this is the fragment, not the Runnable.
                        NetworkUtils.request(requestTag, new ResponseListener(this, sn, scrollRV));
                    }
                } catch (Exception e) {
                    LogFiles.logError(e);
                    // activity is nulled in onDetach, so a failure after detach skips the UI
                    // update; runOnUiThread is needed because stopLoading touches views and this
                    // is a pool thread.
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            stopLoading(true);
                        });
                    }
                } finally {
                    DatabaseManager.getInstance().release();
                }
            });
        } else {
            // Offline or signed out: the spinner stops, and the notice appears only for
            // pull-to-refresh, where scrollRV is true.
            stopLoading(scrollRV);
        }
    }

    final void stopLoading(boolean showToast) {
        stopRefreshing();
        if (showToast) {
            activity.showFeatureUnavailable();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    private void bindViews(View root) {
        refreshLayout = root.findViewById(R.id.srl_purchase);
        recyclerView = root.findViewById(R.id.rv_purchase);
        titleBar = root.findViewById(R.id.pft_purchase);
        touchLayer = root.findViewById(R.id.touch_layer_purchase);
    }

    /**
     * Store host: closes this fragment through purchaseCallback, which must already be set, then
     * opens series detail. Shelf host: shows a series dialog instead. Any other host: nothing
     * happens.
     */
    private void handleOpenAction(PurchaseBook item) {
        if (activity instanceof BookStoreActivity) {
            purchaseCallback.closeFragment();
            ((BookStoreActivity) activity).showSeriesDetail(item.bookId, item.seriesId, item.bookName, item.bookType, item.bookPath);
        } else if (activity instanceof BaseShelfActivity) {
            ((BaseShelfActivity) activity).showSeriesDialog(item.bookId, item.seriesId);
        }
    }

    /**
     * Without info the book is opened from the item's own fields. With info, a signed-in user's
     * series book that is purchase-only is posted as a PayInfoHolder event instead of opened.
     * Otherwise getOpenState picks the branch: 2 opens it, 1 asks for login, and any other value
     * goes to handleMediaItemChecked.
     */
    private void openItem(PurchaseBook purchaseBook) {
        if (purchaseBook.info == null) {
            BookManager.getInstance().openBookWithType(activity, purchaseBook.bookId, purchaseBook.bookIndex, purchaseBook.bookType, purchaseBook.bookPath, purchaseBook.bookName);
        } else {
            Book book = (Book) purchaseBook.info;
            if (CommonUtils.isLogin() && book.isSeriesBook() && book.isOnlyPurchase()) {
                EventBus.getDefault().post(new PayInfoHolder(book));
            } else {
                int state = ViewUtils.getOpenState(book);
                if (state == 2) {
                    BookManager.getInstance().openBookItem(activity, book);
                } else if (state == 1) {
                    activity.showLoginNoFlags();
                } else {
                    activity.handleMediaItemChecked(purchaseBook.info, "");
                }
            }
        }
    }

    private void requestPurchases(boolean forcePosition) {
        // The list is requested by local broadcast rather than loaded here; the receiver draws
        // whatever list arrives on per_return_purchase.
        Intent intent = new Intent("per_get_purchase");
        intent.putExtra("WHETHER_SCROLL_RV", forcePosition);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView already registered, and EventBus throws if a subscriber registers twice, so
        // registration happens here only after an onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // While stopped, PayEvent posts are not received; onStart registers again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pending requests tagged for this instance are cancelled along with the receiver, so
        // replies cannot reach a destroyed view.
        BaseApplication.instance.cancelRequestByTag(requestTag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * A completed payment re-requests the list on the main thread so new purchases appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        requestPurchases(false);
    }

    /**
     * isFromGetList becomes WHETHER_FORCE_GET_DATA, which makes the first load skip the freshness
     * check.
     */
    public static PurchaseFragment newInstance(boolean isFromGetList) {
        PurchaseFragment purchaseFragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("WHETHER_FORCE_GET_DATA", isFromGetList);
        purchaseFragment.setArguments(bundle);
        return purchaseFragment;
    }

    /**
     * Used by the title bar's return button, with a null check, and by handleOpenAction in the
     * store, without one.
     */
    public void setPurchaseCallback(FragmentCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
