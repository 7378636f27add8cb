/*
 * Shows the user's service entries in a pull-to-refresh list. fetchServiceData asks
 * ApiRequest.getServiceData for them under volleyTag, the outcome arrives as a ServiceDataEvent on
 * EventBus, and a success goes to ApiRequest.parseServiceData. A "get_service_success" broadcast
 * makes the fragment send "get_service_data", and the list arrives as "return_service_data" in
 * onServiceDataReturned, which also ends the refresh; failures end it through finishLoad. EventBus
 * delivery lasts as long as the view, while broadcasts last as long as the fragment.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.bookopen.ServiceDataEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.recycler.adapter.ServiceAdapter;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.DownloadInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceMessageViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceSwitchViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceFragment extends BaseFragment implements NoPurchaseHolder.HeightProvider, ServiceSwitchViewHolder.SwitchListener, ServiceMessageViewHolder.ClickListener, PopupFragmentTitle.PopupTitleCallback {
    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    private FragmentCallback listener;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private PopupFragmentTitle titleBar;
    private TouchHelperView touchLayer;
    /**
     * Either -1 or 1 here, and passed to the adapter with every data set.
     */
    private int joinPage;
    private ServiceReceiver receiver;
    private ServiceAdapter adapter;
    /**
     * Last list received, reused when onJoinClick or onReadClick switches the view.
     */
    private ArrayList<ArrayList<DownloadInfo>> serviceData;
    private String volleyTag;
    private BaseAppActivity activity;

    /**
     * Refetches only while wxLoginPending is set, online and without an error message. It then
     * clears the flag so a second quit broadcast doesn't fetch again.
     */
    private void refreshIfNeeded() {
        if (BaseApplication.instance.wxLoginPending) {
            fetchServiceData(false, false);
            BaseApplication.instance.wxLoginPending = false;
        }
    }

    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    /**
     * Requests the held service data over a local broadcast, without scrolling. A reply is handled
     * by the receiver's "return_service_data" case.
     */
    private void requestServiceData() {
        Intent intent = new Intent("get_service_data");
        intent.putExtra("WHETHER_SCROLL_RV", false);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    private void registerReceiver() {
        receiver = new ServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_service_success");
        intentFilter.addAction("get_service_fail");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("quit_service_activity");
        intentFilter.addAction("return_service_data");
        BroadcastHelper.register(receiver, intentFilter);
    }

    /**
     * Load-more is turned off, so pull-to-refresh is the only gesture. It refetches online and
     * shows an error if that fails.
     */
    private void initList() {
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(layoutManager);
        adapter = new ServiceAdapter(activity, this, this, this);
        recycler.setItemAnimator(new BannerItemAnimator());
        recycler.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> fetchServiceData(false, true));
        titleBar.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        // Saves the last fully visible position on every scroll so onServiceDataReturned can
        // return to it.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    saveScrollPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
        titleBar.setPTFReturnCallback(this);
        // The media control swipes only apply when the host is a BookStoreActivity.
        touchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeDown() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).showMediaCtlFragment();
                }
            }

            @Override
            public void onSwipeUp() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
                }
            }
        });
    }

    /**
     * Needs a logged-in user and a network. Without either it only ends the refresh, showing the
     * unavailable message when showError is true. offline is passed through to ApiRequest.
     */
    private void fetchServiceData(boolean offline, boolean showError) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            int userId = userInfo.id;
            if (NetworkUtils.isNetworkAvailable()) {
                ApiRequest.getServiceData(showError, offline, userId, volleyTag);
            } else {
                finishLoad(showError);
            }
        } else {
            finishLoad(showError);
        }
    }

    // 显示服务数据
    private void onServiceDataReturned(Intent intent) {
        // The spinner stops before the list is replaced. The saved position is restored when the
        // intent asks for it or restoreScroll is set.
        finishRefreshing();
        serviceData = (ArrayList<ArrayList<DownloadInfo>>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean whetherScrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        adapter.setData(serviceData, joinPage);
        if (whetherScrollRv || restoreScroll) {
            ((LinearLayoutManager) recycler.getLayoutManager()).scrollToPositionWithOffset(getSavedScrollPosition(), 0);
        }
    }

    private void bindViews(View root) {
        refreshLayout = root.findViewById(R.id.srl_service);
        recycler = root.findViewById(R.id.rv_service);
        titleBar = root.findViewById(R.id.pft_service);
        touchLayer = root.findViewById(R.id.touch_layer_service);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 is the default view when nothing was saved.
            joinPage = savedInstanceState.getInt("SERVICE_READ_JOIN_PAGE", -1);
        } else {
            joinPage = -1;
        }
    }

    /**
     * Does nothing once detached. Otherwise it ends the refresh on the UI thread and shows the
     * unavailable message when showError is true.
     */
    private void finishLoad(boolean showError) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                finishRefreshing();
                if (showError) activity.showFeatureUnavailable();
            });
        }
    }

    @Override
    public int getListHeight() {
        // Height of the root view, 0 until it has been laid out.
        return rootView.getHeight();
    }

    @Override
    public void onReturnClick() {
        if (listener != null) {
            listener.onFragmentReturn();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service, container, false);
        restoreState(savedInstanceState);
        bindViews(rootView);
        initList();
        // Shows any held data first, then fetches with offline true unless wxLoginPending is set.
        // The flag is cleared right after, so refreshIfNeeded won't fetch again for it.
        requestServiceData();
        fetchServiceData(!BaseApplication.instance.wxLoginPending, false);
        BaseApplication.instance.wxLoginPending = false;
        // The root takes every touch so nothing under the fragment receives it.
        rootView.setOnTouchListener((v, event) -> true);
        // Registered here and unregistered in onDestroyView, so EventBus results only reach this fragment
        // while its view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onMessageClick(DownloadInfo downloadInfo) {
        // Opens the entry's url in the activity's browser together with its book id and status.
        activity.openBrowserWithParams(downloadInfo.url, downloadInfo.bookId, downloadInfo.status);
    }

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity or the cast throws. The field is cleared in onDetach.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new tag is made on every creation. Requests left from an earlier instance are
        // cancelled in onDestroy and are not matched here.
        volleyTag = ServiceFragment.class.getSimpleName() + System.currentTimeMillis();
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only joinPage is saved, because the list is requested again in onCreateView.
        outState.putInt("SERVICE_READ_JOIN_PAGE", joinPage);
    }

    @Override
    public void onDestroy() {
        // Cancels requests under this instance's tag and unregisters the broadcasts set up in
        // onCreate. EventBus was already left in onDestroyView.
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        BroadcastHelper.unregister(receiver);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDataFromServer(final ServiceDataEvent e) {
        if (e.success) {
            ApiRequest.parseServiceData(e.response, e.params);
        } else {
            finishLoad(e.showError);
        }
    }

    /**
     * Setting joinPage to 1 switches the adapter view and is kept across recreation. onReadClick
     * sets it back to -1.
     */
    @Override
    public void onJoinClick() {
        joinPage = 1;
        adapter.setData(serviceData, 1);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onReadClick() {
        joinPage = -1;
        adapter.setData(serviceData, -1);
    }

    @Override
    public void onDetach() {
        // finishLoad checks for null, so late replies don't touch a detached activity.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // A failure broadcast always shows the message. Both quit actions refetch only while
            // wxLoginPending is set.
            switch (action) {
                case "get_service_success":
                    requestServiceData();
                    break;
                case "get_service_fail":
                    finishLoad(true);
                    break;
                case "quit_viewer":
                case "quit_service_activity":
                    refreshIfNeeded();
                    break;
                case "return_service_data":
                    onServiceDataReturned(intent);
                    break;
            }
        }
    }
}
