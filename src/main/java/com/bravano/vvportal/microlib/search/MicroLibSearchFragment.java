/*
 * Drives the micro-library search screen: a text box with a history list, and below it either a
 * pager of scoped result tabs or one all-scope raw result page. Editing the text toggles the
 * delete button, and clearing it brings back history and resets the search. The IME search action
 * posts a SearchRequestEvent on the EventBus, stamped with this fragment's unique tag so result
 * pages can match it. Keyword, tab indexes and mode flags are saved in the Bundle, while the tab
 * list is kept in the activity's ShelfDataFragment. onAttachContext must run first because almost
 * every step reads the activity.
 */
package com.bravano.vvportal.microlib.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.customview.VVPSlidingTabLayout;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.persistence.HistoryDao;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.microlib.event.HistoryRefreshEvent;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.search.view.SearchKeyword;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class MicroLibSearchFragment extends BaseFragment {
    /**
     * Keys for the state written in onSaveInstanceState and read in restoreState; KEY_COMPONENT
     * and KEY_KEYWORD also carry the creation arguments.
     */
    private static final String KEY_COMPONENT = "KEY_COMPONENT";
    private static final String KEY_KEYWORD = "KEY_KEYWORD";
    private static final String KEY_IS_RAW = "KEY_IS_RAW";
    private static final String KEY_ONLY_RAW = "KEY_ONLY_RAW";
    private static final String KEY_SHOW_RESULT = "KEY_SHOW_RESULT";
    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_CUR_INDEX = "KEY_CUR_INDEX";
    private static final String KEY_LAST_INDEX = "KEY_LAST_INDEX";

    /**
     * Tag of the all-scope result fragment in the child fragment manager, used to find and reuse
     * it after recreation instead of adding a second copy.
     */
    private static final String TAG_RAW_FRAG = "TAG_RAW_FRAG";

    @BindView(R.id.tab_layout_micro_lib_search)
    VVPSlidingTabLayout tabLayout;
    @BindView(R.id.group_micro_lib_search_title)
    View groupTitle;
    @BindView(R.id.group_micro_lib_search_item_history)
    View groupHistory;
    @BindView(R.id.rv_micro_lib_search_item_history)
    RecyclerView rvHistory;
    @BindView(R.id.tv_micro_lib_search_history_hint)
    TextView tvHistoryHint;
    @BindView(R.id.tv_micro_lib_search_history_clear)
    View btnHistoryClear;
    @BindView(R.id.et_micro_lib_search)
    EditText editText;
    @BindView(R.id.btn_micro_lib_search_delete)
    View btnDel;
    @BindView(R.id.btn_micro_lib_search_return)
    View btnReturn;
    @BindView(R.id.root_micro_lib_search)
    ViewGroup root;
    @BindView(R.id.vp_micro_lib_search)
    ViewPager viewPager;
    @BindView(R.id.btn_micro_lib_search_adv)
    View btnAdv;
    @BindView(R.id.container_micro_lib_search_raw)
    View containerRaw;
    @BindView(R.id.container_micro_lib_search_content)
    View content;

    private Handler handler;
    private MicroLibActivity activity;

    /**
     * curTabIndex is the tab selected in the pager; lastTabIndex is the tab the last search ran
     * on, starting at -1 so the first search is never treated as a repeat.
     */
    private int curTabIndex;
    private int lastTabIndex;
    /**
     * isRawMode picks the single all-scope page over the tabs, and onlyRaw forces it. resultShown
     * records whether the history panel is hidden in favour of results.
     */
    private boolean isRawMode;
    private boolean onlyRaw;
    public boolean resultShown;
    private String keyword;

    private Unbinder unbinder;
    private CompositeDisposable pendingTasks;
    /**
     * Unique per fragment instance and kept across recreation; search events and result pages
     * carry it so events meant for other search screens are ignored.
     */
    private String fragmentTag;

    private List<SearchQuery> tabs;

    private HistoryAdapter historyAdapter;
    /**
     * Built in setupTabs with the same text in both fields; it is the query for the raw page and
     * for every search made in raw mode.
     */
    private SearchQuery allTab;

    private void applyAdvMode(boolean force) {
        long delay = force ? 0L : 300L;
        if (isRawMode) {
            showRaw(delay);
        } else {
            showTabs(delay);
        }
    }

    private void showTabs(long delay) {
        tabLayout.setVisibility(View.VISIBLE);
        containerRaw.setVisibility(View.GONE);
        // Reselecting the current tab reposts its SearchRequest, so its page refreshes when coming
        // back from raw mode.
        scrollToCurrentTab();
    }

    private void showRaw(long delay) {
        tabLayout.setVisibility(View.GONE);
        containerRaw.setVisibility(View.VISIBLE);
        // Posted rather than sent inline so the request goes out after the current UI work, asking
        // the raw page to load the all-scope query.
        handler.post(() -> EventBus.getDefault()
                               .post(new SearchRequest(allTab)));
    }

    private void setupEditor() {
        if (activity.getComponent() != null)
            editText.setHint(activity.getComponent().hint);
        // The keyboard is hidden on every editor action, but only the search action starts a
        // search and consumes the event.
        editText.setOnEditorActionListener((v, id, e) -> {
            ClickGuard.hideKeyboard((Activity) activity);
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClick();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                onInputChanged();
            }
        });
    }

    /**
     * Typing only tracks the keyword; no search starts here. Clearing the text, or leaving only
     * spaces, brings history back, which also wipes the keyword and the repeat-search guard.
     */
    private void onInputChanged() {
        final String txt = editText.getText()
                                   .toString()
                                   .trim();
        if (TextUtils.isEmpty(txt)) {
            hideDeleteButton();
            showHistory();
        } else {
            showDeleteButton();
            keyword = txt;
        }
    }

    /**
     * Runs on HistoryRefreshEvent and reloads the rows and the count hint from the activity's
     * group list.
     */
    private void refreshHistory() {
        historyAdapter.setItems(activity.groupItems);
        updateHistoryHint(activity.groupItems.size());
    }

    /**
     * Runs before setupEditor attaches the text watcher, so putting the saved keyword back here
     * does not fire onInputChanged. With no keyword and no result, history shows; otherwise
     * results stay visible and the keyword is restored into the box, as after rotation.
     */
    private void restoreInputState() {
        boolean hasKeyword = !TextUtils.isEmpty(keyword);
        if (!hasKeyword && !resultShown) {
            hideDeleteButton();
            showHistory();
        } else {
            showDeleteButton();
            hideHistory();
            if (hasKeyword) {
                editText.getText()
                        .clear();
                editText.setText(keyword);
            }
        }
    }

    /**
     * Within this class resultShown changes only here, in showHistory and in restoreState.
     */
    private void hideHistory() {
        resultShown = true;
        groupHistory.setVisibility(View.GONE);
    }

    private void showHistory() {
        resultShown = false;
        groupHistory.setVisibility(View.VISIBLE);
        resetSearch();
    }

    /**
     * Drops cached results and forgets both the current and last keyword, so the next search
     * always runs. A SearchEmptyState event then tells result pages to clear.
     */
    private void resetSearch() {
        activity.getShelfDataFragment()
                .clearCaches();
        keyword = null;
        lastSearchKeyword = null;
        postClearEvent();
    }

    private void setupTabs() {
        final float searchLayoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, DeviceUtil.getDisplayMetrics());

        tabLayout.setThemeColor(activity.themeColor);

        // A restored tab list skips this block, so onlyRaw keeps its restored value.
        if (!ListUtils.isNotEmpty(tabs)) {
            onlyRaw = false;
            tabs = new ArrayList<>();
            MicroLibComponent comp = activity.getComponent();
            for (String tab : comp.tabKeys) {
                String keyword = comp.tabNames.get(tab);
                tabs.add(new SearchQuery(keyword, tab));
            }
            // Because && binds tighter than ||, raw-only applies when the book extension exists
            // with advanced search off, or when there are no tabs at all.
            if ((activity.bookExtend != null && !activity.bookExtend.isAdvSearchEnabled() || tabs.size() == 0)) {
                onlyRaw = true;
            }
        }

        allTab = new SearchQuery("全部", "全部");

        if (!onlyRaw) {
            final SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), tabs, fragmentTag);
            viewPager.setAdapter(searchPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    selectTab(i);
                }
            });
            // Tabs split the screen width evenly, converted to dp: a 1080 px screen with 4 tabs
            // gives 270 px each, which at density 3 is 90 dp.
            final int scrollTabCount = tabs.size();
            final float pixelW = DeviceUtil.getScreenWidth() / scrollTabCount;
            float tabDpWidth = pixelW / DeviceUtil.getDisplayMetrics().density;
            tabLayout.setTabWidth(tabDpWidth);
            tabLayout.setViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            btnAdv.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            btnAdv.setVisibility(View.GONE);
        }

        // The raw page is attached even in tab mode. It is looked up by tag first so recreation
        // reuses the fragment the manager restored.
        androidx.fragment.app.Fragment fragment = findRawFragment();
        if (fragment == null) {
            fragment = MicroLibAdvResultFragment.newInstance(allTab, fragmentTag);
        }
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) transaction.add(R.id.container_micro_lib_search_raw, fragment, TAG_RAW_FRAG);
        transaction.show(fragment);
        transaction.commit();

        // Raw-only forces the raw layout whatever the saved toggle says; applyAdvMode then shows
        // the matching layout at once.
        if (onlyRaw) {
            isRawMode = true;
        }
        applyAdvMode(true);
    }

    private Fragment findRawFragment() {
        return getChildFragmentManager().findFragmentByTag(TAG_RAW_FRAG);
    }

    /**
     * Pager page changes and scrollToCurrentTab both land here; it records the index and posts a
     * SearchRequest for that tab's query.
     */
    private void selectTab(int index) {
        curTabIndex = index;
        SearchQuery item = tabs.get(index);
        EventBus.getDefault()
      .post(new SearchRequest(item));
    }

    /**
     * Only on a fresh start with nothing shown. The 500 ms delay goes through handler so
     * onDestroyView can cancel it, and the input service may be absent, hence the null check.
     */
    private void showKeyboard(Bundle bundle) {
        if (!resultShown && bundle == null && !editText.isFocused()) {
            editText.requestFocus();
            handler.postDelayed(() -> {
                InputMethodManager imm =
                        (InputMethodManager) BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }, 500L);
        }
    }

    private void showDeleteButton() {
        btnDel.setVisibility(View.VISIBLE);
    }

    private void hideDeleteButton() {
        // INVISIBLE rather than GONE keeps the button's layout space.
        btnDel.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the page positions, this tag's nested cache, the flags and the saved tab list held by
     * ShelfDataFragment, when one exists.
     */
    private void resetAdvResult() {
        ShelfDataFragment shelfData = activity.getShelfDataFragment();
        if (shelfData != null) {
            shelfData.setPagePositions(null);
            shelfData.putNestedCache(null, fragmentTag);
            shelfData.setFlags(null);
            shelfData.setKeywords(null);
        }
    }

    /**
     * The component and initial keyword travel as arguments, and onCreate reads them back.
     */
    public static MicroLibSearchFragment newInstance(MicroLibComponent bookExtend, String keyword) {
        Bundle args = new Bundle();

        MicroLibSearchFragment fragment = new MicroLibSearchFragment();
        args.putSerializable(KEY_COMPONENT, bookExtend);
        args.putString(KEY_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.btn_micro_lib_search_return)
    public void onBtnReturnClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Search state and advanced results are cleared before leaving, then the activity handles
        // the back press.
        resetSearch();
        resetAdvResult();
        activity.onBackPressed();
    }

    @OnClick(R.id.btn_micro_lib_search_adv)
    public void onAdvClick() {
        // Flips between raw and tab views; the only request sent is the SearchRequest posted by
        // the layout now shown.
        isRawMode = !isRawMode;
        applyAdvMode(false);
    }

    @OnClick(R.id.btn_micro_lib_search_delete)
    public void onDelClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        editText.getText()
                .clear();
        showHistory();
    }

    /**
     * The UI and the activity's list are cleared at once. The stored rows for this book,
     * identifier and user are deleted on the single background executor, off the main thread.
     */
    @OnClick(R.id.tv_micro_lib_search_history_clear)
    public void onHisClear() {
        final int tid = activity.bookId;
        final String bookIdentifier = activity.bookIdentifier;

        activity.groupItems = null;
        historyAdapter.clear();
        updateHistoryHint(0);

        BaseApplication.instance.singleExecutor.execute(() -> HistoryDao.getInstance()
                                                                        .deleteHistory(tid, bookIdentifier,
                                                                           BaseApplication.instance.userInfo.userId));
    }

    /**
     * Zero hides both the count hint and the clear button; otherwise the count is formatted into
     * the hint string.
     */
    private void updateHistoryHint(int size) {
        if (size == 0) {
            tvHistoryHint.setVisibility(View.GONE);
            btnHistoryClear.setVisibility(View.GONE);
        } else {
            String hint = getString(R.string.s0044, size);
            ViewUtils.setText(tvHistoryHint, hint);
            tvHistoryHint.setVisibility(View.VISIBLE);
            btnHistoryClear.setVisibility(View.VISIBLE);
        }
    }

    private String lastSearchKeyword;

    /**
     * Checks run in order: empty keyword, network, stat block, then repeat. A repeat is the same
     * keyword on the same tab as the last search, so searching a word on tab 0 twice runs once,
     * but switching to tab 1 runs it again.
     */
    private void onSearchClick() {
        editText.clearFocus();

        // Search text empty, report error
        if (TextUtils.isEmpty(keyword)) {
            activity.showToastRes(R.string.sts_19004);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }

        if (activity.isBlockedByStat(true)) return;

        if (keyword.equals(lastSearchKeyword) && lastTabIndex == curTabIndex) return;

        hideHistory();
        lastSearchKeyword = keyword;
        lastTabIndex = curTabIndex;

        // Raw or raw-only searches use the all-scope query; otherwise the tab just recorded in
        // lastTabIndex.
        final SearchQuery query = (isRawMode || onlyRaw) ? allTab : tabs.get(lastTabIndex);

        // post the clear event before the new search
        postClearEvent();

        // The event carries the query name as scope, loadMore false, and this fragment's tag so
        // only its own result pages respond.
        EventBus.getDefault()
      .post(new SearchRequestEvent(query.name, keyword, activity.getComponent(), false, fragmentTag));
    }

    private void postClearEvent() {
        EventBus.getDefault()
      .post(new SearchEmptyState());
    }

    /**
     * Posted so the selection happens after the tab strip and pager are set up; an index of -1
     * skips it.
     */
    private void scrollToCurrentTab() {
        if (curTabIndex != -1) {
            handler.post(() -> selectTab(curTabIndex));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        MicroLibComponent component;
        if (args != null) {
            component = (MicroLibComponent) args.getSerializable(KEY_COMPONENT);
            keyword = args.getString(KEY_KEYWORD);
        }
        // Created on the main thread in onCreate. It runs delayed keyboard display, tab
        // reselection and raw requests, all cancelled in onDestroyView.
        handler = new Handler();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // State must be restored before the views are bound and set up, and restoring reads the
        // activity set in onAttachContext.
        restoreState(bundle);
        View view = inflater.inflate(R.layout.fragment_micro_search, container, false);
        unbinder = ButterKnife.bind(this, view);
        pendingTasks = new CompositeDisposable();
        setupContent(bundle);
        // Registered only while the view exists; onDestroyView unregisters.
        EventBus.getDefault()
      .register(this);
        activity.releaseSession(false);

        // Consumes every touch on the root, so taps do not pass to views underneath.
        view.setOnTouchListener((v, e) -> true);
        return view;
    }

    /**
     * Tabs and mode come first, then the history hint and input state, and the text watcher last
     * so restoring the text does not fire it.
     */
    private void setupContent(Bundle bundle) {
        setupTabs();
        int size = activity.groupItems == null ? 0 : activity.groupItems.size();
        updateHistoryHint(size);
        restoreInputState();
        showKeyboard(bundle);
        groupTitle.setBackgroundColor(activity.themeColor);
        setupEditor();

        //init history list
        historyAdapter = new HistoryAdapter(getActivity());
        rvHistory.setHasFixedSize(true);
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvHistory.setAdapter(historyAdapter);
    }

    /**
     * On recreation the saved fields come back and tabs comes from ShelfDataFragment; without that
     * fragment tabs is left unset and setupTabs rebuilds it. A fresh start gets a time-based tag
     * and starts in raw mode on tab 0, with lastTabIndex -1.
     */
    private void restoreState(Bundle bundle) {
        ShelfDataFragment data = activity.getShelfDataFragment();
        if (bundle != null) {
            fragmentTag = bundle.getString(KEY_TAG);
            keyword = bundle.getString(KEY_KEYWORD);
            resultShown = bundle.getBoolean(KEY_SHOW_RESULT, false);
            curTabIndex = bundle.getInt(KEY_CUR_INDEX);
            lastTabIndex = bundle.getInt(KEY_LAST_INDEX);
            onlyRaw = bundle.getBoolean(KEY_ONLY_RAW);
            isRawMode = bundle.getBoolean(KEY_IS_RAW);
            if (data == null) return;
            tabs = data.getKeywords();
        } else {
            fragmentTag = MicroLibSearchFragment.class.getSimpleName() + "_" + System.currentTimeMillis();
            resultShown = false;
            curTabIndex = 0;
            lastTabIndex = -1;
            isRawMode = true;
            tabs = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_KEYWORD, keyword);
        outState.putBoolean(KEY_SHOW_RESULT, resultShown);
        outState.putBoolean(KEY_ONLY_RAW, onlyRaw);
        outState.putBoolean(KEY_IS_RAW, isRawMode);
        outState.putString(KEY_TAG, fragmentTag);
        outState.putInt(KEY_CUR_INDEX, curTabIndex);
        outState.putInt(KEY_LAST_INDEX, lastTabIndex);

        // The tab list is not put in the Bundle; it is parked in ShelfDataFragment, where
        // restoreState reads it back.
        final ShelfDataFragment shelfDataFragment = activity.getShelfDataFragment();
        if (shelfDataFragment != null) {
            shelfDataFragment.setKeywords(tabs);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshItemHistory(HistoryRefreshEvent event) {
        refreshHistory();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPageDoSearch(SearchHint event) {
        // Reruns the current keyword for the scope named by the event's title. This happens only
        // when the event's url equals this fragment's tag, a keyword exists and results are
        // showing.
        if (event.url.equals(fragmentTag) && !TextUtils.isEmpty(keyword) && resultShown) {
            if (activity.isBlockedByStat(true)) {
                return;
            }

            EventBus.getDefault()
          .post(new SearchRequestEvent(event.title, keyword, activity.getComponent(), false, fragmentTag));
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchKeyword event) {
        if (ClickGuard.isFastClick()) return;

        if (activity == null) {
            return;
        }

        if (activity.isBlockedByStat(true)) {
            return;
        }

        // Asks for more results: the event's keyword fills the scope slot, the current input
        // keyword is searched, and loadMore is true.
        EventBus.getDefault()
      .post(
              new SearchRequestEvent(event.keyword, keyword, activity.getComponent(), true, fragmentTag));
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // Subscriptions and posted callbacks are cleared before unbinding, so no delayed task
        // touches views that are about to be nulled.
        pendingTasks.clear();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault()
      .unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
