/*
 * Shows one subcategory's items in a paged RecyclerView inside a SmartRefreshLayout, with a title
 * bar that is hidden when the fragment is inner. The arguments carry the subcategory and the inner
 * flag, and onCreate reads them and sets page to 1. onCreateView binds the views, calls
 * refreshData, then registers on EventBus. loadPage fetches 50 items on an IO thread and posts a
 * CateItemDataEvent, which onGetData receives on the main thread to update page, hasMore, items
 * and the adapter. Tapping an item posts an ItemDetailEvent, and setData switches to another
 * subcategory by resetting paging and reloading.
 */
package com.bravano.vvportal.microlib.cate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.MicroLibCateItemAdapter;
import com.bravano.vvportal.microlib.event.CateItemDataEvent;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibSubCate;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微资源 分类页面 单个分类
 */
public class MicroLibCateItemFragment extends BaseFragment {

    /**
     * Set in onAttachContext; supplies themeColor, bookId and bookIdentifier, and the unavailable
     * and back actions.
     */
    private MicroLibActivity activity;
    private MicroLibSubCate cateItem;
    /**
     * When true the title group is hidden and the instance is not retained across configuration
     * changes.
     */
    private boolean inner;

    /**
     * Last page loaded: loadPage(false) requests page itself and loadPage(true) requests page + 1.
     */
    private int page;
    /**
     * True only when the last result held at least 50 items; it decides whether load-more is
     * enabled when the views are rebuilt.
     */
    private boolean hasMore = true;
    /**
     * Items loaded so far, kept on the fragment so a rebuilt view can refill a new adapter without
     * a request; null means nothing has loaded yet.
     */
    private List<MicroLibCategory> items;

    private MicroLibCateItemAdapter adapter;

    @BindView(R.id.rv_micro_lib_cate_item)
    RecyclerView rv;
    @BindView(R.id.tv_micro_lib_cate_item)
    TextView tvTitle;

    @BindView(R.id.srl_micro_lib_item)
    SmartRefreshLayout srl;

    @BindView(R.id.group_micro_lib_cate_item_title)
    View groupTitle;

    private Unbinder unbinder;

    /**
     * Rebuilds the views, then fetches the first page if nothing is cached, or pushes the cached
     * list into the new adapter.
     */
    private void refreshData() {
        setupViews();
        if (items == null) {
            loadPage(false);
        } else {
            adapter.replaceData(items);
        }
    }

    /**
     * Needs bound views and an attached activity, so it runs only after ButterKnife.bind; each
     * call creates a new adapter and new listeners.
     */
    private void setupViews() {
        if (inner) {
            groupTitle.setVisibility(View.GONE);
        } else {
            groupTitle.setVisibility(View.VISIBLE);
            groupTitle.setBackgroundColor(activity.themeColor);
        }

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // Built on items, which is null before the first load.
        adapter = new MicroLibCateItemAdapter(items);
        rv.setAdapter(adapter);

        if (cateItem != null) {
            ViewUtils.setText(tvTitle, cateItem.name);
        }

        if (hasMore) {
            srl.setEnableLoadMore(true);
        } else {
            srl.setEnableLoadMore(false);
        }

        // Each load-more requests the page after page, which advances only when that page
        // arrives; page is reset to 1 only in setData and onCreate.
        srl.setOnLoadMoreListener(refreshlayout -> {
            loadPage(true);
        });

        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (ClickGuard.isFastClick()) {
                return;
            }

            // Only MicroLibCategory rows open a detail view; any other row type is ignored.
            Object o = baseQuickAdapter.getItem(position);
            if (o instanceof MicroLibCategory) {
                MicroLibCategory item = (MicroLibCategory) o;
                EventBus.getDefault().post(new ItemDetailEvent(item, false));
            }
        });
    }

    /**
     * The subcategory is stored as a Serializable under KEY_DATA and read back in onCreate, which
     * is why setData rewrites the same key.
     */
    public static MicroLibCateItemFragment newInstance(MicroLibSubCate cateItem, boolean inner) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", cateItem);
        args.putBoolean("KEY_INNER", inner);
        MicroLibCateItemFragment fragment = new MicroLibCateItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("CheckResult")
    private void loadPage(boolean more) {
        // With no network, or when building the request throws, control falls through to
        // showFeatureUnavailable.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // Sends linkId in place of id when useLinkId() says so, and always asks for 50
                // items, which matches the hasMore test in onGetData; for example, with page 2 and
                // more set to true it requests page 3.
                NetworkUtils.getMicroLibCateItems(String.valueOf(activity.bookId), String.valueOf(1490087072),
                        String.valueOf(cateItem.useLinkId() ? cateItem.linkId : cateItem.id), String.valueOf(more ? page + 1 : page), String.valueOf(50))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(result -> {
                            // Runs on the IO thread, so the result reaches the main thread through
                            // EventBus instead of touching views here; loadMore tells onGetData
                            // whether to append or replace.
                            CateItemDataEvent r = ActionLogger.parseCateItems((String) result.first, activity.bookId, activity.bookIdentifier);
                            r.loadMore = more;
                            EventBus.getDefault().post(r);
                        }, throwable -> {
                            LogFiles.logError(throwable);
                            activity.showFeatureUnavailable();
                        });
                // Returns here, so the unavailable message below appears only when the request
                // could not be started.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.showFeatureUnavailable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_micro_lib_cate_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Consumes every touch on the root so it does not reach the views beneath this fragment.
        view.setOnTouchListener((view1, motionEvent) -> true);
        refreshData();
        // Paired with the unregister in onDestroyView, so onGetData is only called while this view
        // is registered.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Clears the cached items, resets paging, rewrites the argument so a recreated fragment reads
     * the new subcategory, and reloads. The views must already be bound, because refreshData
     * touches them.
     */
    public void setData(MicroLibSubCate cateItem) {
        this.cateItem = cateItem;
        this.items = null;
        this.hasMore = true;
        this.page = 1;
        getArguments().putSerializable("KEY_DATA", cateItem);
        refreshData();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Casts the host, so this fragment must be attached to a MicroLibActivity.
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cateItem = (MicroLibSubCate) getArguments().getSerializable("KEY_DATA");
        inner = getArguments().getBoolean("KEY_INNER");
        this.page = 1;
        // Only the outer instance is retained, which keeps its items and page across configuration
        // changes.
        if (!inner) {
            setRetainInstance(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetData(CateItemDataEvent r) {
        // srl is null after unbind, so a result that arrives once the views are gone is dropped.
        if (srl != null) {
            if (r.success) {
                // A full page suggests that more items remain: 50 items enables load-more and 49
                // disables it.
                srl.setEnableLoadMore(r.items.size() >= 50);
                hasMore = r.items.size() >= 50;
                if (r.loadMore) {
                    // page advances only on a successful load-more, so a failed request asks for
                    // the same page again next time.
                    page = page + 1;
                    // Appends to items unless the adapter was built on it, so items and the
                    // adapter stay in step for later view recreation.
                    if (adapter.getData() != items) {
                        items.addAll(r.items);
                    }
                    adapter.addData(r.items);
                } else {
                    // A first load takes the result's own list as the cached items.
                    items = r.items;
                    adapter.replaceData(items);
                }
            } else {
                activity.showFeatureUnavailable();
            }
            // Ends the load-more spinner on both success and failure results.
            srl.finishLoadMore();
        }
    }


    @OnClick(R.id.btn_return_micro_lib_cate_item)
    public void onReturnClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Unregisters first and then clears the bound view fields.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
