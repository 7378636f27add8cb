/*
 * Runs a search screen with a text field, an action button and a delete button, and hosts two
 * child fragments in R.id.search_container: a primary panel whose keyword clicks come back through
 * onKeywordClick, and a result list. searchMode records which child is visible, and it is saved
 * with pendingTextFlag and keyword so a recreated screen restores the same child. Typing switches
 * the button label to sts_19008, and onClick reads that label to choose between searching and
 * going back. A search through the button, the keyboard action or a keyword click runs through
 * search and showResults. Clearing the text calls hideResults, which returns to the primary panel.
 */
package com.bravano.vvportal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.util.ViewUtils;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, SearchPrimaryFragment.OnKeywordClickListener {

    private TextView searchButton;
    private EditText searchInput;
    private View deleteButton;

    /**
     * Suffix for both child fragment tags, so each instance finds only its own children. It comes
     * from the arguments, or from the current time when there are none.
     */
    private long searchTag;
    /**
     * 0 while the primary panel is shown and 1 while results are shown; it only changes when a
     * transaction actually switches the children.
     */
    private int searchMode;
    /**
     * Initial keyword to search on first display; showSearchFragments sets it to null once used,
     * and that null is what gets saved, so a recreated screen does not search it again.
     */
    private String keyword;
    private int companyId;

    /**
     * Set while the user has edited text that has not yet been searched, so the button keeps the
     * search label even while results are showing.
     */
    private boolean pendingTextFlag;
    private BookActionHandler resultListener;

    private BookStoreActivity activity;

    /**
     * Rebuilds or restores the children for the current mode. A child restored by the
     * FragmentManager is a new instance, so the keyword listener and result listener are set on it
     * again in every branch.
     */
    private void showSearchFragments() {
        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment primaryFragment = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + searchTag);
        SearchResultFragment searchResultFragment = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + searchTag);
        FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);

        if (searchMode == 0) {
            // First display: adds the primary panel and, if an initial keyword was given, adds the
            // result fragment at once with the primary hidden and switches to mode 1.
            if (primaryFragment == null) {
                primaryFragment = SearchPrimaryFragment.newInstance(searchTag, companyId);
                primaryFragment.setOnKeywordClickListener(this);
                ft.add(R.id.search_container, primaryFragment, "frag_search_prim" + searchTag);
                if (!TextUtils.isEmpty(keyword)) {
                    ViewUtils.setText(searchInput, keyword);
                    // resetHint and the flag reset come after the text is set, so they override
                    // whatever afterTextChanged chose for that text.
                    resetHint(true);
                    if (searchResultFragment == null) {
                        searchResultFragment = SearchResultFragment.newInstance(keyword, searchTag, companyId);
                        searchResultFragment.setFilterParams(resultListener);
                        ft.add(R.id.search_container, searchResultFragment, "frag_search_result" + searchTag);
                        ft.hide(primaryFragment);
                    }
                    pendingTextFlag = false;
                    searchMode = 1;
                    keyword = null;
                }
                ft.commit();
            } else {
                if (searchResultFragment != null) {
                    ft.show(primaryFragment);
                    ft.hide(searchResultFragment);
                    ft.commit();
                    searchResultFragment.setFilterParams(resultListener);
                }

                primaryFragment.setOnKeywordClickListener(this);
            }
        } else if (primaryFragment != null && searchResultFragment != null) {
            ft.hide(primaryFragment);
            ft.show(searchResultFragment);
            ft.commit();
            primaryFragment.setOnKeywordClickListener(this);
            searchResultFragment.setFilterParams(resultListener);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a BookStoreActivity, or this cast throws.
        activity = (BookStoreActivity) getActivity();
    }

    private void goBack() {
        activity.onBackPressed();
    }

    private void showSearchHint() {
        ViewUtils.setText(searchButton, getString(R.string.sts_19008));
        deleteButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
    }

    /**
     * Does nothing in mode 0, and stays in mode 1 unless both children are found.
     */
    private void hideResults() {
        if (searchMode == 0) return;

        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment primaryFragment = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + searchTag);
        Fragment resultFragment = fm.findFragmentByTag("frag_search_result" + searchTag);

        if (primaryFragment != null && resultFragment != null) {
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.show(primaryFragment);
            ft.hide(resultFragment);
            ft.commit();

            primaryFragment.sendGetRecordBroadcast();
            searchMode = 0;
        }
    }

    public static SearchFragment newInstance(String keyword, long searchTag, String fragTag, int companyId) {
        SearchFragment frag = new SearchFragment();
        Bundle b = new Bundle();
        b.putString("KEY_WORD", keyword);
        b.putInt("KEY_COMPANY_ID", companyId);
        b.putLong("KEY_TAG", searchTag);
        b.putString("FRAG_TAG", fragTag);
        frag.setArguments(b);
        return frag;
    }

    /**
     * A new result fragment receives the keyword through newInstance. An existing one is cleared
     * and then given the keyword through search(keyword), which is called right after commit.
     * Without a primary panel nothing happens and the mode stays unchanged.
     */
    private void showResults(String keyword) {
        FragmentManager fm = getChildFragmentManager();
        Fragment primaryFragment = fm.findFragmentByTag("frag_search_prim" + searchTag);
        SearchResultFragment searchResultFragment = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + searchTag);
        if (primaryFragment != null) {
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            if (searchResultFragment == null) {
                searchResultFragment = SearchResultFragment.newInstance(keyword, searchTag, companyId);
                searchResultFragment.setFilterParams(resultListener);
                ft.add(R.id.search_container, searchResultFragment, "frag_search_result" + searchTag);
                ft.hide(primaryFragment);
                ft.commit();
            } else {
                searchResultFragment.clearResults();
                ft.hide(primaryFragment);
                ft.show(searchResultFragment);
                ft.commit();
                searchResultFragment.search(keyword);
            }
            searchMode = 1;
        }
    }

    private void search(String keyword) {
        searchInput.clearFocus();
        // An empty keyword shows a toast and clears the field. Clearing fires afterTextChanged
        // with empty text, which restores the back label and hides any results.
        if (TextUtils.isEmpty(keyword)) {
            activity.showToastRes(R.string.sts_19004);
            searchInput.getText().clear();
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                showResults(keyword);
                // false keeps the delete button visible while the button goes back to the
                // sts_14027 label.
                resetHint(false);
                pendingTextFlag = false;
            } else {
                // Offline: nothing is shown or changed beyond the notice.
                activity.showFeatureUnavailable();
            }

        }
    }

    private void requestInputFocus(final Bundle savedInstanceState) {
        // Shows the keyboard on a fresh start when the field is not focused, or whenever the
        // primary panel is showing. A screen restored in mode 1 leaves the keyboard closed.
        if ((savedInstanceState == null && !searchInput.isFocused()) || searchMode == 0) {
            searchInput.requestFocus();
            // The soft keyboard is requested 500 ms after focus, through the application's input
            // method service.
            searchInput.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    /**
     * sts_14027 is the label that makes onClick go back. The delete button is hidden only when
     * asked.
     */
    private void resetHint(boolean hideDeleteBtn) {
        ViewUtils.setText(searchButton, getString(R.string.sts_14027));
        if (hideDeleteBtn) deleteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        searchButton = view.findViewById(R.id.btn_search_search);
        searchInput = view.findViewById(R.id.et_search_search);
        deleteButton = view.findViewById(R.id.btn_search_delete);

        // Listeners are bound before showSearchFragments, so text it sets can already reach
        // afterTextChanged.
        bindListeners();

        if (savedInstanceState != null) {
            // Restores the visible child and the pending-edit flag; a fresh start begins in mode
            // 0.
            searchMode = savedInstanceState.getInt("KEY_CUR_FRAG");
            pendingTextFlag = savedInstanceState.getBoolean("KEY_TEXT_FLAG");
        } else {
            searchMode = 0;
        }

        showSearchFragments();
        requestInputFocus(savedInstanceState);

        view.setOnClickListener(v -> {
            //block touch events
        });

        return view;
    }

    public void setResultListener(BookActionHandler resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text shows the search label, except in mode 1 with no pending edit and an
        // unfocused field, which is the case when text is set by a search. Example: in mode 0,
        // typing "a" shows sts_19008 and sets the flag. In mode 1, focused with no flag, typing
        // does the same.
        String inputText = searchInput.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            if (searchMode != 1) {
                showSearchHint();
                pendingTextFlag = true;
                return;
            } else {
                if (pendingTextFlag) {
                    showSearchHint();
                    return;
                } else {
                    if (searchInput.isFocused()) {
                        showSearchHint();
                        pendingTextFlag = true;
                        return;
                    } else {
                        resetHint(true);
                    }
                }
            }
        } else {
            // Empty text restores the back label, hides the delete button and returns to the
            // primary panel.
            resetHint(true);
            hideResults();
        }
        pendingTextFlag = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // On recreation the saved keyword is used instead of the argument, so an initial
            // keyword that was already consumed, and saved as null, is not searched again.
            keyword = savedInstanceState != null?
                    savedInstanceState.getString("KEY_WORD"):
                    b.getString("KEY_WORD");
            searchTag = b.getLong("KEY_TAG");
            String fragTag = b.getString("FRAG_TAG");
            // companyId is passed to both child fragments when they are created.
            companyId = b.getInt("KEY_COMPANY_ID");
        } else {
            searchTag = System.currentTimeMillis();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_CUR_FRAG", searchMode);
        outState.putBoolean("KEY_TEXT_FLAG", pendingTextFlag);
        outState.putString("KEY_WORD", keyword);
    }

    @Override
    public void onClick(View v) {
        if(ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_search_search:
                // The button's current label decides the action: an empty label or sts_14027 goes
                // back, sts_19008 searches the trimmed text, and any other label does nothing.
                String keyword = searchInput.getText().toString();
                String tag = searchButton.getText().toString();
                keyword = keyword.trim();
                if (TextUtils.isEmpty(tag) || tag.equals(getString(R.string.sts_14027))) {
                    goBack();
                } else {
                    if (tag.equals(getString(R.string.sts_19008))) {
                        search(keyword);
                    }
                }
                break;
            case R.id.btn_search_delete:
                // Clearing runs afterTextChanged with empty text, which resets the label and hides
                // the results.
                searchInput.getText().clear();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, but only the search action runs a search
        // and is reported as handled.
        ClickGuard.hideSoftInput((Activity) activity);

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = searchInput.getText().toString();
            keyword = keyword.trim();
            search(keyword);
            return true;
        }
        return false;
    }

    @Override
    public void onKeywordClick(String keyword) {
        // Network is checked here and again inside search. Setting the text first means the field
        // shows the keyword that is searched.
        if (NetworkUtils.isNetworkAvailable()) {
            keyword = keyword.trim();
            ViewUtils.setText(searchInput, keyword);
            search(keyword);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onDetach() {
        // Cleared on detach and set again by onAttachContext.
        activity = null;
        super.onDetach();
    }
}
