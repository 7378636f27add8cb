/*
 * Shows one group's detail page: a title bar, a cover image, intro text and a two-tab ViewPager
 * built by DetailPagerAdapter. If the MicroBook passed in or restored already has items it is
 * shown directly. Otherwise a network request runs on the application thread pool, and its result
 * arrives through EventBus as a GroupDetailDataEvent on the main thread. Paging works through
 * onSearchMoreClick, which raises pageNumber and requests again; showGroupData then appends the
 * new items and pushes the merged list to the menu fragment's adapter. The group, tab index, page
 * number and hasMore flag are saved in onSaveInstanceState and restored in onCreate. EventBus is
 * registered only while the view exists.
 */
package com.bravano.vvportal.microlib.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.event.GroupDetailDataEvent;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.search.SearchResultAdapter;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.search.view.SearchKeyword;
import com.bravano.vvportal.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MicroLibGroupDetailFragment extends BaseFragment {

    @BindView(R.id.ssct_group_detail) SuperTitleBar stb;
    @BindView(R.id.iv_group_detail_bg) NetworkImageView ivCover;
    @BindView(R.id.tv_group_detail_intro) TextView tvIntro;

    @BindView(R.id.sticky_group_detail_layout) StickyHeaderLayout nsll;
    @BindView(R.id.stl_group_detail) SlidingTabLayout stl;
    @BindView(R.id.view_pager_group_detail) ViewPager pager;
    @BindView(R.id.view_group) View tabGroup;

    @BindDimen(R.dimen.toolbar_height) public int titleHeight;

    private FragmentCallback host;
    MicroLibActivity activity;
    private DetailPagerAdapter pagerAdapter;

    private MicroBook groupItem;

    /**
     * Stays false until the first showGroupData call; it decides between building the pager and
     * appending a further page.
     */
    private boolean isDataLoaded;
    /**
     * The tab the pager opens on: 1 (the second tab) by default, or the saved value after
     * recreation.
     */
    private int currentTabIndex;
    /**
     * The 1-based page that the next request asks for.
     */
    public int pageNumber;
    public boolean hasMore;

    private Unbinder unbinder;

    /**
     * This returns null when no menu fragment is registered on the activity, or when that fragment
     * never built its adapter.
     */
    private SearchResultAdapter getSearchPresenter() {
        GroupDetailMenuFragment menuFragment = this.activity.groupDetailMenu;
        return menuFragment != null ? menuFragment.getSearchAdapter() : null;
    }

    /**
     * Runs on the shared pool; the result comes back as a GroupDetailDataEvent. It requests the page
     * in pageNumber with the activity's page limit.
     */
    private void loadGroupDetail() {
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                // activity and groupItem are read on the pool thread when the task runs. The
                // request asks for the current pageNumber with a page size of activity.pageLimit.
                NetworkUtils.getGroupDetail(null, new GroupDetailWebListener(this),
                        String.valueOf(activity.bookId), pageNumber, activity.pageLimit,
                        String.valueOf(groupItem.groupId), groupItem.groupCode, "");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                activity.showFeatureUnavailable();
            }
        });
    }

    private void setupTitleBar() {
        stb.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                // Return closes the whole back stack through the host, not just this fragment.
                host.popBackStackAll();
            }
        });
        stb.setTitleBg(activity.themeColor);
        stb.setTitleTextColor(Color.WHITE);

        // The cover height is set on the layout params before the first layout, so the image is
        // sized to ViewUtils.getCoverHeight from the start.
        float height = ViewUtils.getCoverHeight();
        ivCover.getLayoutParams().height = (int) height;
    }

    public static MicroLibGroupDetailFragment newInstance(MicroBook mlg) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ITEM", mlg);
        MicroLibGroupDetailFragment fragment = new MicroLibGroupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showGroupData(MicroBook tObject) {
        if (tObject != null) {
            // For a later page, the new items are appended to the existing list, and the new
            // MicroBook takes over that merged list. For example, 10 stored items plus 10 received
            // gives a groupItem with 20 items and the newest title and intro. The adapter then
            // gets the merged list and the current hasMore.
            if (isDataLoaded) {
                groupItem.items.addAll(tObject.items);
                tObject.items = groupItem.items;
                groupItem = tObject;
                SearchResultAdapter searchPresenter = getSearchPresenter();
                if (searchPresenter != null) {
                    searchPresenter.setItems(tObject.items, hasMore);
                }
            } else {
                groupItem = tObject;
                isDataLoaded = true;

                // This first-load branch creates the pager, tabs and adapter only once per view;
                // later pages only update the list.
                pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), groupItem);
                pager.setAdapter(pagerAdapter);

                stl.setViewPager(pager, new String[]{getString(R.string.sts_11034), getString(R.string.sts_11042)});

                // false jumps straight to the saved tab without the scroll animation.
                pager.setCurrentItem(currentTabIndex, false);
                // The tab strip is made visible only once the pager has an adapter.
                tabGroup.setVisibility(View.VISIBLE);
            }
            //显示title
            stb.setTitle(groupItem.title);

            //显示内容
            ViewUtils.showText(tvIntro, groupItem.intro);

            //显示cover
            String serverUrl = BaseApplication.instance.appInfo.serverUrl;
            // The cover URL combines the server URL, the group's image path and code, and the
            // activity's book identifier.
            String coverUrl = ImageHelper.buildCoverUrl(serverUrl, groupItem.imagePath, groupItem.groupCode, activity.bookIdentifier);
            ImageHelper.loadNetworkImageByType(ivCover, coverUrl, activity.sourceType);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The hosting activity must be a MicroLibActivity that also implements FragmentCallback.
        activity = (MicroLibActivity) getActivity();
        host = (FragmentCallback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            groupItem = (MicroBook) arg.getSerializable("KEY_ITEM");
        }
        // Restoring after reading the arguments means a saved group replaces the one passed to
        // newInstance.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh start opens the second tab, requests page 1 and assumes more pages exist.
            currentTabIndex = 1;
            pageNumber = 1;
            hasMore = true;
        } else {
            groupItem = (MicroBook) savedInstanceState.getSerializable("KEY_MLG");
            currentTabIndex = savedInstanceState.getInt("KEY_CUR_PAGE_INDEX", 1);
            pageNumber = savedInstanceState.getInt("KEY_PAGE", 1);
            hasMore = savedInstanceState.getBoolean("KEY_LOAD_MORE", true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_group_detail, container, false);
        unbinder = ButterKnife.bind(this, v);
        setupTitleBar();
        // Registering before loadGroupDetail makes sure the subscriber already exists when the
        // background request posts its result.
        EventBus.getDefault().register(this);
        List<MicroLibCategory> items;
        // A restored group keeps its items, but isDataLoaded is not saved, so showGroupData
        // rebuilds the pager with the restored data instead of fetching again.
        if (groupItem != null && (items = groupItem.items) != null && !items.isEmpty()) {
            showGroupData(groupItem);
        } else {
            loadGroupDetail();
        }
        //屏蔽点击事件
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the merged group keeps every page loaded so far across recreation.
        outState.putSerializable("KEY_MLG", groupItem);
        outState.putInt("KEY_CUR_PAGE_INDEX", currentTabIndex);
        outState.putBoolean("KEY_LOAD_MORE", hasMore);
        outState.putInt("KEY_PAGE", pageNumber);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDetailData(GroupDetailDataEvent event) {
        // Failed events are ignored, so pageNumber stays at the value onSearchMoreClick already
        // raised it to.
        if (event.success) {
            List<MicroLibCategory> categories = event.group.items;
            // A short page also clears hasMore: with a pageLimit of 20, a page of 12 items ends
            // paging.
            if (event.page == pageNumber || categories.size() < activity.pageLimit) {
                hasMore = false;
            }
            showGroupData(event.group);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchKeyword sk) {
        // Only "TAG_GROUP" events, the tag given to the menu fragment's adapter, belong to this
        // list. pageNumber is raised before the request, so the request asks for the next page.
        if (activity != null && sk.keyword.equals("TAG_GROUP")) {
            pageNumber++;
            loadGroupDetail();
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        // After unregistering, results that arrive with no view are dropped instead of touching
        // unbound fields.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
