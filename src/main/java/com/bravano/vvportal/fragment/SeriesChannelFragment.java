/*
 * Shows the content of one series channel. onCreate reads the page, source page, app and company
 * ids from the arguments that newInstance stores. Only when both the page id and the target app id
 * are valid does onCreateView build the list, title bar and swipe layer and start loading from
 * cache. The series title is read from the database on an io thread and applied on the main thread
 * through a CompositeDisposable created with each view. The callbacks stored by bindCallbacks are
 * handed to the adapter in createAdapter and used for title and return clicks, so bindCallbacks
 * has to run before those paths.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.dao.series.SeriesDao;
import com.bravano.vvportal.fragment.base.BaseChannelFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.recycler.adapter.SeriesChannelAdapter;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

public class SeriesChannelFragment extends BaseChannelFragment implements BookDataListener {
    private FragmentCallback presenter;
    private BookClickListener contentCallback;
    private BookActionListener2 fragmentCallback;
    private BookCategoryNavigator channelAdapterHelper;
    private ActivityCallback pageCallback;
    private BookActionListener seriesCallback;
    /**
     * Receives the company id when the title is clicked.
     */
    private ChannelCallback channelCallback;

    /**
     * Read from the arguments, with -1 when a key is absent; without arguments they stay 0.
     */
    private int pageId, targetAppId;
    private int srcPageId, companyId;
    /**
     * Holds the title subscriptions; it is created in onCreateView, so loadSeriesTitle needs a
     * view first.
     */
    private CompositeDisposable subscription;

    public interface ChannelCallback {
        void onCompanyChanged(int companyId);
    }

    private boolean hasValidIds() {
        // Only -1 counts as invalid, so ids left at 0 because there were no arguments pass this
        // check.
        return pageId != -1 && targetAppId != -1;
    }

    private void loadSeriesTitle() {
        subscription.add(loadSeriesFromDb(pageId, targetAppId, title -> titleBar.setTitle(title)));
    }

    public static SeriesChannelFragment newInstance(long key, int targetAppId, int pageId, int srcPageId, int companyId) {
        // "tag" is stored here, but onCreate does not read it back.
        Bundle args = new Bundle();
        args.putLong("tag", key);
        args.putInt("target_app_id", targetAppId);
        args.putInt("page_id", pageId);
        args.putInt("src_page_id", srcPageId);
        args.putInt("KEY_COMPANY_ID", companyId);
        SeriesChannelFragment fragment = new SeriesChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static io.reactivex.disposables.Disposable loadSeriesFromDb(int pageId, int targetAppId, io.reactivex.functions.Consumer<String> doSomething) {
        // Opens a connection, reads the title for the page and app ids, and always closes the
        // database in finally. If the query throws, the error is only logged and the Single
        // neither succeeds nor fails, so doSomething is not called.
        return io.reactivex.Single.create((SingleOnSubscribe<String>) emitter -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                String title = SeriesDao.getSeriesTitle(connection, pageId, targetAppId);
                emitter.onSuccess(title);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(doSomething, LogFiles::logError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_series_channel, container, false);
        // A new container for each view, so subscriptions from a previous view are not reused.
        subscription = new CompositeDisposable();
        // With invalid ids the view is only inflated and given the theme background.
        if (hasValidIds()) {
            initData();
            findViews(v, R.id.srl_series_channel, R.id.rv_series_channel, R.id.stb_series_channel);
            initViews();
            initListeners(v);
            refreshAndCheck(savedInstanceState);
            setTitleBarButtons(true, false, false);
            // The first load may use cached data; pull-to-refresh in onRefresh does not.
            reloadContent(true);
            TouchHelperView touchView = v.findViewById(R.id.touch_layer_series_channel);
            // Swiping down shows the media control fragment and swiping up removes it; both casts
            // require a BookStoreActivity host.
            touchView.setCallback(new TouchHelperView.SwipeListener() {
                @Override
                public void onSwipeDown() {
                    ((BookStoreActivity) hostActivity).showMediaCtlFragment();
                }

                @Override
                public void onSwipeUp() {
                    ((BookStoreActivity) hostActivity).removeMediaCtlFragment();
                }
            });
        }
        v.setBackgroundColor(BaseApplication.instance.themeInfo.backgroundColor);
        return v;
    }

    public void bindCallbacks(FragmentCallback presenter, BookActionListener2 fragmentCallback,
                              BookCategoryNavigator channelAdapterHelper, BookClickListener contentCallback,
                              ChannelCallback channelCallback, ActivityCallback pageCallback,
                              BookActionListener seriesCallback) {
        this.seriesCallback = seriesCallback;
        this.pageCallback = pageCallback;
        this.channelCallback = channelCallback;
        this.presenter = presenter;
        this.fragmentCallback = fragmentCallback;
        this.channelAdapterHelper = channelAdapterHelper;
        this.contentCallback = contentCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageId = bundle.getInt("page_id", -1);
            companyId = bundle.getInt("KEY_COMPANY_ID", -1);
            srcPageId = bundle.getInt("src_page_id", -1);
            targetAppId = bundle.getInt("target_app_id", -1);
        }
        // The channel is set up only for valid ids, the same condition onCreateView checks.
        if (hasValidIds()) {
            initChannelInfo(pageId, -2, targetAppId, srcPageId, companyId);
        }
    }

    @Override
    protected void onTitleClick(String titleName) {
        // companyId may be -1 when the argument was missing.
        channelCallback.onCompanyChanged(companyId);
    }

    @Override
    protected void refreshTitle() {
        loadSeriesTitle();
    }

    @Override
    protected void onPreLoad() {

    }

    @Override
    protected void onLoadStarted() {

    }

    @Override
    protected void onReturnClick() {
        presenter.closeChannel();
    }

    @Override
    protected SeriesChannelAdapter createAdapter(int id) {
        // Hands the callbacks from bindCallbacks to the adapter, so they are null here if
        // bindCallbacks has not run.
        return new SeriesChannelAdapter(id,
                hostActivity,
                channelHandler,
                this,
                fragmentCallback,
                channelAdapterHelper,
                pageCallback,
                seriesCallback,
                contentCallback);
    }

    @Override
    protected void onLoadFinished() {

    }

    @Override
    protected void onRefresh() {
        reloadContent(false);
    }


    private void reloadContent(boolean getCache) {
        loadChannelData(getCache, targetAppId);
    }

    protected void refreshAndCheck(Bundle savedInstanceState) {
        loadSeriesTitle();
        // On a top-level app the channel has nowhere to return to, so the return button is hidden.
        if (BaseApplication.instance.appInfo.isTopLevel()) {
            titleBar.hideReturnButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
