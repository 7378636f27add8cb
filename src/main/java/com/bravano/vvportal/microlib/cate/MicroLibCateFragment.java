/*
 * Shows a book's micro-library categories in three levels: a title naming the chosen top-level
 * category, a list of its second-level children, and then either the chosen child's third-level
 * list or its item page. Categories are read from MicroLibDao on an io thread. fetchCategories
 * first decides whether to ask the server, and a CateDataEvent from the event bus triggers the
 * database read. The instance is retained, so the loaded categories and the indices outlive each
 * view. All Rx work is held in subscriptions and cleared in onDestroyView.
 */
package com.bravano.vvportal.microlib.cate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.CateSelection;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.cate.event.TopLevelSelectEvent;
import com.bravano.vvportal.microlib.database.dao.MicroLibDao;
import com.bravano.vvportal.microlib.event.CateDataEvent;
import com.bravano.vvportal.microlib.model.MicroLibSubCate;
import com.bravano.vvportal.microlib.model.MicroLibTopCate;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicroLibCateFragment extends BaseFragment {

    @BindView(R.id.srl_micro_lib_cate)
    SmartRefreshLayout srl;
    @BindView(R.id.tv_micro_lib_cate)
    TextView tv;
    @BindView(R.id.rv_micro_lib_level2)
    RecyclerView rvLevel2;
    @BindView(R.id.rv_micro_lib_level3)
    RecyclerView rvLevel3;
    @BindView(R.id.group_micro_lib_cate_title)
    View titleView;
    @BindView(R.id.btn_cate_micro_lib_cate)
    View btnTopCate;

    /**
     * Holds the database and network subscriptions. It is cleared rather than disposed in
     * onDestroyView, so the retained instance can add new ones when its view returns.
     */
    private CompositeDisposable subscriptions;

    private Unbinder unbinder;
    private MicroLibActivity activity;
    private Channel channel;
    /**
     * Written on an io thread by loadCategories and read on the main thread. It stays null until
     * the first load completes, and onCreateView uses that to choose between fetching and
     * redrawing.
     */
    private ArrayList<MicroLibTopCate> categories;
    private MicroLibTopCate selectedTopCate;
    private MicroLibSubCate selectedItem;

    /**
     * These are the indices of the chosen top-level category and of its chosen child. secondIndex
     * goes back to 0 whenever topIndex changes.
     */
    private int topIndex = 0;
    private int secondIndex = 0;

    private MicroLibCateSecondAdapter secondAdapter;
    private MicroLibCateThirdAdapter thirdAdapter;

    /**
     * Does nothing when no item page was added under TAG_CATE_ITEM.
     */
    private void removeItemFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MicroLibCateItemFragment fragment = (MicroLibCateItemFragment)fm.findFragmentByTag("TAG_CATE_ITEM");
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Used when the channel argument or its item is missing, since without them no category id can
     * be requested.
     */
    private void exitMicroLib(){
        activity.showLoginRequired();
    }

    @SuppressLint("CheckResult")
    private void loadCategories() {
        // The query runs on an io thread and assigns the field directly. onComplete is also
        // delivered on that thread, so refreshCategoryView hops to the main thread. A query error
        // is only logged.
        subscriptions.add(Completable.create(emitter -> {
            MicroLibDao dao = MicroLibDao.getInstance();
            categories = dao.queryCategories(activity.bookId, activity.bookIdentifier);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(this::refreshCategoryView,
                LogFiles::logError));
    }

    private void refreshCategoryView() {
        // onDetach nulls activity, so a load that completes after detach is dropped here.
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            // Once the view is unbound the result has nothing to draw into.
            if (srl == null)
                return;
            // Ends any pull-to-refresh gesture, whether or not categories arrived.
            srl.finishRefresh();
            if (categories != null) {
                int topSize = categories.size();
                // The top-category button is shown only when there are two or more top-level
                // entries.
                btnTopCate.setVisibility(topSize <= 1 ? View.GONE : View.VISIBLE);
                // If topIndex is past the end, selectedTopCate keeps its earlier value, which is
                // null before the first match.
                if (topIndex < topSize)
                    selectedTopCate = categories.get(topIndex);
                if (selectedTopCate != null) {
                    ViewUtils.setText(tv, selectedTopCate.name);
                    if (ListUtils.isNotEmpty(selectedTopCate.children)) {
                        // For example, with three children and secondIndex 1, the second list
                        // shows all three and child 1 becomes selectedItem. With no children, both
                        // lists are left as they were.
                        secondAdapter.replaceData(selectedTopCate.children);
                        if (secondIndex < selectedTopCate.children.size()) {
                            selectedItem = selectedTopCate.children.get(secondIndex);
                            showSelectedItem();
                        }
                    }
                }
            }
        });
    }

    private void showSelectedItem() {
        // A null third level is replaced by an empty list on the model itself, so the checks and
        // the adapter below never see null.
        if (selectedItem.children == null)
            selectedItem.children = new ArrayList<>();

        thirdAdapter.replaceData(selectedItem.children);
        // Without a third level to pick from, the selected item is shown directly
        if (selectedItem.children.isEmpty() || selectedItem.children.size() == 1 && selectedItem.children.get(0).isDefault()) {
            showCateItem(selectedItem);
        } else {
            // Otherwise the third list is the choice, and any item page left from a previous
            // selection is removed.
            removeItemFragment();
        }
    }

    private void initRecyclerViews() {
        titleView.setBackgroundColor(activity.themeColor);
        ViewHelper.adjustTitleView(titleView);
        // Pull-to-refresh always forces a server request and skips the shouldRefresh check.
        srl.setOnRefreshListener(layout -> fetchCategories(true));

        LinearLayoutManager llmLevel2 = new LinearLayoutManager(activity);
        rvLevel2.setLayoutManager(llmLevel2);
        rvLevel2.hasFixedSize();

        LinearLayoutManager llmLevel3 = new LinearLayoutManager(activity);
        rvLevel3.setLayoutManager(llmLevel3);
        rvLevel3.hasFixedSize();

        // Both adapters start empty and are filled by refreshCategoryView. The second one takes
        // secondIndex as its starting selection, and setSelectedPosition moves that selection
        // later.
        secondAdapter = new MicroLibCateSecondAdapter(null, secondIndex, activity.themeColor);
        thirdAdapter = new MicroLibCateThirdAdapter(null);

        rvLevel2.setAdapter(secondAdapter);
        rvLevel3.setAdapter(thirdAdapter);

        secondAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (ClickGuard.isFastClick())
                return;
            // Tapping the child that is already selected does nothing. A new position updates
            // selectedItem, the selection in the second list and the third level together.
            if (selectedTopCate != null && selectedTopCate.children != null && secondIndex != position) {
                selectedItem = selectedTopCate.children.get(position);
                secondIndex = position;
                secondAdapter.setSelectedPosition(position);
                secondAdapter.notifyDataSetChanged();
                showSelectedItem();
            }
        });

        thirdAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (ClickGuard.isFastClick())
                return;
            // instanceof is false for null, so a row without a MicroLibSubCate is ignored.
            Object object = adapter.getItem(position);
            if (object instanceof MicroLibSubCate) {
                MicroLibSubCate lib = (MicroLibSubCate) object;
                selectItem(lib);
            }
        });
    }

    /**
     * The channel travels in the arguments bundle under KEY_DATA, so it is restored with the
     * fragment, and onCreate reads it back.
     */
    public static MicroLibCateFragment newInstance(Channel channel) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", channel);
        MicroLibCateFragment fragment = new MicroLibCateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void selectItem(MicroLibSubCate item) {
        postSelectEvent(item);
    }

    /**
     * The chosen third-level entry is wrapped in CateItemWrapper and posted to the default event
     * bus for its subscribers.
     */
    private void postSelectEvent(MicroLibSubCate subCateData) {
        EventBus.getDefault().post(new CateItemWrapper(subCateData));
    }

    /**
     * The check and the request run on the app thread pool, off the main thread. Unless
     * forceRefresh is set, NetworkUtils.shouldRefresh decides whether to ask the server. When it
     * says no, the local database is read instead.
     */
    private void fetchCategories(final boolean forceRefresh) {
        if (channel == null || channel.item == null) {
            exitMicroLib();
            return;
        }
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                boolean needLoad = forceRefresh ||
                        NetworkUtils.shouldRefresh(null, 4, 0, 1490087072, activity.bookId, activity.bookIdentifier, true);
                if (!needLoad) {
                    loadCategories();
                } else {
                    // On success only the response is logged. The view is reloaded later by
                    // CateDataEvent, which calls onMicroLibCateDataEvent. On failure the
                    // local data is shown.
                    Disposable disposable =
                            NetworkUtils.requestCategories(String.valueOf(activity.bookId), String.valueOf(channel.item.categoryId))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(pair -> {
                                        ActionLogger.log(activity.bookId, activity.bookIdentifier, (String) pair.first);
                                    }, e -> {
                                        LogFiles.logError(e);
                                        loadCategories();
                                    });
                    subscriptions.add(disposable);
                }
            } catch (Exception e) {
                // Any exception from the check or from starting the request falls back to the
                // local data.
                LogFiles.logError(e);
                loadCategories();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_micro_lib_cate, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Consumes every touch on the root view, so touches do not reach views beneath the
        // fragment.
        view.setOnTouchListener((view1, motionEvent) -> true);
        initRecyclerViews();
        // Registered here and unregistered in onDestroyView, so bus events are handled only while
        // the fragment has a view.
        EventBus.getDefault().register(this);
        // The retained instance keeps categories when its view is recreated, so a later view just
        // redraws instead of fetching again.
        if (categories == null) {
            fetchCategories(false);
        } else {
            refreshCategoryView();
        }
        return view;
    }

    /**
     * The item fragment is added on first use. After that, only its data is swapped through
     * setData, so repeated selections reuse one fragment.
     */
    public void showCateItem(MicroLibSubCate item) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MicroLibCateItemFragment fragment = (MicroLibCateItemFragment)fm.findFragmentByTag("TAG_CATE_ITEM");
        if (fragment == null) {
            fragment = MicroLibCateItemFragment.newInstance(item, true);
            ft.add(R.id.container_micro_lib_cate_inner_item, fragment, "TAG_CATE_ITEM");
            ft.show(fragment);
            ft.commit();
        } else {
            fragment.setData(item);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a MicroLibActivity, or this cast throws ClassCastException.
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (Channel) getArguments().getSerializable("KEY_DATA");
        subscriptions = new CompositeDisposable();
        // A retained instance is kept across configuration changes, so onCreate does not run again
        // then, and categories, the indices and subscriptions carry over to the new view.
        setRetainInstance(true);
    }

    @OnClick(R.id.btn_cate_micro_lib_cate)
    public void onCateClick() {
        if (ClickGuard.isFastClick())
            return;
        // Posts the full list, which is null before the first load, together with the current top
        // index. A choice comes back as TopLevelSelectEvent and is handled by onTopLevelSelect.
        EventBus.getDefault().post(new CateSelection(categories, topIndex));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicroLibCateDataEvent(CateDataEvent event) {
        // Delivered on the main thread, but the database read still runs on an io thread.
        loadCategories();
    }

    @OnClick(R.id.btn_return_micro_lib_cate)
    public void onReturnClick() {
        activity.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopLevelSelect(TopLevelSelectEvent event){
        // Choosing the current top category again is ignored. A new choice resets the second level
        // to its first child before redrawing.
        if (event.index != topIndex) {
            topIndex = event.index;
            secondIndex = 0;
            secondAdapter.setSelectedPosition(0);
            refreshCategoryView();
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending loads and bus delivery are stopped before unbind nulls the view fields they
        // would touch.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
