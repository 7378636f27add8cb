/*
 * Shows the top-level category list under a themed title bar, and reports a tap by posting a
 * TopLevelSelectEvent with the category and its position. The list and the selected index arrive
 * as arguments and are read in onCreate. The instance is retained, so both survive configuration
 * changes. onCreateView binds the views and builds a new adapter each time, and the back button
 * passes control to the activity.
 */
package com.bravano.vvportal.microlib.cate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.cate.event.TopLevelSelectEvent;
import com.bravano.vvportal.microlib.model.MicroLibTopCate;
import com.bravano.vvportal.util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 微资源 分类页面 一级分类
 */
public class MicroLibCateTopFragment extends BaseFragment {

    /**
     * Set in onAttachContext; supplies themeColor and the back handling.
     */
    private MicroLibActivity activity;
    private List<MicroLibTopCate> items;
    /**
     * Position the adapter highlights, fixed when the fragment is created.
     */
    private int index;

    @BindView(R.id.rv_cate_top)
    RecyclerView rv;

    @BindView(R.id.group_micro_lib_cate_top_title)
    View titleView;

    private Unbinder unbinder;

    private void setupViews() {
        titleView.setBackgroundColor(activity.themeColor);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        MicroLibCateTopAdapter adapter = new MicroLibCateTopAdapter(items, index, activity.themeColor);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            // Reads from the same list that was passed to the adapter, so position matches the
            // tapped row.
            MicroLibTopCate item = items.get(position);
            EventBus.getDefault().post(new TopLevelSelectEvent(item, position));
        });
    }

    /**
     * Takes an ArrayList so the list can be stored in the Bundle as a Serializable.
     */
    public static MicroLibCateTopFragment newInstance(ArrayList<MicroLibTopCate> items, int index) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", items);
        args.putInt("KEY_INDEX", index);
        MicroLibCateTopFragment fragment = new MicroLibCateTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_micro_lib_cate_top_level, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Consumes every touch so it does not reach the views underneath.
        view.setOnTouchListener((view1, motionEvent) -> true);
        setupViews();
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = (List<MicroLibTopCate>) getArguments().getSerializable("KEY_DATA");
        index = getArguments().getInt("KEY_INDEX");

        // Always retained, unlike the item fragment, which is retained only when it is not inner.
        setRetainInstance(true);
    }

    @OnClick(R.id.btn_return_micro_lib_cate_top)
    public void onReturnClick() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
