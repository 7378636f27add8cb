/*
 * Shows the user's bookshelf as a grid and keeps it in step with local broadcasts, EventBus events
 * and login changes from the host BookStoreActivity. The fragment never loads shelf data itself:
 * requestBookData sends a "BS_GET_DATA" local broadcast, and shelf data reaches it as BatchHolder
 * events in handleReturnData. handleReturnData fills the adapter and, after a 500 ms delay, loads
 * the first book's cover as the shelf background. The receiver and the EventBus subscription are
 * registered in onCreateView after the adapter is built, and released in onDestroyView.
 * cachedBitmap is parked in the activity's shelf data fragment on save and taken back when the
 * view is recreated.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.book.open.BookshelfRequest;
import com.bravano.vvportal.callback.LoginStateListener;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.download.event.BookZipErrorEvent;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.holder.batch.BatchHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.recycler.adapter.BookShelfAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookShelfViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ReadRecordViewHolder;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.CacheKeyUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends BaseFragment implements BookShelfViewHolder.OnBookShelfClickListener, ReadRecordViewHolder.ReadRecordClickListener, View.OnTouchListener, LoginStateListener {
    /**
     * Tag for this fragment's network requests, used by cancelRequestByTag in cancelPendingTasks
     * and onDestroyView; it is kept in the saved state so it stays the same across recreation.
     */
    private String volleyTag;

    private BookStoreActivity activity;

    private RecyclerView recyclerView;
    private BookShelfAdapter adapter;

    /**
     * When true, handleBookList reloads the cover even if the first book's id still equals
     * lastRecordId.
     */
    private boolean needRefresh;
    /**
     * Lets onLoginStateChanged force needRefresh on its first call only.
     */
    private boolean firstCallbackDone;
    /**
     * Grid column count: 3 on phones, 4 or 6 on tablets; rows of view type 0 span all of them.
     */
    private int spanCount;
    /**
     * Id of the book whose cover is the current background, or -1 when there is none; saved across
     * recreation.
     */
    private int lastRecordId;
    /**
     * mainHandler is handed to the adapter; delayHandler runs the delayed cover work and is the
     * one cleared by cancelPendingTasks.
     */
    private Handler mainHandler, delayHandler;
    /**
     * Lets the adapter request a row refresh by posting what 0 with the row position as obj.
     */
    private Handler messageHandler;
    /**
     * Last cover loaded successfully; it survives recreation by being parked in the shelf data
     * fragment.
     */
    private Bitmap cachedBitmap;
    private ShelfActionReceiver actionReceiver;

    public static BookShelfFragment newInstance() {
        return new BookShelfFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a BookStoreActivity; any other host throws
        // ClassCastException here.
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start builds a new tag from the class name plus the current time in
        // milliseconds; a recreation reads the saved one back.
        volleyTag = savedInstanceState == null ? BookShelfFragment.class.getSimpleName() + System.currentTimeMillis() : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        lastRecordId = -1;
        // Overwrites the -1 above with the saved id when there is saved state.
        restoreState(savedInstanceState);
        mainHandler = new Handler();
        delayHandler = new Handler();
        // Handles only what 0, whose obj must be a boxed int position, or the cast throws. It
        // returns false in every case, so the Handler's own handleMessage also runs.
        messageHandler = new Handler(message -> {
            if (adapter == null) return false;
            if (message.what == 0) {
                int position = (int) message.obj;
                adapter.notifyItemChanged(position);
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment gets login changes through onLoginStateChanged until onDetach clears the
        // listener.
        activity.setLoginStateListener(this);
    }

    /**
     * Each call builds a new receiver. It is called once per onCreateView and unregistered in
     * onDestroyView, and every action added here is routed by ShelfActionReceiver.
     */
    private void registerActionReceiver() {
        // 广播监听
        actionReceiver = new ShelfActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_viewer");
        filter.addAction("bs_success");
        filter.addAction("bs_fail");
        filter.addAction("download_wait");
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_error");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("has_got_purchase");
        filter.addAction("add_coll_to_bs");
        filter.addAction("rec_refresh_data_to_bs");
        filter.addAction("update_not_exist_item_success");
        filter.addAction("update_item_success");
        filter.addAction("clear_cache_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        BroadcastHelper.registerLocalReceiver(actionReceiver, filter);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        // 初始化
        findViews(view);
        initRecyclerView();
        // Must follow initRecyclerView, because the receiver and EventBus handlers call the
        // adapter directly.
        registerActionReceiver();
        // Registered in onCreateView and unregistered in onDestroyView, so the subscription is paired
        // with the view lifecycle rather than the fragment's.
        EventBus.getDefault().register(this);
        // 重建时恢复封面图
        if (savedInstanceState != null) {
            restoreBitmap();
        }
        // Set on every view creation, so the first data batch always reloads the cover.
        needRefresh = true;
        // Only a fresh creation asks for shelf data at this point.
        if (savedInstanceState == null) {
            requestBookData(false);
        }
        // The root view consumes every touch, so touches do not fall through to views beneath the
        // fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    //恢复Bitmap
    private void restoreBitmap() {
        // Takes the bitmap stored by onSaveInstanceState and then clears it, so it is consumed
        // once. The adapter update is posted to run after onCreateView has returned.
        Bitmap bitmap = activity.getShelfDataFragment().getBackground();
        if (bitmap != null) {
            cachedBitmap = bitmap;
            delayHandler.post(() -> adapter.setCoverBitmap(bitmap, false));
            activity.getShelfDataFragment().clearBackground();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // With no saved value the Bundle yields 0, not -1.
            lastRecordId = savedInstanceState.getInt("KEY_LAST_RECORD");
        }
    }

    /**
     * Forces a cover reload when the reader is closed, even if the first book has not changed.
     */
    private void quitViewer() {
        needRefresh = true;
        requestBookData(false);
    }

    private void notifyPeriodGoodsPaid(int itemId, int type, PeriodGoods periodGoods) {
        adapter.updatePeriodGoods(itemId, type, periodGoods);
    }

    /**
     * For a Book owner, getOpenType 2 opens the book, 1 asks for login, and any other value opens
     * the detail page.
     */
    @Override
    public void onItemClick(View v, int pos, ItemRecord itemRecord) {
        // Owners that are not a Book, such as a set's chapter entry, show the detail page.
        if (!(itemRecord.owner instanceof Book)) {
            activity.openDetail(itemRecord.owner, "");
            return;
        }
        Book item = (Book) itemRecord.owner;
        int flag = ViewUtils.getOpenType(item);
        if (flag == 2) {
            BookManager.getInstance().openBookItem(activity, item);
        } else if (flag == 1) {
            activity.showLoginPage();
        } else {
            activity.openDetail(itemRecord.owner, "");
        }
    }

    @Override
    public void onItemClick(Book book) {
        int flag = ViewUtils.getOpenType(book);
        if (flag == 2) {
            BookManager.getInstance().openBookItem(activity, book);
        } else if (flag == 1) {
            activity.showLoginPage();
        } else {
            activity.openDetail(book, "");
        }
    }

    @Override
    public void onDeleteClick(View v, int pos, ItemRecord record) {
        // Without a logged-in user nothing is sent.
        UserInfo user = BaseApplication.instance.userInfo;
        // 72: 删除阅读记录的请求
        if (user != null)
            BookshelfRequest.sendRecordRequest(72, record.owner.id, record.id, user.id);
    }

    @Override
    public void onBottomButtonClick(View v, int pos, ItemRecord record, int event) {
        // Event 3 opens the detail page, 2 asks for login, 4 pauses the download, and any other
        // value starts it.
        if (event == 3) {
            activity.openDetail(record.owner, "");
        } else if (event == 2) {
            activity.showLoginPage();
        } else if (event == 4) {
            OfflineController.pauseDownload(record);
        } else {
            OfflineController.startDownload(record);
        }
    }

    @Override
    public void onReadClick(View v, int pos, ItemRecord record) {
        BookInfo item = record.owner;
        int itemId = item.id;
        // Opens by item id, telling the activity whether the owner is a series.
        activity.openItem(itemId, item.isSeries());
        // A set's owner is a ChapterInfo, a series' the stored Book; chapter 0 skips the row refresh.
        int chapterId = record.owner.chapterId;
        if (chapterId != 0) adapter.refreshItem(itemId);
    }

    private void requestBookData(boolean update) {
        // The update flag is carried as "KEY_BS_UPDATE_FLAG"; the resulting data comes back
        // through handleReturnData.
        Intent i = new Intent("BS_GET_DATA");
        i.putExtra("KEY_BS_UPDATE_FLAG", update);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(i);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A Bitmap is not put into the Bundle; it is handed to the shelf data fragment, where
        // restoreBitmap picks it up after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_LAST_RECORD", lastRecordId);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        if (cachedBitmap != null) activity.getShelfDataFragment().setBackground(cachedBitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReturnData(BatchHolder batch) {
        ArrayList<ItemRecord> records = batch.pairs;
        ArrayList<Book> books = batch.items;

        // Fills the adapter first, then schedules the cover, then leaves any edit mode left over
        // from the old data.
        adapter.setData(records, books);
        handleBookList(books);
        adapter.exitEditMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookZipError(BookZipErrorEvent event) {
        // A book archive error reloads the shelf without the update flag.
        requestBookData(false);
    }

    private void handleBookList(ArrayList<Book> books) {
        // Runs 500 ms later on delayHandler, so cancelPendingTasks and onDestroyView can drop it.
        // An empty or null list resets with the cover slot shown. Otherwise the first book
        // decides: with lastRecordId 12, needRefresh false and first book 12 nothing happens,
        // while first book 15 loads its cover. A book with no cover text resets with the cover
        // hidden.
        delayHandler.postDelayed(() -> {
            if (books == null || books.isEmpty()) {
                resetState(true);
                return;
            }
            Book book = books.get(0);
            if (needRefresh || lastRecordId != book.id) {
                if (!TextUtils.isEmpty(book.cover)) {
                    needRefresh = false;
                    lastRecordId = book.id;
                    loadCoverImage(book);
                } else {
                    resetState(false);
                }
            }
        }, 500);
    }

    private void reloadInBackground() {
        // Runs on the app thread pool. Offline, it skips the sync and goes straight to
        // reloadBookList. Online, it syncs the adapter's current shelf items and passes
        // reloadBookList as the callback.
        BaseApplication.instance.threadPool.execute(() -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                reloadBookList();
                return;
            }

            BookshelfRequest.syncBookshelf(volleyTag, this::reloadBookList, adapter.getBookshelfItems());
        });
    }

    private void reloadBookList() {
        // Offline, it asks for the locally held data with the update flag. Online, it fetches the
        // shelf, and the callback shows the feature-unavailable notice and then requests data with
        // the update flag.
        if (!NetworkUtils.isNetworkAvailable()) {
            requestBookData(true);
            return;
        }

        BookshelfRequest.fetchBookshelf(volleyTag, () -> {
            activity.showFeatureUnavailable();
            requestBookData(true);
        });
    }

    private void resetState(boolean showCover) {
        // Returns to the no-cover state, so the next batch reloads a cover whatever its first book
        // is.
        lastRecordId = -1;
        needRefresh = true;
        cachedBitmap = null;
        adapter.setCoverBitmap(null, showCover);
    }

    private void loadCoverImage(Book book) {
        if (book == null)
            adapter.setCoverBitmap(null, false);
        // The cache key is derived from the cover URL, so the same cover shares one cache entry.
        String url = ImageHelper.getItemCoverUrl(book);
        String key = CacheKeyUtil.getCacheKey(url);
        // Failure and cancellation clear the background. Success both caches the bitmap for saving
        // and shows it.
        ImageLoader2.loadBitmap(url, key, true, null, 30, 4,
                null, new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onLoadFailed() {
                        if (adapter != null)
                            adapter.setCoverBitmap(null, false);
                    }

                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        cachedBitmap = bitmap;
                        if (adapter != null)
                            adapter.setCoverBitmap(bitmap, false);
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadCancelled() {
                        if (adapter != null)
                            adapter.setCoverBitmap(null, false);
                    }
                });
    }

    private void refreshOnLogin() {
        // Login and logout both drop the cover and all items before asking for fresh data, so the
        // previous account's shelf is not left on screen.
        resetState(true);
        adapter.clearItems();
        requestBookData(false);
    }

    private void refreshOnLogout() {
        resetState(true);
        adapter.clearItems();
        requestBookData(false);
    }

    @Override
    public void cancelPendingTasks() {
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        BroadcastHelper.unregisterLocalReceiver(actionReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the listener before dropping the activity reference, because the activity is not
        // usable after this.
        activity.setLoginStateListener((LoginStateListener) null);
        activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Routes each action registered in registerActionReceiver to a handler. The worker id defaults
     * to -1 when the extra is absent.
     */
    class ShelfActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int workerId = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            if (action == null) return;
            switch (action) {
                case "quit_viewer":
                    quitViewer();
                    break;
                case "bs_success":
                    onBookStoreSuccess(intent, workerId);
                    break;
                case "bs_fail":
                    onBookStoreFail(workerId);
                    break;
                case "download_wait":
                    onDownloadWaiting(intent);
                    break;
                case "download_start":
                    onDownloadStarted(intent);
                    break;
                case "download_stop":
                // A stopped download and a failed one are shown the same way.
                case "download_error":
                    onDownloadStopped(intent);
                    break;
                case "download_update_progress":
                    onDownloadProgress(intent);
                    break;
                case "download_ok":
                    onDownloadFinished(intent);
                    break;
                case "global_login_notify":
                    refreshOnLogin();
                    break;
                case "logout_success":
                    refreshOnLogout();
                    break;
                case "has_got_purchase":
                case "rec_refresh_data_to_bs":
                case "add_coll_to_bs":
                case "update_not_exist_item_success":
                case "update_item_success":
                    requestBookData(false);
                    break;
                case "clear_cache_success":
                    // Cache clearing is the only action here that requests data with the update
                    // flag.
                    requestBookData(true);
                    break;
                case "book_pay_success":
                case "series_pay_success":
                    int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                    int itemType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
                    PeriodGoods periodGoods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                    // Both ids must be present; periodGoods is passed on even when the extra is
                    // missing and it is null.
                    if (itemId != -1 && itemType != -1)
                        notifyPeriodGoodsPaid(itemId, itemType, periodGoods);
                    break;
                default:
                    break;
            }
        }
    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.rv_book_shelf);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new BannerItemAnimator());

        // The fragment serves as both the shelf click listener and the read-record click listener.
        adapter = new BookShelfAdapter(activity, mainHandler, messageHandler, this, this);

        spanCount = 3;
        // Tablets use 6 columns in landscape and 4 in portrait.
        if (DeviceUtil.isTablet()) {
            spanCount = DeviceUtil.isLandscape() ? 6:4;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return viewType == 0 ? spanCount : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Handled by onTouch, which leaves edit mode on a touch.
        recyclerView.setOnTouchListener(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes the touch only when the adapter actually left edit mode; otherwise the list
        // scrolls and clicks as usual.
        return adapter != null && adapter.exitEditMode();
    }


    private void onDownloadWaiting(Intent intent) {
        // A missing download id (-1) is ignored; the same check guards every download handler
        // below.
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id == -1) return;
        adapter.notifyDownloadWait(id);
    }

    private void onDownloadStarted(Intent intent) {
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id == -1) return;
        adapter.notifyDownloadStart(id);
    }

    private void onDownloadStopped(Intent intent) {
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id == -1) return;
        adapter.notifyDownloadStop(id);
    }

    private void onDownloadProgress(Intent intent) {
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        // Progress defaults to 0 when the extra is absent.
        int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);
        if (id == -1) return;
        adapter.notifyDownloadProgress(id, progress);
    }


    private void onDownloadFinished(Intent intent) {
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id == -1) return;
        adapter.notifyDownloadOk(id);
    }

    private void onBookStoreFail(int worker) {
        // Worker 71 requests data with the update flag, 73 reloads the list, 72 shows a failure
        // toast, and other workers are ignored.
        if (worker == 71) {
            requestBookData(true);
        } else if (worker == 73) {
            reloadBookList();
        } else if (worker == 72) {
            activity.showToastRes(R.string.sts_19028);
        }
    }

    private void onBookStoreSuccess(Intent intent, int worker) {
        // Worker 73 reloads the list. Worker 72 shows a toast and removes the item named by the
        // extras. A non-null list returned by removeItem goes through handleBookList, which
        // reloads the cover if its first book differs from lastRecordId.
        if (worker == 73) {
            reloadBookList();
        } else if (worker == 72) {
            activity.showToastRes(R.string.sts_19027);
            int itemId = intent.getIntExtra("KEY_BOOKSHELF_ITEM_ID", -1);
            int type = intent.getIntExtra("KEY_BOOKSHELF_TYPE", -1);
            if (itemId != -1 && type != -1) {
                ArrayList<Book> books = adapter.removeItem(itemId,type);
                if (books != null) {
                    handleBookList(books);

                }
            }
        }
    }

    @Override
    public void onLoginStateChanged(boolean sign, int loginFrom, boolean passport) {
        // The first login callback forces a cover reload on the next batch.
        if (!firstCallbackDone) {
            needRefresh = true;
            firstCallbackDone = true;
        }
        // After a sign-in that came from an item (loginFrom other than -1), that item is opened.
        if (sign && loginFrom != -1) {
            activity.openItem(loginFrom, passport);
        }
        // Runs on every callback, signed in or not.
        reloadInBackground();
    }
}
