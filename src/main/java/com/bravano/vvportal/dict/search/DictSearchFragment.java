/*
 * Dictionary search screen. Each edit of the search field runs a search through SearchViewModel.
 * The fragment observes two LiveData streams: the search state drives the advanced panel's
 * visibility, label styles and dot position, and the results fill the list. Tapping a result posts
 * a DictResultHolder on the default EventBus, and incoming ToggleFlag events end the load-more
 * footer. Views are bound and the EventBus registration made in onCreateView, but viewModel is
 * only created in onActivityCreated, so the listeners set up in initViews depend on that later
 * call before they use it.
 */
package com.bravano.vvportal.dict.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.dict.event.DictResultHolder;
import com.bravano.vvportal.dict.event.ToggleFlag;
import com.bravano.vvportal.dict.search.result.SearchResult;
import com.bravano.vvportal.util.ClickGuard;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictSearchFragment extends BaseFragment {
    /**
     * Set in onActivityCreated, not in onCreateView, so it is null while initViews runs and stays
     * null until the activity-created callback.
     */
    private SearchViewModel viewModel;
    private DictSearchAdapter adapter;

    @BindView(R.id.et_dict_search)
    EditText etSearch;
    @BindView(R.id.group_dict_search_adv)
    ConstraintLayout groupAdv;
    @BindView(R.id.tv_dict_search_inflection)
    TextView tvInflection;
    @BindView(R.id.tv_dict_search_inflection2)
    TextView tvInflection2;
    @BindView(R.id.tv_dict_search_phrase)
    TextView tvPhrase;
    @BindView(R.id.tv_dict_search_phrase2)
    TextView tvPhrase2;
    @BindView(R.id.tv_dict_search_sentence)
    TextView tvSentence;
    @BindView(R.id.tv_dict_search_sentence2)
    TextView tvSentence2;
    @BindView(R.id.rv_dict_search)
    RecyclerView rv;
    @BindView(R.id.srl_dict_search)
    SmartRefreshLayout srl;

    private Unbinder unbinder;

    /**
     * Holds the inflated root, which is also the scene root for the transition that animates the
     * dot.
     */
    private ConstraintLayout rootView;

    private void onSearchAction() {
    }

    /**
     * Resets the no-more-data flag so the load-more footer can work again for a new query, then
     * searches with the current field text.
     */
    private void startSearch() {
        srl.setNoMoreData(false);
        viewModel.search(etSearch.getText().toString());
    }

    private void initViews() {
        adapter = new DictSearchAdapter();
        // The clicked row's SearchResult is wrapped and posted on the default EventBus, leaving it
        // to subscribers to open the entry.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            SearchResult result = (SearchResult) adapter.getItem(position);
            EventBus.getDefault().post(new DictResultHolder(result));
        });
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        // init refresh
        srl.setEnableRefresh(false);
        srl.setEnableLoadMore(true);
        srl.setEnableAutoLoadMore(true);
        srl.setOnLoadMoreListener(refreshLayout -> viewModel.cancel());

        etSearch.requestFocus();
        // The keyboard request is posted 500 ms after focus is requested. The system service can
        // come back null, hence the check.
        etSearch.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        // Only the IME search action is consumed, by returning true, and it goes to
        // onSearchAction. Every other action returns false so default handling continues.
        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchAction();
                return true;
            }

            return false;
        };

        etSearch.setOnEditorActionListener(onEditorActionListener);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit, including deleting the whole text, starts a new search. The field is not
            // debounced.
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });
    }

    /**
     * The argument bundle is empty; it is attached so the fragment always has non-null arguments.
     */
    public static DictSearchFragment newInstance() {
        Bundle args = new Bundle();

        DictSearchFragment fragment = new DictSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clones groupAdv's current constraints, then ties the dot's start and end to those of the
     * selected label, which centres the dot under it. beginDelayedTransition on rootView animates
     * the move when applyTo runs. Positions other than 0 to 2 reapply the clone unchanged.
     */
    private void updateAdvDot(SearchState searchState) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(groupAdv);

        TransitionManager.beginDelayedTransition(rootView);

        int position = searchState.getPosition();
        // 6 = start, 7 = end
        switch (position) {
            case 0:
                constraintSet.connect(R.id.dict_adv_dot, 6, R.id.tv_dict_search_inflection, 6);
                constraintSet.connect(R.id.dict_adv_dot, 7, R.id.tv_dict_search_inflection, 7);
                break;
            case 1:
                constraintSet.connect(R.id.dict_adv_dot, 6, R.id.tv_dict_search_phrase, 6);
                constraintSet.connect(R.id.dict_adv_dot, 7, R.id.tv_dict_search_phrase, 7);
                break;
            case 2:
                constraintSet.connect(R.id.dict_adv_dot, 6, R.id.tv_dict_search_sentence, 6);
                constraintSet.connect(R.id.dict_adv_dot, 7, R.id.tv_dict_search_sentence, 7);
                break;
        }

        constraintSet.applyTo(groupAdv);
    }

    /**
     * A null result list (an emptied field) clears the list.
     */
    private void showResults(List<SearchResult> results) {
        // Stops the footer's loading state before swapping the adapter data, so it does not keep
        // spinning after results arrive.
        srl.finishLoadMore();
        adapter.setNewData(results);
    }

    /**
     * The selected label pair gets the selected styles and the other two pairs get the normal
     * styles. Any position outside 0 to 2 leaves all styles as they were.
     */
    private void updateAdvStyles(SearchState searchState) {
        int position = searchState.getPosition();
        switch (position) {
            case 0:
                tvInflection.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected);
                tvInflection2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected2);
                tvPhrase.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvPhrase2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                tvSentence.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvSentence2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                break;
            case 1:
                tvPhrase.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected);
                tvPhrase2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected2);
                tvInflection.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvInflection2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                tvSentence.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvSentence2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                break;
            case 2:
                tvSentence.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected);
                tvSentence2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv_selected2);
                tvPhrase.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvPhrase2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                tvInflection.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv);
                tvInflection2.setTextAppearance(BaseApplication.instance, R.style.tv_dict_search_adv2);
                break;
        }
    }

    /**
     * A normal-state search hides the whole advanced group. Otherwise the group is shown, and the
     * styles are set before the dot is moved.
     */
    private void updateAdvVisibility(SearchState searchState) {
        if (searchState.isNormal()) {
            groupAdv.setVisibility(View.GONE);
        } else {
            groupAdv.setVisibility(View.VISIBLE);
            updateAdvStyles(searchState);
            updateAdvDot(searchState);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_search, container, false);
        rootView = (ConstraintLayout) view;
        unbinder = ButterKnife.bind(this, view);
        // A click on the root background goes to ClickGuard.onOutsideClick with the hosting
        // activity.
        view.setOnClickListener(click -> ClickGuard.onOutsideClick(getActivity()));
        initViews();
        // Registers for ToggleFlag events; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider(this) scopes the model to the fragment, so it outlives view
        // recreation. The observers use the view lifecycle owner, so they stop when the view is
        // destroyed.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.getSearchState().observe(getViewLifecycleOwner(), this::updateAdvVisibility);
        viewModel.getResults().observe(getViewLifecycleOwner(), this::showResults);
    }

    /**
     * Switches between normal and advanced search. The updated state reaches updateAdvVisibility
     * through the observer.
     */
    @OnClick(R.id.btn_dict_search_adv)
    public void onAdvClick() {
        viewModel.toggleNormal();
    }

    @OnClick({R.id.tv_dict_search_inflection, R.id.tv_dict_search_inflection2})
    public void onInflectionClick() {
        // The position is set only when it changes, so re-tapping the selected label triggers no
        // state update.
        if (viewModel.getPosition() != 0)
            viewModel.setPosition(0);
    }

    @OnClick({R.id.tv_dict_search_phrase, R.id.tv_dict_search_phrase2})
    public void onPhraseClick() {
        if (viewModel.getPosition() != 1)
            viewModel.setPosition(1);
    }

    @OnClick(R.id.btn_dict_search_return)
    public void onReturnClick() {
        popBackStack();
    }

    /**
     * Delivered on the main thread. srl is null before binding and after unbind clears the fields,
     * hence the check. An enabled flag marks the list as complete; otherwise the footer simply
     * finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchFinish(ToggleFlag flag) {
        if (srl != null) {
            if (flag.isEnabled()) {
                srl.finishLoadMoreWithNoMoreData();
            } else {
                srl.finishLoadMore();
            }
        }
    }

    @OnClick({R.id.tv_dict_search_sentence, R.id.tv_dict_search_sentence2})
    public void onSentenceClick() {
        if (viewModel.getPosition() != 2)
            viewModel.setPosition(2);
    }

    /**
     * The EventBus registration is removed before unbinding, so no event reaches the cleared
     * fields. unbind() nulls the bound views, so etSearch must be used before it.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        etSearch.clearFocus();
        etSearch.setOnEditorActionListener(null);
        unbinder.unbind();
        super.onDestroyView();
    }
}
