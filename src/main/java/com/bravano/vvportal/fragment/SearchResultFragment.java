/*
 * Runs a keyword search and shows the returned books in a grid along with a count line. A search
 * sends a network call from the application thread pool under this fragment's tag, with a
 * SearchSaveCallback holding the same tag. The receiver listens for success and failure actions
 * ending in that tag, so each instance handles only its own results. It also reruns the current
 * keyword on login or logout broadcasts. A touch helper view turns vertical swipes into showing or
 * removing the activity's media control fragment.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.widget.adapter.SearchResultAdapter;

import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private String keyword;
    private TextView countText;
    BookStoreActivity activity;
    private int companyId;
    /**
     * Class name plus the KEY_TAG argument, e.g. "SearchResultFragment42" for 42. It is used as
     * the request tag and as the suffix of the result actions.
     */
    String tag;
    private SearchResultReceiver searchReceiver;
    private SearchResultAdapter adapter;
    /**
     * Read only when onCreateView builds the adapter, so it must be set before the view is
     * created; later calls do not reach an existing adapter.
     */
    private BookActionHandler filterParams;
    private TouchHelperView touchHelperView;

    class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            // Action names carry this fragment's tag, so a result meant for another instance fails
            // every comparison here and is ignored.
            if (action.equals("search_search_success" + tag)) {
                ArrayList books = (ArrayList) intent.getSerializableExtra("KEY_WORKER_DATA");
                if (books != null) {
                    adapter.setData(books);
                    Resources resources = getResources();
                    // For example, a list of 12 books fills the count text with the format
                    // resource applied to 12.
                    ViewUtils.setText(countText,
                            String.format(resources.getString(R.string.sts_19016),
                                    books.size()));
                }
            } else if (action.equals("search_search_fail" + tag)) {
                activity.showFeatureUnavailable();
            } else if (action.equals("global_login_notify") ||
                    action.equals("logout_success")) {
                // Reruns the current keyword on login or logout and does nothing when there is no
                // keyword.
                searchIfKeywordPresent();
            }
        }
    }

    private void searchIfKeywordPresent() {
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    private void registerSearchReceiver() {
        searchReceiver = new SearchResultReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("search_search_success" + tag);
        intentFilter.addAction("search_search_fail" + tag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");

        BroadcastHelper.register(searchReceiver, intentFilter);
    }

    public static SearchResultFragment newInstance(String data, long tagTemp, int companyId) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", data);
        bundle.putLong("KEY_TAG", tagTemp);
        bundle.putInt("KEY_COMPANY_ID", companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the view to exist, because adapter and countText are set only in onCreateView.
     */
    public void clearResults() {
        adapter.clear();
        countText.setText("");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);

        recyclerView = view.findViewById(R.id.rv_search_result);
        countText = view.findViewById(R.id.tv_search_result_count);
        touchHelperView = view.findViewById(R.id.ctl_touch_view_search_result);
        touchHelperView.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeUp() {
                activity.removeMediaCtlFragment();
            }

            @Override
            public void onSwipeDown() {
                activity.showMediaCtlFragment();
            }
        });

        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = ViewUtils.createGridLayoutManager((Context) activity);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts with no data; results come in later through the receiver.
        adapter = new SearchResultAdapter(activity, null, filterParams);
        recyclerView.setItemAnimator(new BannerItemAnimator());
        recyclerView.setAdapter(adapter);

        if (savedInstanceState != null) {
            // A saved keyword replaces the one from the arguments, so the last word searched
            // before recreation is searched again.
            keyword = savedInstanceState.getString("word");
        }

        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }

        view.setOnTouchListener((v, event) -> true);

        return view;
    }

    public void setFilterParams(BookActionHandler filterParams) {
        this.filterParams = filterParams;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long tagTemp;
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("KEY_DATA");
            tagTemp = bundle.getLong("KEY_TAG");
            companyId = bundle.getInt("KEY_COMPANY_ID");
        } else {
            // Without arguments the current milliseconds serve as the tag suffix; with arguments
            // the tag comes from KEY_TAG, so it stays the same after recreation.
            tagTemp = System.currentTimeMillis();
        }

        tag = SearchResultFragment.class.getSimpleName() + tagTemp;

        // Registered before any search can start, so results from the first search are not missed.
        registerSearchReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("word", keyword);
    }

    public void search(String word) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The keyword is updated before the request, so saved state and login reruns use the
            // newest word.
            keyword = word;
            final String searchWord = word;
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.searchBooks(tag, searchWord, companyId,
                            new SearchSaveCallback(SearchResultFragment.this, searchWord));
                } catch (Exception e) {
                    activity.showFeatureUnavailable();
                }
            });
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests under this tag and stops the receiver before the base class is torn
        // down.
        BaseApplication.instance.cancelRequestByTag(tag);
        BroadcastHelper.unregister(searchReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }
}
