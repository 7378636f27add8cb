/*
 * Runs an EPUB reader screen: a pager with one item per chapter, a ReaderView that splits chapters
 * into pages and counts them, a bottom toolbar fragment, and overlay fragments for notes, alt
 * text, sharing and the trial end. onCreate must run initData, initReader, initToolbar,
 * initToolbarCallback and the listener setup in that order, because each step reads fields the one
 * before it fills. One EPubXState object is shared with the pager adapter and the toolbar, and it
 * is serialized when the activity is saved. Chapter pages report back through EventBus events:
 * page progress events update the page counters, bookmark icon and chapter progress; compute
 * events set the book's page total; turn events start jumps. A jump writes a target page for the
 * chapter, moves the pager, and then posts a TurnPageEvent. Leaving the reader syncs changed
 * notes, saves the reading progress and clears the cache.
 */
package com.bravano.vvportal.epubx.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.reader.ReaderModel;
import com.bravano.vvportal.epubreader.ReaderPresenter;
import com.bravano.vvportal.reader.ReaderView;
import com.bravano.vvportal.epubreader.anim.BookmarkAnimHost;
import com.bravano.vvportal.epubreader.anim.BookmarkAnimator;
import com.bravano.vvportal.epub.event.CancelEditNoteEvent;
import com.bravano.vvportal.epub.event.HideActionModeEvent;
import com.bravano.vvportal.epub.event.ShareCancelEvent;
import com.bravano.vvportal.epub.event.ShareLifeNoteEvent;
import com.bravano.vvportal.epub.event.ComputeEvent;
import com.bravano.vvportal.epub.event.ShowBookPageEvent;
import com.bravano.vvportal.epub.event.ActionNoteEvent;
import com.bravano.vvportal.epub.event.FinishNoteEvent;
import com.bravano.vvportal.epub.event.BitmapEvent;
import com.bravano.vvportal.epub.event.JumpNoteEvent;
import com.bravano.vvportal.epub.event.TurnPageEvent;
import com.bravano.vvportal.epub.event.NoteMenuClickedEvent;
import com.bravano.vvportal.epub.event.PageProgressEvent;
import com.bravano.vvportal.epub.event.SwitchWebviewAudioEvent;
import com.bravano.vvportal.epub.event.NoteSaveEvent;
import com.bravano.vvportal.epub.event.SearchCompleteEvent;
import com.bravano.vvportal.epub.event.TextSelectEvent;
import com.bravano.vvportal.epub.event.ShareFriendEvent;
import com.bravano.vvportal.epub.event.ShareLifeEvent;
import com.bravano.vvportal.epub.event.ImageOpenEvent;
import com.bravano.vvportal.epub.event.NoteAddEvent;
import com.bravano.vvportal.epub.event.LinkOpenEvent;
import com.bravano.vvportal.epub.event.ActivityEvent;
import com.bravano.vvportal.epub.event.FontSwitchEvent;
import com.bravano.vvportal.epub.event.ImageAltEvent;
import com.bravano.vvportal.epub.event.ChapterChangedEvent;
import com.bravano.vvportal.epub.event.ChapterTurnEvent;
import com.bravano.vvportal.epub.event.SearchHitClickEvent;
import com.bravano.vvportal.epubreader.menu.CatalogueFragment;
import com.bravano.vvportal.epubreader.menu.EpubMenuFragment;
import com.bravano.vvportal.epubreader.menu.NoteListFragment;
import com.bravano.vvportal.epubreader.menu.TocFragment;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPagerAdapter;
import com.bravano.vvportal.epubx.activity.fragment.EditNoteFragment;
import com.bravano.vvportal.epubx.activity.fragment.ShareNoteFragment;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.epubx.activity.fragment.TrailPageFragment;
import com.bravano.vvportal.epubx.activity.alt.AltData;
import com.bravano.vvportal.epubx.activity.model.Bookmark;
import com.bravano.vvportal.epubx.activity.model.BookmarkPosition;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.NoteItem;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.activity.view.CustomViewPager;
import com.bravano.vvportal.epubx.activity.view.ReaderWebView;
import com.bravano.vvportal.epubx.activity.view.SaveProgressTask;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.epubx.toolbar.EpubToolbarFragment;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.epubx.util.EpubHtmlUtils;
import com.bravano.vvportal.epubx.util.FoldScreenUtil;
import com.bravano.vvportal.epubx.util.NoteSync;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.settings.ReaderSettings;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;
import com.bravano.vvportal.viewerbase.task.BookCheckTask;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ReaderView arrives through attachView, and it must be set before initReader runs; onCreate
 * builds a ReaderPresenter with this activity just before it. Other screens reach the reader
 * through the EPubXActivityHost methods, and the alt popup reports its closing through dismiss.
 */
