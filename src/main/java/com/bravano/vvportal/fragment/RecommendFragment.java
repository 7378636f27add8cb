/*
 * Recommendation page built on BaseListFragment. onCreate passes list parameters and the recommend
 * channel from app info to initParams. onCreateView binds the refresh layout, list and title bar
 * by id and sets them up. The title bar is refilled from app info on prepare and on restore.
 * Baby-app builds also show baby info and redraw the list on baby EventBus events while the view
 * exists. A RefreshCallback reload re-requests data and tells the store activity.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.fragment.loader.BaseListFragment;
import com.bravano.vvportal.helper.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐界面
 */
public class RecommendFragment extends BaseListFragment implements RefreshCallback {

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    /**
     * Resets before applying app info so the bar can be refilled repeatedly, from onPrepareUi and
     * from restoreState.
     */
    private void refreshTitleBar() {
        titleBar.resetViews();
        titleBar.setTitleContent(BaseApplication.instance.appInfo.titleText, BaseApplication.instance.appInfo.titleImage);
        titleBar.setBtnSecondChannel(BaseApplication.instance.appInfo.secondChannel);
    }

    @Override
    protected void onPrepareUi() {
        refreshTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        prepareData();
        bindViews(view, R.id.srl_recommend, R.id.rv_recommend, R.id.stb_rec);
        setupRecyclerView();
        initViews(view);
        restoreState(savedInstanceState);

        // Runs after setupRecyclerView, so the adapter exists when the baby row is turned on.
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            titleBar.showBabyInfo();
            adapter.showBabyRow();
        }
        // The baby events below redraw the rows while the view lives.
        EventBus.getDefault().register(this);
        view.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent activity exists, so the activity's recommend callback can point
        // back to this fragment (the store's; the book set, which shows this page too, has none).
        if (bookStoreActivity != null) {
            bookStoreActivity.setRecommendCallback(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(
                1,
                0,
                1490087072,
                -1,
                BaseApplication.instance.appInfo.recommendChannelId
        );
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        refreshTitleBar();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView; without it, a second onCreateView would
        // register twice and EventBus would throw.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Requests fresh data, shows the loading state, logs the tag, and notifies the store activity
     * when one is attached.
     */
    @Override
    public void onReloadRequested() {
        requestData(true, false, false);
        showLoading(true);
        LogUtil.log(requestTag, requestTag);
        if (bookStoreActivity != null) {
            bookStoreActivity.onRecommendReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        // Redraws only on a successful change; onGetBabyInfo below redraws on any baby info event.
        if (event.success && BaseApplication.instance.appInfo.isBabyApp()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(BabyInfoEvent event) {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until titleBar is bound.
     */
    public void setMsgCount(int size) {
        if (titleBar != null) {
            titleBar.setTVMsgCount(size);
        }
    }
}
