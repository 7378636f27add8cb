/*
 * Shows one scope's micro-library search results for one tag and fetches further pages from the
 * server. Results, page numbers and load-more flags live in maps held by the host activity's shelf
 * data fragment, so they outlive this view. A SearchRequestEvent for this scope and tag starts
 * requestPage on the thread pool, which calls NetworkUtils with a search callback. processResponse
 * turns a server answer into a ResultReadyEvent, which onResultReady appends to the adapter and
 * stores. The fragment must be made by newInstance and attached to a MicroLibActivity, and its
 * event handlers only run between onCreateView and onDestroyView.
 */
package com.bravano.vvportal.microlib.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.db.dao.SearchHistoryDao;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.event.ResultReadyEvent;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.statistic.StatisticLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class MicroLibAdvResultFragment extends BaseFragment {
    private Unbinder binding;

    /**
     * Set in onAttachContext; bookId, pageLimit, themeColor and the shelf data fragment are all
     * read through it.
     */
    MicroLibActivity activity;

    /**
     * The scope this fragment shows; its name keys the per-scope maps and is matched against
     * incoming events.
     */
    SearchQuery searchData;
    /**
     * Results are stored per tag and then per scope name, and result events for another tag are
     * dropped; load-more flags and current pages are keyed by scope name alone.
     */
    String tag;
    /**
     * The page last appended to the adapter, 0 when none; onResultReady skips a result for this
     * same page, so one page is never appended twice.
     */
    private int lastPage;

    @BindView(R.id.tv_micro_lib_search_result)
    TextView tvHint;
    @BindView(R.id.rv_micro_lib_search_result)
    RecyclerView rv;

    private SearchResultAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_micro_lib_adv_result, container, false);
        binding = ButterKnife.bind(this, root);

        initRecyclerView();

        EventBus.getDefault().register(this);

        // Returning true consumes every touch that reaches the root, so it is not handed on to
        // views lying beneath this fragment.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return root;
    }

    private void initRecyclerView() {
        List<MicroLibCategory> items = getResultList();
        boolean flagLoadMore = getLoadMoreFlag();
        // getResultList gives null while nothing is stored for this tag and scope, and
        // getLoadMoreFlag then falls back to true.
        adapter = new SearchResultAdapter(getActivity(), items, false, true, flagLoadMore, searchData.name);
        adapter.setSearchParams(activity.bookId, activity.bookIdentifier);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a MicroLibActivity, or this cast throws.
        activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The keys match those newInstance writes; without those arguments getArguments is null
        // and this line throws.
        searchData = (SearchQuery) args.getSerializable("KEY_DATA");
        tag = args.getString("KEY_TAG");

        if (savedInstanceState != null) {
            // Restoring lastPage keeps a page that was already appended before the fragment was
            // recreated from being appended again.
            lastPage = savedInstanceState.getInt(KEY_LAST_PAGE);
        }
    }

    private static final String KEY_LAST_PAGE = "KEY_LAST_PAGE";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_PAGE, lastPage);
    }

    private List<MicroLibCategory> getResultList() {
        return activity.getShelfDataFragment().getResults(tag).get(searchData.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoReqEvent(SearchRequestEvent event) {
        if (event.scopeName.equals(searchData.name) && event.tag.equals(tag)) {
            requestPage(event.loadMore, event.keyword, event.component);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchPageSelected(SearchRequest data) {
        // Matches on scope name only, not on tag. Shows the stored count, or shows 0 and posts
        // SearchHint when nothing is stored yet.
        if (data.query.name.equals(searchData.name)) {
            List<MicroLibCategory> items = getResultList();

            if (items == null) {
                showResultCount(0);
                //请求搜索数据
                EventBus.getDefault().post(new SearchHint(searchData.name, tag));
            } else {
                showResultCount(items.size());
            }
        }
    }

    private void requestPage(boolean flagLoadMore, String keyword, MicroLibComponent component) {
        // The page number in the shared map is moved forward before the request is sent, so
        // onResultReady compares the answer with the page that was asked for.
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                Integer currentPage;
                // Load more asks for the stored page plus one: stored page 2 asks for page 3, and
                // no stored page counts as 1, so it asks for page 2.
                if (flagLoadMore) {
                    currentPage = getCurrentPage() + 1;
                } else {
                    // A new search restarts at page 1; lastPage goes back to 0 so page 1's answer
                    // is not taken for a repeat, and load more is switched back on.
                    currentPage = 1;
                    lastPage = 0;
                    setLoadMoreFlag(true);
                }
                setCurrentPage(currentPage);

                // The scope named 全部 is sent as scope 0 through searchMicroLib; every other scope
                // is scope 1 and also passes its name to searchMicroLibInScope.
                int scope = searchData.name.equals("全部") ? 0 : 1;
                if (scope == 0) {
                    NetworkUtils.searchMicroLib(null, new AdvSearchCallback(this, keyword),
                            String.valueOf(activity.bookId), component.type, keyword, currentPage,
                            activity.pageLimit, component.id);
                } else {
                    NetworkUtils.searchMicroLibInScope(null, new AdvResultCallback(this, keyword),
                            String.valueOf(activity.bookId), component.type, keyword, currentPage,
                            activity.pageLimit, component.id, searchData.name);
                }
                // A failure while logging statistics is only printed: the request has already been
                // sent, and showFeatureUnavailable is not shown.
                try {
                    StatisticLogger.logSearch(activity.cateId, activity.bookId, activity.getBookVersion(), activity.getCurrentBook().isFree(),
                            keyword, scope, searchData.name, String.valueOf(component.type), currentPage, activity.pageLimit, component.id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                activity.showFeatureUnavailable();
            }
        });
    }

    private boolean getLoadMoreFlag() {
        Boolean flag = activity.getShelfDataFragment().getLoadMoreFlags().get(searchData.name);

        // No stored flag counts as true, so a scope that was never searched offers load more.
        return flag != null ? flag : true;
    }

    private void setLoadMoreFlag(boolean flag) {
        activity.getShelfDataFragment().getLoadMoreFlags().put(searchData.name, flag);
    }

    private int getCurrentPage() {
        Integer current = activity.getShelfDataFragment().getCurrentPages().get(searchData.name);
        return current != null ? current : 1;
    }

    private void setCurrentPage(int currentPage) {
        activity.getShelfDataFragment().getCurrentPages().put(searchData.name, currentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultReady(ResultReadyEvent event) {
        if (event.tag.equals(tag)) {
            String query = event.scopeName;

            // An answer with no results sets the count to 0, whichever scope it was for.
            if (event.results != null) {
                Integer current = getCurrentPage();
                // Paging ends when the server's page count is reached or a page comes back short:
                // with pageLimit 20, page 3 with 7 items turns load more off, and a totalPages of
                // 0 never equals a page number of 1 or more.
                if (query.equals(searchData.name)
                        && (event.totalPages == current || event.results.size() < activity.pageLimit))
                    setLoadMoreFlag(false);
                Boolean flag = getLoadMoreFlag();

                // Results for another scope are ignored.
                if (query.equals(searchData.name)) {
                    // A repeated answer for the page just appended is skipped here, but lastPage
                    // is still set to the current page.
                    if (lastPage != current) {
                        adapter.appendData(event.results, flag);

                        List<MicroLibCategory> temp = new ArrayList<>(adapter.getItems());
                        // The count and the stored list cover every page appended so far, for
                        // example 20 + 20 + 7 = 47 after three pages.
                        showResultCount(temp.size());
                        saveResults(temp);
                    }
                    lastPage = current;
                }
            } else {
                showResultCount(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetResultPageState(SearchEmptyState e) {
        if (adapter != null) {
            Boolean flag = getLoadMoreFlag();
            adapter.resetData(flag);
        }

        if (activity.getShelfDataFragment() != null) {
            // Storing null makes getResultList return null, so the next onSearchPageSelected for
            // this scope shows 0 and posts SearchHint again.
            saveResults(null);
        }
        showResultCount(0);
    }

    private void showResultCount(int count) {
        tvHint.setText(getString(R.string.s0021, count));
    }

    private void saveResults(List<MicroLibCategory> results) {
        activity.getShelfDataFragment().getResults(tag).put(searchData.name, results);
    }

    /**
     * Called by the search callbacks with the server's answer: its items, marked with the keyword
     * for the highlighted rows and the detail page, go out as this tag's ResultReadyEvent (with no
     * results for an error answer), and an answered keyword joins the search history.
     */
    void processResponse(String response, String keyword) {
        JSONArray list = ActionLogger.bodyList(response);
        List<MicroLibCategory> results = null;
        int totalPages = 0;
        if (list != null) {
            results = JsonModels.readList(MicroLibCategory.class, list);
            int color = activity.themeColor;
            for (MicroLibCategory item : results) {
                item.titleText = keyword;
                item.spannableTitle = highlight(item.name, keyword, color);
                item.spannableSubtitle = highlight(item.description, keyword, color);
            }
            try {
                // The answer names its page count only when the server knows it; 0 leaves the
                // end of paging to the short-page rule in onResultReady.
                totalPages = ApiRequest.root(response).optInt("totalPages");
            } catch (JSONException e) {
                LogFiles.logError(e);
            }
            addHistoryRecord(keyword);
        }
        // Posted even when results is null; the subscribers in this file are ThreadMode.MAIN, so
        // EventBus delivers it to them on the main thread.
        EventBus.getDefault().post(new ResultReadyEvent(tag, searchData.name, results, totalPages));
    }

    /** The text with each occurrence of the keyword (any case) coloured; null for no text. */
    private static SpannableStringBuilder highlight(String text, String keyword, int color) {
        if (text == null) return null;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(keyword)) return builder;
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        // The next search starts after the end of the last match, so matches never overlap: in
        // "aaa" the key "aa" colours only the first two characters.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            builder.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // Called by the search callbacks.
    void addHistoryRecord(String keyword) {
        // The database insert comes before the HotWordEvent, so the history page refreshes after
        // the new record has been written.
        BaseApplication.instance.singleExecutor.execute(() -> {
            // 增加一条词汇到微图搜索历史
            List<ListItem> items = new ArrayList<>();
            // The time is stored in whole seconds, for example 12,345 ms becomes 12.
            items.add(new ListItem(-1, keyword, -1, System.currentTimeMillis() / 1000,
                    activity.bookId, activity.cateId, BaseApplication.instance.userInfo.id, 0));
            SearchHistoryDao.getInstance().insertRecords(items, activity.bookId, activity.bookIdentifier);
            // 刷新历史记录页面
            EventBus.getDefault().post(new HotWordEvent(true, 0));
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbinding means no later event reaches a handler that would write
        // to tvHint after unbind has set it to null.
        EventBus.getDefault().unregister(this);

        binding.unbind();
        super.onDestroyView();
    }

    /**
     * onCreate reads these arguments back, so the fragment must be built here rather than through
     * the plain constructor.
     */
    public static MicroLibAdvResultFragment newInstance(SearchQuery query, String tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", query);
        bundle.putString("KEY_TAG", tag);
        MicroLibAdvResultFragment fragment = new MicroLibAdvResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
