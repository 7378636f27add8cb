/*
 * Runs the keyword search panel of the book reader. A search is started from the EditText by
 * performSearch, which runs a SearchResultTask on the application's single executor. The task's
 * result comes back through onSearchResult, is stored in the activity's ViewerDataFragment and is
 * shown in the RecyclerView in batches of 20. The running task and the full result list are kept
 * in ViewerDataFragment rather than here, so restoreState can rejoin them when the view is
 * recreated. Row and footer taps arrive as EventBus events posted by the view holders. Panel
 * visibility is kept in the shared ViewerState.searchPanelShown flag.
 */
package com.bravano.vvportal.search.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model2.ChapterInfo;
import com.bravano.vvportal.model2.search.SearchResultItem;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.viewer.data.ViewerDataFragment;
import com.bravano.vvportal.reader.page.listener.PageEventListener;
import com.bravano.vvportal.reader.book.state.ViewerState;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewerSearchFragment extends BaseFragment implements SearchResultTask.SearchResultListener {

    /**
     * The views below are set by ButterKnife.bind in onCreateView and cleared by the Unbinder in
     * onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.viewer_search_triangle)
    public View triangleView;

    @BindView(R.id.background_viewer_search)
    public View background;

    @BindView(R.id.group_viewer_search_content)
    public RelativeLayout groupContent;

    @BindView(R.id.btn_viewer_search_cancel)
    public TextView btnCancel;

    @BindView(R.id.et_viewer_search)
    public EditText et;

    @BindView(R.id.btn_viewer_search_delete)
    public ImageView btnDelete;

    @BindView(R.id.rv_viewer_search)
    public RecyclerView rv;

    /**
     * Passed to every new SearchResultTask; it is resolved once, when the views are bound.
     */
    @BindColor(R.color.search_list_highlight)
    public int highlightColor;

    /**
     * Set in onAttachContext and cleared in onDetach; methods check it for null because results
     * and events can arrive after detach.
     */
    private BookActivity activity;
    /**
     * Book state owned by the activity and shared with the rest of the reader: keyword, current
     * page, total pages and panel visibility.
     */
    private ViewerState searchState;

    /**
     * True from the start of a search until its results reach the adapter; saved and restored with
     * the instance state.
     */
    private boolean searching;

    /**
     * Number of results now in the adapter. The next "more" batch starts at this index, and
     * displayResults shows this many again after recreation.
     */
    private int loadedCount;
    /**
     * Highest page a search covers, from computeLastPage; it is also one of the values that must
     * match in onSearchResult.
     */
    private int lastPage;
    /**
     * Page the current search started from (the reader's current page, at least 1); a result with
     * a different start page is dropped.
     */
    private int startPageNo;

    private LinearLayoutManager layoutManager;
    private SearchResultAdapter adapter;
    /**
     * The same task is also held by ViewerDataFragment, so it outlives this view.
     */
    private SearchResultTask searchTask;
    private Unbinder unbinder;
    /**
     * Same object as activity, seen through ReaderCallback; both are set together in
     * onAttachContext.
     */
    private ReaderCallback readerCallback;

    /**
     * 恢复保存的搜索状态，并重新关联未完成的搜索任务
     */
    private void restoreState(Bundle savedInstanceState) {
        // Saved values are read only when there is saved state; otherwise the fields keep their
        // defaults.
        if (savedInstanceState != null) {
            searching = savedInstanceState.getBoolean("KEY_SEARCH_STATE", false);
            loadedCount = savedInstanceState.getInt("KEY_SEARCH_DATA_SIZE", 0);
            startPageNo = savedInstanceState.getInt("KEY_SEARCH_START_PAGE_NO", 0);
        }
        // The task is fetched even without saved state, and its listener is pointed at this
        // instance so that a result finishing after recreation reaches the new fragment.
        searchTask = activity.initFromDatabase().getSearchTask();
        if (searchTask != null) {
            searchTask.setListener(this);
        }
    }

    /**
     * 显示搜索结果，滚动到搜索到的页面
     */
    private void highlightPage(int pageNo) {
        // Scrolls only when the reader reports that the page exists; otherwise the call does
        // nothing.
        if (activity != null && readerCallback != null && readerCallback.hasPage(pageNo)) {
            readerCallback.showPage(pageNo);
        }
    }

    public static ViewerSearchFragment newInstance() {
        return new ViewerSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.viewer_fragment_search, container, false);
        unbinder = ButterKnife.bind(this, v);

        // searchState must be set first, because closeSearch, restoreState, updateLastPage and
        // initViews all read it.
        searchState = activity.bookState;
        // Reapplies a hidden panel when the view is created again.
        if (!searchState.searchPanelShown) {
            closeSearch();
        }

        restoreState(savedInstanceState);

        updateLastPage();

        initViews();

        // Registered last, after the adapter exists, because the event handlers use the adapter
        // and the stored results.
        EventBus.getDefault().register(this);

        return v;
    }

    @Override
    public void onSearchResult(int bookId, int startPageNo, int lastPage, String keyword, Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> data) {
        // Drops a stale result: it is accepted only when book id, start page, last page and
        // keyword all match the current search. For example, if "cat" was searched and then "dog",
        // a late "cat" result fails the keyword test.
        if (bookId != searchState.bookId || this.startPageNo != startPageNo || this.lastPage != lastPage || !keyword.equals(searchState.keyword))
            return;

        // Detaches the finished task from this fragment and from ViewerDataFragment.
        cancelSearch();

        if (activity != null) {
            // The full result pair is stored so that "more" loads and a recreated view can use it.
            activity.initFromDatabase().setSearchResult(data);
        }

        List<SearchResultItem> list = data.first;

        highlightPage(startPageNo);

        // performSearch reset loadedCount to 0, so this shows the first 20 results, or all of them
        // if there are 20 or fewer.
        displayResults(keyword, list, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("KEY_SEARCH_STATE", searching);
        outState.putInt("KEY_SEARCH_START_PAGE_NO", startPageNo);
        // These keys match the ones read in restoreState.
        outState.putInt("KEY_SEARCH_DATA_SIZE", loadedCount);

        // Only the listener is detached. The task stays in ViewerDataFragment, and onResume or
        // restoreState attaches it again.
        cancelSearchTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the listener that onSaveInstanceState removed.
        if (searchTask != null) {
            searchTask.setListener(this);
        }
    }

    @OnClick(R.id.background_viewer_search)
    public void onBackgroundClick() {
        if (ClickGuard.isFastClick()) return;
        closeSearch();
    }

    @OnClick(R.id.btn_viewer_search_cancel)
    public void onCancelClick() {
        if (ClickGuard.isFastClick()) return;
        closeSearch();
    }

    @OnClick(R.id.group_viewer_search_content)
    public void onContentBackgroundClick() {
        // 内容区域自行消费点击，不传到背景
        if (ClickGuard.isFastClick()) return;
    }

    @OnClick(R.id.btn_viewer_search_delete)
    public void onDeleteClick() {
        if (ClickGuard.isFastClick()) return;
        clearAll();
    }

    /**
     * 监听更多按钮的点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchKeyword searchKeyword) {
        if (activity != null) {
            ViewerDataFragment dataFragment = activity.initFromDatabase();

            List<SearchResultItem> list = dataFragment.getSearchResult().first;

            loadMoreResults(searchState.keyword, list);
        }
    }

    /**
     * Posted by ViewerSearchHolder when a result row is tapped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResultClick(SearchItemHolder searchItemHolder) {
        int pageNo = searchItemHolder.item.pageNo;

        // On phones the panel is closed before the jump; on tablets it stays open.
        if (!DeviceUtil.isPad()) {
            closeSearch();
        }

        PageEventListener callback = readerCallback;
        if (callback != null) {
            callback.jumpToPage(pageNo);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the binding and the EventBus registration made in onCreateView.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        readerCallback = null;
        super.onDetach();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookActivity, or the cast throws ClassCastException; it also has to
        // implement ReaderCallback for the assignment to compile.
        readerCallback = activity = (BookActivity) getActivity();
    }

    /**
     * Appends the next slice of at most 20 items, starting at loadedCount. With 45 results and 20
     * loaded, remain is 25, so items 20 to 39 are added and isMore stays true; next time remain is
     * 5, so items 40 to 44 are added and isMore becomes false.
     */
    private void loadMoreResults(String keyword, List<SearchResultItem> list) {
        if (loadedCount < 0) return;

        // 最多再加载20条
        int remain = list.size() - loadedCount;
        List<SearchResultItem> subList;
        boolean isMore;
        if (remain > 20) {
            subList = list.subList(loadedCount, loadedCount + 20);
            isMore = true;
        } else {
            subList = list.subList(loadedCount, list.size());
            isMore = false;
        }

        showResults(keyword, subList, isMore);
    }

    /**
     * 显示结果
     */
    private void showResults(String keyword, List<SearchResultItem> subList, boolean isMore) {
        // appendItems returns the adapter's new total, and that total becomes the start of the
        // next slice.
        int count = adapter.appendItems(subList, keyword, isMore);
        searching = false;
        loadedCount = count;
    }

    /**
     * Replaces the adapter's contents with the start of the full list. Over 20 results, it shows
     * loadedCount items if some were already loaded, or else 20. For example, 30 results with
     * loadedCount 0 show 20 with isMore true; with loadedCount 30 all 30 are shown and isMore is
     * false.
     */
    private void displayResults(String keyword, List<SearchResultItem> items, boolean restoring) {
        int len = items.size();

        boolean isMore;

        int loaded;

        if (len > 20) {
            // load the items already shown, or the first 20
            loaded = loadedCount > 0 ? loadedCount : 20;

            List<SearchResultItem> subList = items.subList(0, loaded);

            // 还有更多
            isMore = loaded != len;

            items = subList;
        } else {
            isMore = false;
        }
        appendResults(keyword, items, isMore, restoring);
    }

    private void appendResults(String keyword, List<SearchResultItem> items, boolean isMore, boolean restoring) {
        // setItems replaces the list, unlike appendItems, so loadedCount is simply the size of
        // what was passed in.
        adapter.setItems(items, keyword, isMore);

        searching = false;
        loadedCount = items.size();
    }

    /**
     * Does nothing once the fragment is detached, because activity is then null.
     */
    public void setSearchVisible(boolean visible) {
        if (activity != null && activity.getSupportFragmentManager() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (visible) {
                transaction.show(this);
            } else {
                transaction.hide(this);
            }
            // commit schedules the show or hide to run later on the main thread; the flag below is
            // set at once.
            transaction.commit();
            // searchPanelShown follows the requested visibility.
            searchState.searchPanelShown = visible;
            hideKeyboard();
            activity.logAppOpen();
        }
    }

    public void openSearch() {
        searchState.searchPanelShown = false;

        // Drops any earlier keyword and results, so every open starts with an empty panel.
        clearAll();

        setSearchVisible(true);
    }

    public void closeSearch() {
        setSearchVisible(false);
    }

    /**
     * 清除所有内容
     */
    public void clearAll() {
        // After the input and search state are cleared, the reader is asked to drop its
        // highlights.
        clearSearch();
        ReaderCallback callback = readerCallback;
        if (callback != null) {
            callback.resetHighlight();
        }
    }

    /**
     * 清除搜索输入，重置搜索状态
     */
    public void clearSearch() {
        resetSearch();
        // Clearing the text fires the TextWatcher in setupEditText, which hides the delete button.
        et.setText("");
    }

    private void updateLastPage() {
        computeLastPage();
    }

    /**
     * Unlocking can change totalPages, so lastPage is recomputed and results found against the old
     * range are discarded.
     */
    public void onBookUnlocked() {
        updateLastPage();

        clearAll();
    }

    /**
     * 重置搜索状态
     */
    private void resetSearch() {
        // Detaching the old task first keeps a late result from it from being shown.
        cancelSearch();

        searching = false;

        searchState.keyword = "";

        if (activity != null) {
            ViewerDataFragment dataFragment = activity.initFromDatabase();
            dataFragment.clearSearchResult();
        }

        // Needs the adapter, so it can only run after initViews.
        adapter.reset();
    }

    /**
     * 搜索输入的关键词
     */
    private void performSearch() {
        hideKeyboard();

        // The keyword is trimmed and passed through ListUtils.normalize before it is compared with
        // the current keyword.
        String keyword = ListUtils.normalize(et.getText().toString().trim());

        // 是否重复搜索
        boolean same = keyword.equals(searchState.keyword);

        int currentPage = searchState.currentPage;

        // The start page is clamped so that page 0 or less starts at page 1.
        if (currentPage < 1) {
            currentPage = 1;
        }

        // No new search when the keyword is empty, equals the current one, or, with excludeLast,
        // the start page is past lastPage (&& binds tighter than ||). For example, 10 pages with
        // excludeLast give lastPage 9, so a search from page 10 is skipped.
        if (TextUtils.isEmpty(keyword) || same || searchState.excludeLast && currentPage > lastPage) {

        } else {
            // resetSearch blanks searchState.keyword, so the new keyword has to be stored after
            // it.
            resetSearch();

            searchState.keyword = keyword;

            searching = true;
            loadedCount = 0;
            startPageNo = currentPage;

            searchTask = new SearchResultTask(searchState.bookInfo.bookId, searchState.bookInfo.bookType,
                    startPageNo, lastPage, searchState.keyword, highlightColor, null);

            searchTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
            searchTask.setListener(this);

            ViewerDataFragment dataFragment = activity.initFromDatabase();
            // Stored in ViewerDataFragment so that restoreState can find the task after the view
            // is recreated.
            dataFragment.setSearchTask(searchTask);
        }
    }

    /**
     * Drops every reference to the current task: its listener, the copy in ViewerDataFragment and
     * this field.
     */
    public void cancelSearch() {
        cancelSearchTask();

        if (activity != null) {
            activity.initFromDatabase().setSearchTask(null);
        }

        searchTask = null;
    }

    public void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.setListener(null);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ClickGuard.hideKeyboard((Activity) activity);
    }

    /**
     * 初始化editText和Adapter
     */
    private void initViews() {
        // Layout is applied before the list is set up.
        applyLayout();

        setupEditText();

        layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        adapter = new SearchResultAdapter(activity);
        rv.setAdapter(adapter);

        // If ViewerDataFragment already holds results, as after recreation, they are shown again
        // using the restored loadedCount.
        String keyword = searchState.keyword;
        Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> pair = activity.initFromDatabase().getSearchResult();
        if (pair != null) {
            displayResults(keyword, pair.first, true);
        }
    }

    private void applyLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupContent.getLayoutParams();
        RelativeLayout.LayoutParams lpListView = (RelativeLayout.LayoutParams) rv.getLayoutParams();

        int width = getResources().getDimensionPixelSize(R.dimen.viewer_search_view_width);

        int barHeight = getResources().getDimensionPixelSize(R.dimen.viewer_header_bar_height);

        int margin = getResources().getDimensionPixelSize(R.dimen.viewer_search_group_padding);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.viewer_search_group_padding_bot);

        int footerBarHeight = getResources().getDimensionPixelSize(R.dimen.viewer_footer_bar_height);

        // On tablets the panel is a fixed-width popup pinned to the right, between the header and
        // footer bars, with a pointer triangle and no cancel button; on phones the list fills the
        // panel and the cancel button is shown.
        if (DeviceUtil.isPad()) {
            int topMargin = barHeight + margin;

            lp.topMargin = topMargin;
            lp.rightMargin = margin;
            lp.bottomMargin = marginBottom + footerBarHeight;
            lp.width = width;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lpListView.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            btnCancel.setVisibility(View.GONE);

            groupContent.setBackground(getResources().getDrawable(R.drawable.viewer_search_corner));

            // Posted so that it runs after the triangle has been laid out.
            triangleView.post(() -> {
                int[] location = activity.afterMemberInit();
                if (location != null && location.length == 5) {
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();

                    // Centres the triangle under the anchor. For example, location[0] = 600,
                    // location[2] = 48 and a width of 24 give x = 600 + 24 - 12 = 612.
                    int x = location[0] + location[2] / 2 - lp1.width / 2;
                    int y = barHeight;
                    lp1.setMargins(x, y, 0, 0);
                    triangleView.requestLayout();
                }
            });
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lpListView.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            btnCancel.setVisibility(View.VISIBLE);

            groupContent.setBackgroundColor(getResources().getColor(R.color.search_content_background));
        }
    }

    private void setupEditText() {
        et.setText(searchState.keyword);

        et.setFocusable(true);

        // Any editor action hides the keyboard, but only the search action runs performSearch and
        // consumes the event.
        et.setOnEditorActionListener((v, actionId, event) -> {
            ClickGuard.hideKeyboard((Activity) activity);
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is shown only while there is text; INVISIBLE keeps its space
                // in the layout.
                btnDelete.setVisibility(TextUtils.isEmpty(et.getText().toString()) ?
                        View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * For example, 120 total pages give lastPage 119 when excludeLast is set, and 120 otherwise.
     */
    private void computeLastPage() {
        if (searchState.excludeLast) {
            lastPage = searchState.totalPages - 1;
        } else {
            lastPage = searchState.totalPages;
        }
    }

    /**
     * Implemented by the host activity (see onAttachContext). It adds highlight reset and page
     * queries to PageEventListener, whose jumpToPage the fragment also uses.
     */
    public interface ReaderCallback extends PageEventListener  {

        void resetHighlight();

        void showPage(int pageNo);

        boolean hasPage(int pageNo);

    }

}
