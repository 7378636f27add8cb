/*
 * Shows one book as a paged library screen. The book's ids come from the launch intent or from
 * saved state. The Book is then read from the local main and course databases; in the mode chosen
 * by isMicroLibPure(), a category list is first fetched online and stored. The top bar is then
 * filled, and page, category, search and detail fragments are stacked over purchaseContainerId.
 * Background work runs on RxJava io threads or the application's executors and returns to the UI
 * thread through runOnUiThread, AndroidSchedulers or EventBus MAIN subscribers; every Rx
 * subscription is added to disposables so onDestroy can cancel it. The loaders write shared state
 * (currentBook, buyMode, userStat, groupItems, keywords) that the buttons read, along with the
 * open-count gates tryShowAd and tryCountStat, which apply the limits in bookExtend.
 */
package com.bravano.vvportal.microlib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.awsomedemo.DemoTool;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.holder.ViewerLoginEvent;
import com.bravano.vvportal.holder.RangeHolder;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.BuyModeResolver;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.listener.BookStateListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.listener.PageFragmentCallback;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.cate.CateItemWrapper;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateTopFragment;
import com.bravano.vvportal.microlib.db.SearchCache;
import com.bravano.vvportal.microlib.db.dao.FavoriteDao;
import com.bravano.vvportal.microlib.db.dao.GroupDao;
import com.bravano.vvportal.microlib.persistence.FavoriteManager;
import com.bravano.vvportal.microlib.persistence.HistoryDao;
import com.bravano.vvportal.microlib.db.dao.ListDao;
import com.bravano.vvportal.microlib.persistence.PageApiDao;
import com.bravano.vvportal.microlib.persistence.StatSync;
import com.bravano.vvportal.microlib.detail.GroupDetailMenuFragment;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.event.CateClickEvent;
import com.bravano.vvportal.microlib.event.GroupDetailEvent;
import com.bravano.vvportal.microlib.event.HistoryRefreshEvent;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.event.SearchTextEvent;
import com.bravano.vvportal.microlib.event.KeywordReadyEvent;
import com.bravano.vvportal.microlib.event.SearchClickEvent;
import com.bravano.vvportal.microlib.event.SearchFilterEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.microlib.model.UserStat;
import com.bravano.vvportal.microlib.page.MicroLibPageFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.BookExtend;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PageExtend;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.personal.SwitchMainPageEvent;
import com.bravano.vvportal.personal.WebPageLoginEvent;
import com.bravano.vvportal.point.PointAmount;
import com.bravano.vvportal.point.PointRefreshEvent;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.bookopen.BookManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MicroLibActivity extends BaseShelfActivity implements
        MicroLibItemDetailFragment.ItemDetailListener,
        FragmentCallback, ActivityCallback, BookActionListener, BookActionListener2, BookStateListener,
        BookDataListener, GroupDetailMenuFragment.MenuHost {

    /**
     * Set once in onCreate from isMicroLibPure(). It chooses between the online-first and the
     * local loader, decides which top buttons show, and decides whether Back and exit reset the
     * reader state in replayPendingQr.
     */
    private boolean isPersonalMode;
    public int sourceType;
    /**
     * Is -1 when the intent or bundle lacks it. With -1, checkBuyThenLoad always takes the online
     * path.
     */
    public int bookId;
    public int cateId;

    public String bookIdentifier;
    public String cateIdentifier;
    /** Company identifier of the book shown, as the page's rows are handed it. */
    public String companyIdentifier;

    public BookExtend bookExtend;
    public PageExtend pageExtend;

    public List<ListItem> keywords;
    public List<MicroLibCategory> groupItems;

    public int themeColor;
    public int pageLimit = 50;

    /**
     * Fixed query arguments passed to every BookDao, ActionLogger, NetworkUtils and PageApiDao
     * call in this class; none of these three fields is reassigned here.
     */
    private int channelId = 5;
    private int orgId = 1490087072;
    private int mode = 2;
    private String bookName;
    /**
     * Read and written only while holding the MicroLibActivity.class lock on the single executor.
     * cacheSearchData sets it after importing and attachUpdateAlertListener clears it after
     * closing, so each import is paired with at most one close.
     */
    private boolean dataCached;

    /**
     * Stays null until showComponent is called. showBackground reads its code and id to build the
     * image URL, and onSearchClick(SearchFilterEvent) opens no search while both the event's
     * component and this field are null.
     */
    private MicroLibComponent componentCondition;

    /**
     * Always read from the intent, even when recreating from a bundle. Defaults to -1 and is
     * passed as a string to the study statistics.
     */
    private long bookVersion;

    /**
     * True only when there is no saved bundle, so tryCountStatIfNeeded logs the first-view
     * statistic once per fresh launch and not after recreation.
     */
    private boolean isFirstLoad;

    @BindView(R.id.btn_shelf_micro_lib_return)
    public ImageView btnReturn;
    @BindView(R.id.btn_shelf_micro_lib_buy)
    ImageView btnBuy;
    @BindView(R.id.btn_shelf_micro_lib_fav)
    ImageView btnFav;
    @BindView(R.id.btn_shelf_micro_lib_share)
    ImageView btnShare;
    @BindView(R.id.btn_shelf_micro_lib_personal)
    public ImageView btnPersonal;
    @BindView(R.id.frag_container_micro_lib)
    public View containerMicroLib;

    @BindView(R.id.iv_micro_lib_bg)
    public NetworkImageView ivBg;
    @BindView(R.id.view_micro_lib_bg)
    public View viewBg;
    @BindView(R.id.container_shelf_book_title)
    public View titleBar;
    @BindView(R.id.tv_micro_lib_title)
    public TextView tvTitle;
    @BindDimen(R.dimen.shelf_topbar_h)
    public int titleH;

    private Book currentBook;
    public UserStat userStat;

    private PageFragmentCallback pageCallback;

    public GroupDetailMenuFragment groupDetailMenu;

    /**
     * 0 hides the buy button and lets tryShowBanner pass every open; 1 and 2 choose the buy icon
     * and what happens when the gate refuses. Stays 2 until applyBook resolves it from the loaded
     * book.
     */
    private int buyMode = 2;

    /**
     * Holds the one-second retries posted by onForegroundStart; onForegroundStop and onDestroy
     * drop them so no retry runs after the screen leaves.
     */
    private Handler delayHandler = new Handler();

    private CompositeDisposable disposables;
    private Handler mainHandler;

    /**
     * Incremented on every onForegroundStart call and never reset here, so the cap of 10 retries
     * counts across all foreground starts of this activity.
     */
    int retryCount;

    private void notifyPersonalChanged() {
        PersonalFragment f = findPersonalFragment(getSupportFragmentManager());
        // The personal fragment is added only in the isPersonalMode branch of refreshPersonalView;
        // otherwise this lookup finds nothing and the call does nothing.
        if (f != null) {
            f.updateLayout();
        }
    }

    private void updateTopButtons() {
        if (isPersonalMode) {
            btnReturn.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
            btnFav.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnPersonal.setVisibility(View.VISIBLE);
        } else {
            this.btnReturn.setVisibility(View.VISIBLE);
            updateBuyButton();
            // While currentBook is still null, the share button keeps the visibility it had
            // before.
            if (currentBook != null) {
                if (currentBook.canShare()) {
                    btnShare.setVisibility(View.VISIBLE);
                } else {
                    btnShare.setVisibility(View.GONE);
                }
            }
            this.btnFav.setVisibility(View.VISIBLE);
            btnPersonal.setVisibility(View.GONE);
        }
    }

    private void openFavorite() {
        // Shown into the container returned by getStatus(), not into purchaseContainerId like the
        // other overlays.
        FragmentHelper.showTagFragment(getSupportFragmentManager(), "FRAG_FAVORITE", this, getStatus());
    }

    private void handleBackInPersonal() {
        // On page 1, Back is offered to the personal fragment first; when it reports true,
        // quitViewer switches back to page 0. If the fragment is missing, Back does nothing.
        if (shelfCurPage == 1) {
            PersonalFragment f = (PersonalFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
            if (f != null) {
                if (f.handleBackPress()) {
                    quitViewer();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    private void exitOnBack() {
        replayPendingQr();
    }

    // 取第一个频道第一个章节下的第一本书
    private Book handleQrUrl(DatabaseConnection mainConnection, DbConnection courseConnection) {
        ArrayList<Channel> channels = BookDao.getInstance().queryChannels(mainConnection, courseConnection, channelId, orgId);
        // Each level returns null when empty or missing rather than throwing. The caller opens and
        // closes both connections.
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        Channel channel = channels.get(0);
        if (channel.chapters == null || channel.chapters.isEmpty()) {
            return null;
        }
        ChapterInfo chapterInfo = channel.chapters.get(0);
        if (chapterInfo.books == null || chapterInfo.books.isEmpty()) {
            return null;
        }
        return chapterInfo.books.get(0);
    }

    /**
     * On a fresh start, the ids and name come from intent extras and bookExtend, pageExtend and
     * themeColor keep their defaults until the loaders fill them. On recreation, all of them come
     * from the bundle; the id and name keys match those written in onSaveInstanceState.
     */
    private void restoreState(Bundle b) {
        bookVersion = getIntent().getLongExtra("KEY_MICRO_LIB_BV", -1);
        if (b == null) {
            bookId = getIntent().getIntExtra("KEY_MICRO_LIB_BOOK_ID", -1);
            bookIdentifier = getIntent().getStringExtra("KEY_MICRO_LIB_BOOK_IDF");
            cateId = getIntent().getIntExtra("KEY_MICRO_LIB_BOOK_CID", -1);
            cateIdentifier = getIntent().getStringExtra("KEY_MICRO_LIB_BOOK_CIDF");
            bookName = getIntent().getStringExtra("KEY_MICRO_LIB_BOOK_NAME");
        } else {
            bookId = b.getInt("KEY_MICRO_LIB_BOOK_ID", -1);
            bookIdentifier = b.getString("KEY_MICRO_LIB_BOOK_IDF");
            cateId = b.getInt("KEY_MICRO_LIB_BOOK_CID", -1);
            cateIdentifier = b.getString("KEY_MICRO_LIB_BOOK_CIDF");
            bookName = b.getString("KEY_MICRO_LIB_BOOK_NAME");
            bookExtend = (BookExtend) b.getSerializable("KEY_MICRO_LIB_BOOK_EXTEND");
            pageExtend = (PageExtend) b.getSerializable("KEY_MICRO_LIB_PAGE_EXTEND");
            themeColor = b.getInt("KEY_THEME_COLOR");
        }
    }

    private void switchFragments(FragmentTransaction transaction, Fragment pageFrag, Fragment personalFrag) {
        // personalFrag is null outside isPersonalMode and is touched only in that branch.
        // shelfCurPage 0 shows the pages and 1 shows the personal fragment. The commit applies the
        // transaction the caller began.
        if (isPersonalMode) {
            if (shelfCurPage == 0) {
                transaction.show(pageFrag);
                transaction.hide(personalFrag);
            } else {
                transaction.hide(pageFrag);
                transaction.show(personalFrag);
            }
        } else {
            transaction.show(pageFrag);
        }
        transaction.commit();
    }

    private void setSearchFragment(MicroLibComponent component, String keyword) {
        FragmentTransaction transaction = FragmentHelper.beginTransaction(getSupportFragmentManager());
        MicroLibSearchFragment searchFragment = MicroLibSearchFragment.newInstance(component, keyword);
        // A random UUID tag means each search adds a new fragment instead of reusing one, and the
        // back-stack entry lets Back remove it.
        transaction.add(purchaseContainerId, searchFragment, UUID.randomUUID().toString());
        transaction.addToBackStack(null);
        transaction.show(searchFragment);
        transaction.commit();
    }

    /**
     * Reached when a new one-day window begins: the total goes up by one, and the daily count
     * restarts at 1 to count this open. For example, dailyCountA 3 from yesterday becomes 1 with
     * dailyTimeA = now. When syncToServer is false, nothing is recorded at all.
     */
    private void updateStat(boolean isTypeA, int now, boolean syncToServer) {
        if (syncToServer) {
            if (isTypeA) {
                userStat.totalCountA += 1;
                userStat.dailyCountA = 1;
                userStat.dailyTimeA = now;
            } else {
                userStat.totalCountB += 1;
                userStat.dailyCountB = 1;
                userStat.dailyTimeB = now;
            }
            syncUserStat(isTypeA);
        }
    }

    private PersonalFragment findPersonalFragment(FragmentManager fm) {
        return (PersonalFragment) fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
    }

    private void applyBook(Book book, boolean refresh) {
        // Callers are Rx subscribers on io threads (loadBookAsync has no observeOn), so the UI
        // work is posted. The fields are set first because refreshLayout, updateTopButtons and the
        // statistic all read them.
        this.runOnUiThread(() -> {
            bookId = book.bookId;
            cateId = book.cateId;
            bookIdentifier = book.bookIdentifier;
            cateIdentifier = book.cateIdentifier;
            companyIdentifier = book.companyIdentifier;
            bookName = book.bookName;
            currentBook = book;
            buyMode = BuyModeResolver.resolveBuyMode(book, book.buyType, book.isFree());
            refreshLayout(refresh);
            tryCountStatIfNeeded();
        });
    }

    private void showBackground(Channel channel) {
        // The title is hidden even when pageExtend is null, in which case neither background view
        // changes.
        tvTitle.setVisibility(View.GONE);
        if (pageExtend != null) {
            if (pageExtend.hasImageBg()) {
                ivBg.setVisibility(View.VISIBLE);
                viewBg.setVisibility(View.GONE);
                // componentCondition must already be set through showComponent, because its code
                // and id are read here.
                String imageUrl = ImageHelper.resolveWeikuChannelImageUrl(
                        channel.picUrl,
                        channel.channelCode,
                        componentCondition.componentCode,
                        channel.channelPath,
                        String.valueOf(componentCondition.componentId), true, false);
                ImageHelper.loadNetworkImageByType(ivBg, imageUrl, 11);
            } else {
                ivBg.setVisibility(View.GONE);
                viewBg.setVisibility(View.VISIBLE);
                viewBg.setBackgroundColor(pageExtend.bgColorValue);
            }
        }
    }

    private void saveHistory(MicroLibCategory item) {
        // On the single executor, the history row is written before releaseSession(true) reloads
        // the groups, so the HistoryRefreshEvent it posts sees the new entry.
        BaseApplication.instance.singleExecutor.execute(() -> {
            int userId = BaseApplication.instance.userInfo.userId;
            HistoryDao.getInstance().saveHistory(item, bookId, bookIdentifier, userId);
            releaseSession(true);
        });
    }

    private void cacheSearchData(int id, String code) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            synchronized (MicroLibActivity.class) {
                if (!dataCached) {
                    // The connection opened here is not closed in this method;
                    // attachUpdateAlertListener closes it, together with the search cache, when
                    // dataCached is true.
                    String json = DemoTool.getSearchData(id, code);
                    SearchCache.getInstance().open(id).importData(json);
                    DatabaseManager.getInstance().openConnection();
                    dataCached = true;
                }
            }
        });
    }

    private Book handleQrUrlInternal(String response) {
        DatabaseConnection mainConnection = DatabaseManager.getInstance().openConnection();
        DbConnection courseConnection = CourseDatabase.getInstance().openConnection();
        try {
            // Stores the fetched response through ActionLogger; only a first element of 1 goes on
            // to pick a book. Any exception is logged and gives null, and both connections are
            // closed in finally on every path.
            if (((Integer) ActionLogger.queryBook(
                    mainConnection, courseConnection,
                    response, mode, channelId, orgId, bookId, bookIdentifier, true).first).intValue() != 1) {
                return null;
            }
            return handleQrUrl(mainConnection, courseConnection);
        } catch (Exception e) {
            LogFiles.logError(e);
            return null;
        } finally {
            DatabaseManager.getInstance().closeConnection();
            CourseDatabase.getInstance().closeConnection();
        }
    }

    private void loadRemote(boolean refresh) {
        // The online request needs both a network and a logged-in user. Without them, or when the
        // request throws, the book is read locally by loadBookAsync.
        if (NetworkUtils.isNetworkAvailable() && BaseApplication.instance.userInfo != null) {
            int userId = BaseApplication.instance.userInfo.userId;
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestBookInfo(null,
                            new MicroLibLoadCallback(this, userId, refresh));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    loadBookAsync(refresh);
                }
            });
        } else {
            loadBookAsync(refresh);
        }
    }

    private void loadBook(boolean refresh) {
        // The isPersonalMode branch tries the server first; otherwise the local database is the
        // only source.
        if (isPersonalMode) {
            loadRemote(refresh);
        } else {
            loadBookAsync(refresh);
        }
    }

    final void loadBookAsync(boolean refresh) {
        // Runs on an io thread with both database connections open for the whole read and closed
        // in finally.
        disposables.add(Single.create((SingleOnSubscribe<Book>) emitter -> {
            DatabaseConnection mainConnection = DatabaseManager.getInstance().openConnection();
            DbConnection courseConnection = CourseDatabase.getInstance().openConnection();
            try {
                Book book;
                // The first book of the first channel is found first, then read again by its
                // bookId so the emitted Book is the full database row.
                if (isPersonalMode) {
                    book = handleQrUrl(mainConnection, courseConnection);
                } else {
                    book = BookDao.getInstance().getBook(mainConnection, courseConnection, bookId);
                }
                if (book != null) {
                    // userStat is assigned on the io thread before the book is emitted, so it is
                    // set by the time applyBook posts its UI work.
                    userStat = StatSync.getInstance().loadStat(book.bookId, book.bookIdentifier,
                            BaseApplication.instance.userInfo.userId);
                    emitter.onSuccess(isPersonalMode
                            ? BookDao.getInstance().getBook(mainConnection, courseConnection, book.bookId)
                            : book);
                } else {
                    // When no book is found, or an exception is caught, nothing is emitted and the
                    // subscriber below never runs. The screen then keeps its previous state, and
                    // only the stored page data is deleted.
                    PageApiDao.getInstance().deletePageApi(channelId, orgId, bookId, bookIdentifier, mode);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeConnection();
                CourseDatabase.getInstance().closeConnection();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(book -> {
                    if (book != null) {
                        // The search data is cached under the ids of the book actually loaded,
                        // which in isPersonalMode can differ from the launch ids.
                        cacheSearchData(book.bookId, book.bookIdentifier);
                        applyBook(book, refresh);
                    }
                }, throwable -> {
                }));
    }

    private void syncCheckNavigation() {
        // Page 0 is the book's pages and any other value is the personal page; the registered page
        // callback is told which one is showing.
        if (shelfCurPage == 0) {
            if (pageCallback != null) {
                pageCallback.onTopPage();
            }
        } else {
            if (pageCallback != null) {
                pageCallback.onOtherPage();
            }
        }
    }

    private void checkBuyThenLoad(boolean refresh) {
        disposables.add(Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            DatabaseConnection mainConnection = DatabaseManager.getInstance().openConnection();
            try {
                // Decides whether to go online first: always when bookId is -1, otherwise when
                // refresh is set or checkBookUpdate reports a change. An exception also counts as
                // true, so the online path is tried.
                emitter.onSuccess(bookId == -1 ? Boolean.valueOf(true) : Boolean.valueOf(refresh
                        || NetworkUtils.checkBookUpdate(mainConnection, mode, channelId, orgId, bookId, bookIdentifier, true)));
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onSuccess(true);
            } finally {
                DatabaseManager.getInstance().closeConnection();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(needUpdate -> {
                    if (needUpdate) {
                        // loadOnlineBook declares checked exceptions; any such exception is caught
                        // here and falls back to loadBook.
                        try {
                            loadOnlineBook(refresh);
                        } catch (Exception e) {
                            LogFiles.logError(e);
                            loadBook(refresh);
                        }
                    } else {
                        // With no update needed, loadBook reads locally, or in isPersonalMode asks
                        // the server through loadRemote.
                        loadBook(refresh);
                    }
                }, throwable -> {
                    loadBook(refresh);
                    LogFiles.logError(throwable);
                }));
    }

    private void syncStatOnExit() {
        // Logs the view with false as its first flag, the closing counterpart of the true logged
        // in tryCountStatIfNeeded; nothing is logged if no book was ever loaded.
        if (currentBook != null) {
            StatisticLogger.logBookView(false, currentBook.bookId, currentBook.cateId,
                    0, bookVersion, currentBook.isFree(), currentBook.bookSource, 1, currentBook.getStatCode());
        }
    }

    private void loadOnlineBook(boolean refresh) throws UnsupportedEncodingException, JSONException {
        // Every path ends in loadBook. The online step only stores fresh channel data before the
        // normal load reads it.
        NetworkUtils.requestCategoryList(null, String.valueOf(channelId),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String responseStr, Map<String, String> headers) {
                        disposables.add(Single.create((SingleOnSubscribe<Book>) emitter -> {
                            // handleQrUrlInternal blocks on the database, which is why this runs
                            // on io before the result is observed on the main thread.
                            Book book = handleQrUrlInternal(responseStr);
                            if (book != null) {
                                emitter.onSuccess(book);
                            } else {
                                // With no usable book, the stored page data is deleted and
                                // loadBook runs directly from the io thread. Nothing is emitted,
                                // so the success branch is skipped.
                                PageApiDao.getInstance().deletePageApi(channelId, orgId, bookId, bookIdentifier, mode);
                                loadBook(refresh);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(book -> loadBook(refresh), throwable -> {
                                    loadBook(refresh);
                                    LogFiles.logError(throwable);
                                }));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogFiles.logError(e);
                        loadBook(refresh);
                    }
                });
    }

    private void tryCountStatIfNeeded() {
        // 首次加载统计
        if (isFirstLoad && currentBook != null) {
            StatisticLogger.logBookView(true, currentBook.bookId, currentBook.cateId,
                    0, bookVersion, currentBook.isFree(), currentBook.bookSource, 1, currentBook.getStatCode());
            isFirstLoad = false;
        }
    }

    private void refreshLayout(boolean refresh) {
        // refresh true only reloads the pages of the existing page fragment; false adds or shows
        // the fragments. Either way the top buttons, keywords and stage button are refreshed next.
        if (refresh) {
            refreshPersonalView2();
        } else {
            refreshPersonalView();
        }
        updateTopButtons();
        registerActionReceiver();
        refreshPersonalFragment();
    }

    private void loadRemoteOnStart() {
        loadRemote(true);
    }

    private void updateBuyIcon(boolean isYellow) {
        // The local mode shadows the mode field and copies buyMode. Mode 0 leaves the icon
        // unchanged, since updateBuyButton hides the button then.
        int mode = this.buyMode;
        if (mode == 1) {
            if (isYellow) {
                this.btnBuy.setImageResource(R.mipmap.ic_micro_lib_login_light);
            } else {
                this.btnBuy.setImageResource(R.mipmap.ic_micro_lib_login_dark);
            }
        } else if (mode == 2) {
            if (isYellow) {
                this.btnBuy.setImageResource(R.mipmap.ic_micro_lib_shop_light);
            } else {
                this.btnBuy.setImageResource(R.mipmap.ic_micro_lib_shop_dark);
            }
        }
    }

    private void refreshPersonalView() {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = FragmentHelper.beginTransaction(mgr);
        // Fragments are looked up by tag first, so repeated calls after a reload or page switch
        // reuse the added instances instead of stacking new ones.
        MicroLibPageFragment pageFrag = (MicroLibPageFragment) mgr.findFragmentByTag("TAG_FRAG_MICRO_PAGE");
        if (pageFrag == null) {
            pageFrag = MicroLibPageFragment.newInstance();
            transaction.add(R.id.frag_container_micro_lib, pageFrag, "TAG_FRAG_MICRO_PAGE");
        }
        PersonalFragment personalFrag = null;
        if (isPersonalMode) {
            personalFrag = findPersonalFragment(mgr);
            if (personalFrag == null) {
                personalFrag = PersonalFragment.newInstance();
                transaction.add(getStatus(), personalFrag, "TAG_FRAG_PERSONAL_PAGE");
            }
        }
        switchFragments(transaction, pageFrag, personalFrag);
    }

    private void syncUserStat(boolean isTypeA) {
        // The userStat field is read when the task runs, not when it is queued, so the sync sends
        // its latest counts; a null userStat sends nothing.
        BaseApplication.instance.singleExecutor.execute(() -> {
            if (userStat != null) {
                StatSync.getInstance().syncStat(bookId, bookIdentifier, userStat, isTypeA);
            }
        });
    }

    private void replayPendingBroadcast() {
        // Handles Back in isPersonalMode. On page 1, or with overlays on the back stack, it goes
        // to handleBackInPersonal, which pops an overlay on page 0 or offers Back to the personal
        // fragment on page 1. On page 0 with nothing stacked, initToast is called instead of
        // leaving.
        if (shelfCurPage == 1 || getSupportFragmentManager().getBackStackEntryCount() != 0) {
            handleBackInPersonal();
        } else {
            initToast();
        }
    }

    private void runPendingSync() {
        // Handles Back outside isPersonalMode. An overlay on the back stack is popped; with none
        // left, exitOnBack does the reset and finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitOnBack();
        } else {
            super.onBackPressed();
        }
    }

    private void replayPendingQr() {
        // Outside isPersonalMode, the exit statistic is logged and the shared reader state and
        // current book ids are cleared before the default Back finishes the activity.
        if (!isPersonalMode) {
            syncStatOnExit();
            BaseApplication.instance.resetReaderState();
            BookManager.getInstance().setCurrentBookIds(-1, -1, -1);
            BroadcastHelper.sendResetBroadcast();
            BookManager.getInstance().clearLastOpenedBook();
        }
        super.onBackPressed();
    }

    private void refreshPersonalView2() {
        // Only reloads pages that are already added; before the first refreshPersonalView this
        // finds nothing.
        MicroLibPageFragment pageFrag = (MicroLibPageFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAG_MICRO_PAGE");
        if (pageFrag != null) {
            pageFrag.reloadPages();
        }
    }

    private void showTitle() {
        tvTitle.setVisibility(View.VISIBLE);
        ViewUtils.setTextSafely(tvTitle, bookName);
        // themeColor is 0 on a fresh start until something sets it; only a restored bundle
        // supplies it in this class.
        titleBar.setBackgroundColor(themeColor);
    }

    private void updateBuyButton() {
        // Before a book is loaded, the buy button keeps its layout visibility.
        if (currentBook != null) {
            if (buyMode == 0) {
                btnBuy.setVisibility(View.GONE);
            } else {
                btnBuy.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshPersonalFragment() {
        PersonalFragment f = findPersonalFragment(getSupportFragmentManager());
        if (f != null) {
            f.updateStageButton();
        }
    }

    @Override
    public int getLoginState() {
        return buyMode;
    }

    @Override
    public void closeDrawer() {
        finishWithStat();
    }

    /** A page asks to be closed: the same as the Back key, which pops the page first. */
    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /** A page asks to buy the book: the same path as the buy button in the goods-pay mode. */
    @Override
    public void onPurchase() {
        checkAppUpdate();
    }

    /** A package row's button in its buying state: the same purchase path as onPurchase. */
    @Override
    public void onPackageExpand() {
        checkAppUpdate();
    }

    @Override
    public void onReturnClick2() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void showErrorAndExit(int resId) {
    }

    @Override
    public boolean finishIfDuplicateLauncher() {
        return false;
    }

    @Override
    public void clearBackStack() {
    }

    @Override
    public boolean computeOrientation() {
        return false;
    }

    @Override
    protected void initInBackground() {
        loadRemote(true);
        registerActionReceiver();
        releaseSession(true);
    }

    @Override
    protected void initOrientation() {
        setFragmentContainerId(purchaseContainerId);
    }

    @Override
    public void popBackStackAll() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onForegroundStart() {
        // Polls once a second until a book is loaded. Trace with no book: call 1 sets retryCount 1
        // and posts; each second a new call raises it, and call 10 sets 10, after which 10 < 10
        // fails and polling stops after about ten seconds.
        retryCount++;
        delayHandler.postDelayed(() -> {
            if (currentBook != null) {
                StatisticService.startViewerStudy(this, currentBook, null, String.valueOf(bookVersion));
            } else if (retryCount < 10) {
                onForegroundStart();
            }
        }, 1000L);
    }

    @Override
    protected void onForegroundStop() {
        // Pending polls are dropped first, so a late retry cannot start a study after the stop is
        // reported.
        delayHandler.removeCallbacksAndMessages(null);
        if (currentBook != null) {
            StatisticService.startViewerStudyWithLesson(this, currentBook, null, String.valueOf(bookVersion), null);
        }
    }

    @Override
    protected void applyWindowFlags() {
    }

    @Override
    public void closeDetail() {
        checkAppUpdate();
    }

    @Override
    public void onPostInit() {
        // Posted rather than called directly, so the page switch runs after the current event or
        // fragment callback returns.
        mainHandler.post(this::quitViewer);
    }

    protected void attachUpdateAlertListener() {
        // Queued on the same single executor as cacheSearchData, so a pending import finishes
        // before this check and the cache is closed only when an import really happened.
        BaseApplication.instance.singleExecutor.execute(() -> {
            synchronized (MicroLibActivity.class) {
                if (dataCached) {
                    SearchCache.getInstance().open(bookId).close();
                    DatabaseManager.getInstance().closeConnection();
                    dataCached = false;
                }
            }
        });
    }

    public MicroLibGroupDetailFragment findGroupDetailFragment(FragmentManager fm) {
        return (MicroLibGroupDetailFragment) fm.findFragmentByTag("TAG_GROUP_DETAIL");
    }

    @Override
    public void onBookSelected(BookLoadEvent event) {
    }

    @Override
    public void onChannelClick(Channel channel) {
    }

    @Override
    public void onCategoryClick(Channel channel, BookAttribute attr) {
    }

    @Override
    public void onChapterClick(Channel channel, ChapterInfo chapter, boolean isFirstChildChapter, int bookIndex) {
    }

    @Override
    public void onBookAction(BookInfo book, String variantUrl) {
        checkAppUpdate();
    }

    @Override
    public void setPageCallback(PageFragmentCallback callback) {
        this.pageCallback = callback;
    }

    public void showComponent(MicroLibComponent componentCondition) {
        this.componentCondition = componentCondition;
    }

    /**
     * sortOrder 1 (a favourite) removes the item from the favourites; any other value saves it.
     * The change runs on the background executor and is announced with a MicroLibFavEvent.
     */
    @Override
    public void onFavClick2(MicroLibCategory item) {
        if (item.sortOrder == 1) {
            FavoriteManager.getInstance().cancelFavorite(item, bookId, bookIdentifier, -1);
        } else {
            FavoriteManager.getInstance().addFavorite(item, bookId, bookIdentifier, -1);
        }
    }

    public void setGroupDetailMenu(GroupDetailMenuFragment f) {
        this.groupDetailMenu = f;
    }

    @SuppressLint("CheckResult")
    public void markAndReload(String value, int columnNo, boolean refresh) {
        disposables.add(
                Completable.create(emitter -> {
                    DatabaseConnection mainConnection = DatabaseManager.getInstance().openConnection();
                    try {
                        ActionLogger.updateReadMark(mainConnection, value, columnNo);
                    } catch (Exception e) {
                        LogFiles.logError(e);
                    } finally {
                        DatabaseManager.getInstance().closeConnection();
                    }
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> loadBookAsync(refresh),
                                throwable -> {
                                    LogFiles.logError(throwable);
                                    loadBookAsync(refresh);
                                }));
    }

    public void setListItems(List<ListItem> items, List<ListItem> list) {
        // The reference replaces keywords; the list is not copied.
        this.keywords = items;
    }

    void checkAppUpdate() {
        // The library is bought whole (pay page 1): page 2, the per-lesson purchase, needs lessons.
        showGoodsPayAt(currentBook, null, 1);
        // Outside isPersonalMode, two application-wide loaded flags are also set after the pay
        // page is requested.
        if (!isPersonalMode) {
            BaseApplication.instance.dictLoaded = true;
            BaseApplication.instance.shelfLoaded = true;
        }
    }

    @Override
    public void setLastPage(int totalCount, boolean forceRefresh) {
    }

    @Override
    protected void onBookRemoved(long timeMillis) {
    }

    // 频道加载：更新图标、标题和背景
    public void onChannelData(Channel channel) {
        // pageExtend is stored first so loadBookByPayment and showBackground read this channel's
        // values. Nothing else happens until bookExtend is set; a limited bookExtend gets the
        // background, any other the title.
        this.pageExtend = channel.pageExtend;
        if (bookExtend != null) {
            loadBookByPayment();
            notifyPersonalChanged();
            if (bookExtend.isLimited()) {
                showBackground(channel);
            } else {
                showTitle();
            }
        }
    }

    @Override
    protected void openChapter(Channel channel, ChapterInfo chapter, boolean isFirstChild) {
    }

    boolean tryShowAd(boolean isTypeA, boolean showHint) {
        // Seconds since the epoch, compared with the stored second-based times in userStat and
        // bookExtend.
        int now = (int) (System.currentTimeMillis() / 1000);
        // With no loaded stats or limits the gate refuses; tryShowBanner then falls back on the
        // mode's pay or login action.
        if (userStat == null || bookExtend == null) {
            return false;
        } else {
            int duration = now - userStat.lastTime;
            if (bookExtend.isTimeLimited()) {
                // The time window is counted from userStat.lastTime. For example, with
                // durationDays 7 the open is refused once more than 604800 seconds have passed.
                if (duration > bookExtend.durationDays * 86400) {
                    return false;
                }
            } else if (bookExtend.isRangeLimited()) {
                // A range limit refuses outside startTime..endTime inclusive; time and range
                // limits are exclusive, and either may be followed by a count or daily check.
                if (now < bookExtend.startTime || now > bookExtend.endTime) {
                    return false;
                }
            }
            if (bookExtend.isCountLimited()) {
                // The count limit compares lifetime totals. With limitA 3 and totalCountA 2, the
                // open is allowed and counted to 3; the next one finds 3 > 3 false and is refused.
                boolean hasCount = isTypeA ? bookExtend.limitA > userStat.totalCountA : bookExtend.limitB > userStat.totalCountB;
                return tryCountStat(isTypeA, hasCount, showHint);
            } else if (!bookExtend.isDailyLimited()) {
                // A book with neither a count nor a daily limit refuses every open once the window
                // checks pass.
                return false;
            } else {
                int lastDaily = isTypeA ? userStat.dailyTimeA : userStat.dailyTimeB;
                // A full day since the last daily reset starts a new window, counted in updateStat
                // and always allowed. Otherwise the daily count is compared with the same limitA
                // or limitB.
                if (now - lastDaily >= 86400) {
                    updateStat(isTypeA, now, showHint);
                    return true;
                }
                boolean hasCount = isTypeA ? bookExtend.limitA > userStat.dailyCountA : bookExtend.limitB > userStat.dailyCountB;
                return tryCountStat(isTypeA, hasCount, showHint);
            }
        }
    }

    public Book getCurrentBook() {
        return this.currentBook;
    }

    @Override
    public void onBookClick(Book book) {
    }

    @Override
    public void refreshShelf(boolean isTypeA, boolean showHint, boolean allowAutoJump) {
        if (isPersonalMode) {
            onPersonalClick();
            postShelfAction(isTypeA, showHint, allowAutoJump);
        }
    }

    public boolean tryShowBanner(boolean isTypeA, boolean showHint) {
        // buyMode 0 lets every open through and still counts it.
        if (buyMode == 0) {
            tryCountStat(isTypeA, true, showHint);
            return true;
        } else {
            boolean adShowed = tryShowAd(isTypeA, showHint);
            if (buyMode == 1) {
                // On refusal, mode 1 calls finishWithStat and mode 2 or any other non-zero mode
                // opens the pay page; the return value still reports the refusal.
                if (!adShowed) {
                    finishWithStat();
                }
                return adShowed;
            } else {
                if (!adShowed) {
                    checkAppUpdate();
                }
                return adShowed;
            }
        }
    }

    public long getBookVersion() {
        return bookVersion;
    }

    boolean tryCountStat(boolean isTypeA, boolean hasCount, boolean showHint) {
        // Counts only when the open is allowed and showHint is set; the return value is hasCount
        // either way, so a call with showHint false checks without counting.
        if (hasCount) {
            if (showHint) {
                if (isTypeA) {
                    userStat.totalCountA += 1;
                    userStat.dailyCountA += 1;
                } else {
                    userStat.totalCountB += 1;
                    userStat.dailyCountB += 1;
                }
                syncUserStat(isTypeA);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    public MicroLibComponent getComponent() {
        return componentCondition;
    }

    @Override
    public void onPageChanged(int first, int second) {
    }

    @Override
    public void refreshDetails() {
    }

    /**
     * Runs on io and posts KeywordReadyEvent after the list is stored, so listeners read the new
     * listItems. Only the first query result, for the current user, is kept.
     */
    public void registerActionReceiver() {
        disposables.add(Completable.create(emitter -> {
            setListItems(ListDao.getInstance().queryItems(bookId, bookIdentifier, BaseApplication.instance.userInfo.userId),
                    ListDao.getInstance().queryItems(bookId, bookIdentifier, -1));
            EventBus.getDefault().post(new KeywordReadyEvent());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, LogFiles::logError));
    }

    @Override
    public void markUpdated() {
    }

    @Override
    public void onGroupChanged() {
        finishWithStat();
    }

    @SuppressLint("CheckResult")
    public void releaseSession(boolean forceRefresh) {
        // The cached groups are reused unless a refresh is forced or none are held. Either way,
        // HistoryRefreshEvent is posted on the main thread after groupItems holds the groups to
        // show.
        if (forceRefresh || groupItems == null || groupItems.isEmpty()) {
            Disposable disposable = Single.create((SingleOnSubscribe<List<MicroLibCategory>>) emitter -> emitter.onSuccess(
                    GroupDao.getInstance().queryGroups(bookId, bookIdentifier, BaseApplication.instance.userInfo.userId)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(group -> {
                        this.groupItems = group;
                        EventBus.getDefault().post(new HistoryRefreshEvent());
                    }, LogFiles::logError);
            disposables.add(disposable);
        } else {
            EventBus.getDefault().post(new HistoryRefreshEvent());
        }
    }

    @Override
    protected void initContainerIds() {
        // Overlays and searches go into the first container and the pay page into the second;
        // initOrientation reuses the first as the fragment container.
        purchaseContainerId = R.id.container_full_micro_lib;
        goodsPayContainerId = R.id.container_full_micro_lib_goods_pay;
    }

    public boolean isBlockedByStat(boolean isTypeA) {
        // showHint true makes every allowed detail open count against the limits.
        return !tryShowBanner(isTypeA, true);
    }

    public void quitViewer() {
        // Does nothing on page 0, so the fragment switch and page callback run only on a real
        // change.
        if (shelfCurPage != 0) {
            shelfCurPage = 0;
            refreshPersonalView();
            syncCheckNavigation();
        }
    }

    public void startQrScanner() {
        // refresh true makes checkBuyThenLoad always choose the online path.
        checkBuyThenLoad(true);
    }

    void finishWithStat() {
        showLoginNoFlags();
        // Outside isPersonalMode, the shelf-loaded flag is set after the login screen is
        // requested.
        if (!isPersonalMode) {
            BaseApplication.instance.shelfLoaded = true;
        }
    }

    // 页面为深色风格时使用深色图标，否则使用浅色图标
    void loadBookByPayment() {
        // b ends true for the light set and false for the dark one, and updateBuyIcon uses it to
        // pick the matching buy icon.
        boolean b = true;
        if (pageExtend != null && pageExtend.isDarkStyle()) {
            btnPersonal.setImageResource(R.mipmap.ic_micro_lib_nav_dark);
            btnReturn.setImageResource(R.mipmap.btn_return_cube_dark);
            btnFav.setImageResource(R.mipmap.ic_micro_lib_fav_dark);
            btnShare.setImageResource(R.mipmap.ic_micro_lib_share_dark);
            b = false;
        } else {
            btnPersonal.setImageResource(R.mipmap.ic_micro_lib_nav_light);
            btnReturn.setImageResource(R.mipmap.btn_return_cube_light);
            btnFav.setImageResource(R.mipmap.ic_micro_lib_fav_light);
            btnShare.setImageResource(R.mipmap.ic_micro_lib_share_light);
        }
        updateBuyIcon(b);
    }

    @Override
    public boolean isSearchEnabled() {
        MicroLibGroupDetailFragment f = findGroupDetailFragment(getSupportFragmentManager());
        // Search is allowed when no group detail is open, or when the open one reports more to
        // load.
        return f == null || f.hasMore;
    }

    @Override
    public void onBackPressed() {
        if (isPersonalMode) {
            replayPendingBroadcast();
        } else {
            runPendingSync();
        }
    }

    @OnClick(R.id.btn_shelf_micro_lib_buy)
    public void onBuyClick() {
        // buyMode 0 does nothing here; the button is hidden in that mode anyway.
        if (buyMode == 1) {
            finishWithStat();
        } else if (buyMode == 2) {
            closeDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateClick(CateClickEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = FragmentHelper.beginTransaction(fm);
        // The fragment is found by tag, so a second event reuses the first fragment built for its
        // original channel; only a new one uses event.channel.
        MicroLibCateFragment f = (MicroLibCateFragment) fm.findFragmentByTag("TAG_CATE");
        if (f == null) {
            f = MicroLibCateFragment.newInstance(event.channel);
            ft.add(purchaseContainerId, f, "TAG_CATE");
        }
        ft.addToBackStack(null);
        ft.show(f);
        ft.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateItemClick(CateItemWrapper wrapper) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = FragmentHelper.beginTransaction(fm);
        // As with the category list, an existing item fragment is reused, and wrapper.item is used
        // only when the fragment is first created.
        MicroLibCateItemFragment f = (MicroLibCateItemFragment) fm.findFragmentByTag("TAG_CATE_ITEM");
        if (f == null) {
            f = MicroLibCateItemFragment.newInstance(wrapper.item, false);
            ft.add(purchaseContainerId, f, "TAG_CATE_ITEM");
        }
        ft.addToBackStack(null);
        ft.show(f);
        ft.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateLevelTopListEvent(CateSelection event) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = FragmentHelper.beginTransaction(fm);
        // An existing top list is reused, and the event's categories and selected index apply only
        // to a newly created fragment.
        MicroLibCateTopFragment f = (MicroLibCateTopFragment) fm.findFragmentByTag("TAG_CATE_TOP_LIST");
        if (f == null) {
            f = MicroLibCateTopFragment.newInstance(event.categories, event.selectedIndex);
            ft.add(purchaseContainerId, f, "TAG_CATE_TOP_LIST");
        }
        ft.addToBackStack(null);
        ft.show(f);
        ft.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickDetailSearch(SearchClickEvent event) {
        setSearchFragment(getComponent(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. restoreState fills the ids the loaders read, disposables must exist
        // before any load adds to it, and views are bound before applyBook touches them.
        isFirstLoad = savedInstanceState == null;
        mainHandler = new Handler();
        restoreState(savedInstanceState);
        this.sourceType = 11;
        isPersonalMode = isMicroLibPure();
        disposables = new CompositeDisposable();
        this.setContentView(R.layout.activity_micro_lib);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // isPersonalMode checks for server updates first; otherwise the launch book's search data
        // is cached and the book read locally right away.
        if (isPersonalMode) {
            checkBuyThenLoad(false);
        } else {
            cacheSearchData(bookId, bookIdentifier);
            loadBookAsync(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending retries and subscriptions are cancelled before super, and the search cache close
        // is queued on the executor behind any import still running.
        delayHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        attachUpdateAlertListener();
        super.onDestroy();
    }

    @OnClick(R.id.btn_shelf_micro_lib_fav)
    public void onFavClick() {
        openFavorite();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotWordEvent(HotWordEvent event) {
        registerActionReceiver();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        // Reloads only when the paid book is this one and its type is purchasable; the refresh
        // flag reloads the existing pages.
        if (BookTypes.isPurchasable(event.bookType) && event.bookId == bookId) {
            loadRemoteOnStart();
        }
    }

    @OnClick(R.id.btn_shelf_micro_lib_personal)
    public void onPersonalClick() {
        // Fast repeated taps are ignored, and an unchanged page causes no fragment work.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (shelfCurPage != 1) {
            shelfCurPage = 1;
            refreshPersonalView();
            syncCheckNavigation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reports the current page so the page callback matches after returning to the screen.
        syncCheckNavigation();
    }

    @OnClick(R.id.btn_shelf_micro_lib_return)
    public void onReturnClick() {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isPersonalMode) {
            // Outside isPersonalMode, the book access is recorded on every save before the ids are
            // written.
            BookManager.getInstance().recordBookAccess(bookId, sourceType, -1, -1);
        }
        outState.putInt("KEY_MICRO_LIB_BOOK_ID", bookId);
        outState.putString("KEY_MICRO_LIB_BOOK_IDF", bookIdentifier);
        outState.putInt("KEY_MICRO_LIB_BOOK_CID", cateId);
        outState.putString("KEY_MICRO_LIB_BOOK_CIDF", cateIdentifier);
        outState.putString("KEY_MICRO_LIB_BOOK_NAME", bookName);
        outState.putSerializable("KEY_MICRO_LIB_BOOK_EXTEND", bookExtend);
        outState.putSerializable("KEY_MICRO_LIB_PAGE_EXTEND", pageExtend);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchClick(SearchFilterEvent event) {
        MicroLibComponent component = event.component;
        // The event's component takes priority, then the one set through showComponent; with
        // neither, no search opens.
        if (component == null) {
            component = getComponent();
        }
        if (component != null) {
            setSearchFragment(component, event.keyword);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchClick(SearchTextEvent event) {
        setSearchFragment(getComponent(), event.keyword);
    }

    @OnClick(R.id.btn_shelf_micro_lib_share)
    public void onShareClick() {
        AlertDialogHelper.showShareDialog(getSupportFragmentManager(), currentBook);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerLogin(ViewerLoginEvent event) {
        // Only outside isPersonalMode does a viewer login reload the remote book, keywords and
        // groups.
        if (!isPersonalMode) {
            initInBackground();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerPay(RangeHolder event) {
        // The index registers this handler for RangeHolder: start carries the book id, end its type.
        if (!isPersonalMode && BookTypes.isPurchasable(event.end) && event.start == bookId) {
            loadRemoteOnStart();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGroupDetail(GroupDetailEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = FragmentHelper.beginTransaction(fm);
        // Reused by tag like the category fragments; isSearchEnabled reads the same tag.
        MicroLibGroupDetailFragment f = (MicroLibGroupDetailFragment) fm.findFragmentByTag("TAG_GROUP_DETAIL");
        if (f == null) {
            f = MicroLibGroupDetailFragment.newInstance(event.groupItem);
            ft.add(purchaseContainerId, f, "TAG_GROUP_DETAIL");
        }
        ft.addToBackStack(null);
        ft.show(f);
        ft.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openItemDetail(ItemDetailEvent event) {
        // The gate runs with type B, so detail opens count against limitB and may trigger the
        // login or pay fallback.
        if (isBlockedByStat(false)) {
            return;
        }
        if (event.item != null) {
            FragmentTransaction ft = FragmentHelper.beginTransaction(getSupportFragmentManager());
            MicroLibItemDetailFragment fragment = MicroLibItemDetailFragment.newInstance(event.item);
            // A random UUID tag gives each detail its own fragment and back-stack entry, and the
            // history entry is saved only after the open is allowed.
            ft.add(purchaseContainerId, fragment, UUID.randomUUID().toString());
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commit();
            saveHistory(event.item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointRefreshEvent event) {
        restartAppInit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointAmount event) {
        showPointIncrease(event.points);
    }

    @Override
    public void setMessageCount(int count) {
    }

    @Override
    public void onPageRefresh() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(WebPageLoginEvent event) {
        // Posted to run after the current event delivery returns.
        mainHandler.post(() -> showLoginNoFlags());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(SwitchMainPageEvent event) {
        onPostInit();
    }

    @Override
    public void backToHome() {
        // Returning home only switches back to page 0; overlays on the back stack are left in
        // place.
        quitViewer();
    }
}