public class EPubXActivity extends BaseViewerActivity
        implements ReaderModel, SaveProgressTask.Callback, BookmarkAnimHost, EPubXActivityHost,
        ShowAltFragment.AltDismissListener {
    /**
     * 启动时传入的阅读状态
     */
    public static EPubXState pendingState;

    /**
     * Holds the search subscription that openPage creates; onDestroy clears it so a search still
     * running posts no result to a finished screen.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * 控制屏幕常亮用的runnable并且可以重置
     */
    private Runnable screenOffTask;
    /**
     * Runs screenOffTask after its delay; onDestroy removes every pending callback and message
     * from it.
     */
    private Handler handler;

    /**
     * 进度提示视图，拦截触摸事件
     */
    private View progressView;

    /**
     * 自定义文本选择菜单的ActionMode
     */
    private ActionMode actionMode = null;
    /**
     * Set by onSwitchMenuItemEvent so that the next onActionModeStarted keeps its menu as it is
     * instead of putting in the note menu; onActionModeFinished clears it again.
     */
    private boolean menuSwitching = false;

    /**
     * 懒加载用的webView
     */
    public WebView webView;

    /**
     * Bound by ButterKnife in onCreate. The hidden WebView and the progress view are added to it
     * and later removed from it.
     */
    @BindView(com.bravano.aFUEa02.R.id.rootGroup)
    public ViewGroup rootGroup;

    /**
     * Item index = chapter number − 1, so chapter 1 is item 0; releaseAll sets it to null.
     */
    @BindView(com.bravano.aFUEa02.R.id.viewPager)
    public CustomViewPager mViewPager;

    /**
     * Shown or hidden by showLeftBookmark; jumpToEndPage hides it.
     */
    @BindView(com.bravano.aFUEa02.R.id.iv_epubx2_left_bookmark)
    public ImageView mLeftBookmark;

    /**
     * 翻页控制器
     */
    EPubXPagerAdapter pagerAdapter;
    /**
     * 章节分割控制器
     */
    private ReaderView readerView;

    /**
     * At most one task is held: saveProgress cancels the previous one, and releaseProgressTask
     * drops only the callback.
     */
    private SaveProgressTask saveProgressTask;

    /**
     * Comes from pendingState or from the saved bundle. The adapter and the toolbar get the same
     * object, so changes made here are seen there. onSaveInstanceState stores it under
     * KEY_EPUBX_STATE.
     */
    public EPubXState state;

    /**
     * playBookmarkAnim leaves this at 1 after every call: from 0 it goes to 1, and from 1 it first
     * stops step 1, drops to 0, then goes back to 1. releaseAll resets it to 0.
     */
    private int bookmarkAnimStep = 0;
    /**
     * 底部工具栏控制类
     */
    private ToolBarCallback toolBarCallback = null;

    /**
     * 底部工具栏
     */
    private EpubToolbarFragment toolbar = null;

    /**
     * 是否已启动保存阅读进度的任务
     */
    private boolean progressSaved = false;

    /**
     * 是否是第一次加载
     */
    private boolean firstLoad = true;

    /**
     * 是否从保存的状态恢复
     */
    private boolean fromSavedState = false;

    /**
     * 是否刚切换了字体
     */
    private boolean fontChanged = false;

    /**
     * 目录跳转回调
     */
    private CatalogueFragment.JumpListener catalogueListener = null;

    /**
     * 目录条目点击回调
     */
    private TocFragment.OnTocItemClickListener tocListener = null;

    /**
     * 笔记回调
     */
    private NoteListFragment.Callback noteCallback = null;

    /**
     * 书签动画控制器
     */
    public BookmarkAnimator bookmarkAnimator = null;

    // key：章节 value：章节标签
    private HashMap<Integer, String> chapterLabels = null;
    /**
     * Target page per chapter, read by the chapter pages through getChapterTargetPage: −2 when
     * preset pages exist, −1 to place the page by chapterProgress, 0 for the start, or the start
     * page that jumpTo wrote.
     */
    private HashMap<Integer, Integer> chapterTargetPages = null;
    /**
     * Page count per chapter, filled from PageProgressEvent; getChapterPageCount returns 0 for a
     * chapter that is not in it.
     */
    private HashMap<Integer, Integer> chapterPageCounts = null;

    /**
     * Passed on to the pager adapter and to readerView.setup; releaseAll sets it back to false.
     */
    private boolean previewMode = false;

    /**
     * 1：跳页中（禁止滑动） 2：正常
     */
    private int pageStatus = 2;

    /**
     * 手动选择的字体颜色
     */
    private String selectedFontColor;

    /**
     * 是否正在重新计算页数
     */
    private boolean recomputing = false;

    /**
     * 页数是否计算完成
     */
    private boolean pagesComputed = false;

    /**
     * 当前在全书中的页码
     */
    private int bookPage = 0;

    /**
     * 总页数
     */
    private int totalPages = 0;

    /**
     * 章节的当前页
     */
    private int chapterPage = 0;

    /**
     * 章节的总页数
     */
    private int chapterPageCount = 1;

    /**
     * 当前阅读章节
     */
    private int currentChapter = 0;

    /**
     * 总章节数
     */
    private int chapterCount = 0;

    /** The open book's id and code. */
    private int bookId;
    /**
     * Both are copied from state.book in initData.
     */
    private String bookCode;

    /**
     * Back works in layers: an open toolbar is closed first (along with its search panel and menu
     * selection); then a text selection is ended through a HideActionModeEvent for the reading
     * chapter; only after that does the reader exit.
     */
    private void handleBack() {
        if (state.toolbarShown) {
            if (state.searchPanelShown) {
                toolbar.closeSearchPanel();
            }

            if (toolbar != null) {
                toolbar.deselectMenu();
            }

            toggleToolbar();
        } else if (state.selecting) {
            state.selecting = false;
            EventBus.getDefault().post(new HideActionModeEvent(state.readingChapter, true));
        } else {
            exitReader();
        }
    }

    /**
     * The seek bar is zero-based from the first page or spread, so its maximum is the total minus
     * 1, or minus 2 in double-page mode. With 120 pages the single-page maximum is 119 (progress 0
     * is page 1) and the double-page maximum is 118 (progress 0 is page 2). onProgressChanged2
     * adds the same offset back. Nothing is set while pages are still being counted.
     */
    private void initSeekRange(int initPage) {
        if (pagesComputed && !recomputing) {
            if (state.doublePage) initPage -= 2;
            else initPage -= 1;

            toolbar.setProgressRange(initPage, 0);
        }
    }

    /**
     * The toolbar menu selection is cleared only when the menu fragment tagged tag_frag_epub_menu
     * is open; it is then dismissed after the jump has started.
     */
    private void jumpAndCloseMenu(int actionType, ChapterPageRange cpr) {
        jumpTo(actionType, cpr, false);

        EpubMenuFragment fragmentMenu = (EpubMenuFragment) getSupportFragmentManager()
                .findFragmentByTag("tag_frag_epub_menu");
        if (fragmentMenu != null) {
            //弹出menu 隐藏toolbar
            if (toolbar != null) {
                toolbar.deselectMenu();
            }
            fragmentMenu.dismiss();
        }
    }

    /**
     * The record's id is taken as the chapter number and its percent as the progress fraction.
     * Goto type 2 makes jumpToPercent never shift the page backward.
     */
    private void jumpToRecord(long id, double percent) {
        int c = (int) id;
        float r = (float) percent;
        jumpToPercent(c, r, 2);
    }

    /**
     * Fills state with the screen geometry and bar heights that initReader and the chapter pages
     * need. It must run before initReader.
     */
    private void initData(Bundle savedInstanceState) {
        bookmarkAnimator = new BookmarkAnimator();
        handler = new Handler();

        if (savedInstanceState != null) {
            fromSavedState = true;
        }

        // The state comes from the static pendingState set before launch, or from the saved
        // bundle when the process was killed, and fields below assume it is not null.
        state = pendingState;
        if (state == null && savedInstanceState != null) {
            state = (EPubXState) savedInstanceState.getSerializable("KEY_EPUBX_STATE");
        }
        if (state != null) {
            bookId = state.book.id;
            bookCode = state.book.code;

            // Double-page mode follows the device. initReader may turn it off later for
            // fixed-layout books.
            state.doublePage = DeviceUtil.isDoublePageMode();
            DisplayMetrics dm = DeviceUtil.getDisplayMetrics();
            //折叠屏展开时根据屏幕尺寸修正显示区域
            if (FoldScreenUtil.isUnfolded(BaseApplication.instance)) {
                int density = FoldScreenUtil.getStatusBarHeight(BaseApplication.instance);
                int screenHeight = FoldScreenUtil.getScreenHeight(BaseApplication.instance);
                int screenWidth = FoldScreenUtil.getScreenWidth(BaseApplication.instance);
                if (state.doublePage) {
                    int margin = FoldScreenUtil.isStatusBarHidden() ? 0 : density;
                    dm.widthPixels = screenWidth - margin;
                } else {
                    dm.heightPixels = screenHeight - density;
                }
            }

            // 测量一行文字的高度，用于计算上下栏的高度
            int[] textViewPadding = ClickGuard.measureText(
                    this,
                    "test",
                    getResources().getDimensionPixelSize(com.bravano.aFUEa02.R.dimen.epubx_tv_text_size),
                    TypedValue.COMPLEX_UNIT_PX,
                    (int) (dm.widthPixels),
                    true);

            state.marginH = getResources().getDimensionPixelSize(com.bravano.aFUEa02.R.dimen.epubx_wv_margin_h);

            //顶部栏的高度
            int buttonHeight = textViewPadding[0] + getResources().getDimensionPixelSize(com.bravano.aFUEa02.R.dimen
                    .epubx_tv_top_margin_v) * 2;
            state.topBarHeight = buttonHeight;

            //底部栏的高度
            int textSelectionHeight = textViewPadding[0] + getResources().getDimensionPixelSize(com.bravano.aFUEa02.R.dimen
                    .epubx_tv_bot_margin_v) * 2;
            state.bottomBarHeight = textSelectionHeight;

            // These are the corrected sizes. initReader converts them to dp for the ReaderView.
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            state.screenWidth = screenWidth;
            state.screenHeight = screenHeight;
            // textSize is stored in dp and converted to px here, so this must run only once for
            // each state; a recreated activity's state already holds px.
            if (savedInstanceState == null) {
                state.textSize = DensityUtil.dp2px(this, state.textSize);
            }

            // The page listener compares each selected position against currentChapter to tell
            // forward swipes from backward ones, so it starts at the restored chapter.
            currentChapter = state.readingChapter;
        }
    }

    /**
     * Scans chapters from currentPage up to chapterCount, inclusive, and appends each chapter's
     * hits to srList. It returns true as soon as the list holds more than 20 results. Since one
     * chapter can add many hits, the list can end well above 21. It returns false when the
     * chapters run out first.
     */
    private boolean searchForward(ArrayList<SearchResult> srList, int currentPage, String keyword) {
        String htmlPath;
        for (; currentPage <= chapterCount; currentPage++) {
            htmlPath = readerView.getChapterPath(currentPage);
            EpubHtmlUtils.searchChapter(srList, currentPage, readerView.getChapterTitle(currentPage), htmlPath, keyword);

            if (srList.size() > 20) return true;
        }

        return false;
    }

    /**
     * Turns a chapter number and a 0–1 progress fraction into a page range. In double-page mode an
     * odd start page moves forward to the spread's page. In single-page mode, goto type 1 moves an
     * odd start back. Because the double-page test comes first, the backward shift never happens
     * in double-page mode. A missing or invalid range falls back to the chapter's first page. The
     * jump is then made as type 4.
     */
    private void jumpToPercent(int actionType, float percent, int gotoType) {
        ChapterPageRange cpr = readerView.findPageRange(actionType, percent);

        if (cpr != null && !cpr.isInvalid()) {
            if (state.doublePage && cpr.getStartPage() % 2 == 1) {
                cpr.shiftForward();
            } else if (gotoType == 1 && cpr.getStartPage() % 2 == 1) {
                cpr.shiftBackward();
            }
        } else {
            cpr = new ChapterPageRange(actionType, 0);
        }

        jumpAndCloseMenu(4, cpr);
    }

    /**
     * Scans from currentPage down to chapter 1 and stops after more than 20 results. The results
     * are found in reverse chapter order, so the list is then sorted into SearchResult's natural
     * order.
     */
    private void searchBackward(final ArrayList<SearchResult> srList, int currentPage, String keyword) {
        String htmlPath;
        for (; currentPage >= 1; currentPage--) {
            htmlPath = readerView.getChapterPath(currentPage);
            EpubHtmlUtils.searchChapter(srList, currentPage, readerView.getChapterTitle(currentPage), htmlPath, keyword);

            if (srList.size() > 20) break;
        }

        Collections.sort(srList);
    }

    /**
     * The animation step starts before the check, because checkBookmark sets its marked state
     * through toolBarCallback.setBookmarkAnim.
     */
    private void updateBookmarkState(int pageOfChapter, int totalPages, int epubChapterId) {
        playBookmarkAnim();
        boolean isMark = checkBookmark(pageOfChapter, totalPages, epubChapterId);
        toolbar.setBookmarked(isMark);
    }

    /**
     * Page positions are on a 0–100000 scale: (5p − 2) / (5n) × 100000 for page p of n, a point
     * just before the page's end. For page 3 of 10 this gives 26000; the next page gives 36000 and
     * the previous one 16000. An exact chapter-and-position match means the page is marked. In
     * single-page mode, a user bookmark (any tag other than epubx_book_mark) in [26000, 36000)
     * makes isUseless true; in double-page mode the same holds for [16000, 26000).
     */
    private boolean checkBookmark(int pageOfChapter, int totalPages, int epubChapterId) {
        boolean isMark = false;
        boolean isUseless = false;

        float percent = (float) ((5 * pageOfChapter - 2) / (float) (5 * totalPages)) * 100000;
        int percentC = (int) percent;
        float percentNextAdvance = (float) ((5 * (pageOfChapter + 1) - 2) / (float) (5 * totalPages)) * 100000;
        int percentNextAdvanceC = (int) percentNextAdvance;
        float percentLastAdvance = (float) ((5 * (pageOfChapter - 1) - 2) / (float) (5 * totalPages)) * 100000;
        int percentLastAdvanceC = (int) percentLastAdvance;

        // Scans from the newest bookmark back, so the latest entry for a position decides the
        // result.
        for (int i = state.bookmarks.size() - 1; i >= 0; i--) {
            Bookmark bookmark = state.bookmarks.get(i);

            if (bookmark.chapterId == epubChapterId && bookmark.position == percentC) {
                isMark = true;
                break;
            }

            if (bookmark.chapterId == epubChapterId && bookmark.position >= percentC
                    && bookmark.position < percentNextAdvanceC) {
                if (!state.doublePage && !bookmark.tag.equals("epubx_book_mark")) {
                    isUseless = true;
                    break;
                }
            } else if (bookmark.chapterId == epubChapterId && bookmark.position >= percentLastAdvanceC
                    && bookmark.position < percentC && state.doublePage
                    && !bookmark.tag.equals("epubx_book_mark")) {
                isUseless = true;
                break;
            }
        }

        //以下内容属于显示button的判断
        if (!isMark && (!state.bookmarked || !fromSavedState) && (!state.bookmarked || !fontChanged) && !isUseless) {
            state.bookmarked = false;
            fromSavedState = false;
            fontChanged = false;
            toolBarCallback.setBookmarkAnim(false);
        } else {
            // In the else branch: with no restore, no font change and no nearby user bookmark, the
            // page simply stays marked. Otherwise an automatic bookmark tagged epubx_book_mark is
            // added at this page's position so the reflowed or restored page keeps showing as
            // marked. state.bookmarked is then cleared because the entry now carries the mark. The
            // one-shot flags are reset either way.
            if (!fromSavedState && !fontChanged && !isUseless) {
                state.bookmarked = true;
            } else {
                if (!isMark) {
                    //添加bookmark
                    int isSingleType = state.doublePage ? 1 : 0;
                    Bookmark bookmark = new Bookmark(epubChapterId, percentC, "epubx_book_mark", isSingleType, 0);
                    state.bookmarks.add(bookmark);

                    state.bookmarked = false;
                    isMark = true;
                }
                fromSavedState = false;
                fontChanged = false;
            }
            toolBarCallback.setBookmarkAnim(true);
        }

        return isMark;
    }

    /**
     * 封装了刷新底部书签状态的函数
     */
    private void refreshBookmark() {
        if (toolbar != null) {
            toolbar.setBookmarked(state.bookmarked);
        }
    }

    /**
     * 屏幕常亮持续四分钟
     * 继续进行屏幕常亮，刷新常亮时间
     */
    public void keepScreenOn() {

        // Each call cancels the pending switch-off, sets the keep-on flag again and schedules a
        // new switch-off 240000 ms (four minutes) later. So any call restarts the full period;
        // toggleToolbar, onBookmarkAnimEnd and onStart make such calls.
        if (screenOffTask != null) {
            handler.removeCallbacks(screenOffTask);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenOffTask = () -> {
            //常亮时间到，关闭屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        };

        handler.postDelayed(screenOffTask, 240000L);
    }

    /**
     * Clears the book cache under the app cache directory through BookManager.
     */
    private void clearCache() {
        BookManager.getInstance().clearCache(getCacheDir().getAbsolutePath());
    }

    /**
     * Only the callback is removed; the task is not cancelled, so a save already running can
     * finish without calling back into this activity.
     */
    private void releaseProgressTask() {
        if (saveProgressTask != null) {
            //解除回调避免内存泄漏
            saveProgressTask.setCallback(null);
            saveProgressTask = null;
        }
    }

    /**
     * 初始化数据
     */
    private void initReader() {
        // The ReaderView works in dp, so the stored pixel sizes are converted first. Fixed-layout
        // books cannot show spreads: double-page mode is turned off for them and marked as
        // disabled, so later code sees single pages.
        int w = DensityUtil.px2dp(this, state.screenWidth);
        int h = DensityUtil.px2dp(this, state.screenHeight);
        readerView.setViewSize(w, h);
        readerView.initBook(state.filePath, state.layoutType, state.pageDirection, state.spreadType);

        if (readerView.isFixedLayout() && state.doublePage) {
            state.doublePage = false;
            state.doublePageDisabled = true;
        } else {
            state.doublePageDisabled = false;
        }
        // The pages show a spread (two pages) exactly when the reader is in double-page mode.
        state.isLandscape = state.doublePage;

        // The chapter count must be known before the pages are counted, the target pages are
        // seeded and the adapter is sized.
        initChapterCount();

        // computeTotalPages gets the book id, text size, line spacing, font family, double-page
        // flag and chapter count. Those are the layout inputs that decide the page total.
        computeTotalPages(state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.doublePage, chapterCount);
        // Target pages are seeded before the adapter exists, so the first chapter page can read
        // its placement: −1 for the reading chapter when it has saved progress.
        initChapterPages(chapterCount);

        mViewPager.setPagingEnabled(true);
        pagerAdapter = new EPubXPagerAdapter(getSupportFragmentManager(), state, chapterCount, previewMode);
        mViewPager.setAdapter(pagerAdapter);
        // Pager items are zero-based, so the restored reading chapter n opens item n − 1.
        mViewPager.setCurrentItem(state.readingChapter - 1);

        // The table of contents is loaded into the titles list only when that list exists and is
        // empty.
        if (state.chapterTitles != null && state.chapterTitles.isEmpty()) {
            readerView.loadToc(state.bookId, state.chapterTitles);
        }

        // The hidden WebView must exist before setup, because setup receives it.
        initLazyWebView();
        readerView.setup(state.bookData, state.filePath, state.doublePage, state.doublePageDisabled, webView,
                state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.hasEndPage, chapterCount,
                previewMode, w, h);

        // When the synchronous count gave no total, counting runs in the background;
        // onComputeEvent delivers the result.
        if (!pagesComputed) {
            readerView.startCompute(false);
        }

        firstLoad = true;
    }

    /** The open of the book, and where it was opened from, go to the statistics. */
    private void logOpenEpubStatistic(Book book, int openFrom) {
        StatisticLogger.logTargetOpen(book.id, book.companyId, openFrom);
    }

    /**
     * Uses the same readSessionId as logReadStart, so the start and end of one session can be
     * paired.
     */
    private void logReadEnd() {
        BookInfo bookInfo = state.book;

        StatisticLogger.logBookView(false, bookInfo.id, bookInfo.companyId, state.readingChapter, state.readSessionId,
                bookInfo.isPurchased(), state.book.bookType, 1, state.book.getStatType());
    }

    private void logReadStart() {
        BookInfo bookInfo = state.book;

        // The first argument (true here, false in logReadEnd) separates the start of a session
        // from its end.
        StatisticLogger.logBookView(true, bookInfo.id, bookInfo.companyId, state.readingChapter, state.readSessionId,
                bookInfo.isPurchased(), state.book.bookType, 1, state.book.getStatType());
        PointIntentService.startAction(6, 0L);
    }

    /**
     * Checks the book again with a BookCheckTask (last flag false) on the app's single-thread
     * executor. The same task is handed to initFromDatabase. resolveActivityType does the same
     * with the flag set to true.
     */
    private void startBookCheck() {
        viewerTask = new BookCheckTask(this, state.bookId, state.book.code, false);
        viewerTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
        initFromDatabase().setDataTask(viewerTask);
    }

    /**
     * Any earlier save task is cancelled and detached first, so only one save is ever pending.
     */
    private void saveProgress() {
        if (saveProgressTask != null) {
            //解除回调避免内存泄漏
            saveProgressTask.setCallback(null);
            saveProgressTask.cancel(true);
            saveProgressTask = null;
        }

        // With an end page, a reading chapter past totalChapters + 1 is clamped to totalChapters.
        // With 12 chapters, 14 becomes 12, while 13 (the end page) is kept.
        if (!progressSaved && state.hasEndPage) {
            int targetPosition = state.readingChapter;
            if (targetPosition > state.totalChapters + 1) {
                targetPosition = state.totalChapters;
            }
            state.readingChapter = targetPosition;
        }

        // progressSaved lets only the first call in the activity's life start a task. Later calls
        // only cancel the held task.
        if (!progressSaved) {
            saveProgressTask = new SaveProgressTask(this, true, state.book.code, state.bookId, state.readingChapter,
                    state.chapterProgress, state.book, state.totalChapters);
            saveProgressTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
            progressSaved = true;
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.resetOverlays();
        }
    }

    /**
     * 计算章节总数
     */
    private void initChapterCount() {
        // Books with an end page use the preset chapter count; other books have their chapters
        // counted by the ReaderView. The result is also stored in state as totalChapters.
        chapterCount = state.hasEndPage ? state.presetChapterCount : readerView.countChapters();
        state.totalChapters = chapterCount;
    }

    private void initToolbarCallback() {
        toolBarCallback = new ToolBarCallback();
        toolbar.setToolbarListener(toolBarCallback);
    }

    /**
     * After a restore the FragmentManager already holds the toolbar under its tag, so it is reused
     * instead of a second one being added. The commit is asynchronous, but the field is set at
     * once.
     */
    private void initToolbar() {
        FragmentManager fm = getSupportFragmentManager();
        toolbar = (EpubToolbarFragment) fm.findFragmentByTag("tag_frag_epubx_tool_bar");

        if (toolbar == null) {
            FragmentTransaction ft = fm.beginTransaction();
            toolbar = EpubToolbarFragment.newInstance(state);
            ft.add(com.bravano.aFUEa02.R.id.rl_epubx2_tool_bar_container, toolbar, "tag_frag_epubx_tool_bar");
            ft.show(toolbar);
            ft.commit();
        }
    }

    /**
     * 创建懒加载的WebView
     */
    private void initLazyWebView() {
        // Built with the application context, filling the root group and invisible. It is passed
        // to readerView.setup.
        webView = new ReaderWebView(getApplicationContext());

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        webView.setVisibility(View.INVISIBLE);
        rootGroup.addView(webView, rl);
    }

    /**
     * The order matters: the read end is logged; changed notes are uploaded (for signed-in users
     * only) and saved locally; the reader is released; progress is saved before the cache is
     * cleared; the save task's callback is dropped; pendingState is cleared so a later launch
     * starts fresh; and the back press then finishes the activity.
     */
    private void exitReader() {
        logReadEnd();

        if (state.notesChanged) {
            // The timestamp is seconds since the epoch, zero-padded to ten digits. 987654321
            // seconds becomes "0987654321".
            String HHmmss = String.format("%010d", System.currentTimeMillis() / 1000);

            if (!BaseApplication.instance.userInfo.isGuest()) {
                int uid = BaseApplication.instance.userInfo.id;
                NoteSync.upload(uid, state.bookId, state.chapterNotes, HHmmss);
            }

            NoteSync.saveLocal(state.bookId, state.chapterNotes, HHmmss);
        }

        //释放阅读器资源
        readerView.release();

        saveProgress();
        clearCache();
        releaseProgressTask();

        registerInitReceiver();
        //置为空以供下次初始化
        pendingState = null;
        applyWindowFlags();
        super.onBackPressed();
    }

    private void initCatalogueListener() {
        if (catalogueListener == null) {
            // The catalogue gives positions on the 0–100000 scale; dividing by 100000 gives the
            // fraction, so 25000 becomes 0.25. The fraction is also kept as chapterProgress.
            catalogueListener = (chapterId, percent, gotoType) -> {
                state.chapterProgress = percent / 100000f;
                jumpToPercent(chapterId, state.chapterProgress, gotoType);
            };
        }
    }

    private void initTocListener() {
        if (tocListener == null) {
            tocListener = tocItem -> {
                // TOC entries past chapterCount are ignored. An entry without an anchor jumps to
                // the chapter start as type 3; one with an anchor jumps to that anchor as type 5.
                if (tocItem.chapterId <= chapterCount) {
                    //跳页面的状态设置
                    startJump();
                    ChapterPageRange cpr = new ChapterPageRange(tocItem.chapterId, 0);

                    int fromWhere;
                    if (tocItem.anchor == null || tocItem.anchor.isEmpty()) {
                        fromWhere = 3;
                    } else {
                        fromWhere = 5;
                        cpr.setAnchor(tocItem.chapterId, tocItem.anchor);
                    }

                    jumpAndCloseMenu(fromWhere, cpr);
                }
            };
        }
    }

    private void initNoteCallback() {
        if (noteCallback == null) {
            noteCallback = new NoteActivityCallback(this);
        }
    }

    /**
     * Pager positions are zero-based, so position p is chapter p + 1 throughout this listener.
     */
    private void initPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // While a jump is running (pageStatus 1), swiping stays off unless the pager has
                // reached item chapterCount. onPageEvent turns it back on once the target page
                // reports in.
                if (pageStatus == 1) {
                    if (position == chapterCount) {
                        mViewPager.setPagingEnabled(true);
                    } else {
                        mViewPager.setPagingEnabled(false);
                    }

                    // Reflowable chapters only record the new chapter here; their page numbers
                    // come later from PageProgressEvent.
                    if (!readerView.isImageEpub() && !readerView.isFixedPage()) {
                        currentChapter = position + 1;
                        state.readingChapter = currentChapter;
                        return;
                    }

                    // For image or fixed-page books, the audio switch code depends on
                    // state.readingChapter before it is overwritten, which is the chapter being
                    // left: code 2 when leaving the end page, otherwise code 3.
                    if (state.hasEndPage && state.readingChapter == state.totalChapters + 1) {
                        currentChapter = position + 1;
                        state.readingChapter = currentChapter;
                        EventBus.getDefault().post(new SwitchWebviewAudioEvent(2, currentChapter));
                    } else {
                        currentChapter = position + 1;
                        state.readingChapter = currentChapter;
                        EventBus.getDefault().post(new SwitchWebviewAudioEvent(3, currentChapter));
                    }
                } else if (pageStatus == 2) {
                    if (readerView.isImageEpub() || readerView.isFixedPage()) {
                        if (state.hasEndPage && state.readingChapter == state.totalChapters + 1) {
                            currentChapter = position + 1;
                            state.readingChapter = currentChapter;
                            EventBus.getDefault().post(new SwitchWebviewAudioEvent(2, currentChapter));
                        } else {
                            currentChapter = position + 1;
                            state.readingChapter = currentChapter;
                            EventBus.getDefault().post(new SwitchWebviewAudioEvent(3, currentChapter));
                        }
                    } else {
                        // After a swipe, the page counters are set from the chapter's page range.
                        // Going forward lands on its first page (the right page of a spread in
                        // double-page mode); going back lands on its last. Example: a chapter
                        // spanning pages 31–45, reached forward, gives book page 31 (32 in
                        // double-page mode), chapter page 1 of 15. Reached backward, it gives book
                        // page 45, page 15 of 15.
                        if (position + 1 <= chapterCount) {
                            ChapterPageRange cpr = readerView.getChapterRange(position + 1);
                            if (cpr != null) {
                                if (position + 1 > currentChapter) {
                                    bookPage = cpr.getStartPage();
                                    chapterPage = 1;

                                    if (state.doublePage) {
                                        bookPage++;
                                    }

                                    chapterPageCount = cpr.getEndPage() - cpr.getStartPage() + 1;
                                } else {
                                    bookPage = cpr.getEndPage();
                                    chapterPage = cpr.getEndPage() - cpr.getStartPage() + 1;
                                    chapterPageCount = chapterPage;
                                }
                            } else {
                                if (position + 1 <= currentChapter) {
                                    chapterPageCount = getChapterPageCount(position + 1);

                                    chapterPage = chapterPageCount;
                                } else {
                                    chapterPage = 1;
                                    chapterPageCount = getChapterPageCount(position + 1);
                                }
                            }
                        }

                        // Moving onto the end page hides the toolbar. For that item the counters
                        // above stay unchanged.
                        if (state.hasEndPage) {
                            if (position + 1 > chapterCount) hideToolbar();
                        }

                        currentChapter = position + 1;
                        state.readingChapter = currentChapter;
                        if (totalPages > 0) showPageInfo(bookPage, totalPages, position + 1);

                        if (chapterPage > 0) {
                            updateBookmarkState(chapterPage, chapterPageCount, position + 1);
                            updateChapterProgress(chapterPage, chapterPageCount, position + 1);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Only one progress view is added, guarded by state.progressShown. Its touch listener consumes
     * every touch, so the reader underneath cannot be used while it shows.
     */
    private void showProgressView() {
        if (!state.progressShown) {
            progressView = LayoutInflater.from(this).inflate(com.bravano.aFUEa02.R.layout.dialog_epubx_progress, rootGroup, false);
            progressView.setOnTouchListener((view1, event) -> true);

            //设置dialog的background
            View v = progressView.findViewById(com.bravano.aFUEa02.R.id.bg_epubx_progress);
            if (state.nightMode)
                v.setBackground(getResources().getDrawable(com.bravano.aFUEa02.R.drawable.bg_corner_toast_night));
            else
                v.setBackground(getResources().getDrawable(com.bravano.aFUEa02.R.drawable.bg_corner_toast));

            rootGroup.addView(progressView);
            state.progressShown = true;
        }
    }

    @Override
    public CatalogueFragment.JumpListener getCatalogueListener() {
        return catalogueListener;
    }

    /**
     * Returns an empty string when the chapter has no label; toggleBookmark uses that to fall back
     * to the chapter title.
     */
    public String getChapterLabel(int chapterId) {
        String key = "";

        if (chapterLabels != null) {
            for (Map.Entry<Integer, String> entry : chapterLabels.entrySet()) {
                if (entry.getKey() == chapterId) {
                    key = entry.getValue();
                    break;
                }
            }
        }

        return key;
    }

    /**
     * 查找章节的总页数
     * @param chapterId
     * @return
     */
    public int getChapterPageCount(int chapterId) {
        int page = 0;

        if (chapterPageCounts != null) {
            for (Map.Entry<Integer, Integer> entry : chapterPageCounts.entrySet()) {
                if (entry.getKey() == chapterId) {
                    page = entry.getValue();
                    break;
                }
            }
        }

        return page;
    }

    /**
     * 初始化每个章节的目标页
     * @param totalChapterCount
     */
    public void initChapterPages(int totalChapterCount) {
        for (int i = 1; i <= totalChapterCount; i++) {
            int totalPage;

            if (state.presetPages.isEmpty()) {
                if (i == state.readingChapter && state.chapterProgress != 0) {
                    //按阅读进度定位
                    totalPage = -1;
                } else {
                    totalPage = 0;
                }
            } else {
                totalPage = -2;
            }

            putChapterTargetPage(i, totalPage);
        }
    }


    @Override
    public boolean isPagesComputed() {
        return pagesComputed;
    }

    /**
     * Any toolbar toggle also counts as activity and restarts the screen-on period.
     */
    @Override
    public void toggleToolbar() {
        if (toolbar != null) {
            toolbar.toggleToolbar();
        }

        keepScreenOn();
    }

    /**
     * Despite its name, this only restores the toolbar's setting bar.
     */
    @Override
    public void logAppOpen() {
        if (toolbar != null) toolbar.restoreSettingBar();
    }

    /**
     * Returns the toolbar's on-screen location, or null when no toolbar exists.
     */
    @Override
    public int[] afterMemberInit() {
        if (toolbar != null) return toolbar.getLocationOnScreen();
        return null;
    }

    @Override
    protected void resolveActivityType() {
        viewerTask = new BookCheckTask(this, state.bookId, state.book.code, true);
        viewerTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
        initFromDatabase().setDataTask(viewerTask);
    }

    @Override
    protected void initOrientation() {
        logAppOpen();
    }

    /**
     * Marks this book as the one selected in the app and flags an update before leaving the
     * reader.
     */
    @Override
    public void exitToBook() {
        //最新阅读的书籍设为该书籍
        BaseApplication.instance.selectedIndex = state.bookId;
        BaseApplication.instance.hasUpdate = true;

        exitReader();
    }

    /**
     * Study statistics start each time the screen comes to the foreground and stop each time it
     * leaves, keyed by the read session id.
     */
    @Override
    protected void onForegroundStart() {
        StatisticService.startViewerStudy(this, state.book, null, String.valueOf(state.readSessionId));
    }

    @Override
    protected void onForegroundStop() {
        StatisticService.startViewerStudyWithLesson(this, state.book, null, String.valueOf(state.readSessionId), null);
    }

    /**
     * Called from onDestroy. The maps are emptied before they are dropped, the counters are reset
     * and the views are released. mViewPager is null afterwards. The reader is destroyed here only
     * while firstLoad is still true, meaning no book result has arrived through onBookResult.
     */
    public void releaseAll() {
        clearCaches();

        chapterLabels = null;
        chapterTargetPages = null;
        chapterPageCounts = null;

        previewMode = false;

        recomputing = false;
        pagesComputed = false;

        bookPage = 0;
        totalPages = 0;
        chapterPage = 0;
        chapterPageCount = 0;
        currentChapter = 0;
        chapterCount = 0;

        fontChanged = false;

        bookmarkAnimStep = 0;
        if (toolBarCallback != null) toolBarCallback = null;
        if (toolbar != null) toolbar = null;
        if (catalogueListener != null) catalogueListener = null;
        if (tocListener != null) tocListener = null;
        if (bookmarkAnimator != null) {
            bookmarkAnimator.release();
            bookmarkAnimator = null;
        }

        if (mViewPager != null) {
            mViewPager.removeAllViews();
            mViewPager = null;
        }
        if (mLeftBookmark != null) {
            mLeftBookmark = null;
        }

        if (firstLoad) readerView.destroy();
    }

    /**
     * The maps are emptied but kept, so later put calls reuse them.
     */
    public void clearCaches() {
        if (chapterLabels != null && !chapterLabels.isEmpty()) {
            chapterLabels.clear();
        }
        if (chapterTargetPages != null && !chapterTargetPages.isEmpty()) {
            chapterTargetPages.clear();
        }
        if (chapterPageCounts != null && !chapterPageCounts.isEmpty()) {
            chapterPageCounts.clear();
        }
    }

    @Override
    public NoteListFragment.Callback getNoteCallback() {
        return noteCallback;
    }

    /**
     * Removes the view only when it is known; state.progressShown is cleared only in that case.
     */
    public void hideProgressView() {
        if (state.progressShown) {
            if (progressView != null) {
                rootGroup.removeView(progressView);
                state.progressShown = false;
            }
        }
    }

    /**
     * Pops the top back stack entry, which is the one that showEditNote added with addToBackStack.
     */
    public void closeEditNote() {
        Fragment fragmentNoteEdit = getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_EDIT_NOTE");
        if (fragmentNoteEdit != null) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * A positive result means the pages could be counted right away: end pages are added and the
     * counts are marked ready. Otherwise the total stays 0, and the caller starts a background
     * count whose result arrives in onComputeEvent.
     */
    public void computeTotalPages(int chapterId, int chapterPage, float chapterPercent, String styleSheet, boolean isVertical, int maxChapterId) {
        totalPages = readerView.computeTotalPages(chapterId, chapterPage, chapterPercent, styleSheet, isVertical, maxChapterId);
        if (totalPages > 0) {
            addEndPages();
            pagesComputed = true;
            recomputing = false;
        } else {
            totalPages = 0;
        }
    }

    /**
     * The editor is added with a back stack entry the first time, so Back or closeEditNote pops
     * it; if it already exists it is only shown again. The values are passed to
     * EditNoteFragment.newInstance in the order they arrive.
     */
    public void showEditNote(int chapterId, int noteId, String text, int noteTimestamp, int headingTimeStamp, String percent, String colorId, String paragraphId, boolean hasEdited, boolean isSingle) {
        EditNoteFragment fragment = (EditNoteFragment) getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_EDIT_NOTE");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fragment == null) {
            ft.add(com.bravano.aFUEa02.R.id.container_note, EditNoteFragment.newInstance(chapterId, noteId, text, noteTimestamp, headingTimeStamp, percent, colorId, paragraphId, hasEdited, isSingle), "FRAG_EPUBX_EDIT_NOTE");
            ft.addToBackStack((String) null);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    public void jumpTo(int gotoFrom, ChapterPageRange chapterPageRange, boolean isSearch) {
        // gotoFrom records where a jump came from: 1 and 2 for chapter turns, 3 for section or TOC
        // starts, 4 for percent and seek jumps, 5 for anchor, note and search jumps.
        final int chapterId = chapterPageRange.getChapterId();
        final int totalPageChapter = chapterPageRange.getStartPage();
        final String substring = chapterPageRange.getAnchor();

        // The target page must be stored before the pager moves, because the chapter page shown by
        // setCurrentItem reads it. With preset pages, −2 is stored instead of a page number.
        // updateChapterTargetPage writes into the map initChapterPages created.
        if (!state.presetPages.isEmpty()) {
            updateChapterTargetPage(chapterId, -2);
        } else {
            updateChapterTargetPage(chapterId, totalPageChapter);
        }
        mViewPager.setCurrentItem(chapterId - 1);

        //通知跳页
        EventBus.getDefault().post(new TurnPageEvent(chapterId, totalPageChapter, substring, totalPages, gotoFrom, true, isSearch));
    }

    @Override
    public void openPage(int chapterId, String keyWord, boolean isSkim, boolean isEPubX) {
        // The work runs off the main thread on the Schedulers.io() scheduler as written, and the
        // result is posted to the bus on the main thread. onDestroy disposes the subscription.
        compositeDisposable.add(Single.create((SingleOnSubscribe<Object>) emitter -> {
            int currentPage = chapterId;
            boolean lastEPubX = isEPubX;
            ArrayList<SearchResult> srList = new ArrayList<>();

            if (currentPage >= 0 && currentPage <= chapterCount) {
                if (currentPage == 0) {
                    //为0时表示从当前阅读处寻找
                    currentPage = currentChapter;
                }

                // With the direction flag false, the search goes forward first. In skim mode, when
                // fewer than 21 hits were found, it continues backward from the chapter before the
                // start, and the flag posted in SearchCompleteEvent becomes true so the receiver
                // knows the search turned around.
                if (!lastEPubX) {
                    //向后寻找
                    boolean endSearch = searchForward(srList, currentPage, keyWord);

                    //向后没找够时反方向继续找
                    if (!endSearch && isSkim) {
                        searchBackward(srList, currentPage - 1, keyWord);
                        lastEPubX = true;
                    }
                } else {
                    //向前找
                    searchBackward(srList, currentPage, keyWord);
                }

                emitter.onSuccess(new SearchCompleteEvent(srList, isSkim, lastEPubX));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(complete -> EventBus.getDefault().post
                ((Object) complete), throwable -> {
        }));
    }

    /**
     * Handles a finished book check. A null book or a non-reader event only dismisses the loading
     * view. A change in trial status rebuilds the chapters. On success, the TOC items are stored;
     * charge types other than 2 and 3 end here; an unbought type 3 book shows the purchase flow
     * instead. On failure, only a bought copy of this same book goes on. The rest end with
     * saveProgress, which saves only once per activity.
     */
    public void onBookResult(Book book, Object o, int eventMode, boolean success, HashMap<Integer, Boolean> quizResultMap, HashMap<String, QuestionObj> quizMap) {
        dismissLoading();

        if (book == null || !BookTypes.isReaderEvent(eventMode)) return;

        // From here on, releaseAll no longer destroys the ReaderView.
        firstLoad = false;
        boolean wasTrial = state.isTrial;
        state.book = book;
        // The reader opened with the stored book's trial limit; the server's book says whether
        // this user bought it.
        state.applyTrial();
        if (wasTrial != state.isTrial) {
            reloadChapters();
        }

        if (success) {
            if (o != null) {
                state.tocItems = (ArrayList<TocItem>) o;
            }

            if (state.book.chargeType == 2 || state.book.chargeType == 3) {
                if (state.book.chargeType == 3 && !state.book.isPurchased()) {
                    refreshBookmark();
                    handleUnpurchased(state);
                    return;
                }
            } else {
                return;
            }
        } else {
            if (book.id != state.bookId || !book.isPurchased()) {
                return;
            }
        }

        saveProgress();
    }

    /**
     * The pager shows the chapters that the book's trial limit now allows, and their pages are
     * counted again.
     */
    private void reloadChapters() {
        // pagesComputed is cleared first so computeTotalPages can set it again for the new chapter
        // count. The adapter is replaced so the pager shows exactly that many chapters.
        pagesComputed = false;
        initChapterCount();
        computeTotalPages(state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.doublePage, chapterCount);
        initChapterPages(chapterCount);
        pagerAdapter = new EPubXPagerAdapter(getSupportFragmentManager(), state, chapterCount, previewMode);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(state.readingChapter - 1);
        if (pagesComputed) {
            initSeekRange(totalPages);
        } else {
            readerView.startCompute(true);
        }
    }

    /**
     * Same pattern as the note editor: added once with a back stack entry, otherwise shown again.
     * dismiss pops it by the same tag.
     */
    public void showAlt(final AltData altData) {
        final String ALT_KEY = "FRAG_EPUBX_ALT";

        Fragment fragmentAlt = getSupportFragmentManager().findFragmentByTag(ALT_KEY);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fragmentAlt == null) {
            ft.add(com.bravano.aFUEa02.R.id.container_alt, ShowAltFragment.newInstance(altData), ALT_KEY);
            ft.addToBackStack((String) null);
        } else {
            ft.show(fragmentAlt);
        }
        ft.commit();
    }

    @Override
    public void attachView(ReaderView RR) {
        readerView = RR;
    }

    @Override
    protected void onTurnPageRequested(MaterialRecord mr) {
        // The record's chapter position is rounded to a whole chapter, and its sub-position is
        // used as the progress fraction.
        jumpToRecord(Math.round(mr.materialPosition), mr.materialSubPosition);
    }

    /**
     * Pops the top back stack entry only while the note popup menu is present.
     */
    public void closeNoteMenu() {
        if (getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_POPUP_MENU") != null) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * A paid book (charge type 3) that the user has not bought: the purchase dialog is offered and
     * the reader keeps whatever trial limits the opened state carries.
     */
    private void handleUnpurchased(EPubXState state) {
        handleMediaItemChecked(state.book, "");
    }

    /**
     * The reader stops at the end of the trial: the locked chapter is not opened, and the
     * trial-end page covers the reader with its login or buy button.
     */
    @Override
    public void onTrialChapterReached(int chapterNum) {
        // Added only once, and not added to the back stack, so Back does not pop it.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("FRAG_TRAIL_PAGE") == null) {
            fm.beginTransaction()
                    .add(com.bravano.aFUEa02.R.id.container_fullscreen_epub, TrailPageFragment.newInstance(state), "FRAG_TRAIL_PAGE")
                    .commit();
        }
    }

    /**
     * Added with a back stack entry the first time; closeShareNote pops it.
     */
    public void showShareNote(String color, String note) {
        ShareNoteFragment fragment = (ShareNoteFragment) getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_SHARE");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fragment == null) {
            ft.add(com.bravano.aFUEa02.R.id.container_note_share, ShareNoteFragment.newInstance(color, note), "FRAG_EPUBX_NOTE_SHARE");
            ft.addToBackStack((String) null);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    public void closeShareNote() {
        if (getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_SHARE") != null) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    protected void onItemPurchased(int id, int type) {
        // Type 1 is a purchase of this book. Type 2 is a purchase of this book's series, acted on
        // only when the app type is 4. Either starts a fresh book check.
        switch (type) {
            case 1:
                if (state.book != null && state.book.id == id) {
                    startBookCheck();
                }
                break;
            case 2:
                if (state.series != null && state.series.id == id && BaseApplication.instance.appInfo.appType == 4) {
                    startBookCheck();
                }
                break;
        }
    }

    /**
     * The map is created on first use; a second label for the same chapter replaces the first.
     */
    public void putChapterLabel(int eid, String styleSheet) {
        if (chapterLabels == null) {
            chapterLabels = new HashMap<>();
        }
        chapterLabels.put(eid, styleSheet);
    }

    public void addEndPages() {
        // The end page counts as one page, or as a full spread of two in double-page mode. A
        // 120-page book becomes 121, or 122 with spreads.
        if (state.hasEndPage) {
            totalPages = state.doublePage ? totalPages + 2 : totalPages + 1;
        }
    }

    public void showPageInfo(int currentPage, int totalPage, int epubChapterId) {
        toolBarCallback.updatePageInfo(currentPage, totalPage, epubChapterId);
    }

    /**
     * Changing the font follows the same recount sequence as changing the size or the line
     * spacing. The counts are marked stale, the setting bar is closed and the computing state is
     * shown, the reader is released, and the new style is saved and applied. The pages are then
     * counted, either now or in the background. The per-chapter maps from the old layout are then
     * emptied, and the target pages are seeded again.
     */
    public void switchFont(String style) {
        pagesComputed = false;
        recomputing = true;

        // The toolbar is touched only while the activity is alive.
        if (!isDestroyed()) {
            //动画先收起
            toolbar.hideSettingBar();
            toolbar.showComputing();
        }

        //释放阅读器资源
        readerView.release();

        state.fontFamily = style;

        ReaderSettings.saveFontFamily(style);
        readerView.setFontFamily(style);
        computeTotalPages(state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.doublePage, chapterCount);

        if (totalPages > 0) {
            initSeekRange(totalPages);
        } else {
            readerView.startCompute(true);
        }

        clearCaches();

        initChapterPages(chapterCount);

        // Makes the next checkBookmark put an automatic mark on the reflowed page when the old
        // page was marked. The ActivityEvent (type 5) tells the chapter pages to reload with the
        // new style.
        fontChanged = true;
        EventBus.getDefault().post(new ActivityEvent(currentChapter, style, 5));
    }

    @Override
    public void showLeftBookmark(boolean show) {
        mLeftBookmark.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the current chapter's progress is stored. The fraction is (5p − 2) / (5n): page 1 of 4
     * gives 3/20 = 0.15, the last page is set to exactly 1, and negative values become 0. A count
     * of 0 or less leaves the stored progress unchanged.
     */
    public void updateChapterProgress(int currentPage, int totalPage, int epubChapterId) {
        if (currentChapter == epubChapterId) {
            float percent = (float) (currentPage * 5 - 2) / (float) (totalPage * 5);

            if (state.doublePage) {
                if (totalPage <= 0) return;

                if (currentPage == totalPage) {
                    percent = 1f;
                }

                percent = percent > 0 ? percent : 0;

                state.chapterProgress = percent;
            } else {
                if (totalPage <= 0) return;

                if (currentPage == totalPage) {
                    percent = 1f;
                }

                percent = percent > 0 ? percent : 0;

                state.chapterProgress = percent;
            }
        }
    }

    /**
     * Returns 0 (the chapter start) when no target has been stored for the chapter.
     */
    @Override
    public int getChapterTargetPage(int chapterId) {
        int page = 0;

        if (chapterTargetPages != null) {
            for (Map.Entry<Integer, Integer> entry : chapterTargetPages.entrySet()) {
                if (entry.getKey() == chapterId) {
                    page = entry.getValue();
                    break;
                }
            }
        }

        return page;
    }

    public void playBookmarkAnim() {
        if (bookmarkAnimStep == 1) {
            bookmarkAnimator.stop(bookmarkAnimStep);
            bookmarkAnimStep--;
        }

        bookmarkAnimStep++;
        bookmarkAnimator.start(bookmarkAnimStep, this);
    }

    /**
     * The map is created on first use.
     */
    public void putChapterTargetPage(int epubChapterId, int total) {
        if (chapterTargetPages == null) {
            chapterTargetPages = new HashMap<>();
        }
        chapterTargetPages.put(epubChapterId, total);
    }

    /**
     * Together with pageStatus 1, the zero progress makes the next chapter load open at its start
     * or at the given anchor. onPageEvent sets pageStatus back to 2 and turns paging on again.
     */
    public void startJump() {
        //跳页期间禁止滑动
        pageStatus = 1;
        mViewPager.setPagingEnabled(false);
        state.chapterProgress = 0f;
    }

    //记录章节的总页数
    public void putChapterPageCount(int epubChapterId, int page) {
        if (chapterPageCounts == null) {
            chapterPageCounts = new HashMap<>();
        }
        chapterPageCounts.put(epubChapterId, page);
    }

    /**
     * Skips the write when the value is unchanged; otherwise it writes into the map that
     * initChapterPages created.
     */
    public void updateChapterTargetPage(int epubChapterId, int total) {
        if (getChapterTargetPage(epubChapterId) == total) return;

        chapterTargetPages.put(epubChapterId, total);
    }

    @Override
    protected void initViews() {
        // Purchase and payment screens both open in the full-screen container above the reader.
        purchaseContainerId = com.bravano.aFUEa02.R.id.container_fullscreen_epub;
        goodsPayContainerId = com.bravano.aFUEa02.R.id.container_fullscreen_epub;
    }

    /**
     * When the bookmark animation ends, the toolbar's bookmark animation is reset and the
     * screen-on period restarts.
     */
    @Override
    public void onBookmarkAnimEnd() {
        toolbar.resetBookmarkAnim();
        keepScreenOn();
    }

    @Override
    public void setReaderBackground(int backgroundColor) {
        rootGroup.setBackgroundColor(backgroundColor);
    }

    /**
     * Despite the name, this returns the attached ReaderView.
     */
    @Override
    public ReaderView getEpubState() {
        return readerView;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing both fields lets the next action mode receive the note menu again.
        actionMode = null;
        menuSwitching = false;
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Only below Android M (API 23), and only for the first action mode, is the system text
        // menu replaced by the note menu. A click posts NoteMenuClickedEvent with the reading
        // chapter and the item id, then finishes the mode. While menuSwitching is set, the mode is
        // left as it is and the flag stays set until the mode finishes.
        if (!menuSwitching) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && actionMode == null) {
                actionMode = mode;

                MenuInflater inflater = mode.getMenuInflater();
                Menu menu = mode.getMenu();

                //清空复制，剪切等系统默认功能
                menu.clear();
                inflater.inflate(com.bravano.aFUEa02.R.menu.note_menu, menu);

                //设置按键的回调
                for (int i = 0; i < menu.size(); ++i) {
                    MenuItem item = menu.getItem(i);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            EventBus.getDefault().post(new NoteMenuClickedEvent(state.readingChapter, id));

                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            return true;
                        }
                    });
                }
            }

            menuSwitching = false;
        }

        super.onActionModeStarted(mode);
    }

    @Override
    public void onBackPressed() {
        // Open overlays on the back stack (note editor, alt popup, share view) are popped first;
        // handleBack runs only when none remain.
        int fragCount = getSupportFragmentManager().getBackStackEntryCount();

        if (fragCount == 0) {
            handleBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 点击取消关闭笔记
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEditNoteEvent(CancelEditNoteEvent message) {
        closeEditNote();
    }

    /**
     * 点击了取消
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelShareNoteEvent(ShareCancelEvent message) {
        closeShareNote();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComputeEvent(ComputeEvent message) {
        // The flags must be set before initSeekRange, which returns without doing anything while
        // pages are uncounted. ShowBookPageEvent passes the new total, which includes the end
        // pages, to the chapter pages.
        pagesComputed = true;
        recomputing = false;
        totalPages = message.getTotalPages();
        addEndPages();
        EventBus.getDefault().post(new ShowBookPageEvent(currentChapter, totalPages));
        initSeekRange(totalPages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCopyNoteEvent(ActionNoteEvent message) {
        //复制文字
        if (state.toolbarShown) {
            hideToolbar();
        }

        // The selected text goes to the clipboard as plain text labelled "text", and a toast
        // confirms it.
        ClipData clip = ClipData.newPlainText("text", message.getText());
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.instance.getSystemService
                (Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        showToast(com.bravano.aFUEa02.R.string.sts_19035);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bravano.aFUEa02.R.layout.activity_epubx);
        ButterKnife.bind(this);

        // The presenter is built before initData and initReader, which need the ReaderView it
        // provides.
        new ReaderPresenter(this);

        compositeDisposable = new CompositeDisposable();

        // 设置初始化数据
        initData(savedInstanceState);
        // 初始化阅读器和PagerAdapter
        initReader();
        // 初始化底部toolbar
        initToolbar();
        // 初始化底部toolbar的回调
        initToolbarCallback();
        // 关闭alt弹窗
        dismiss();
        // 初始化目录跳转回调
        initCatalogueListener();
        // 初始化目录条目点击回调
        initTocListener();
        // 初始化笔记功能的回调
        initNoteCallback();
        // 初始化pager翻页回调
        initPageListener();

        // Registration comes after all the listeners and the toolbar callback exist, because event
        // handlers use them.
        EventBus.getDefault().register(this);

        // The open and read-start statistics are logged only on a fresh start, not when the
        // activity is recreated.
        if (savedInstanceState == null) {
            logOpenEpubStatistic(state.book, state.openFrom);
        }

        if (savedInstanceState == null) {
            //记录用户开始阅读的日志
            logReadStart();
        }

        //书籍文件为空时改名为.fake并重新检查书籍
        File fakeFile = new File(new File(state.filePath).getParent(), new File(state.filePath).getName() + ".fake");
        if (state.book.isPurchased() && new File(state.filePath).exists() && new File(state.filePath).length() == 0 && !fakeFile.exists()) {
            new File(state.filePath).renameTo(fakeFile);
            startBookCheck();
        }

        // 记录EPubX材料阅读记录
        if (savedInstanceState == null) {
            RecordHelper.startRecordSession(state);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching fields that releaseAll is about to clear.
        EventBus.getDefault().unregister(this);

        // Also removes the pending screen-off task.
        handler.removeCallbacksAndMessages(null);

        compositeDisposable.clear();

        releaseAll();
        hideProgressView();

        super.onDestroy();
    }

    /**
     * Saves the text of an edited note. The chapter's note group is found by chapter number, and
     * the note inside it by paragraph id (altTag). An existing note is changed only when its text
     * differs, and its time is renewed. A new note (type 2) is added to the chapter's group, or to
     * a new group when the chapter has none. Any change sets notesChanged, so exitReader syncs the
     * notes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishNoteEvent(FinishNoteEvent message) {
        String text = message.getText();
        String note = message.getNote();
        int bookId = state.bookId;
        int colorIndex = message.getColorIndex();
        int eid = message.getChapterId();
        String pid = message.getParagraphId();
        int startOffSet = message.getStartOffset();
        int percent = message.getPercent();
        String color = message.getColor();
        String chapterName = readerView.getChapterTitle(eid);
        boolean found = false;
        boolean needNewChapter = true;
        int p = 0;
        int c = 0;

        for (int j = 0; j < state.chapterNotes.size(); j++) {
            ChapterNotes chapterNote = state.chapterNotes.get(j);
            if (chapterNote.chapterNum == eid) {
                for (int k = 0; k < chapterNote.notes.size(); k++) {
                    if (chapterNote.notes.get(k).altTag.equals(pid)) {
                        p = k;
                        found = true;
                        break;
                    }
                }
                c = j;
                needNewChapter = false;
            }
        }

        String HHmmss = EpubHtmlUtils.getTimeText();
        if (found) {
            //已有该段落的笔记，内容变化时更新
            if (!state.chapterNotes.get(c).notes.get(p).value.equals(note)) {
                state.chapterNotes.get(c).notes.get(p).value = note;
                state.chapterNotes.get(c).notes.get(p).time = HHmmss;
                state.notesChanged = true;
            }
        } else {
            NoteItem noteItem = new NoteItem(colorIndex, pid, startOffSet, percent, text, note, 2, color, HHmmss);

            //尚未添加过本章的笔记
            if (needNewChapter) {
                ChapterNotes chapterNotes = new ChapterNotes(bookId, eid, chapterName, noteItem);
                state.chapterNotes.add(chapterNotes);
            } else {
                state.chapterNotes.get(c).notes.add(noteItem);
            }

            state.notesChanged = true;
        }

        closeEditNote();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideToolBarEvent(BitmapEvent message) {
        boolean shouldClose = message.shouldHide();
        if (shouldClose) {
            hideToolbar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpNoteEvent(JumpNoteEvent message) {
        // Note jumps to chapters past chapterCount are ignored. The rest go to the note's anchor
        // as type 5 and close the note list.
        int epubChapterId = message.getChapterId();

        if (epubChapterId <= chapterCount) {
            //跳页面的状态设置
            startJump();
            ChapterPageRange cpr = new ChapterPageRange(epubChapterId, 0);
            cpr.setAnchor(epubChapterId, message.getAnchor());
            jumpAndCloseMenu(5, cpr);

            //关闭dialog
            NoteListFragment.close(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware menu key is handled here: it toggles the toolbar and is consumed.
        // Every other key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }

        toggleToolbar();
        return true;
    }

    /**
     * 记录章节页数及当前阅读页
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageProgressEvent event) {
        int page = event.getChapterId();
        String eId = event.getLabel();
        if (eId != null && !eId.isEmpty()) putChapterLabel(page, eId);
        putChapterPageCount(page, event.getPageCount());

        // Once totals are known, a report from a chapter other than the current one only ends the
        // jump state and turns paging back on. The one exception is a report from the last chapter
        // while the end page is current: the reader is stepping back from the end page, and the
        // last chapter becomes current.
        if (totalPages > 0) {
            int i = 0;
            if (currentChapter != page) {
                if (currentChapter > chapterCount && page == chapterCount) {
                    //从结尾页回到最后一章时继续处理
                } else {
                    pageStatus = 2;
                    mViewPager.setPagingEnabled(true);
                    return;
                }
            }

            // When the reader comes back from the end page, i stays 0: the bookmark state is not
            // checked, but the progress is still updated.
            if (currentChapter <= chapterCount) {
                i = 1;
            }

            if (currentChapter > chapterCount) {
                currentChapter = page;
                state.readingChapter = currentChapter;
            }

            bookPage = event.getBookPage();
            chapterPage = event.getCurrentPage();
            chapterPageCount = event.getPageCount();

            showPageInfo(bookPage, totalPages, page);

            if (chapterPage > 0) {
                if (i == 1) {
                    updateBookmarkState(chapterPage, chapterPageCount, currentChapter);
                }
                updateChapterProgress(chapterPage, chapterPageCount, currentChapter);
            }
        } else {
            if (currentChapter == page) {
                chapterPage = event.getCurrentPage();
                chapterPageCount = event.getPageCount();
                if (chapterPage > 0) {
                    updateBookmarkState(chapterPage, chapterPageCount, currentChapter);
                    updateChapterProgress(chapterPage, chapterPageCount, currentChapter);
                }
            }
        }

        // Every report that gets here ends a jump and allows swiping again.
        pageStatus = 2;
        mViewPager.setPagingEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Image and fixed-page books post audio switch code 1 when the screen pauses; onResume
        // posts code 2.
        if (readerView.isImageEpub() || readerView.isFixedPage()) {
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(1, currentChapter));
        }
    }

    /**
     * POSTING mode runs this on whichever thread posted the record.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecordPullSuccess(RecordPairHolder earlyRecord) {
        checkTurnPage(earlyRecord, state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (readerView.isImageEpub() || readerView.isFixedPage()) {
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(2, currentChapter));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The reader is released before the state is stored.
        readerView.release();

        // Automatic marks (tag epubx_book_mark) on the reading chapter are removed so they are not
        // saved. After a restore, checkBookmark adds one again through fromSavedState. The loop
        // runs from the end, so removing an entry does not skip the next one.
        for (int i = state.bookmarks.size() - 1; i >= 0; i--) {
            Bookmark bookmark = state.bookmarks.get(i);

            if (bookmark.tag.equals("epubx_book_mark")) {
                if (bookmark.chapterId == state.readingChapter) {
                    state.bookmarks.remove(bookmark);
                }
            }
        }

        outState.putSerializable("KEY_EPUBX_STATE", state);
        releaseProgressTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveNoteEvent(NoteSaveEvent message) {
        String noteText = message.getNote();
        String selectedText = message.getSelectedText();

        // An empty selection is ignored, and the editor then stays open.
        if (!TextUtils.isEmpty(selectedText)) {
            int bookId = state.bookId;
            int eid = state.readingChapter;
            int colorIndex = message.getColorIndex();

            String paragraphId = message.getParagraphId();
            int offSet = message.getStartOffset();
            int percent = message.getPercent();
            String chapterName = readerView.getChapterTitle(eid);
            String HHmmssColor = message.getColor();

            String HHmmss = EpubHtmlUtils.getTimeText();

            // New notes saved here are type 1 and belong to the reading chapter. Each one is
            // added, even when the paragraph already has a note, unlike onFinishNoteEvent.
            NoteItem noteItem = new NoteItem(colorIndex, paragraphId, offSet, percent, selectedText, noteText, 1,
                    HHmmssColor, HHmmss);
            boolean isNeedAdd = false;
            for (int j = 0; j < state.chapterNotes.size(); j++) {
                ChapterNotes chapterNote = state.chapterNotes.get(j);
                if (chapterNote.chapterNum == eid) {
                    chapterNote.notes.add(noteItem);
                    isNeedAdd = true;
                    break;
                }
            }

            //尚未添加过本章的笔记
            if (!isNeedAdd) {
                ChapterNotes chapterNotes = new ChapterNotes(bookId, eid, chapterName, noteItem);
                state.chapterNotes.add(chapterNotes);
            }

            state.notesChanged = true;

            closeEditNote();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteEvent(TextSelectEvent message) {
        if (state.toolbarShown) {
            hideToolbar();
        }
        showShareNote(message.getColor(), message.getNote());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInFriendEvent(ShareFriendEvent message) {
        String color = message.getColor();
        String note = message.getNote();

    }

    /**
     * EventBus picks between the two handlers with this name by their parameter type, so each
     * event type reaches only its own handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInLifeEvent(ShareLifeNoteEvent message) {
        closeNoteMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInLifeEvent(ShareLifeEvent message) {
        String color = message.getColor();
        String note = message.getNote();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAltDataEvent(ImageOpenEvent message) {
        String alt = message.getAlt();
        float top = message.getTop();
        float left = message.getLeft();
        float width = message.getWidth();
        float height = message.getHeight();
        float lineHeight = message.getLineHeight();

        // The popup's placement is computed from the image bounds, the text size, the line height
        // and the night mode.
        AltData altData = ShowAltFragment.computeAltLayout(alt, top, left, width, height, state.textSize, lineHeight, state.nightMode, false);
        showAlt(altData);

        if (state.toolbarShown) hideToolbar();
    }

    /**
     * Opens or closes the note editor. isEdit follows the color index carried by the message
     * (anything but −1), before any stored note is looked at.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEditNoteEvent(NoteAddEvent message) {
        if (state.toolbarShown) {
            hideToolbar();
        }

        if (message.isShow()) {
            String noteColor = message.getColor();
            String pid = message.getParagraphId();
            int noteIndex = message.getStartOffset();
            int percent = message.getPercent();
            String logSelectText = message.getSelectedText();
            int whichKey = message.getColorIndex();
            int eid = message.getChapterId();
            boolean isEdit = whichKey != -1;
            int NO_ID = -1;
            // The editor starts from the texts of the notes the new mark replaced.
            String note = message.getNote();

            // When the chapter already has a note for this paragraph, its text is used. If the
            // message carried no color index (−1), the id, positions, color and selected text are
            // taken from the stored note as well.
            for (int j = 0; j < state.chapterNotes.size(); j++) {
                ChapterNotes chapterNote = state.chapterNotes.get(j);
                if (chapterNote.chapterNum == eid) {
                    for (int k = 0; k < chapterNote.notes.size(); k++) {
                        NoteItem noteItem = chapterNote.notes.get(k);
                        if (noteItem.altTag.equals(pid)) {
                            note = noteItem.value;
                            if (whichKey == NO_ID) {
                                whichKey = noteItem.id;
                                noteIndex = noteItem.startPos;
                                percent = noteItem.endPos;
                                noteColor = noteItem.color;
                                logSelectText = noteItem.autoValue;
                            }
                            break;
                        }
                    }
                }
            }

            showEditNote(eid, whichKey, pid, noteIndex, percent, noteColor, logSelectText, note, isEdit, state.doublePage);
        } else {
            closeEditNote();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWebPageEvent(LinkOpenEvent message) {
        String url = message.getUrl();
        // Only a non-empty url is opened.
        if (!url.isEmpty()) {
            openUrl(url);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The pager is hidden in onStop and shown here again; the screen-on period restarts each
        // time the screen becomes visible.
        mViewPager.setVisibility(View.VISIBLE);

        keepScreenOn();
    }

    @Override
    protected void onStop() {
        mViewPager.setVisibility(View.INVISIBLE);

        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(FontSwitchEvent message) {
        String fontWeight = message.getFontFamily();
        switchFont(fontWeight);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchMenuItemEvent(ImageAltEvent message) {
        if (state.toolbarShown) {
            hideToolbar();
        }
        //切换菜单时不替换菜单项的回调
        menuSwitching = true;
        message.getHandler().handle(message.getAction(), message.getChapterId(), message.getStart(), message.getEnd(), message.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchProgressDialogEvent(ChapterChangedEvent message) {
        int chapterId = message.getChapterId();
        boolean isShow = message.isShow();

        // Only loads of the reading chapter show or hide the progress view, so chapters loading in
        // the background do not cover the screen.
        if (chapterId == state.readingChapter) {
            if (isShow) {
                showProgressView();
            } else {
                hideProgressView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnChapterEvent(ChapterTurnEvent message) {
        // The event carries the current chapter. Move type 1 stops swiping during the turn.
        final int status = message.getChapterId();
        final int gotoType = message.getTurnType();

        if (message.getMoveType() == 1) {
            mViewPager.setPagingEnabled(false);
        }

        // Turn type 1 goes to the next chapter's start. Past the last chapter it goes to the end
        // page when there is one, and otherwise does nothing.
        if (gotoType == 1) {
            final int chapterId = status + 1;
            ChapterPageRange cpr;
            if (state.hasEndPage) {
                if (chapterId > chapterCount) {
                    //超过最后一章时跳到结尾页
                    jumpToEndPage(chapterId);
                    return;
                }

                cpr = new ChapterPageRange(chapterId, 0);
            } else {
                if (chapterId > chapterCount) return;

                cpr = new ChapterPageRange(chapterId, 0);
            }

            jumpTo(gotoType, cpr, false);
        } else if (gotoType == 2) {
            final int chapterId = status - 1;
            if (chapterId > 0) {
                //翻到上一章时默认到末页
                int page = getChapterPageCount(chapterId);
                jumpTo(gotoType, new ChapterPageRange(chapterId, page), false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnSearchPage(SearchHitClickEvent message) {
        int chapterId = message.getChapterId();
        String focusData = message.getFocusData();

        // The search chapter and focus are kept in state before the jump, so the chapter page can
        // use them. The jump is marked as a search jump (type 5).
        state.searchChapter = chapterId;
        state.searchFocus = focusData;

        jumpTo(5, new ChapterPageRange(chapterId, focusData), true);
        toolbar.closeSearchPanel();
    }

    @Override
    public void showToolbarOverlay() {
        // Shows the toolbar overlay, and restores the setting bar in the same call.
        if (toolbar != null) {
            toolbar.showOverlay();
            logAppOpen();
        }
    }

    @Override
    public void jumpToEndPage(int targetId) {
        if (state.hasEndPage) {
            hideToolbar();

            if (mLeftBookmark.getVisibility() == View.VISIBLE) {
                mLeftBookmark.setVisibility(View.INVISIBLE);
            }

            final int targetIndex = targetId - 1;
            mViewPager.setCurrentItem(targetIndex);

            int totalPage = readerView.getChapterPageCount(targetIndex);
            if (totalPage == 0) totalPage = getChapterPageCount(targetId);

            EventBus.getDefault().post(new TurnPageEvent(targetIndex, totalPage, "", totalPages, 2, false, false));
        }
    }

    @Override
    public TocFragment.OnTocItemClickListener getTocListener() {
        return tocListener;
    }

    /**
     * Pops the alt popup when present and restores the setting bar. onCreate calls it so that a
     * popup restored after recreation is closed.
     */
    @Override
    public void dismiss() {
        Fragment fragmentAlt = getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT");

        if (fragmentAlt != null) {
            getSupportFragmentManager().popBackStackImmediate();
            logAppOpen();
        }
    }

    /**
     * Receives the toolbar's actions and works directly on the activity's page counters, flags and
     * state.
     */
    public class ToolBarCallback implements EpubToolbarFragment.ToolbarListener {

        /**
         * Only the current chapter updates the toolbar, and only once pages are counted; until
         * then it shows the computing state. Seek progress is the page minus 2 (double-page) or
         * minus 1, matching initSeekRange: page 2 of a spread book is progress 0.
         */
        private void updatePageInfo(int currentPage, int totalPage, int epubChapterId) {
            if (currentChapter == epubChapterId) {
                if (pagesComputed && !recomputing) {
                    if (state.doublePage ? currentPage < 2 : currentPage < 1) {
                        currentPage = 1;
                    }
                    toolbar.setPageText(currentPage, totalPage);
                    toolbar.setSeekProgress(state.doublePage ? currentPage - 2 : currentPage - 1);
                } else {
                    toolbar.showComputing();
                }
            }
        }

        @Override
        public void onLineSpacingChanged(float percent) {
            // Fixed-layout books ignore line spacing. For others, the same recount sequence as
            // switchFont runs, and ActivityEvent type 4 passes the new spacing to the chapter
            // pages.
            if (readerView.isFixedLayout()) return;

            //先废弃旧的页数 再应用新样式
            pagesComputed = false;
            recomputing = true;

            if (!isDestroyed()) {
                toolbar.hideSettingBar();
                toolbar.showComputing();
            }

            readerView.release();

            state.lineSpacing = percent;
            readerView.applyLineSpacing(state.textSize, percent);
            computeTotalPages(state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.doublePage, chapterCount);

            if (totalPages > 0) {
                initSeekRange(totalPages);
            } else {
                readerView.startCompute(true);
            }

            clearCaches();
            initChapterPages(chapterCount);

            EventBus.getDefault().post(new ActivityEvent(currentChapter, percent, 4));
        }

        @Override
        public void onColorChanged(String selectedColor, int which) {
            // With which == 1, night mode flips, the chosen color becomes the background and the
            // event is posted with code 1. Any other value stores the chosen font color, turns
            // night mode off and posts code 2 with "#000000". Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (which == 1) {
                //切换背景色
                state.nightMode = !state.nightMode;

                int color = Color.parseColor(selectedColor);
                setReaderBackground(color);

                EventBus.getDefault().post(new ActivityEvent(selectedColor, state.nightMode, which));
            } else {
                //修改字体色
                selectedFontColor = selectedColor;

                state.nightMode = false;
                int color = Color.parseColor(selectedColor);
                setReaderBackground(color);

                EventBus.getDefault().post(new ActivityEvent("#000000", state.nightMode, 2));
            }
        }

        @Override
        public void onFontSizeChanged(int progress) {
            // The slider gives dp, which is converted to px before it is stored, matching the px
            // that initData leaves in state. Fixed-layout books ignore it. ActivityEvent type 3
            // passes the px size to the chapter pages.
            if (readerView.isFixedLayout()) return;

            pagesComputed = false;
            recomputing = true;

            if (!isDestroyed()) {
                toolbar.hideSettingBar();
                toolbar.showComputing();
            }

            readerView.release();
            progress = DensityUtil.dp2px(EPubXActivity.this, progress);
            state.textSize = progress;

            readerView.applyTextSize(progress, state.lineSpacing);
            computeTotalPages(state.bookId, state.textSize, state.lineSpacing, state.fontFamily, state.doublePage, chapterCount);

            if (totalPages > 0) {
                initSeekRange(totalPages);
            } else {
                readerView.startCompute(true);
            }

            clearCaches();
            initChapterPages(chapterCount);

            EventBus.getDefault().post(new ActivityEvent(currentChapter, progress, 3));
        }

        @Override
        public void onProgressChanged2(int progress) {
            // Seek moves are ignored while pages are being counted. The zero-based progress
            // becomes a page by adding 2 (double-page) or 1.
            if (!pagesComputed || recomputing) return;

            int targetPageIndex = progress;
            if (state.doublePage) {
                targetPageIndex += 2;
            } else {
                targetPageIndex += 1;
            }

            ChapterPageRange cpr;
            // With an end page, an odd page in double-page mode moves up to the even page.
            // Reaching the total then means the end page. With a total of 122 in double-page mode,
            // progress 119 gives 121, then 122, and opens the end page. Any other page is looked
            // up, and an odd start is shifted forward to its spread before the type 4 jump.
            if (state.hasEndPage) {
                if (state.doublePage && targetPageIndex % 2 == 1) {
                    targetPageIndex++;
                }

                if (targetPageIndex == totalPages) {
                    //最后一页跳转到结尾页
                    jumpToEndPage(chapterCount + 1);
                    return;
                }

                cpr = readerView.getPageRange(targetPageIndex);
                if (state.doublePage && cpr.getStartPage() % 2 == 1) {
                    cpr.shiftForward();
                }
            } else {
                cpr = readerView.getPageRange(targetPageIndex);
                if (state.doublePage && cpr.getStartPage() % 2 == 1) {
                    cpr.shiftForward();
                }
            }

            jumpTo(4, cpr, false);
        }

        @Override
        public void onMediaControlButtonClicked(View v) {

        }

        @Override
        public void onBookmarkClicked() {
            // Uses the counters that the last page report or swipe left behind.
            toggleBookmark(chapterPage, chapterPageCount, currentChapter);
        }

        @Override
        public void onNextSection() {
            // Past the last chapter, the end page opens when there is one and currentChapter goes
            // back to the last chapter; otherwise the increment is undone. Any other chapter is
            // opened at its start as type 3.
            currentChapter++;

            //设置跳转状态
            if (currentChapter > chapterCount) {
                if (state.hasEndPage) {
                    jumpToEndPage(currentChapter);
                    currentChapter = chapterCount;
                } else {
                    currentChapter--;
                }
            } else {
                startJump();
                ChapterPageRange cpr = new ChapterPageRange(currentChapter, 0);
                jumpTo(3, cpr, false);
            }
        }

        @Override
        public void onPrevSection() {
            // At chapter 1 the decrement is undone and no jump is made; otherwise the previous
            // chapter opens at its start.
            currentChapter--;

            //设置跳转状态
            if (currentChapter < 1) {
                currentChapter = 1;
            } else {
                startJump();
                ChapterPageRange cpr = new ChapterPageRange(currentChapter, 0);
                jumpTo(3, cpr, false);
            }
        }

        @Override
        public void onExit() {
            exitReader();
        }

        /**
         * The marked state is applied to the current animation step.
         */
        private void setBookmarkAnim(boolean isMark) {
            bookmarkAnimator.setMarked(bookmarkAnimStep, isMark);
        }

        /**
         * Positions use the same 0–100000 scale as checkBookmark (page 3 of 10 gives 26000). The
         * scan runs from the newest bookmark back. An exact match that is an automatic mark is
         * removed, and the scan goes on. An exact user mark is removed and deleted. After an
         * automatic mark has been removed, the first user mark found within the next or previous
         * page window is deleted in its place, and its position is passed on.
         */
        private void toggleBookmark(int pageOfChapter, int totalPages, int epubChapterId) {
            float percent = (float) ((5 * pageOfChapter - 2) / (float) (5 * totalPages)) * 100000;
            int percentC = (int) percent;
            float percentNextAdvance = (float) ((5 * (pageOfChapter + 1) - 2) / (float) (5 * totalPages)) * 100000;
            int percentNextAdvanceC = (int) percentNextAdvance;
            float percentLastAdvance = (float) ((5 * (pageOfChapter - 1) - 2) / (float) (5 * totalPages)) * 100000;
            int percentLastAdvanceC = (int) percentLastAdvance;

            boolean ifDelete = false;
            boolean autoMarkRemoved = false;
            int page = 0;
            for (int i = state.bookmarks.size() - 1; i >= 0; i--) {
                Bookmark bookmark = state.bookmarks.get(i);

                if (bookmark.chapterId == epubChapterId && bookmark.position == percentC) {
                    if (bookmark.tag.equals("epubx_book_mark")) {
                        state.bookmarks.remove(bookmark);
                        autoMarkRemoved = true;
                        continue;
                    }
                    state.bookmarks.remove(bookmark);
                    ifDelete = true;
                    break;
                } else if (autoMarkRemoved) {
                    if (bookmark.chapterId == epubChapterId && bookmark.position >= percentC && bookmark.position < percentNextAdvanceC) {
                        page = bookmark.position;
                        state.bookmarks.remove(bookmark);
                        ifDelete = true;
                        break;
                    }

                    if (bookmark.chapterId == epubChapterId && bookmark.position >= percentLastAdvanceC && bookmark.position < percentC) {
                        page = bookmark.position;
                        state.bookmarks.remove(bookmark);
                        ifDelete = true;
                        break;
                    }
                }
            }

            // A deletion clears the icon and removes the stored bookmark. The position passed is
            // that of the nearby mark, or 0 for an exact match.
            if (ifDelete) {
                state.bookmarked = false;

                setBookmarkAnim(false);
                toolbar.setBookmarked(false);

                //删除书签数据
                BookmarkPosition chapterPageMark = new BookmarkPosition();
                chapterPageMark.set(epubChapterId, pageOfChapter, totalPages, page);
                BookManager.getInstance().deleteBookmark(chapterPageMark, state.bookId, state.channelId);
            } else {
                state.bookmarked = true;

                setBookmarkAnim(true);
                toolbar.setBookmarked(true);

                int isSingleType = state.doublePage ? 1 : 0;
                Bookmark bookmark = new Bookmark(epubChapterId, percentC, "", isSingleType,
                        (int) (System.currentTimeMillis() / 1000));
                state.bookmarks.add(bookmark);

                // The stored label is the chapter label or, when there is none, the chapter title,
                // two tabs and the current time text. The index passed is that of the bookmark
                // just added.
                String substitute = getChapterLabel(epubChapterId);
                if (substitute.isEmpty()) {
                    substitute = readerView.getChapterTitle(currentChapter) + "\t\t" + EpubHtmlUtils.getTimeText();
                }

                //添加书签
                BookManager.getInstance().addBookmark(state.bookmarks, state.bookmarks.size() - 1, substitute, state.bookId, state.channelId);
            }
        }
    }
}
