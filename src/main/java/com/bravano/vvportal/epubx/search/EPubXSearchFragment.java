/*
 * Runs the in-book search panel. A keyword typed into the field starts a search at the current
 * chapter through the host's openPage. Results come back as SearchCompleteEvent posts on the
 * EventBus and go into a SearchResultAdapter. The searched range is a chapter window,
 * mStartChapterNum to mEndChapterNum, which grows by one chapter when the list comes to rest at
 * its top or bottom. Keyword, current chapter, chapter count and the shown flag live in an
 * EPubXState shared with the host and handed in through newInstance.
 */
package com.bravano.vvportal.epubx.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.activity.EPubXActivityHost;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.epub.event.SearchCompleteEvent;
import com.bravano.vvportal.epub.event.SearchResetEvent;
import com.bravano.vvportal.util.ClickGuard;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EPubXSearchFragment extends BaseFragment implements EPubXSearchView {
    /**
     * Bundle keys: the first is for fragment arguments, the rest for saved instance state.
     */
    private static final String KEY_EPUBX_STATE = "KEY_EPUBX_STATE";
    private static final String KEY_SEARCH_STRING = "KEY_SEARCH_STRING";
    private static final String KEY_SEARCH_STATE = "KEY_SEARCH_STATE";
    private static final String KEY_SEARCH_START_CHAPTER_NUM = "KEY_SEARCH_START_CHAPTER_NUM";
    private static final String KEY_SEARCH_END_CHAPTER_NUM = "KEY_SEARCH_END_CHAPTER_NUM";
    private static final String KEY_SEARCH_RESULTS = "KEY_SEARCH_RESULTS";

    /**
     * ButterKnife fills these in onCreateView and mUnbinder nulls them in onDestroyView, so they
     * are usable only between the two.
     */
    @BindView(R.id.viewer_search_triangle)
    public View mTriangleView;
    @BindView(R.id.group_epubx_search_content)
    public View mGroupSearchContent;
    @BindView(R.id.btn_search_cancel_epubx)
    public TextView mBtnCancelSearch;
    @BindView(R.id.et_search_epubx)
    public EditText mEditTextSearch;
    @BindView(R.id.btn_search_delete_epubx)
    public View mBtnDel;
    @BindView(R.id.rv_epubx_search)
    public RecyclerView mSearchResultView;

    private Unbinder mUnbinder;

    /**
     * Both point at the host activity. They are set in onAttachContext and nulled in onDetach.
     */
    private BaseViewerActivity mActivity;
    private EPubXActivityHost mReader;
    /**
     * Shared with the host: searchKeyword, where empty means no active search, plus
     * pendingKeyword, currentChapterNum, chapterCount and searchShown.
     */
    private EPubXState mState;
    private EPubXSearchPresenter mPresenter;

    private SearchResultAdapter mAdapter;

    /**
     * True while a paged chapter load is outstanding. onSearchComplete or clearResults clears it,
     * so only one page load runs at a time.
     */
    private boolean mSearching;
    /**
     * Inclusive chapter window searched so far; both are 0 when nothing is held.
     */
    private int mStartChapterNum;
    private int mEndChapterNum;

    /**
     * Returns the list to its blank state, not the no-results row. It empties the keyword so
     * paging stops and zeros the window. SearchResetEvent tells other subscribers about the reset.
     */
    private void clearResults() {
        if (mAdapter != null) {
            // 清空搜索结果
            mAdapter.clear();
        }
        mSearching = false;
        mState.searchKeyword = "";
        mState.pendingKeyword = "";
        mStartChapterNum = 0;
        mEndChapterNum = 0;
        EventBus.getDefault().post(new SearchResetEvent(true));
    }

    private void clearInput() {
        if (mEditTextSearch != null) {
            mEditTextSearch.setText("");
        }
    }

    private void hideKeyboard() {
        ClickGuard.hideSoftInput(mActivity);
    }

    /**
     * When scrolling stops with the last row visible, the next chapter is searched; with the first
     * row visible, the previous one. If all rows fit on screen both hold, and mSearching holds
     * back the second call if the first started a load.
     */
    private void setupScrollListener() {
        mSearchResultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    int firstVisibileItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // Holds only when the final row is on screen, e.g. 10 rows at positions 0 to 9
                    // need position 9 visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
                        loadNextPage();
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisibileItemPosition == 0) {
                        loadPreviousPage();
                    }
                }
            }
        });
    }

    /**
     * Phones keep the XML layout. On tablets the cancel button is hidden and the panel becomes a
     * fixed-width box pinned right, clear of the header and footer bars, with the list sized to
     * its content.
     */
    private void setupLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mSearchResultView.setHasFixedSize(true);
        mSearchResultView.setLayoutManager(layoutManager);
        // 平板适配改变布局
        if (DeviceUtil.isTablet()) {
            Resources res = getResources();

            int searchViewWidth = res.getDimensionPixelSize(R.dimen.viewer_search_view_width);
            int headerBarHeight = res.getDimensionPixelSize(R.dimen.viewer_header_bar_height);
            int padding = getResources().getDimensionPixelSize(R.dimen.viewer_search_group_padding);
            int paddingBot = getResources().getDimensionPixelSize(R.dimen.viewer_search_group_padding_bot);
            int footerBarHeight = getResources().getDimensionPixelSize(R.dimen.viewer_footer_bar_height);

            mBtnCancelSearch.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mSearchResultView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSearchResultView.setLayoutParams(params);

            RelativeLayout.LayoutParams searchGroupParams =
                    (RelativeLayout.LayoutParams) mGroupSearchContent.getLayoutParams();
            searchGroupParams.topMargin = headerBarHeight + padding;
            searchGroupParams.rightMargin = padding;
            searchGroupParams.bottomMargin = paddingBot + footerBarHeight;
            searchGroupParams.width = searchViewWidth;
            searchGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mGroupSearchContent.setLayoutParams(searchGroupParams);

            mTriangleView.post(() -> {
                int[] triangleLoc = mActivity.afterMemberInit();
                if (triangleLoc != null) {
                    // Any array without exactly five entries leaves the triangle where the layout
                    // put it; only entries 0 and 2 are read.
                    if (triangleLoc.length != 5) {
                        return;
                    }

                    RelativeLayout.LayoutParams triangleParams =
                            (RelativeLayout.LayoutParams) mTriangleView.getLayoutParams();
                    // Centres the triangle on loc[0] + loc[2] / 2, e.g. loc[0] = 100, loc[2] = 40
                    // and a 20-pixel triangle give 100 + 20 - 10 = 110.
                    int leftMargin = triangleLoc[0] + triangleLoc[2] / 2 - triangleParams.width / 2;
                    triangleParams.setMargins(leftMargin, headerBarHeight, 0, 0);
                    mTriangleView.requestLayout();
                }
            });
        }
    }

    /**
     * Must run after binding, since it uses the bound views, and before restoreState, which fills
     * the adapter created here.
     */
    private void setupListeners() {
        setupLayout();
        // 设置Adapter
        mAdapter = new SearchResultAdapter(mActivity);
        mSearchResultView.setAdapter(mAdapter);

        // 设置软键盘搜索按钮事件
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard closes for any editor action. Returning true consumes the search
                // action; other actions return false for default handling.
                hideKeyboard();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Because of the trim, a field holding only spaces reaches search as empty and
                    // gets the toast.
                    String searchWorld = mEditTextSearch.getText().toString().trim();
                    search(searchWorld);
                    return true;
                }
                return false;
            }
        });
        // 输入框内容变化响应事件
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mEditTextSearch.getText().toString())) {
                    mBtnDel.setVisibility(View.INVISIBLE);
                } else {
                    mBtnDel.setVisibility(View.VISIBLE);
                }
            }
        });

        setupScrollListener();
    }

    /**
     * onCreate reads KEY_EPUBX_STATE from these arguments, so the fragment needs them.
     */
    public static EPubXSearchFragment newInstance(EPubXState state) {
        EPubXSearchFragment f = new EPubXSearchFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_EPUBX_STATE, state);
        f.setArguments(b);
        return f;
    }

    /**
     * An empty keyword shows a toast and clears the field. Repeating the current keyword does
     * nothing and keeps the results. A new keyword clears old results, starts the window at the
     * current chapter and asks the host to open that chapter; hits arrive later in
     * onSearchComplete.
     */
    private void search(String text) {
        mEditTextSearch.clearFocus();
        if (TextUtils.isEmpty(text)) {
            mActivity.showToastRes(R.string.sts_19004);
            mEditTextSearch.getText().clear();
        } else {
            boolean reload = text.equals(mState.searchKeyword);
            if (!text.equals("") && !reload) {
                clearResults();
                mStartChapterNum = mState.currentChapterNum;
                mEndChapterNum = mState.currentChapterNum;
                mReader.openPage(mState.currentChapterNum, text, true, false);
                // Set after clearResults emptied it, so the paging methods now see the new
                // keyword.
                mState.searchKeyword = text;
            }
        }
    }

    /**
     * A null bundle, as on first creation, leaves the defaults. Only a non-empty results list goes
     * to the adapter, so a saved empty list restores the blank state, not the no-results row.
     */
    private void restoreState(Bundle b) {
        if (b != null) {
            mSearching = b.getBoolean(KEY_SEARCH_STATE, false);
            mStartChapterNum = b.getInt(KEY_SEARCH_START_CHAPTER_NUM, 0);
            mEndChapterNum = b.getInt(KEY_SEARCH_END_CHAPTER_NUM, 0);
            mState.searchKeyword = b.getString(KEY_SEARCH_STRING, "");
            ArrayList<SearchResult> results = (ArrayList<SearchResult>) b.getSerializable(KEY_SEARCH_RESULTS);
            if (results != null && !results.isEmpty()) {
                mAdapter.setResults(results, mState.searchKeyword);
            }
        }
    }

    /**
     * Moves the window's end forward one chapter and, unless a load is outstanding, asks the host
     * for it as an appended page. With chapterCount 10 and the end at 10, the end becomes 11 and
     * no load starts.
     */
    public void loadNextPage() {
        if (!mState.searchKeyword.isEmpty()) {
            mEndChapterNum++;
            if (mEndChapterNum <= mState.chapterCount) {
                if (!mSearching) {
                    mSearching = true;
                    mReader.openPage(mEndChapterNum, mState.searchKeyword, false, false);
                    mEditTextSearch.clearFocus();
                }
            }
        }
    }

    public void reset() {
        clearResults();
        clearInput();
    }

    /**
     * Mirror of loadNextPage at the window's start, with the last flag true. A start of 1 moves to
     * 0, and chapter 0 is never requested.
     */
    public void loadPreviousPage() {
        if (!mState.searchKeyword.isEmpty()) {
            mStartChapterNum--;
            if (mStartChapterNum > 0) {
                if (!mSearching) {
                    mSearching = true;
                    mReader.openPage(mStartChapterNum, mState.searchKeyword, false, true);
                    mEditTextSearch.clearFocus();
                }
            }
        }
    }

    public void hideSearch() {
        hideSearchDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
        // Order matters: bind views, queue the hide when the state says hidden, set up listeners
        // and the adapter, then restore.
        View v = i.inflate(R.layout.viewer_layout_search_epubx, c, false);
        mUnbinder = ButterKnife.bind(this, v);
        if (!mState.searchShown) {
            hideSearch();
        }
        setupListeners();
        restoreState(b);
        // Returning true consumes every touch on the panel, so taps on its empty areas do not fall
        // through to views behind it.
        mGroupSearchContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }

    @Override
    public void attachView(EPubXSearchPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The host must be a BaseViewerActivity that also implements EPubXActivityHost, or the second
     * cast throws ClassCastException.
     */
    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BaseViewerActivity) getActivity();
        mReader = (EPubXActivityHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because onCreateView reads mState.searchShown.
        mState = (EPubXState) getArguments().getSerializable(KEY_EPUBX_STATE);
        EventBus.getDefault().register(this);
        // The presenter constructor registers itself through attachView.
        new EPubXSearchPresenterImpl(this);
    }

    /**
     * Acts only on tablets, and ClickGuard.isFastClick drops rapid repeat taps.
     */
    @OnClick(R.id.back_search_epubx_layout)
    public void clickHideSearchDialog() {
        if (ClickGuard.isFastClick()) return;
        if (DeviceUtil.isTablet()) {
            hideSearch();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SEARCH_STATE, mSearching);
        outState.putInt(KEY_SEARCH_START_CHAPTER_NUM, mStartChapterNum);
        outState.putInt(KEY_SEARCH_END_CHAPTER_NUM, mEndChapterNum);
        outState.putString(KEY_SEARCH_STRING, mState.searchKeyword);
        outState.putSerializable(KEY_SEARCH_RESULTS, mAdapter.getResults());
    }

    /**
     * doRemove chooses between removing and hiding the fragment. Either way the panel is marked
     * not shown and the keyboard closes. Nothing happens without an activity, e.g. after onDetach.
     */
    public void hideSearchDialog(boolean doRemove) {
        if (mActivity != null && mActivity.getSupportFragmentManager() != null) {
            FragmentTransaction fm = mActivity.getSupportFragmentManager().beginTransaction();
            if (doRemove) {
                fm.remove(this);
            } else {
                fm.hide(this);
            }
            fm.commit();
            mState.searchShown = false;
            hideKeyboard();
            mActivity.logAppOpen();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus to match the registration in onCreate(), so no events reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_search_cancel_epubx)
    public void onCancelBtnClick() {
        if (ClickGuard.isFastClick()) return;
        hideSearch();
    }

    @OnClick(R.id.btn_search_delete_epubx)
    public void onDelClick() {
        if (ClickGuard.isFastClick()) return;
        mEditTextSearch.getText().clear();
        reset();
    }

    /**
     * A new search replaces the list. Paged results are added at the front or back instead. After a
     * new search or a page with hits, the window is resynced to the first and last chapters
     * actually held. With an empty list, both become 0. A page without hits keeps the window as
     * advanced, so chapters without matches are passed over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchComplete(SearchCompleteEvent event) {
        mSearching = false;
        ArrayList<SearchResult> rec = event.getResults();
        if (event.isNewSearch()) {
            mAdapter.setResults(rec, mState.searchKeyword);
        } else {
            // Computed before the rows go in: prepending 3 rows scrolls to 2, appending to a list
            // of 5 scrolls to 5.
            int scrollPos = event.isPrepend() ? rec.size() - 1 : mAdapter.getItemCount();
            mSearchResultView.scrollToPosition(scrollPos);
            mAdapter.addResults(event.isPrepend(), rec);
        }
        if (event.isNewSearch() || !rec.isEmpty()) {
            // E.g. an adapter holding hits from chapters 2 to 4 sets the window to 2..4.
            mStartChapterNum = mAdapter.getFirstChapterNum();
            mEndChapterNum = mAdapter.getLastChapterNum();
        }
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the bound view fields are null and must not be touched.
        mUnbinder.unbind();
        mPresenter.onShow();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        mReader = null;
        super.onDetach();
    }
}
