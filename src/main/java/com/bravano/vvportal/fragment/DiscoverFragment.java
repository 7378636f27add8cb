/*
 * Shows a refreshable list page whose loading comes from BaseLoaderFragment, and fills its title
 * bar from the application's appInfo when that info is valid. onCreate hands the loader its
 * parameters, including appInfo's category id. onCreateView then binds the refresh and list views,
 * starts the loader and restores state. The presenter is attached only after the activity exists.
 * The title bar is refilled on every restore and every loadData call.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.RetryListener;
import com.bravano.vvportal.fragment.loader.BaseLoaderFragment;
import com.bravano.vvportal.model.BookDetail;

public class DiscoverFragment extends BaseLoaderFragment implements RetryListener {

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Does nothing while appInfo is invalid and leaves the bar as it was. Otherwise it resets the
     * bar before setting the title text and image and the second-channel button.
     */
    private void refreshTitleBar() {
        if (BaseApplication.instance.appInfo.isValid()) {
            titleBar.resetViews();
            BookDetail discover = BaseApplication.instance.appInfo;
            titleBar.setTitleContent(discover.titleText, discover.titleImage);
            titleBar.setBtnSecondChannel(BaseApplication.instance.appInfo.secondChannel);
        }
    }

    @Override
    public void onRetry() {
        // Requests the reload first and only then switches the loading indicator on.
        loadPage(true, false, false);
        setLoadingState(true);
    }

    @Override
    protected void loadData() {
        refreshTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discover, container, false);

        // The order matters: the loader starts before bindViews, and restoreState runs last
        // because it calls refreshTitleBar, which needs the bound title bar.
        initRecycler();
        bindRefreshViews(v, R.id.srl_discover, R.id.rv_discover, R.id.stb_dis);
        initLoader();
        bindViews(v);
        restoreState(savedInstanceState);

        if (BaseApplication.instance.appInfo.isValid()) {
            titleBar.showWithAppStyle();
        }

        v.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the category id is taken from appInfo at creation time.
        // Later changes to appInfo do not reach these loader parameters.
        setLoaderParams(3, 1, 1490087072, -1, BaseApplication.instance.appInfo.categoryId);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        refreshTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
