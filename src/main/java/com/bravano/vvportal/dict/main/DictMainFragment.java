/*
 * Shows the dictionary home screen as a tag cloud of hot words. onActivityCreated gets a
 * DictMainViewModel scoped to the activity, opens a wait dialog and observes the hot-word list.
 * showTags closes the dialog and, for a non-empty list, fills the cloud with a DictTagAdapter.
 * Tapping a tag posts a DictResultHolder for that word and the search button posts a SearchEvent,
 * both on the default EventBus, which leaves navigation to their subscribers.
 */
package com.bravano.vvportal.dict.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.CollectionUtils;
import com.moxun.tagcloudlib.view.TagCloudView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.dict.event.DictResultHolder;
import com.bravano.vvportal.dict.event.SearchEvent;
import com.bravano.vvportal.dict.main.data.entry.HotWord;

import java.util.List;
import java.util.Objects;

public class DictMainFragment extends BaseFragment {

    private Unbinder unbinder;
    private DictMainViewModel viewModel;

    @BindView(R.id.tag_cloud_dict)
    TagCloudView tagCloudView;
    /**
     * Resolved by the binding class from the layout's context when the view is bound.
     */
    @BindColor(R.color.dict_blue)
    int colorDark;
    @BindColor(R.color.dict_blue_trans)
    int colorLight;

    public static DictMainFragment newInstance() {
        Bundle bundle = new Bundle();
        DictMainFragment fragment = new DictMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Closes the wait dialog that was opened while the hot words load.
     */
    private void showTags(List<HotWord> list) {
        hideWaitDialog();

        // An empty or null list leaves the cloud without an adapter, but the dialog is still
        // closed above.
        if (CollectionUtils.isNotEmpty(list)) {
            DictTagAdapter adapter = new DictTagAdapter(list);
            tagCloudView.setAdapter(adapter);
            tagCloudView.setOnTagClickListener((parent, view, position) -> {
                // The listener captures this adapter, so position indexes the same list that is
                // shown in the cloud.
                HotWord hotWord = (HotWord)adapter.getItem(position);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DictResultHolder(hotWord));
            });
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity scope lets the model, and the list it loaded, outlive this fragment's view, so
        // coming back to the screen reuses the same model instead of running its constructor's
        // index load again.
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity())).get(DictMainViewModel.class);

        // Runs before the observer is added, so showTags closes it once the hot words arrive.
        showWaitDialog();
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), this::showTags);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_search_dict)
    public void onSearchEditTextClick() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchEvent());
    }

}
