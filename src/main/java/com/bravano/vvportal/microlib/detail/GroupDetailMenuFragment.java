/*
 * Lists a group's items in a RecyclerView through a SearchResultAdapter. When attached, the
 * fragment registers itself on MicroLibActivity so that other code can reach its adapter. It also
 * reads search availability through the MenuHost interface. onDetach clears that registration.
 * onCreate reads the group from the arguments, and onCreateView binds the list and fills it.
 */
package com.bravano.vvportal.microlib.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.search.SearchResultAdapter;

public class GroupDetailMenuFragment extends BaseFragment {

    @BindView(R.id.rv_group_detail_menu) RecyclerView rv;

    private MicroBook groupItem;
    private MenuHost host;
    private MicroLibActivity activity;
    private SearchResultAdapter searchAdapter;

    private Unbinder unbinder;

    /**
     * This needs host and activity, which onAttachContext sets before onCreateView runs. The
     * "TAG_GROUP" tag is the same one MicroLibGroupDetailFragment.onSearchMoreClick matches to
     * load the next page. When groupItem is null no adapter is created, and getSearchAdapter
     * returns null.
     */
    private void initMenuList() {
        if (groupItem != null) {
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            searchAdapter = new SearchResultAdapter(getActivity(), groupItem.items, false, false,
                    host.isSearchEnabled(), "TAG_GROUP");
            //设置搜索参数
            searchAdapter.setSearchParams(activity.bookId, activity.bookIdentifier);
            rv.setAdapter(searchAdapter);
        }
    }

    public static GroupDetailMenuFragment newInstance(MicroBook mlg) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ITEM", mlg);
        GroupDetailMenuFragment fragment = new GroupDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The hosting activity must both be a MicroLibActivity and implement MenuHost, otherwise
        // these casts throw ClassCastException.
        activity = (MicroLibActivity) getActivity();
        activity.setGroupDetailMenu(this);
        host = (MenuHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupItem = (MicroBook) args.getSerializable("KEY_ITEM");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_detail_menu, container, false);
        unbinder = ButterKnife.bind(this, v);
        initMenuList();
        //屏蔽点击事件
        v.setOnTouchListener((v1, event) -> true); //消耗touch事件
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * MicroLibGroupDetailFragment reaches this through activity.groupDetailMenu to push further
     * pages of items. It can return null.
     */
    public SearchResultAdapter getSearchAdapter() {
        return searchAdapter;
    }

    @Override
    public void onDetach() {
        // Clearing the registration keeps the activity from handing out the adapter of a detached
        // fragment.
        activity.setGroupDetailMenu(null);
        activity = null;
        host = null;
        super.onDetach();
    }

    /**
     * Implemented by the hosting activity; its answer is passed to SearchResultAdapter when the
     * list is built.
     */
    public interface MenuHost {
        boolean isSearchEnabled();
    }
}
