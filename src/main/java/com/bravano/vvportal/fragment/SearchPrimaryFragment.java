/*
 * Shows the search start page: a grid of suggested keywords and a list of past searches, where a
 * tap on either is passed to the listener as the search text. Content arrives by local broadcast.
 * onCreateView asks for the stored keywords and records, and when online and the stored keywords
 * need an update, it also requests fresh ones under this instance's tag, whose success action
 * carries the same tag. The tag and company id come from the arguments set by newInstance. The
 * receiver spans onCreate to onDestroy, where pending requests under the tag are also cancelled.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;

public class SearchPrimaryFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout keyWordLayout;
    private LinearLayout lastSearchLayout;
    BookStoreActivity bookStoreActivity;
    private View clearView;
    private TouchHelperView touchHelperView;
    /**
     * Keywords per grid row; set to 4 in onCreate.
     */
    private int columnCount;
    private int companyId;
    /**
     * Class name plus the tag argument, or the creation time without arguments. It suffixes the
     * per-instance actions and tags network requests.
     */
    String tag;

    /**
     * Must be set before a keyword or record is tapped while online, because searchKeyword calls
     * it without a null check.
     */
    private OnKeywordClickListener listener;

    private SearchReceiver receiver;

    class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "search_return_keyword":
                    // The extra is cast unchecked to a list of strings.
                    showKeyWords((ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
                    break;
                case "search_return_record":
                    showLastSearch((ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
                    break;
                default:
                    // Fresh keywords from the network come under KEY_WORKER_DATA, not under the
                    // data fragment's key.
                    if (action.equals("search_keyword_success" + tag)) {
                        showKeyWords((ArrayList<String>) intent.getSerializableExtra("KEY_WORKER_DATA"));
                    } else if (action.equals("search_keyword_fail" + tag)) {
                    }
                    break;
            }
        }
    }

    /**
     * Empties the list on screen at once and also clears the stored records.
     */
    private void clearLastSearch() {
        lastSearchLayout.removeAllViews();
        DbOperations.clearRecords();
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }

    private void sendGetKeywordBroadcast() {
        Intent intent = new Intent("search_get_keyword");
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    public void sendGetRecordBroadcast() {
        Intent intent = new Intent("search_get_record");
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    private void loadSearchRecords() {
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
                try {
                    // Keywords are requested only when the stored copy is stale; otherwise the
                    // stored ones sent back by the data fragment stand.
                    if (NetworkUtils.needsUpdate(connection, 6)) {
                        NetworkUtils.requestSearchKeywords(tag, companyId, new ResultPageCallback(SearchPrimaryFragment.this));
                    }
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeConnection();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_primary, container, false);
        bindViews(rootView);
        initTouchHelper();
        bindClickListener();

        sendGetKeywordBroadcast();
        sendGetRecordBroadcast();

        loadSearchRecords();

        // Consumes all touches on the root, so they do not pass to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return rootView;
    }

    /**
     * The tag makes broadcast action names unique to this instance. With no arguments, the current
     * time is used in onCreate.
     */
    public static SearchPrimaryFragment newInstance(long tag, int companyId) {
        // The arguments survive recreation, so the same tag and company id are rebuilt in
        // onCreate.
        SearchPrimaryFragment f = new SearchPrimaryFragment();
        Bundle args = new Bundle();
        args.putLong("KEY_TAG", tag);
        args.putInt("KEY_COMPANY_ID", companyId);
        f.setArguments(args);
        return f;
    }

    private void registerReceiver() {
        receiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        // These two actions are unique to this instance; the two return actions are shared by all
        // listeners.
        filter.addAction("search_keyword_success" + tag);
        filter.addAction("search_keyword_fail" + tag);
        filter.addAction("search_return_keyword");
        filter.addAction("search_return_record");
        BroadcastHelper.register(receiver, filter);
    }

    private void bindClickListener() {
        clearView.setOnClickListener(this);
        setClearClickable(true);
    }

    private void initTouchHelper() {
        // With null, the keyword grid is left as it is and the record list is emptied.
        showKeyWords((ArrayList) null);
        showLastSearch((ArrayList) null);
        touchHelperView.setCallback(new TouchHelperView.SwipeListener() {

            @Override
            public void onSwipeDown() {
                bookStoreActivity.showMediaCtlFragment();
            }

            @Override
            public void onSwipeUp() {
                bookStoreActivity.removeMediaCtlFragment();
            }
        });
    }

    /**
     * Keeps existing rows when the list is null or empty, so a failed or empty answer does not
     * wipe the grid. Rows are the ceiling of size over columnCount. With 10 keywords and 4 columns
     * this gives 3 rows, and the last row has 2 filled cells and 2 cells whose text is hidden.
     */
    private synchronized void showKeyWords(ArrayList<String> keyWords) {
        LayoutInflater inflater = LayoutInflater.from(bookStoreActivity);

        if (null != keyWords && !keyWords.isEmpty()) {
            keyWordLayout.removeAllViews();

            int size = keyWords.size();
            int linearLayoutCount = size % columnCount == 0 ? size / columnCount : (size / columnCount + 1);

            for (int i = 0; i < linearLayoutCount; i++) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);
                for (int j = 0; j < columnCount; j++) {
                    int index = columnCount * i + j;
                    // Cells past the end get an empty keyword, so they get no click listener and
                    // no tag.
                    String keyWord = index < size ? keyWords.get(index) : "";

                    View view = inflater.inflate(R.layout.item_search_key_word, null);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Weight 1 gives each cell equal
                    // width, and the empty cells keep the last row's columns aligned.
                    linearLayout.addView(view, new LinearLayout.LayoutParams(-1, -2, 1));

                    TextView tv = view.findViewById(R.id.tv_search_keyword);
                    if (TextUtils.isEmpty(keyWord)) {
                        tv.setVisibility(View.GONE);
                    } else {
                        view.setOnClickListener(this);
                        view.setTag(keyWord);
                        ViewUtils.setText(tv, keyWord);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                keyWordLayout.addView(linearLayout, params);
            }
        }
    }

    /**
     * Unlike the keyword grid, this always clears first, so an empty or null list leaves no
     * records shown.
     */
    private void showLastSearch(ArrayList<String> lastSearch) {
        LayoutInflater inflater = LayoutInflater.from(bookStoreActivity);
        lastSearchLayout.removeAllViews();

        if (null != lastSearch && !lastSearch.isEmpty()) {

            for (int i = 0; i < lastSearch.size(); i++) {
                String rd = lastSearch.get(i);
                LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_search_last_search, null);
                TextView tv = itemLayout.findViewById(R.id.tv_search_record);
                itemLayout.setOnClickListener(this);
                // The tag carries the record text, which onClick reads back as the search string.
                itemLayout.setTag(rd);
                ViewUtils.setText(tv, rd);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lastSearchLayout.addView(itemLayout, lp);
            }
        }
    }

    private void bindViews(View rootView) {
        keyWordLayout = rootView.findViewById(R.id.ll_search_primary_key_word);
        lastSearchLayout = rootView.findViewById(R.id.ll_search_primary_last_search);
        clearView = rootView.findViewById(R.id.tv_search_clear);
        touchHelperView = rootView.findViewById(R.id.ctl_touch_view_search_primary);
    }

    /**
     * Offline taps show the network error and do not reach the listener.
     */
    private void searchKeyword(String s) {
        if (NetworkUtils.isNetworkAvailable()) {
            listener.onKeywordClick(s);
        } else {
            bookStoreActivity.showNetworkError();
        }
    }

    private void setClearClickable(boolean v) {
        clearView.setClickable(v);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
        bookStoreActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long tagLong;
        Bundle bundle = getArguments();
        if (null != bundle) {
            // getLong returns 0 when the key is missing. companyId stays 0 when there are no
            // arguments.
            tagLong = bundle.getLong("KEY_TAG");
            companyId = bundle.getInt("KEY_COMPANY_ID");
        } else {
            tagLong = System.currentTimeMillis();
        }
        tag = SearchPrimaryFragment.class.getSimpleName() + tagLong;

        columnCount = 4;
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels requests still pending under this tag before the receiver goes, so late answers
        // are not sent for this instance.
        BaseApplication.instance.cancelRequestByTag(tag);
        BroadcastHelper.unregister(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are dropped.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.tv_search_clear) {
            clearLastSearch();
        } else {
            // Any other clicked view is a keyword or record cell whose tag holds its text.
            searchKeyword((String) v.getTag());
        }
    }

    @Override
    public void onDetach() {
        bookStoreActivity = null;
        super.onDetach();
    }
}
