/*
 * Shows the Book list passed in its arguments as a three-column grid. It turns taps and download
 * or payment broadcasts into calls on the adapter or the hosting activity. Taps arrive through the
 * OnBookShelfClickListener methods, which use the book status or button type to choose one action:
 * open the book, call the activity's login display, start the download flow, or pass the item to
 * OfflineController. The download flow records the tapped row in pendingPosition so that a later
 * payment broadcast can update that row. The receiver lives from onCreate to onDestroy, and
 * onDestroy also cancels requests under volleyTag and queued handler work.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.recyclerview.viewholder.BookShelfViewHolder;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.widget.adapter.BookSeriesAdapter;
import com.bravano.vvportal.bookopen.BookManager;

import java.util.ArrayList;

public class BookShelfSeriesFragment extends BaseFragment implements BookShelfViewHolder.OnBookShelfClickListener, View.OnTouchListener {

    private BaseAppActivity activity;

    private RecyclerView recyclerView;

    private BookSeriesAdapter adapter;

    private ArrayList<Book> seriesList;

    /**
     * Row index of the item whose download flow was last started, or -1 when none is waiting;
     * onPaySuccess consumes it and resets it to -1.
     */
    private int pendingPosition = -1;

    /**
     * Shared with the adapter so its posted work can be dropped in one call from onDestroy.
     */
    private Handler handler;
    /**
     * Tag for network requests made on behalf of this fragment; onDestroy cancels every request
     * filed under it.
     */
    private String volleyTag;

    // =================================================
    // live cycle start
    // =================================================

    public static BookShelfSeriesFragment newInstance(ArrayList<Book> data, int type) {
        // The list goes in under "data" and the int under "position"; onCreate reads both back,
        // and the int is used only to build the request tag.
        BookShelfSeriesFragment fragment = new BookShelfSeriesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("position", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Cached for click and broadcast handling; onDetach sets it back to null.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Created before the arguments check, so onDestroy's removeCallbacksAndMessages has a
        // handler to clear even when there are no arguments.
        handler = new Handler();
        if (bundle != null) {
            seriesList = (ArrayList<Book>) bundle.getSerializable("data");

            int position = bundle.getInt("position");

            // A fresh tag joins the class name, the current milliseconds and the position, e.g.
            // time 1000 and position 2 give "BookShelfSeriesFragment10002". After recreation the
            // saved tag is reused, so requests started before recreation can still be cancelled
            // under the same name.
            if(savedInstanceState == null) //recreate时使用recreate前的tag
                volleyTag = BookShelfSeriesFragment.class.getSimpleName() + System.currentTimeMillis() + position;
            else
                volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");//recreate前的tag

            // Registered only when arguments exist, and unregistered in onDestroy.
            registerDownloadReceiver();
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf_series, container, false);
        bindViews(view);
        setupRecyclerView();
        // Consuming every touch that reaches the root stops it from passing through to views
        // beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can restore the same tag after recreation.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding requests, stops broadcasts and drops queued handler messages before
        // the base class tears down, so none of them reaches this fragment afterwards.
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        BroadcastHelper.unregister(downloadReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    // =================================================
    // live cycle end
    // =================================================

    /**
     * 初始化view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_book_shelf_series);
    }

    private void setupRecyclerView() {
        // Depends on bindViews having set recyclerView and on activity being set by
        // onAttachContext.
        recyclerView.setHasFixedSize(true);

        // The adapter shares the fragment's handler and series list and reports clicks back to
        // this fragment.
        adapter = new BookSeriesAdapter(activity, handler, seriesList, this);
        recyclerView.setItemAnimator(new BannerItemAnimator());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the list ignores touches while the adapter reports
        // it is scrolling; otherwise the touch reaches the list as usual.
        return adapter != null && adapter.isScrolling();
    }


    // =================================================
    // click event start
    // =================================================

    @Override
    public void onItemClick(View view, int position, ItemRecord adapterData) {
        Book book = (Book) adapterData.owner;
        // Status 2 opens the book through BookManager, status 1 calls the activity's login
        // display, and any other value starts the download flow for this row.
        int clickType = ViewUtils.getBookStatus(book);
        if (clickType == 2) {
            BookManager.getInstance().openBookItem(activity, book);
            BroadcastHelper.clearAll();
        } else if (clickType == 1) {
            refreshBookShelf();
        } else {
            startPendingDownload(position, adapterData);
        }
    }

    @Override
    public void onDeleteClick(View view, int position, ItemRecord adapterData) {

    }

    @Override
    public void onReadClick(View view, int position, ItemRecord adapterData) {

    }

    @Override
    public void onBottomButtonClick(View view, int position, ItemRecord adapterData, int buttonType) {
        // Type 3 starts the download flow and type 2 calls the login display. Type 4 goes to
        // OfflineController's delete handling, and every other type goes to its buy handling.
        if (buttonType == 3) {
            startPendingDownload(position, adapterData);
        } else if (buttonType == 2) {
            refreshBookShelf();
        } else if (buttonType == 4) {
            OfflineController.handleDeleteClick(adapterData);
        } else {
            OfflineController.handleBuyClick(adapterData);
        }
    }

    // =================================================
    // click event end
    // =================================================

    private void startPendingDownload(int position, ItemRecord item) {
        // The position is recorded even when readBook then finds no network, so a later payment
        // broadcast still targets this row.
        pendingPosition = position;
        readBook(item);
        BroadcastHelper.clearAll();
    }

    private void readBook(ItemRecord adapterData) {
        // The item reaches the activity only while a network is available; otherwise the activity
        // shows its unavailable message.
        if (NetworkUtils.isNetworkAvailable()) {
            activity.handleMediaItemChecked(adapterData.owner, "");
        } else {
            activity.showFeatureUnavailable();
        }
    }

    private void refreshBookShelf() {
        activity.showLoginNoFlags();
        BroadcastHelper.clearAll();
    }

    // =================================================
    // broadcast start
    // =================================================

    private DownloadReceiver downloadReceiver;

    /**
     * Maps each registered action to one handler. Stop and error share onDownloadStop, and
     * broadcasts with no action are ignored.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            switch (action) {
                case "download_start":
                    onDownloadStart(intent);
                    break;

                case "download_stop":
                case "download_error":
                    onDownloadStop(intent);
                    break;

                case "download_update_progress":
                    onDownloadProgress(intent);
                    break;

                case "download_ok":
                    onDownloadOk(intent);
                    break;

                case "download_wait":
                    onDownloadWait(intent);
                    break;

                case "book_pay_success":
                    // The goods are forwarded only when the broadcast carries an item ID; the ID
                    // itself is not passed on.
                    int itemID = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                    PeriodGoods goods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                    if (itemID != -1) {
                        onPaySuccess(goods);
                    }
                    break;
            }

        }
    }

    private void onDownloadStart(Intent intent) {
        // Each download handler ignores broadcasts without a download ID (default -1) and lets the
        // adapter find the matching row by ID.
        int downloadID = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadID != -1) {
            adapter.onDownloadStart(downloadID);
        }
    }

    private void onDownloadStop(Intent intent) {
        int downloadID = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadID != -1) {
            adapter.onDownloadStop(downloadID);
        }
    }

    private void onDownloadProgress(Intent intent) {
        int downloadID = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);

        if (downloadID != -1) {
            adapter.onDownloadProgress(downloadID, progress);
        }
    }

    private void onDownloadWait(Intent intent) {
        int downloadID = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadID != -1) {
            adapter.onDownloadWait(downloadID);
        }
    }

    private void onDownloadOk(Intent intent) {
        int downloadID = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadID != -1) {
            adapter.onDownloadOk(downloadID);
        }
    }

    private void onPaySuccess(PeriodGoods goods) {
        // Example: tapping row 4 sets pendingPosition to 4, and a payment broadcast then calls
        // notifyPaySuccess(4, goods) and resets it to -1, so a second broadcast changes nothing.
        if(pendingPosition != -1) {
            adapter.notifyPaySuccess(pendingPosition, goods);
            pendingPosition = -1;
        }
    }

    /**
     * Listens for six download actions and the payment action, all handled by DownloadReceiver.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_start");
        intentFilter.addAction("download_stop");
        intentFilter.addAction("download_error");
        intentFilter.addAction("download_update_progress");
        intentFilter.addAction("download_ok");
        intentFilter.addAction("download_wait");
        intentFilter.addAction("book_pay_success");

        BroadcastHelper.register(downloadReceiver, intentFilter);
    }

    // =================================================
    // broadcast end
    // =================================================
}
