/*
 * Loads the whole purchase list from the server, keeps only the entries that match the arguments
 * it was created with, and shows them in a list that can be pulled to refresh. Arguments go in
 * through newInstance and are read back in onCreate. onCreateView builds the list and starts the
 * first load, each reply passes through filter into showRecords, and onDestroy cancels requests
 * still running under this page's tag. The embedded flag decides how the title's return closes the
 * page.
 */
package com.bravano.vvportal.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.vip.CloseRecordEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purchase records of one item (a book the purchase page lists) or of the VIP membership
 * (mode 20, from the VIP page): the user's purchases, read from the server, that belong to it.
 * Inside the VIP page it closes by {@link CloseRecordEvent}; elsewhere it leaves the back stack.
 */
public class PurchaseRecordFragment extends BaseFragment {

    /** Mode of the VIP page: the records of VIP goods. */
    private static final int MODE_VIP = 20;

    /**
     * Read from the arguments in onCreate, so these values survive re-creation along with the
     * arguments.
     */
    private int bookId;
    private int mode;
    private int itemId;
    private int itemCode;
    private boolean embedded;
    /**
     * Unique per instance because of the creation time, so cancelling by this tag stops only this
     * page's requests.
     */
    private String volleyTag;

    private SmartRefreshLayout refreshLayout;
    private RecordAdapter adapter;

    public static PurchaseRecordFragment newInstance(int bookId, int mode, int itemId, int itemCode, boolean embedded) {
        Bundle args = new Bundle();
        args.putInt("KEY_BOOK_ID", bookId);
        args.putInt("KEY_MODE", mode);
        args.putInt("KEY_ITEM_ID", itemId);
        args.putInt("KEY_ITEM_CODE", itemCode);
        args.putBoolean("KEY_EMBEDDED", embedded);
        PurchaseRecordFragment fragment = new PurchaseRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when there are none; newInstance always sets them.
        Bundle args = requireArguments();
        bookId = args.getInt("KEY_BOOK_ID");
        mode = args.getInt("KEY_MODE");
        itemId = args.getInt("KEY_ITEM_ID");
        itemCode = args.getInt("KEY_ITEM_CODE");
        embedded = args.getBoolean("KEY_EMBEDDED");
        volleyTag = PurchaseRecordFragment.class.getSimpleName() + System.currentTimeMillis();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchase, container, false);
        PopupFragmentTitle title = root.findViewById(R.id.pft_purchase);
        title.setTitle(R.string.ui1_purchase_record);
        title.setPTFReturnCallback(this::close);
        // The touch layer of the purchase page is not used here.
        root.findViewById(R.id.touch_layer_purchase).setVisibility(View.GONE);
        refreshLayout = root.findViewById(R.id.srl_purchase);
        // Each pull starts a fresh request; the reply ends the refresh through showRecords.
        refreshLayout.setOnRefreshListener(layout -> loadRecords());
        RecyclerView list = root.findViewById(R.id.rv_purchase);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecordAdapter();
        list.setAdapter(adapter);
        // Covers the page below it.
        root.setOnTouchListener((v, event) -> true);
        // The first load starts only once the views exist, since the reply writes into
        // refreshLayout and adapter.
        loadRecords();
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending under volleyTag, so no reply is handled for a
        // destroyed page.
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        super.onDestroy();
    }

    private void loadRecords() {
        NetworkUtils.requestBuyList(volleyTag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                // Every record the server returns is read, then filtered locally for this page.
                List<PurchaseBook> all = JsonModels.readList(PurchaseBook.class, ActionLogger.bodyList(response));
                showRecords(filter(all));
            }

            @Override
            public void onError(Throwable error) {
                // A failure shows the empty row, then the inherited unavailable notice if the page
                // is still attached to an activity.
                showRecords(null);
                BaseAppActivity activity = (BaseAppActivity) getActivity();
                if (activity != null) {
                    activity.showFeatureUnavailable();
                }
            }
        });
    }

    /** The purchases that belong to the item this page was opened for. */
    private List<PurchaseBook> filter(List<PurchaseBook> all) {
        List<PurchaseBook> records = new ArrayList<>();
        for (PurchaseBook p : all) {
            // Worked example: mode 20 keeps only VIP records. With mode 3, bookId 12, itemId 5 and
            // itemCode 1, a record matches when its bookId is 12, or when its itemKind is 3,
            // itemId 5 and itemCode 1; with bookId 0 only the second test can match.
            boolean match = mode == MODE_VIP ? p.isVip()
                    : (bookId > 0 && p.bookId == bookId)
                    || (p.itemKind == mode && p.itemId == itemId && p.itemCode == itemCode);
            if (match) {
                records.add(p);
            }
        }
        return records;
    }

    private void showRecords(List<PurchaseBook> records) {
        // refreshLayout is set only in onCreateView, so a reply that comes before the view is
        // built is dropped.
        if (refreshLayout == null) return;
        refreshLayout.finishRefresh();
        adapter.setRecords(records);
    }

    private void close() {
        if (embedded) {
            // An embedded page is not popped here; the event is posted for its host to close it.
            EventBus.getDefault().post(new CloseRecordEvent());
        } else {
            FragmentManager fm = getParentFragmentManager();
            // Otherwise it pops the top entry of the parent manager's back stack.
            fm.popBackStack();
        }
    }

    /** One row per record: its name, or a single row saying there are none. */
    private class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<PurchaseBook> records = new ArrayList<>();
        /**
         * False until the first reply, so no empty row shows while loading.
         */
        private boolean loaded;

        void setRecords(List<PurchaseBook> list) {
            // A null list, as after an error, leaves no records.
            records.clear();
            if (list != null) {
                records.addAll(list);
            }
            loaded = true;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView first = holder.itemView.findViewById(android.R.id.text1);
            TextView second = holder.itemView.findViewById(android.R.id.text2);
            // With no records, the single row from getItemCount shows the empty text.
            if (records.isEmpty()) {
                first.setText(R.string.ui1_purchase_record_empty);
                second.setText("");
                return;
            }
            PurchaseBook p = records.get(position);
            // bookName is preferred, with name as the fallback; a missing author shows as blank.
            first.setText(p.bookName != null ? p.bookName : p.name);
            second.setText(p.author != null ? p.author : "");
        }

        @Override
        public int getItemCount() {
            // Worked example: before any reply there are 0 rows; a reply with no records gives 1
            // row; 4 records give 4 rows.
            return records.isEmpty() ? (loaded ? 1 : 0) : records.size();
        }
    }
}
