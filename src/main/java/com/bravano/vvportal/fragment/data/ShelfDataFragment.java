/*
 * Retained, UI-less data holder and loader for the shelf screens. It listens for request
 * broadcasts, runs the matching database query on BaseApplication's singleExecutor, and answers
 * with a reply broadcast or an EventBus event. Some replies carry only flags; the listener then
 * reads the freshly stored result through a getter such as getBookSets or getRecData, so the data
 * must be stored before the reply is sent. Every query opens the databases it needs and closes
 * them in a finally block. Setters and getters keep screen state, tasks and caches on this
 * instance, which setRetainInstance keeps alive across host recreation.
 */
package com.bravano.vvportal.fragment.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.book.BookshelfDao;
import com.bravano.vvportal.database.dao.book.PurchaseDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.holder.batch.BatchHolder;
import com.bravano.vvportal.holder.batch.StateBatchHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.search.SearchQuery;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.model.DownloadInfo;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.promo.PromotionTask;
import android.os.AsyncTask;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfDataFragment extends BaseFragment {
    /**
     * Created in registerReceivers and kept so that onDestroy can unregister the very same
     * instance.
     */
    private DataReceiver dataReceiver;

    private SparseIntArray positions;

    private BookDetailData detailInfo;

    /**
     * Book sets last loaded by onBookSetGet; they are reused instead of querying again when a
     * request asks not to read the database.
     */
    private ArrayList<Channel> bookSets;

    /**
     * Categories last loaded by onCategoryGet; like bookSets, they decide whether a request can be
     * answered without a query.
     */
    private List<BookAttribute> categories;

    private Bitmap background;

    /**
     * Tasks are held only as references here; nothing in this class starts, cancels or waits for
     * them.
     */
    private AsyncTask<?, ?, ?> bookCache;

    private ArrayList<Book> services;

    private ArrayList<Book> purchases;

    private ArrayList<Book> bookList;

    private PromotionTask pageState;

    private AsyncTask<?, ?, ?> pageList;

    private AsyncTask<?, ?, ?> pageBook;

    /**
     * Channels loaded for one page, keyed by its PAGE_DATA_ID. Returns null for a page never
     * loaded, for example id -1, which onRecGet never stores.
     */
    public ArrayList<Channel> getRecData(int page) {
        return recData.get(page);
    }

    /**
     * Maps page id to channel list, written only by onRecGet after a successful query.
     */
    private SparseArray<ArrayList<Channel>> recData;
    private List<Channel> recBookSets;
    /**
     * Scroll positions per list name; putCachePositions overwrites an earlier entry with the same
     * name.
     */
    private HashMap<String, SparseIntArray> cachePositions;
    /**
     * Set at declaration but replaceable, even by null, through setPagePositions and setFlags;
     * getCurrentPages and getLoadMoreFlags then create a fresh empty map.
     */
    private Map<String, Integer> pagePositions = new HashMap<>();
    private Map<String, Boolean> flags = new HashMap<>();

    private List<SearchQuery> keywords = new ArrayList<>();

    private List<MicroLibCategory> messages;

    /**
     * Two levels: channel id, then a key inside that channel, then its category list; getResults
     * creates the inner map on first use.
     */
    private Map<String, Map<String, List<MicroLibCategory>>> nestedCache = new HashMap<>();

    private ContentPosition pageInfo;

    //接收器
    class DataReceiver extends BroadcastReceiver {

        /**
         * Routes each request action to its handler; a null action, or one missing from the
         * switch, is ignored. The two search actions carry no extras, so their handlers take no
         * intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "get_book_set_data":
                        onBookSetGet(intent);
                        break;
                    case "get_rec_data":
                        onRecGet(intent);
                        break;
                    case "get_category_data":
                        onCategoryGet(intent);
                        break;
                    case "get_service_data":
                        onServiceGet(intent);
                        break;
                    case "BS_GET_DATA":
                        onBookSetUpdateGet(intent);
                        break;
                    case "BS_SERIES_GET_DATA":
                        onSeriesGet(intent);
                        break;
                    case "per_get_purchase":
                        onPurchaseGet(intent);
                        break;
                    case "per_get_msg":
                        onPageDataGet(intent);
                        break;
                    case "search_get_keyword":
                        onKeywordGet();
                        break;
                    case "search_get_record":
                        onRecordGet();
                        break;
                }
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are created here rather than at declaration. putCachePositions and getRecData need
        // onCreate() to have run first.
        recData = new SparseArray<>();

        cachePositions = new HashMap<>();

        // Keeps this instance, with every field, when the host activity is recreated, and onCreate
        // is not run again for it, so the receiver below is registered once per instance.
        setRetainInstance(true);

        registerReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        //解绑广播
        BroadcastHelper.unregisterReceiver(dataReceiver);

        super.onDestroy();
    }

    /**
     * Empties only the three lookup maps; recData, bookSets, categories and all values kept by the
     * setters stay. The null checks cover maps replaced by null through setPagePositions or
     * setFlags.
     */
    public void clearCaches() {
        if (nestedCache != null) nestedCache.clear();
        if (pagePositions != null) pagePositions.clear();
        if (flags != null) flags.clear();
    }

    /**
     * The actions added here and the cases in DataReceiver.onReceive must match: an action only in
     * the filter reaches no handler, and one only in the switch never arrives.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        dataReceiver = new DataReceiver();

        intentFilter.addAction("get_book_set_data");
        intentFilter.addAction("get_rec_data");
        intentFilter.addAction("get_category_data");
        intentFilter.addAction("get_service_data");

        intentFilter.addAction("BS_GET_DATA");
        intentFilter.addAction("BS_SERIES_GET_DATA");
        intentFilter.addAction("per_get_purchase");
        intentFilter.addAction("per_get_msg");

        intentFilter.addAction("search_get_keyword");
        intentFilter.addAction("search_get_record");

        BroadcastHelper.registerReceiver(dataReceiver, intentFilter);
    }

    private void onBookSetGet(Intent intent) {
        // Absent extras mean: read the database, keep the pager position, and scroll as usual.
        boolean getFromDb = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean takeOut = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // Example: WHETHER_GET_DB_DATA false with bookSets holding three channels skips the query
        // and replies at once; the same request with bookSets null or empty still queries.
        if (getFromDb || bookSets == null || bookSets.isEmpty()) {
            BaseApplication.instance.singleExecutor.execute(() -> {
                DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
                DbConnection course = CourseDatabase.getInstance().openDatabase();
                try {
                    bookSets = BookDao.getInstance().getBookSets(truth, course, 5);
                    // The reply carries only the two flags, so listeners read the list through
                    // getBookSets. It is sent after bookSets is assigned, and not at all if the
                    // query throws.
                    returnBookSetData(takeOut, stayStill);
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    // Both closes run even when the query throws, matching the two opens above.
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDatabase.getInstance().closeDatabase();
                }
            });
        } else {
            returnBookSetData(takeOut, stayStill);
        }
    }

    /**
     * Reads the purchased series ids first and hands them, with isPaid, to getSeriesData; the
     * result goes out as a StateBatchHolder EventBus event instead of a broadcast.
     */
    private void loadSeriesData(int id, boolean isPaid) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
            DbConnection course = CourseDatabase.getInstance().openDatabase();
            try {
                ArrayList<String> paidSeries = PurchaseDao.getInstance().getPurchasedIds(truth);
                ChapterInfo chapterInfo = BookDao.getInstance().getSeriesData(truth, course, id, true, isPaid, paidSeries, true, -1);
                EventBus.getDefault().post(new StateBatchHolder(chapterInfo));
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDatabase.getInstance().closeDatabase();
            }
        });
    }

    private void loadBookSetUpdate(boolean stayStill) {
        // With no signed-in user nothing is queued and no event is posted; the user id is read
        // here, before the task runs.
        UserInfo user = BaseApplication.instance.userInfo;

        if (user != null) {
            int uid = user.userId;
            BaseApplication.instance.singleExecutor.execute(() -> {
                DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
                DbConnection course = CourseDatabase.getInstance().openDatabase();
                try {
                    Pair<ArrayList<ItemRecord>, ArrayList<ContentPosition>> rs = BookshelfDao.getInstance().getBookshelfData(truth, course, uid);

                    ArrayList<ItemRecord> items = rs.first;
                    if (items != null)
                        Collections.sort(items, (o1, o2) -> Long.compare(o2.timestamp, o1.timestamp));

                    ArrayList<ContentPosition> contents = rs.second;

                    // booksOf walks the sorted records, so the book list keeps that newest-first
                    // order.
                    EventBus.getDefault().post(new BatchHolder(stayStill, items, booksOf(items)));
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDatabase.getInstance().closeDatabase();
                }
            });
        }
    }

    private void onSeriesGet(Intent intent) {
        // -1 marks a missing id; such a request loads nothing and gets no reply.
        int seriesId = intent.getIntExtra("KEY_BOOKSHELF_SERIES_ID", -1);
        boolean isPaid = intent.getBooleanExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", false);

        if (seriesId != -1) loadSeriesData(seriesId, isPaid);
    }

    private void onBookSetUpdateGet(Intent intent) {
        // KEY_BS_UPDATE_FLAG travels on as BatchHolder's stayStill value.
        boolean stayStill = intent.getBooleanExtra("KEY_BS_UPDATE_FLAG", false);
        loadBookSetUpdate(stayStill);
    }

    private void onCategoryGet(Intent intent) {
        boolean fromDb = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // Same rule as onBookSetGet: the stored categories are reused only when the request says
        // not to read the database and the list is non-empty.
        if (fromDb || categories == null || categories.isEmpty()) {
            BaseApplication.instance.singleExecutor.execute(() -> {
                DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
                try {
                    categories = BookDao.getInstance().getCategories(connection, -1);
                    // Replies only after categories is assigned; the broadcast carries just the
                    // scroll flag.
                    returnCategoryData(stayStill);
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            });
        } else {
            returnCategoryData(stayStill);
        }
    }

    private void returnCategoryData(boolean stayStill) {
        Intent intent = new Intent("return_category_data");
        intent.putExtra("WHETHER_SCROLL_RV", stayStill);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Always queries; the purchases go out inside the reply rather than being stored on this
     * fragment.
     */
    private void onPurchaseGet(Intent intent) {
        boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
            DbConnection course = CourseDatabase.getInstance().openDatabase();
            try {
                ArrayList<PurchaseBook> purchases = PurchaseDao.getInstance().getPurchaseBooks(truth, course);
                returnPurchaseData(purchases, stayStill);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDatabase.getInstance().closeDatabase();
            }
        });
    }

    private void onPageDataGet(Intent intent) {
        // Nothing is queued without a signed-in user; the user and app ids are captured here,
        // before the task runs.
        UserInfo user = BaseApplication.instance.userInfo;
        if (user != null) {
            int uid = user.userId;
            int appId = user.appId;
            boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
            BaseApplication.instance.singleExecutor.execute(() -> {
                DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
                DbConnection course = CourseDatabase.getInstance().openDatabase();
                try {
                    ArrayList<ContentItem> items = BookDao.getInstance().getMessages(truth, course, uid, appId);
                    returnFragData(items, stayStill);
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDatabase.getInstance().closeDatabase();
                }
            });
        }

    }

    /**
     * Unlike the other user-bound handlers, the user check happens inside the task. With no user,
     * the database is opened and closed but no reply is sent.
     */
    private void onServiceGet(Intent intent) {
        boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
            try {
                if (BaseApplication.instance.userInfo != null)
                    returnServiceData(BookDao.getInstance().getServices(truth, BaseApplication.instance.userInfo.userId), stayStill);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Reply actions differ per handler, but each data reply puts its result under
     * KEY_DATA_FRAG_DATA and echoes the request's WHETHER_SCROLL_RV value.
     */
    private void returnServiceData(ArrayList<ArrayList<DownloadInfo>> cloudBooks, boolean stayStill) {
        Intent sendIntent = new Intent("return_service_data");
        sendIntent.putExtra("KEY_DATA_FRAG_DATA", cloudBooks);
        sendIntent.putExtra("WHETHER_SCROLL_RV", stayStill);
        BroadcastHelper.sendBroadcast(sendIntent);
    }

    private void returnPurchaseData(ArrayList<PurchaseBook> purchases, boolean stayStill) {
        Intent sendIntent = new Intent("per_return_purchase");
        sendIntent.putExtra("KEY_DATA_FRAG_DATA", purchases);
        sendIntent.putExtra("WHETHER_SCROLL_RV", stayStill);
        BroadcastHelper.sendBroadcast(sendIntent);
    }

    private void returnFragData(ArrayList<ContentItem> channelList, boolean stayStill) {
        Intent sendIntent = new Intent("per_return_msg");
        sendIntent.putExtra("KEY_DATA_FRAG_DATA", channelList);
        sendIntent.putExtra("WHETHER_SCROLL_RV", stayStill);
        BroadcastHelper.sendBroadcast(sendIntent);
    }

    /**
     * Sends flags only; the book sets themselves are read through getBookSets.
     */
    private void returnBookSetData(boolean clearPosition, boolean stayStill) {
        Intent sendIntent = new Intent("return_book_set_data");
        sendIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", clearPosition);
        sendIntent.putExtra("WHETHER_SCROLL_RV", stayStill);
        BroadcastHelper.sendBroadcast(sendIntent);
    }

    /**
     * Loads the channels of one page, identified by PAGE_DATA_ID within CHANNEL_APP_ID, and
     * answers on an action specific to the caller's tag.
     */
    private void onRecGet(Intent intent) {
        boolean getFromDb = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean takeOut = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean stayStill = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        String id = intent.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG");

        int contentId = intent.getIntExtra("PAGE_DATA_ID", -1);
        int appId = intent.getIntExtra("CHANNEL_APP_ID", -1);

        // Looked up before any query, to decide whether the cached list can answer.
        ArrayList<Channel> channelList = getRecData(contentId);

        if (getFromDb || channelList == null || channelList.isEmpty()) {
            // With no page id there is nothing to load, and no reply is sent either.
            if (contentId != -1) {
                BaseApplication.instance.singleExecutor.execute(() -> {
                    DatabaseConnection truth = DatabaseManager.getInstance().openDatabase();
                    DbConnection course = CourseDatabase.getInstance().openDatabase();
                    try {
                        ArrayList<Channel> loadedList = BookDao.getInstance().getPageChannels(truth, course, contentId, appId);
                        // Stored before the reply, so a listener calling getRecData(contentId)
                        // finds the new list.
                        recData.put(contentId, loadedList);
                        returnPageData(takeOut, stayStill, id);
                    } catch (Exception e) {
                        LogFiles.logError(e);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        CourseDatabase.getInstance().closeDatabase();
                    }
                });
            }
        } else returnPageData(takeOut, stayStill, id);
    }

    /**
     * No caching: every request queries the keywords and sends them back under
     * search_return_keyword.
     */
    private void onKeywordGet() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                ArrayList<String> searchList = BookDao.getInstance().getSearchKeywords(connection);
                returnKeywords(searchList);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private void returnKeywords(ArrayList<String> keys) {
        Intent intent = new Intent("search_return_keyword");
        intent.putExtra("KEY_DATA_FRAG_DATA", keys);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Same pattern as onKeywordGet, for the stored search records, answered on
     * search_return_record.
     */
    private void onRecordGet() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                ArrayList<String> searchList = BookDao.getInstance().getSearchRecords(connection);
                returnRecords(searchList);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private void returnRecords(ArrayList<String> records) {
        Intent intent = new Intent("search_return_record");
        intent.putExtra("KEY_DATA_FRAG_DATA", records);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The caller's tag is appended to the action: tag "home" gives "return_page_datahome", and a
     * missing tag gives "return_page_datanull". A listener registered for its own tag therefore
     * hears only its own page's replies.
     */
    private void returnPageData(boolean takeOut, boolean stayStill, String id) {
        Intent sendIntent = new Intent("return_page_data" + id);
        sendIntent.putExtra("WHETHER_SCROLL_RV", stayStill);
        sendIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", takeOut);
        BroadcastHelper.sendBroadcast(sendIntent);
    }

    //设置
    public void setPositions(SparseIntArray positions) {
        // The setters here store references as given, with no copy. Because this instance is
        // retained, values such as running AsyncTasks or the background bitmap stay reachable
        // after the host is recreated.
        this.positions = positions;
    }

    public void setPageInfo(ContentPosition pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setDetailInfo(BookDetailData detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public void setBookCache(AsyncTask<?, ?, ?> bookCache) {
        this.bookCache = bookCache;
    }

    public void setPageState(PromotionTask pageState) {
        this.pageState = pageState;
    }

    public void setPageList(AsyncTask<?, ?, ?> pageList) {
        this.pageList = pageList;
    }

    public void setPageBook(AsyncTask<?, ?, ?> pageBook) {
        this.pageBook = pageBook;
    }

    public void putCachePositions(String name, SparseIntArray cache) {
        // Needs onCreate to have run, since cachePositions is created there; an equal name
        // replaces the stored positions.
        cachePositions.put(name, cache);
    }

    public void setRecBookSets(List<Channel> recBookSets) {
        this.recBookSets = recBookSets;
    }

    public void setServices(ArrayList<Book> services) {
        this.services = services;
    }

    public void setPurchases(ArrayList<Book> purchases) {
        this.purchases = purchases;
    }

    public void setKeywords(List<SearchQuery> keywords) {
        this.keywords = keywords;
    }

    public void setMessages(List<MicroLibCategory> messages) {
        this.messages = messages;
    }

    public void setPagePositions(Map<String, Integer> pagePositions) {
        // Null is accepted; getCurrentPages recreates an empty map on next access, and clearCaches
        // skips it.
        this.pagePositions = pagePositions;
    }

    public void setFlags(Map<String, Boolean> flags) {
        this.flags = flags;
    }

    public void putNestedCache(Map<String, List<MicroLibCategory>> messages, String id) {
        // Takes the map first and the channel id second; it replaces any earlier map for that id,
        // which getResults then returns.
        nestedCache.put(id, messages);
    }

    //获取
    /** The books of the shelf records, in the records' order; the first one gives the shelf its cover. */
    private static ArrayList<Book> booksOf(ArrayList<ItemRecord> records) {
        // Null records give an empty list. Records whose owner is not a Book, including a null
        // owner, are skipped, so the list can be shorter than the records.
        ArrayList<Book> books = new ArrayList<>();
        if (records != null) {
            for (ItemRecord record : records) {
                if (record.owner instanceof Book) books.add((Book) record.owner);
            }
        }
        return books;
    }

    /** The books a category page showed, kept across its recreation. */
    public void setBookList(ArrayList<Book> bookList) {
        this.bookList = bookList;
    }

    public ArrayList<Book> getBookList() {
        return bookList;
    }

    public SparseIntArray getPositions() {
        return positions;
    }

    public ContentPosition getPageInfo() {
        return pageInfo;
    }

    public BookDetailData getDetailInfo() {
        return detailInfo;
    }

    public Bitmap getBackground() {
        return background;
    }

    public AsyncTask<?, ?, ?> getBookCache() {
        return bookCache;
    }

    public PromotionTask getPageState() {
        return pageState;
    }

    public AsyncTask<?, ?, ?> getPageList() {
        return pageList;
    }

    public ArrayList<Book> getServices() {
        return services;
    }

    public AsyncTask<?, ?, ?> getPageBook() {
        return pageBook;
    }

    public ArrayList<Book> getPurchases() {
        return purchases;
    }

    public SparseIntArray getCachePositions(String name) {
        // Null for a name never stored.
        return cachePositions.get(name);
    }

    public List<SearchQuery> getKeywords() {
        return keywords;
    }

    public List<MicroLibCategory> getMessages() {
        return messages;
    }

    public List<Channel> getRecBookSets() {
        return recBookSets;
    }

    public Map<String, List<MicroLibCategory>> getResults(String channelId) {
        // Creates and stores an empty map for an unknown channel id, so entries the caller adds to
        // the returned map stay cached.
        Map<String, List<MicroLibCategory>> messages = nestedCache.get(channelId);
        if (messages == null) {
            messages = new HashMap<>();
            nestedCache.put(channelId, messages);
        }
        return messages;
    }

    public Map<String, Boolean> getLoadMoreFlags() {
        // Never returns null: a map set to null through setFlags is replaced by a new empty one.
        if (flags == null) flags = new HashMap<>();
        return flags;
    }

    public ArrayList<Channel> getBookSets() {
        return bookSets;
    }

    public Map<String, Integer> getCurrentPages() {
        // Never returns null, recreating the map after setPagePositions(null).
        if (pagePositions == null) pagePositions = new HashMap<>();
        return pagePositions;
    }

    public void clearBackground() {
        // Only drops the reference; the bitmap is not recycled here.
        background = null;
    }
}
