/*
 * Shows one chapter of an EPUB in a ReaderWebView and turns its pages. The constructor first reads
 * the chapter's starting page and range, then builds a PageLayoutInfo, configures the WebView with
 * its clients, touch listeners and JS bridge, and finally loads the chapter. When a load finishes,
 * page scripts report the content width or height. scheduleMeasure turns that into pageCount, and
 * applyPageCount picks currentPage for the active navMode and scrolls there through showPage.
 * Taps, drags and the bridge lead to turnToNext, turnToPrev and handleSwipe, which move
 * currentPage and pageOffset together through shiftPage; stepping past either end posts a
 * ChapterTurnEvent instead. State is shared with the host through EPubXState fields and EventBus
 * events, and destroy releases and nulls the WebView, so it belongs at the end of the object's
 * life.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.activity.EPubXActivityHost;
import com.bravano.vvportal.epubx.activity.fragment.ShareCallback;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.NoteItem;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.epubx.util.EpubHtmlUtils;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.ReaderView;
import com.bravano.vvportal.epub.event.ActionNoteEvent;
import com.bravano.vvportal.epub.event.BitmapEvent;
import com.bravano.vvportal.epub.event.ChapterChangedEvent;
import com.bravano.vvportal.epub.event.ChapterTurnEvent;
import com.bravano.vvportal.epub.event.ImageOpenEvent;
import com.bravano.vvportal.epub.event.LinkOpenEvent;
import com.bravano.vvportal.epub.event.NoteAddEvent;
import com.bravano.vvportal.epub.event.NoteSaveEvent;
import com.bravano.vvportal.epub.event.PageProgressEvent;
import com.bravano.vvportal.reader.event.TextSearchEvent;
import com.bravano.vvportal.epub.event.TextSelectEvent;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.HtmlTextUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.statistic.StatisticLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page indices here are 1-based single pages. In landscape, currentPage moves in steps of two and
 * names the second page of a two-column spread, which is why landscape "first page" values are 2
 * throughout.
 */
public class ReaderPageView {
    private EPubXActivityHost activity;
    private ReaderView readerView;
    /**
     * Shared mutable reader state. This class both reads it and writes flags such as
     * actionMenuShown, searchAltTag and notesChanged that the host also sees.
     */
    public EPubXState readerConfig;
    private ShareCallback fragment;
    private PageLayoutInfo pageLayout;

    /**
     * Created in the constructor. It runs the delayed JavaScript queries, so destroy must clear it
     * before the WebView goes away.
     */
    private Handler handler;

    /**
     * Gesture coordinates in view pixels. ACTION_UP compares the down and up points to tell a tap
     * from a vertical or horizontal drag.
     */
    private float touchDownX, touchDownY;
    private float touchUpX, touchUpY;
    private long touchDownTime;
    /**
     * Scroll position at touch-down. During a drag the WebView is scrolled to this value plus the
     * finger's travel, so the content follows the finger from where it started.
     */
    private int touchDownScrollX;

    /**
     * Plain chapter text fetched from the page by fetchChapterContent. getPageSnippet cuts its
     * progress snippet from this, and it stays empty until the fetch returns.
     */
    private String chapterText = "";
    /**
     * True while a page-turn animation runs. Touch handling and text selection ignore input while
     * it is set.
     */
    private boolean animating = false;
    /**
     * Chooses how applyPageCount sets currentPage after a measurement. 1 keeps the page, 2 goes to
     * the last page, 3 goes to the last page only when coming back from the recorded chapter, 4
     * derives the page from progress, and 5 goes to the anchor in altText.
     */
    private int navMode = 3;
    private boolean pageLoaded = false;
    /**
     * 1 for taps and programmatic turns, 2 for drags. showPage jumps for 1 and animates for 2, and
     * tap-zone turns only happen while it is 1. It is set on ACTION_UP or through setNavSource, so
     * during a new gesture it still holds the previous classification.
     */
    private int turnSource;
    /**
     * Set by loadBlankPage so that the next onPageFinished skips the image, measurement and
     * content scripts; that callback clears it again.
     */
    private boolean skipNextLoad = false;
    /**
     * altFocused records that an anchor or search focus has already been applied for this chapter.
     * hasAltFocus records that the focus came from a search hit, so showPage re-highlights it.
     */
    private boolean altFocused = false;
    private boolean hasAltFocus = false;
    /**
     * Set by the bridge's loadFinished or by the first non-focus handleAltTag call. Until then, an
     * anchor request only reloads the chapter.
     */
    private boolean jsReady = false;

    private String altText = "";
    private String lastAltText = "";
    /**
     * pageCount starts at 1 so progress and snippet divisions have a non-zero divisor before the
     * first measurement.
     */
    private int currentPage = 0;
    private int pageCount = 1;
    private int chapterIndex = 1;
    private int statTag = 1;
    /**
     * Fraction of the chapter already read, from 0 to 1. It is turned into a page with
     * round((p·n·5+2)/5), which equals round(p·n + 0.4).
     */
    private float progress = 0.0f;
    /**
     * Passed as the isUserNav flag of every PageProgressEvent. Nothing in this class assigns it
     * after initialisation.
     */
    private boolean includePageText = true;

    /**
     * Book-wide page number of the shown page, equal to firstPage plus the pages before it in this
     * chapter. It is only kept up to date while bookmarkId is non-zero.
     */
    private int pageOffset = 0;
    /**
     * True when a landscape measurement gave an odd page count and was padded by one. Menu and
     * image x positions on the last spread are then shifted by half a page width.
     */
    private boolean oddPageAdjusted = false;
    /**
     * True when the last tap on an image or link landed on the right half of the screen. On a
     * padded last spread it picks the direction of the half-width shift.
     */
    private boolean swipeRight = false;
    /**
     * Holds readerView.getTotalPages(). Zero means book-wide page numbers are unknown, so
     * shiftPage and updatePageOffset leave pageOffset alone.
     */
    private int bookmarkId = 0;
    /**
     * First and last book-wide page of this chapter. While both are zero, initPageRange still has
     * to load them.
     */
    private int firstPage = 0;
    private int lastPage = 0;

    /**
     * 1 and 3 lay pages out as horizontal columns scrolled on X, and 2 stacks them vertically
     * scrolled on Y. The value comes from readerView.getLayoutMode() in initPageState.
     */
    private int layoutMode = 1;
    /**
     * Screen size converted to dp. Scripts report in dp, and showPage converts back to pixels with
     * dp2px.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    /**
     * Set to the touch-down y and consulted when placing the selection menu. It is reset to 0 once
     * the menu has been moved below the selection.
     */
    private float scrollOffset = 0.0f;
    /**
     * Chooses between loadChapterUrl, which loads by the chapter anchor, and loadChapterHtml,
     * which builds the chapter HTML.
     */
    private boolean usesAltContent = false;
    /**
     * longPressed is set by the long-click listener when the finger had not moved. The next tap
     * then marks the selection menu as shown instead of turning a page. moved records that the
     * finger travelled past 50 px.
     */
    private boolean longPressed = false;
    private boolean moved = false;
    private ReaderWebView webView = null;
    /**
     * Controls whether onPageStarted posts ChapterChangedEvent(…, true). It is off for fixed-page
     * and image books, and during a custom font change.
     */
    private boolean notifyPageChange = true;
    /**
     * URL of an image hit by getHitType. It is kept until openImage or showImageAlt from the page
     * consumes it while imagePending is set.
     */
    private String imageUrl = "";
    private boolean imagePending = false;

    /**
     * The call order matters. initChapter sets chapterIndex, bookmarkId and pageCount before
     * initPageState builds pageLayout with them, and setupWebView needs pageLayout. reportProgress
     * loads the chapter last, after the clients are installed.
     */
    public ReaderPageView(Context context, EPubXActivityHost activity, ReaderWebView webView, EPubXState readerConfig, boolean usesAltContent, int chapterIndex) {
        this.touchDownX = 0;
        this.touchDownY = 0;
        this.touchUpX = 0;
        this.touchUpY = 0;
        this.activity = activity;
        this.readerView = activity.getEpubState();
        this.readerConfig = readerConfig;
        this.turnSource = readerConfig.turnMode;
        initHandler();
        initChapter(chapterIndex);
        initPageState(context, chapterIndex, readerConfig);
        setupWebView(context, webView, usesAltContent);
        reportProgress(chapterIndex);
    }

    /**
     * Configures the WebView once per instance and installs the selection callbacks that turn
     * page-script selections into EventBus events.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context context, ReaderWebView wv, boolean usesAltContent) {
        // Assigned first because setFontSize2, changeFontColor2 and applyBackground all return
        // early while webView is null.
        this.webView = wv;
        this.usesAltContent = usesAltContent;
        // initialLoad true only stores the metrics in pageLayout; no script is sent because no
        // page is loaded yet.
        setFontSize2(true, readerConfig.fontSize);
        if (readerConfig.nightMode) {
            applyBackground("#000000");
            pageLayout.setNightMode(true);
        } else {
            applyBackground(readerConfig.bgColor);
            pageLayout.setNightMode(false);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // Fixed-layout books get a wide viewport in overview mode, so the page scales to the
        // screen width.
        if (readerView.isFixedLayout()) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // File URLs are allowed for the book's own files, but scripts from file URLs may not reach
        // other file or universal origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Reflowable text is drawn in a software layer; fixed-page and image books use a hardware
        // layer.
        if (!readerView.isFixedPage() && !readerView.isImageEpub()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        setupWebClient();
        setupChromeClient();
        setupTouchListeners();

        // Page scripts call this bridge by the exact name "imagelistner". Renaming it would cut
        // them off.
        webView.addJavascriptInterface(new ReaderJsBridge(), "imagelistner");
        webView.initSelection();
        webView.setActionSelectListener(new ActionSelectListener() {
            // Handles a button of the selection menu. "1" becomes an ActionNoteEvent and "2" a
            // TextSearchEvent; any other action returns without posting, but the menu is still
            // marked closed.
            @Override
            public void onActionClick(String text, String action) {
                readerConfig.actionMenuShown = false;
                Object event;
                if (action.equals("1")) {
                    event = new ActionNoteEvent(text);
                } else if (action.equals("2")) {
                    event = new TextSearchEvent(text, "");
                } else {
                    return;
                }
                EventBus.getDefault().post(event);
            }

            // Places the selection menu in pixels from script coordinates in dp. x is taken modulo
            // pageWidth because columns continue to the right: startLeft 1000 with pageWidth 360
            // gives 280 dp, or 840 px at density 3. The menu sits at the selection start unless
            // there is no room, in which case it goes below the selection end.
            @Override
            public void onTextSelected(String text, String range, String startTop, String startLeft, String endTop,
                    String endLeft, String endWidth, String endBottom) {
                // Empty selections and selections made while a page turn animates are ignored.
                if (!text.isEmpty() && !animating) {
                    float density = DeviceUtil.getDisplayMetrics().density;
                    float startX = Float.parseFloat(startLeft) % pageWidth * density;
                    float startY = Float.parseFloat(startTop) * density;
                    float endX = Float.parseFloat(endLeft) % pageWidth * density;
                    float endY = Float.parseFloat(endTop) * density;
                    Float.parseFloat(endWidth);
                    float bottom = Float.parseFloat(endBottom);
                    int menuY = (int) startY;
                    int menuX = (int) startX;
                    float lineHeight = pageLayout.getLineHeight();
                    float fontSize = pageLayout.getFontSize();
                    float menuHeight = 88;
                    // endBottom is compared raw against pageHeight in dp. The menu height is fixed
                    // at 88.
                    if (bottom + menuHeight > pageHeight) {
                        if (startY > endY && endY + menuHeight - scrollOffset > 0.0F
                                || startY < endY && scrollOffset >= pageHeight * density / 2.0F
                                && scrollOffset - startY + menuHeight > 0.0F) {
                            scrollOffset = 0.0F;
                            menuY = (int) endY + (int) (lineHeight * density + fontSize * density + 44);
                            menuX = (int) endX;
                        }
                    } else if (startY < lineHeight + fontSize + menuHeight
                            || startY > endY && menuHeight + endY - scrollOffset > 0.0F) {
                        // Here the selection starts too close to the top for the menu, or it was
                        // dragged upward, so the menu goes below the end line as well.
                        menuY = (int) endY + (int) (lineHeight * density + fontSize * density + 44);
                        menuX = (int) endX;
                    }
                    // On a padded landscape last spread, x is moved half a page width, right or
                    // left depending on which half was last tapped.
                    if (readerConfig.isLandscape) {
                        if (oddPageAdjusted && swipeRight && pageCount == currentPage) {
                            menuX = (int) (menuX + pageWidth * density / 2.0F);
                        } else if (oddPageAdjusted && !swipeRight && pageCount == currentPage) {
                            menuX = (int) (menuX - pageWidth * density / 2.0F);
                        }
                    }
                    // actionMenuShown is set before posting, so touch handling treats the next tap
                    // as closing the menu.
                    readerConfig.actionMenuShown = true;
                    EventBus.getDefault().post(new TextSelectEvent(true, webView, chapterIndex, text, range, menuY, menuX));
                }
            }

            // Creates or updates a note and merges the notes it overlaps into it. The ids and
            // positions must be decimal integers or parseInt throws.
            @Override
            public void onNoteSelected(String noteId, String selectedText, String color, String startTag, String endTag,
                    String startPos, String endPos, String action, String remark) {
                int id = Integer.parseInt(noteId);
                int start = Integer.parseInt(startPos);
                int end = Integer.parseInt(endPos);
                String mergedContent = "";
                // Every note of this chapter whose altTag equals either end tag, or that lies
                // strictly inside start..end, is removed and its text appended. For example, with
                // start 10, end 50 and notes 15–20 ("a") and 30–40 ("b"), mergedContent becomes
                // "ab" and both notes go.
                for (int i = 0; i < readerConfig.chapterNotes.size(); i++) {
                    ChapterNotes chapterNotes = readerConfig.chapterNotes.get(i);
                    // The loop walks a copy, so removing from chapterNotes.notes does not shift
                    // the indices being iterated.
                    List<NoteItem> items = new ArrayList<>(chapterNotes.notes);
                    if (chapterNotes.chapterNum == chapterIndex) {
                        for (int n = 0; n < items.size(); n++) {
                            NoteItem item = items.get(n);
                            if (item.altTag.equals(startTag) || item.altTag.equals(endTag)
                                    || item.startPos > start && item.endPos < end) {
                                if (!TextUtils.isEmpty(item.value)) {
                                    mergedContent = mergedContent + item.value;
                                }
                                chapterNotes.notes.remove(item);
                            }
                        }
                    }
                }
                readerConfig.actionMenuShown = false;
                // "1" saves with type 1 through NoteSaveEvent; "2" adds through NoteAddEvent. Both
                // carry the merged text of the removed notes.
                if (action.equals("1")) {
                    EventBus.getDefault().post(new NoteSaveEvent(id, selectedText, mergedContent, color, start, end, 1, remark));
                } else if (action.equals("2")) {
                    EventBus.getDefault().post(new NoteAddEvent(chapterIndex, id, color, start, end, remark, selectedText, mergedContent));
                }
            }
        });
    }

    /**
     * Classifies each gesture on ACTION_UP. A horizontal move under 50 px is a tap; larger moves
     * are drags handled by handleSwipe. Most branches return false so the WebView still gets the
     * events it needs for long press and selection.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        // Single tap to toggle toolbar, long press to select text
        webView.setOnTouchListener((v, event) -> {
            // While a turn animates, touch-down is ignored so the gesture state of the turn in
            // progress is not overwritten.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                moved = false;
                if (animating) return false;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                // The selection-menu placement reads this value as the latest touch y.
                this.scrollOffset = touchDownY;
                this.touchDownTime = System.currentTimeMillis();
                this.touchDownScrollX = webView.getScrollX();
                activity.keepScreenOn();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                moved = false;

                if (animating) return false;
                this.touchUpX = event.getX();
                this.touchUpY = event.getY();

                int dx = (int) Math.abs(touchDownX - touchUpX);
                int dy = (int) Math.abs(touchDownY - touchUpY);

                // A mostly vertical gesture counts as a drag. It becomes a fling only when it is
                // under 300 ms and still moved more than 50 px horizontally; otherwise it falls
                // through to the slow handleSwipe below.
                if (dy > dx) {
                    this.imagePending = false;
                    turnSource = 2;
                    if (System.currentTimeMillis() - this.touchDownTime < 300 && dx > 50) {
                        this.handleSwipe(this.touchDownX, this.touchUpX, true);
                        return false;
                    }
                } else if (dx >= 0 && dx < 50) {
                    // A tap. In fixed-layout books taps do nothing here.
                    this.turnSource = 1;
                    if (!this.readerView.isFixedLayout()) {
                        // A tap on an image or link marks an image as pending and notes the screen
                        // half. Any open selection menu is closed, so the tap does not also turn
                        // the page.
                        if (getHitType(v)) {
                            this.imagePending = true;
                            this.swipeRight = this.touchUpX > this.readerConfig.screenWidth / 2;
                            if (this.readerConfig.actionMenuShown) {
                                this.webView.clearSelection(true);
                                this.readerConfig.actionMenuShown = false;
                            }
                            return false;
                        } else if (!this.imagePending) {
                            // A normal tap goes to the tap zones. A tap following a long press
                            // instead marks the selection menu as open and clears the long-press
                            // flag.
                            if (!this.longPressed) {
                                this.handleTapZone(this.touchDownX, this.touchDownY);
                            } else {
                                this.readerConfig.actionMenuShown = true;
                                this.longPressed = false;
                            }
                        } else {
                            this.imagePending = false;
                        }
                    }
                    return false;
                } else {
                    // A horizontal drag of 50 px or more. While the toolbar is visible it only
                    // hides the toolbar, and a drag under 300 ms counts as a fling.
                    this.imagePending = false;
                    this.turnSource = 2;
                    if (this.readerConfig.toolbarShown) {
                        activity.toggleToolbar();
                        return false;
                    }
                    if (System.currentTimeMillis() - this.touchDownTime < 300 && dx > 50) {
                        this.handleSwipe(this.touchDownX, this.touchUpX, true);
                        return false;
                    }
                }
                // Settles the content the drag has already scrolled. Without fling, a drag under
                // half the screen snaps back.
                this.handleSwipe(this.touchDownX, this.touchUpX, false);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Any movement cancels a pending image tap. While turnSource is 1 the move is
                // consumed, so the WebView does not scroll itself.
                this.imagePending = false;
                if (this.turnSource == 1) {
                    return true;
                }
                if (turnSource == 2) {
                    touchUpX = event.getX();
                    touchUpY = event.getY();
                    float offsetX = touchDownX - touchUpX;
                    int dx = (int) Math.abs(touchDownX - touchUpX);
                    int dy = (int) Math.abs(touchDownY - touchUpY);
                    // Passing 50 px on either axis marks the gesture as moved, which the
                    // long-click listener reads.
                    if (dx > 50 || dy > 50) {
                        moved = true;
                    }
                    // The content follows the finger. With a down x of 500, scroll 720 and a
                    // finger now at 400, scrollX becomes 820.
                    webView.scrollTo((int) (touchDownScrollX + offsetX), 0);
                    return true;
                }
                return false;
            }
            return false;
        });

        // After a move the long click is consumed, so no selection starts. Otherwise it returns
        // false and the WebView begins its own selection.
        webView.setOnLongClickListener(v -> {
            if (moved) {
                longPressed = false;
            } else {
                longPressed = true;
            }
            return moved;
        });
    }

    /**
     * Returns true when the last touch hit an image, whose URL is stored for the bridge, or an
     * email, anchor or phone link with a URL, which is followed at once. Unknown and editable-text
     * hits return false.
     */
    private boolean getHitType(View v) {
        WebView wv = (WebView) v;
        WebView.HitTestResult result = wv.getHitTestResult();
        String url = result.getExtra();
        int t = result.getType();

        if (t != WebView.HitTestResult.UNKNOWN_TYPE && t != WebView.HitTestResult.EDIT_TEXT_TYPE) {
            if (t == WebView.HitTestResult.IMAGE_TYPE) {
                imageUrl = url;
                return true;
            }
            if ((t == WebView.HitTestResult.EMAIL_TYPE
                    || t == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    || t == WebView.HitTestResult.PHONE_TYPE) && url != null) {
                handleLink(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears any selection, then decides 300 ms later, once selection and menu state have settled.
     * With the toolbar hidden, the right third turns forward and the left third turns back; the
     * middle, or any tap while the toolbar is visible, toggles the toolbar. With screenWidth 1080,
     * x over 720 is next and x under 360 is previous.
     */
    private void handleTapZone(float x, float y) {
        webView.clearSelection(true);
        this.handler.postDelayed(() -> {
            if (!webView.selecting && !webView.menuShown) {
                if (x > readerConfig.screenWidth * 2 / 3 && !readerConfig.toolbarShown) {
                    if (turnSource == 1) turnToNext();
                } else if (x < readerConfig.screenWidth / 3 && !readerConfig.toolbarShown) {
                    if (turnSource == 1) turnToPrev();
                } else {
                    activity.toggleToolbar();
                }
            } else if (webView.menuShown) {
                readerConfig.actionMenuShown = false;
                webView.menuShown = false;
            }
        }, 300);
    }

    /**
     * Finishes a drag that has already scrolled the WebView. deltaX > 0 means the finger moved
     * right and asks for the previous page; < 0 asks for the next. shiftPage moves tentatively and
     * is undone when the result is out of range or the drag was too short. With screenWidth 1080,
     * a slow 400 px drag is undone and animates back; a 200 px fling turns.
     */
    private void handleSwipe(float downX, float upX, boolean fromFling) {
        float deltaX = upX - downX;

        if (deltaX > 0) {
            shiftPage(0);
            // The previous page exists. A short, non-fling drag restores the current page.
            if (currentPage > 0 && currentPage <= pageCount) {
                if ((int) Math.abs(deltaX) <= readerConfig.screenWidth / 2 && !fromFling) {
                    shiftPage(1);
                }
            } else if (chapterIndex > 1) {
                // Before the first page of a later chapter, the index is restored and the method
                // returns without scrolling.
                shiftPage(1);
                return;
            } else {
                // Before the first page of chapter 1 there is nothing earlier, so it restores and
                // scrolls back to the current page.
                shiftPage(1);
                showPage(currentPage);
                return;
            }
        } else if (deltaX < 0) {
            shiftPage(1);
            if (currentPage > 0 && currentPage <= pageCount) {
                if ((int) Math.abs(deltaX) <= readerConfig.screenWidth / 2 && !fromFling) {
                    shiftPage(0);
                }
            } else {
                // Past the last page, the index is restored and the method returns without
                // scrolling.
                shiftPage(0);
                return;
            }
        } else {
            return;
        }

        showPage(currentPage);
    }

    private void setupWebClient() {
        WebViewClient client = new WebViewClient() {
            // Hides the view until showPage scrolls to the right page and shows it again, and puts
            // the chapter title in the fragment. The fragment must be set before the first load
            // starts.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                showChapterTitle(chapterIndex);
                if (notifyPageChange) {
                    EventBus.getDefault().post(new ChapterChangedEvent(chapterIndex, true));
                }
            }

            // After a real chapter load: runs the image-alt script, scales fixed-layout pages (1
            // for a portrait phone, 0.8 otherwise), then fetches the text and measures after 300
            // ms each. The blank-page load only clears the flag.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!skipNextLoad) {
                    invokeImageAltScript();
                    if (readerView.isFixedLayout()) {
                        if (!readerConfig.isLandscape && !readerConfig.isTablet) {
                            view.loadUrl("javascript:adjustRenditionLayout(1)");
                        } else {
                            view.loadUrl("javascript:adjustRenditionLayout(0.8)");
                        }
                    }
                    fetchChapterContent();
                    scheduleMeasure(300);
                } else {
                    skipNextLoad = false;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Returning true keeps the WebView from navigating on its own; links reach handleLink
            // through the hit test instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            // Book resources are served by readerView.interceptRequest from bookPath. A null
            // result falls back to the default loading. Devices before Lollipop use the String
            // overload below.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldInterceptRequest(view, request);
                }
                String url = request.getUrl().toString();
                WebResourceResponse response = readerView.interceptRequest(readerConfig.bookPath, url, 1);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Used by devices before Lollipop to serve book resources. Newer devices are handled
            // by the request overload, so here they go straight to the default.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    WebResourceResponse response = readerView.interceptRequest(readerConfig.bookPath, url, 1);
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        };

        webView.setWebViewClient(client);
    }

    /**
     * Script dialogs are answered at once and never shown. Alerts and confirms are logged and
     * confirmed, and prompts get a fixed reply string, so page scripts never wait on the user.
     */
    private void setupChromeClient() {
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                Log.d("LOG_TAG1", "onJsAlert:" + s1);
                jsResult.confirm();
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                Log.d("LOG_TAG2", "onJsConfirm:" + s1);
                jsResult.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
                jsPromptResult.confirm("js调用了Android的方法成功啦");
                return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
            }
        };

        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Both this and loadBlankPage act only for image or fixed-page books.
     */
    public void loadBlankPageIfNeeded() {
        if (!readerView.isImageEpub() && !readerView.isFixedPage()) return;
        loadBlankPage();
    }

    /**
     * Resets to the first page and loads blank.html from the book directory. skipNextLoad is set
     * after loadUrl, relying on the finish callback arriving after this method returns.
     */
    public void loadBlankPage() {
        if (!readerView.isImageEpub() && !readerView.isFixedPage()) return;
        resetPageIndex();
        String filePath = CacheKeyUtil.getAssetPath("blank.html");
        String url = "file://" + readerConfig.bookPath + filePath;
        webView.loadUrl(url);
        skipNextLoad = true;
    }

    /**
     * Asks the page for its content size after delay ms and turns it into a page count.
     * evaluateJavascript needs KitKat, so older devices never measure. The result must be a
     * whole-number string or "null".
     */
    public void scheduleMeasure(int delay) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // In vertical mode each page shows pageHeight − 20 dp, halved in landscape. For a total of
        // 3100 and pageHeight 640, that gives ceil(3100/620) = 5 portrait pages; landscape gives
        // ceil(3100/310) = 10.
        if (layoutMode == 2) {
            handler.postDelayed(() -> {
                if (webView != null) {
                    String js = "javascript:getPageHeight()";
                    webView.evaluateJavascript(js, s -> {
                        // On a failed measurement the count falls back to one page, or one spread
                        // in landscape. applyPageCount is not called, so the page is not
                        // repositioned.
                        if (s.equals("null") || pageHeight <= 20) {
                            pageCount = readerConfig.isLandscape ? 2 : 1;
                        } else {
                            int totalHeight = Integer.parseInt(s);
                            int viewHeight = pageHeight - 20;
                            if (readerConfig.isLandscape) {
                                viewHeight = viewHeight / 2;
                            }
                            int page = (int) Math.ceil((float) totalHeight / viewHeight);
                            // A landscape count must be even so the last spread has two columns. 7
                            // becomes 8, and oddPageAdjusted records the padding.
                            if (page % 2 == 1 && readerConfig.isLandscape) {
                                page = page + 1;
                                oddPageAdjusted = true;
                            } else {
                                oddPageAdjusted = false;
                            }
                            onPageMeasured(pageLayout.getFontSize(), pageLayout.getLineHeight(), pageLayout.getFontFamily(), chapterIndex, totalHeight, viewHeight, page);
                            // Saved notes of this chapter are pushed into the page once layout is
                            // known. The JSON is wrapped in single quotes inside the script call.
                            String notesJson = buildNotesJson(readerConfig.chapterNotes, chapterIndex);
                            if (!notesJson.isEmpty() && !notesJson.equals("[]")) {
                                webView.loadUrl("javascript:initPageNote('" + notesJson + "')");
                            }
                            applyPageCount(page);

                        }
                    });
                }
            }, delay);
        } else if (layoutMode == 1 || layoutMode == 3) {
            // Horizontal modes measure the width instead. With a total of 2520 and pageWidth 360,
            // portrait gives ceil(7) = 7 pages and landscape, at 180 per column, gives 14.
            handler.postDelayed(() -> {
                if (webView != null) {
                    String js = "javascript:getPageWidth()";

                    webView.evaluateJavascript(js, s -> {
                        if (s.equals("null") || pageWidth <= 0) {
                            pageCount = readerConfig.isLandscape ? 2 : 1;
                        } else {
                            int totalWidth = Integer.parseInt(s);
                            int viewWidth = pageWidth;
                            if (readerConfig.isLandscape) {
                                viewWidth = viewWidth / 2;
                            }
                            int page = (int) Math.ceil((float) totalWidth / viewWidth);
                            if (page % 2 == 1 && readerConfig.isLandscape) {
                                page = page + 1;
                                oddPageAdjusted = true;
                            } else {
                                oddPageAdjusted = false;
                            }
                            onPageMeasured(pageLayout.getFontSize(), pageLayout.getLineHeight(), pageLayout.getFontFamily(), chapterIndex, totalWidth, viewWidth, page);
                            String notesJson = buildNotesJson(readerConfig.chapterNotes, chapterIndex);
                            if (!notesJson.isEmpty() && !notesJson.equals("[]")) {
                                webView.loadUrl("javascript:initPageNote('" + notesJson + "')");
                            }
                            applyPageCount(page);
                        }
                    });
                }
            }, delay);
        }
    }

    private void onPageMeasured(int fontSize, float lineHeight, String fontFamily, int chapterIndex, int totalSize, int viewSize, int pageCount) {}

    /**
     * For image and fixed-page books this resets to the first page, applies any explicit page and
     * reloads. For reflowable books, page 0 means deriving the page from the recorded progress.
     * For example p = 0.5 and n = 9 give round(4.9) = 5, which becomes 6 in landscape; p = 0 gives
     * round(0.4) = 0, so the first page is used.
     */
    public void jumpToPage(int navMode, int page, boolean isUserNav) {
        if (readerView.isImageEpub() || readerView.isFixedPage()) {
            resetPageIndex();
            if (page > 0) {
                currentPage = page;
            }
            reportProgress(chapterIndex);
        } else {
            this.navMode = navMode;
            this.notifyPageChange = isUserNav;
            if (page == 0) {
                this.progress = readerConfig.recordProgress;
                int physicalPage = Math.round((progress * pageCount * 5.0f + 2.0f) / 5.0f);
                if (physicalPage <= 0) {
                    currentPage = readerConfig.isLandscape ? 2 : 1;
                } else {
                    if (physicalPage % 2 == 1 && readerConfig.isLandscape) {
                        physicalPage = physicalPage + 1;
                    }
                    currentPage = physicalPage;
                }
            } else {
                currentPage = page;
            }
            updatePageOffset();
            showPage(currentPage);
        }
    }

    /**
     * pageOffset = firstPage + pages before the shown one, plus one in landscape. Portrait with
     * firstPage 100 and currentPage 3 gives 102; landscape with currentPage 4 gives 100 + 2 + 1 =
     * 103.
     */
    private void updatePageOffset() {
        if (bookmarkId == 0) return;

        int rawOffset;
        if (currentPage > 0) {
            rawOffset = readerConfig.isLandscape ? currentPage - 2 : currentPage - 1;
        } else {
            rawOffset = 0;
        }

        pageOffset = firstPage + rawOffset;
        if (readerConfig.isLandscape) {
            pageOffset++;
        }
    }

    /**
     * Records progress, closes the fragment panel and any selection, then scrolls to page.
     * Landscape divides by two to get a spread index. The zero-based index times the page size in
     * dp is converted to pixels: portrait page 3 with width 360 dp at density 3 gives 2 × 360 =
     * 720 dp, or 2160 px.
     */
    private void showPage(int page) {
        if (bookmarkId == 0) {
            // bookmarkId may have been reset to 0 by resetPageState; it is reloaded here so
            // recordProgress can set up the page range.
            bookmarkId = readerView.getTotalPages();
        }

        recordProgress(bookmarkId);
        fragment.onClose();
        webView.clearSelection(false);
        readerConfig.actionMenuShown = false;
        int pageIndex = readerConfig.isLandscape ? page / 2 : page;
        // Indices below 1 clamp to 0, so page 0, a negative page or landscape page 1 scroll to the
        // start.
        pageIndex = pageIndex < 1 ? 0 : pageIndex - 1;

        int scrollPos = 0;
        if (pageIndex > 0) {
            int totalDp = 0;
            if (layoutMode == 1 || layoutMode == 3) {
                totalDp = pageIndex * (pageWidth + 0);
            } else if (layoutMode == 2) {
                totalDp = pageIndex * (pageHeight - 20 + 0);
            }
            scrollPos = DensityUtil.dp2px(BaseApplication.instance, totalDp);
        }

        // A tap jumps. Outside vertical mode a drag animates, and any non-tap in mode 1 animates
        // too. For other sources in mode 3 no scroll is made. Vertical mode always jumps.
        if (turnSource != 1) {
            if (layoutMode != 2) {
                if (turnSource == 2 || layoutMode == 1) {
                    animateScrollTo(scrollPos);
                }
            } else {
                scrollToPosition(scrollPos);
            }
        } else {
            scrollToPosition(scrollPos);
        }
        // Re-applies the search highlight when the search hit is in this chapter and its tag is
        // still waiting.
        if (hasAltFocus && readerConfig.searchChapter == chapterIndex && !altText.isEmpty()) {
            webView.loadUrl("javascript:addAltFocus('" + altText + "')");
        }
        EventBus.getDefault().post(new ChapterChangedEvent(chapterIndex, false));
        // Undoes the hiding done in onPageStarted, now that the content is positioned.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls on the axis that matches layoutMode, without animation.
     */
    private void scrollToPosition(int pos) {
        if (webView == null) return;
        if (layoutMode == 1 || layoutMode == 3) {
            webView.scrollTo(pos, 0);
        } else if (layoutMode == 2) {
            webView.scrollTo(0, pos);
        }
    }

    /**
     * Animates the scroll from its current value to target over 250 ms along the layoutMode axis.
     * animating is true from start to end, which blocks touch-down and selection handling
     * meanwhile.
     */
    private void animateScrollTo(int target) {
        if (webView == null) return;
        ValueAnimator animator = null;
        if (layoutMode == 1 || layoutMode == 3) {
            animator = ValueAnimator.ofFloat(webView.getScrollX(), target);
        } else if (layoutMode == 2) {
            animator = ValueAnimator.ofFloat(webView.getScrollY(), target);
        }

        if (animator == null) return;

        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            if (webView != null) {
                float value = (float) animation.getAnimatedValue();
                if (layoutMode == 1 || layoutMode == 3) {
                    webView.scrollTo((int) value, 0);
                } else if (layoutMode == 2) {
                    webView.scrollTo(0, (int) value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                animating = false;
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationPause(final Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(final Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                animating = true;
                super.onAnimationStart(animation);
            }
        });
        animator.start();
    }

    /**
     * Hands the decoded image to the fragment and announces it; nothing happens when
     * readerView.loadImage returns null.
     */
    private void showImage(String url) {
        Bitmap bitmap = readerView.loadImage(url);
        if (bitmap != null) {
            fragment.onImage(bitmap);
            EventBus.getDefault().post(new BitmapEvent(true));
        }
    }

    private void invokeImageAltScript() {
        String js = "javascript:showImageAlt()";
        webView.loadUrl(js);
    }

    /**
     * Removes only the first note with this tag in the matching chapter. The loop breaks right
     * after removing, because the removal shifts the indices. notesChanged is set for the host,
     * and the page is told to drop the note's styling.
     */
    public void removeNote(int chapterIndex, String noteTag) {
        for (int i = 0; i < readerConfig.chapterNotes.size(); i++) {
            ChapterNotes chapterNotes = readerConfig.chapterNotes.get(i);
            if (chapterNotes.chapterNum == chapterIndex) {
                for (int c = 0; c < chapterNotes.notes.size(); c++) {
                    NoteItem noteItem = chapterNotes.notes.get(c);
                    if (noteItem.altTag.equals(noteTag)) {
                        chapterNotes.notes.remove(noteItem);
                        readerConfig.notesChanged = true;
                        break;
                    }
                }
            }
        }
        readerConfig.actionMenuShown = false;

        String js = "javascript:deleteNotesStyle('" + noteTag + "')";
        webView.loadUrl(js);
    }

    /**
     * styleJson is put inside single quotes in the script call, so it must not contain an
     * unescaped single quote.
     */
    public void applyNoteStyle(String styleJson) {
        readerConfig.actionMenuShown = false;
        String js = "javascript:addNotesStyle('" + styleJson + "')";
        webView.loadUrl(js);
    }

    /**
     * The list is adopted only while the current one is empty; later calls leave the existing,
     * possibly edited notes in place.
     */
    public void setNotes(List<ChapterNotes> notes) {
        if (readerConfig.chapterNotes.isEmpty()) {
            readerConfig.chapterNotes = notes;
        }
    }

    /**
     * Asks the page, after 300 ms, where the anchor in altText sits, and turns that into a page
     * number. turnSource = 1 makes showPage jump rather than animate. altText is cleared after
     * navigating, so a repeated call does nothing. A null script result leaves everything
     * unchanged.
     */
    private void gotoAltTag() {
        if (altText.isEmpty()) return;
        turnSource = 1;
        if (layoutMode == 2) {
            handler.postDelayed(() -> {
                if (webView != null) {
                    String js = "javascript:gotoPageByAltV('" + altText + "')";
                    webView.evaluateJavascript(js, s -> {
                        if (!s.equals("null")) {
                            int scrollPos = (int) Double.parseDouble(s.equals("") ? "0" : s);
                            // ceil of the position over the page height. 1900 with pageHeight 640
                            // gives ceil(3.06) = 4, or 8 in landscape. Position 0 gives the first
                            // page.
                            int page = (int) Math.ceil((float) scrollPos / (pageHeight - 20));
                            currentPage = 0;
                            if (page > 0) {
                                currentPage = readerConfig.isLandscape ? page * 2 : page;
                            } else {
                                currentPage = readerConfig.isLandscape ? 2 : 1;
                            }
                            updatePageOffset();
                            showPage(currentPage);
                            altText = "";
                        }
                    });
                }
            }, 300);
        } else if (layoutMode == 1 || layoutMode == 3) {
            handler.postDelayed(() -> {
                if (webView != null) {
                    String js = "javascript:gotoPageByAltH('" + altText + "')";
                    webView.evaluateJavascript(js, s -> {
                        if (!s.equals("null")) {
                            int scrollX = (int) Double.parseDouble(s.equals("") ? "0" : s);
                            // ceil of the x position over the page width. 1000 with pageWidth 360
                            // gives ceil(2.78) = 3, or 6 in landscape.
                            int page = (int) Math.ceil((float) scrollX / pageWidth);
                            currentPage = 0;
                            if (page > 0) {
                                currentPage = readerConfig.isLandscape ? page * 2 : page;
                            } else {
                                currentPage = readerConfig.isLandscape ? 2 : 1;
                            }
                            updatePageOffset();
                            showPage(currentPage);
                            altText = "";
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * "epubx_alt_start" and "epubx_alt_end" are marker tags. Unless focus was already applied,
     * they reload the chapter from its first page. Any other tag is an anchor: the first focused
     * call or the first call before scripts are ready reloads the chapter and returns; later calls
     * navigate with gotoAltTag.
     */
    public void handleAltTag(int navMode, String tag, boolean focus) {
        if (tag.equals("epubx_alt_end")) {
            this.navMode = navMode;
            if (altFocused) return;
        } else if (tag.equals("epubx_alt_start")) {
            this.navMode = navMode;
            if (altFocused) return;
        } else {
            pageLayout.setAltTag(tag);
            this.altText = tag;
            this.navMode = navMode;
            // A search hit. The first hit resets the scroll and reloads, and navigation then
            // follows through applyPageCount. A later, different hit clears the previous highlight
            // before navigating.
            if (focus) {
                this.hasAltFocus = focus;
                if (!tag.isEmpty()) {
                    readerConfig.searchAltTag = tag;
                }
                if (!altFocused) {
                    webView.setScrollX(0);
                    webView.setScrollY(0);
                    reportProgress(chapterIndex);
                    altFocused = true;
                    lastAltText = tag;
                    return;
                } else if (!tag.isEmpty() && !lastAltText.isEmpty() && !lastAltText.equals(tag)) {
                    webView.loadUrl("javascript:clearAltFocus('" + lastAltText + "')");
                    lastAltText = tag;
                }
            } else if (!jsReady) {
                reportProgress(chapterIndex);
                jsReady = true;
                return;
            }
            gotoAltTag();
            return;
        }

        // Reached only for the marker tags when focus was not yet applied.
        resetPageIndex();
        reportProgress(chapterIndex);
        altFocused = true;
    }

    /**
     * Within the same chapter, an anchor navigates in place and no anchor reopens at the
     * progress-derived page. Another chapter is opened through the host with a ChapterPageRange
     * carrying the anchor or page 0.
     */
    private void navigateToChapter(int targetChapter, String anchor) {
        if (targetChapter == chapterIndex) {
            if (!anchor.isEmpty()) {
                handleAltTag(5, anchor, false);
            } else {
                jumpToPage(3, 0, false);
            }
        } else {
            ChapterPageRange pageRange = new ChapterPageRange();
            if (!anchor.isEmpty()) {
                pageRange.setAnchor(targetChapter, anchor);
                activity.jumpTo(5, pageRange, false);
            } else {
                pageRange.setPage(targetChapter, 0);
                activity.jumpTo(3, pageRange, false);
            }
        }
    }

    /**
     * Splits at the last '#', keeping the '#' in the anchor: "Text/ch3.xhtml#sec2" gives target
     * "Text/ch3.xhtml" and anchor "#sec2". Document targets resolve by file name to a chapter;
     * other targets without an anchor are opened outside the book.
     */
    private void handleLink(String link) {
        if (link.isEmpty()) return;
        int anchorIndex = link.lastIndexOf("#");
        String targetChapter;
        String anchor = "";
        if (anchorIndex != -1) {
            anchor = link.substring(anchorIndex, link.length());
            targetChapter = link.substring(0, anchorIndex);
        } else {
            targetChapter = link;
        }

        int chapterNum;
        if (targetChapter.endsWith(".xhtml") || targetChapter.endsWith(".html")
                || targetChapter.endsWith(".xml") || targetChapter.endsWith(".htm")) {
            int slashIndex = targetChapter.lastIndexOf('/');
            String fileName = targetChapter.substring(slashIndex + 1, targetChapter.length());
            // The lookup takes two steps: findChapterByFile stores its result, which
            // getFoundChapter then reads. That result is zero-based, or −1 when the file is
            // unknown.
            this.readerView.findChapterByFile(fileName);
            chapterNum = this.readerView.getFoundChapter();

            if (chapterNum == -1) return;
            chapterNum = chapterNum + 1;

            // In a trial, a link past the allowed chapters goes to the host with the first locked
            // chapter number instead of navigating.
            if (this.readerConfig.isTrial && chapterNum > this.readerConfig.trialChapterCount) {
                this.activity.onTrialChapterReached(this.readerConfig.trialChapterCount + 1);
                return;
            }
        } else {
            // A non-document target with an anchor points into the current chapter.
            chapterNum = chapterIndex;
            if (anchor.isEmpty()) {
                // Phone numbers and email addresses get a tel: or mailto: scheme unless they
                // already carry one, before being posted as a LinkOpenEvent.
                if (ViewUtils.isPhoneOrEmail(targetChapter) && targetChapter.contains("@") && !targetChapter.contains("mailto:")) {
                    targetChapter = "mailto:" + targetChapter;
                } else if (ViewUtils.isPhoneOrEmail(targetChapter) && !targetChapter.contains("tel:")) {
                    targetChapter = "tel:" + targetChapter;
                }
                EventBus.getDefault().post(new LinkOpenEvent(targetChapter));
                return;
            }
        }

        navigateToChapter(chapterNum, anchor);
    }

    private void showChapterTitle(int chapterIndex) {
        String title = readerView.getChapterTitle(chapterIndex);
        // With no title, a numbered label built from the chapter index is shown instead.
        if (title.isEmpty()) {
            fragment.onText("第" + chapterIndex + "章");
        } else {
            fragment.onText(title);
        }
    }

    /**
     * Posts the current page, total and snippet for chapters numbered above 0. postPageStatistic
     * posts the same event without that check.
     */
    public void reportCurrentPage(int navMode) {
        if (chapterIndex > 0) {
            int offset = pageOffset;
            int page = currentPage;
            int total = pageCount;
            String pageText = getPageSnippet();
            boolean isUserNav = includePageText;
            EventBus.getDefault().post(new PageProgressEvent(offset, page, total, chapterIndex, pageText, isUserNav, navMode));
        }
    }

    private void postPageStatistic(int navMode) {
        String pageText = getPageSnippet();
        int offset = pageOffset;
        int page = currentPage;
        int total = pageCount;
        int chapter = chapterIndex;
        boolean isUserNav = includePageText;
        EventBus.getDefault().post(new PageProgressEvent(offset, page, total, chapter, pageText, isUserNav, navMode));
    }

    /**
     * Fetches the chapter's plain text 300 ms after load. evaluateJavascript returns a JSON value,
     * so "null" becomes "" and an empty string arrives as two quote characters, which
     * getPageSnippet checks for.
     */
    private void fetchChapterContent() {
        handler.postDelayed(() -> {
            if (webView != null) {
                String js = "javascript:getChapterContent()";
                webView.evaluateJavascript(js, s -> {
                    if (!s.equals("null")) {
                        s = EpubHtmlUtils.decodeUnicodeEscapes(s);
                    } else {
                        s = "";
                    }
                    chapterText = s;
                });
            }
        }, 300);
    }

    /**
     * Returns 30 characters taken at the position matching currentPage/pageCount. With 1000
     * characters at page 3 of 10, the start is 300 and the result is 300..330. At the last page
     * the start is 1000, so the last 30 characters are returned. Text of 30 characters or fewer is
     * returned whole, and missing text gives the chapter title, two tabs and the time.
     */
    private String getPageSnippet() {
        String text = chapterText.trim();
        if (text.isEmpty() || text.equals("\"\"")) {
            return readerView.getChapterTitle(chapterIndex) + "\t\t" + EpubHtmlUtils.getTimeText();
        }
        int total = text.length();
        int len = 30;
        float progress = (float) currentPage / pageCount;
        int start = Math.round(progress * total);
        if (total > len) {
            if (start >= 0 && start + len < total) {
                return text.substring(start, start + len);
            }
            // start + 30 equal to the length, or a negative start, gives an empty snippet.
            if (start + len > total) {
                int tailStart = total - len;
                text = text.substring(tailStart <= 0 ? 0 : tailStart, total);
            } else {
                text = "";
            }
        }
        return text;
    }

    /**
     * Must be set before the first WebView callback, since onPageStarted, showPage and
     * recordProgress call it without a null check.
     */
    public void setReaderFragment(ShareCallback fragment) {
        this.fragment = fragment;
    }

    /**
     * Clears the stored search tag and chapter and the page highlights. Resetting altFocused makes
     * the next anchor request reload the chapter again.
     */
    public void clearSearch(String unused) {
        readerConfig.searchAltTag = "";
        readerConfig.searchChapter = 0;
        webView.loadUrl("javascript:clearSearchHighLight()");
        altFocused = false;
    }

    /**
     * Stores the measured count and chooses the page for navMode, then scrolls there. Mode 5
     * scrolls through gotoAltTag instead, and unknown modes return without scrolling.
     */
    private void applyPageCount(int count) {
        pageCount = count;
        switch (navMode) {
            case 1:
                break;
            case 2:
                currentPage = pageCount;
                break;
            // Coming back from the recorded chapter into the one before it opens at its last page.
            case 3:
                if (chapterIndex == readerConfig.recordChapter - 1) {
                    currentPage = pageCount;
                }
                break;
            case 4:
                // Applies only to placeholder pages (−1 or −2) or non-zero progress: p = 0.3 with
                // 10 pages gives round(3.4) = 3, which becomes 4 in landscape.
                if (currentPage == -1 || currentPage == -2 || progress != 0.0f) {
                    int page = Math.round((progress * pageCount * 5.0f + 2.0f) / 5.0f);
                    if (page <= 0) {
                        currentPage = readerConfig.isLandscape ? 2 : 1;
                    } else {
                        if (page % 2 == 1 && readerConfig.isLandscape) {
                            page = page + 1;
                        }
                        currentPage = page;
                    }
                }
                break;
            case 5:
                if (chapterIndex == readerConfig.recordChapter - 1) {
                    currentPage = pageCount;
                } else {
                    gotoAltTag();
                    return;
                }
                break;
            default:
                return;
        }
        showPage(currentPage);
    }

    /**
     * diff uses integer division, so 15 and 14 both give 0. Spacing 1.5 adds diff·0.67 + 5,
     * spacing 2.0 or 2.5 adds diff·1.33 + 11, and anything else adds diff + 8, always on top of
     * fontSize. For fontSize 18 (diff 2) the results are 24.34, 31.66 and 28.
     */
    private float computeLineHeight(int fontSize) {
        int diff = (fontSize - 14) / 2;
        float lineHeight;
        float spacing = readerConfig.lineSpacing;
        if (spacing == 1.5f) {
            lineHeight = (float) (diff * 0.67 + 5.0);
        } else if (spacing != 2.0f && spacing != 2.5f) {
            lineHeight = diff * 1.0f + 8.0f;
        } else {
            lineHeight = (float) (diff * 1.33 + 11.0);
        }
        return lineHeight + fontSize;
    }

    /**
     * Paragraph height is diff·2.5 + 19 for spacing 2.5 and diff·0.92 + 10 otherwise. For fontSize
     * 18 that is 24 or 11.84.
     */
    private float computeParagraphHeight(int fontSize) {
        int diff = (fontSize - 14) / 2;
        float height;
        float spacing = readerConfig.lineSpacing;
        if (spacing == 1.5f || spacing == 2.0f) {
            height = (float) (diff * 0.92 + 10.0);
        } else if (spacing == 2.5f) {
            height = (float) (diff * 2.5 + 19.0);
        } else {
            height = (float) (diff * 0.92 + 10.0);
        }
        return height;
    }

    /**
     * The Hx metrics use fontSize + 2, so 16 is computed as 18. They are stored in pageLayout and,
     * unless this is the initial load, also sent to the page.
     */
    private void applyFontMetrics(boolean initialLoad, int fontSize) {
        if (webView == null) return;
        fontSize = fontSize + 2;
        float lineHeight = computeLineHeight(fontSize);
        float paragraphHeight = computeParagraphHeight(fontSize);
        pageLayout.setHxFontSize(fontSize);
        pageLayout.setHxLineHeight(lineHeight);
        pageLayout.setHxParagraphHeight(paragraphHeight);
        if (initialLoad) return;

        String js = "javascript:setHxFontLineHeight('" + lineHeight + "')";
        webView.loadUrl(js);
        js = "javascript:setHxParagraphHeight('" + paragraphHeight + "')";
        webView.loadUrl(js);
        js = "javascript:setHxFontSize('" + fontSize + "')";
        webView.loadUrl(js);
    }

    /**
     * Loads the chapter and then logs a page-read statistic. In anchor mode an empty anchor loads
     * nothing, but the statistic is still logged.
     */
    private void reportProgress(int chapterIndex) {
        if (usesAltContent) {
            String anchor = readerView.getChapterAnchor(chapterIndex);
            if (!anchor.equals("")) {
                loadChapterUrl(chapterIndex, anchor, readerConfig.isLandscape);
            }
        } else {
            loadChapterHtml(chapterIndex, readerConfig.isLandscape);
        }

        String chapterName = readerView.getChapterTitle(chapterIndex);
        MaterialRecordHolder state = readerConfig;
        BookInfo book = state.book;
        StatisticLogger.logPageRead(book.id, book.companyId, chapterIndex, readerConfig.readSessionId, book.isPurchased(), readerConfig.totalChapters, readerConfig.book.type, chapterName);
    }

    /**
     * Prefers prebuilt HTML loaded with the chapter URL as base, so relative resources resolve.
     * Otherwise the URL itself is loaded, and landscape adds "?isLand" before the anchor:
     * "ch1.xhtml#a" becomes "ch1.xhtml?isLand#a".
     */
    private void loadChapterUrl(int chapterIndex, String anchor, boolean addExtra) {
        if (webView != null) {
            String baseUrl = readerView.getChapterUrl(chapterIndex);
            String url = baseUrl + anchor;
            EPubXState state = readerConfig;
            String html = readerView.getAnchorHtml(chapterIndex, url, state.isLandscape, state.searchKeyword, pageLayout);
            if (!html.isEmpty()) {
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            } else {
                if (addExtra) {
                    url = baseUrl + "?isLand" + anchor;
                }
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Methods called by page scripts through the "imagelistner" interface.
     */
    public class ReaderJsBridge {
        /**
         * Opens an image only when a tap just hit an image and its URL contains the decoded id;
         * the pending flag is consumed, so a second call does nothing.
         */
        @JavascriptInterface
        public void openImage(String id) {
            String decoded = HtmlTextUtils.decode(id);
            if (imagePending && imageUrl.contains(decoded)) {
                showImage(imageUrl);
                imagePending = false;
            }
        }

        /**
         * Lets page scripts stop parent views from intercepting the current touch sequence.
         */
        @JavascriptInterface
        public void requestEvent(boolean disallow) {
            webView.requestDisallowInterceptTouchEvent(disallow);
        }

        /**
         * Wraps the page's body markup between a fixed XHTML header, the chapter text from
         * readerView.getPageText and closing tags, then writes it off the calling thread.
         */
        @JavascriptInterface
        public void saveHtmlPage(String document, String charset) {
            String xml = "<!--?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?-->\r\n" +
                    "<!DOCTYPE html>\r\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\">\r\n" +
                    readerView.getPageText(chapterIndex) +
                    "\r\n<body>";
            xml = xml + document;
            xml = xml + "\r\n</body>\r\n</html>";
            new HtmlSaveThread(readerConfig.bookId, chapterIndex, xml, charset).start();
        }

        /**
         * pageLoaded gates turnToNext and turnToPrev, so page turns do nothing until a page
         * reports it is ready.
         */
        @JavascriptInterface
        public void loadFinished(boolean finished) {
            pageLoaded = finished;
            jsReady = true;
        }

        /**
         * Converts the image box from dp to pixels, with the same column modulo and landscape
         * half-width shift as the selection menu. topOffset compares the top in pixels with
         * pageHeight divided by density. Only the first call after an image tap posts anything.
         */
        @JavascriptInterface
        public void showImageAlt(String src, String top, String left, String width, String height) {
            if (imagePending) {
                float density = DeviceUtil.getDisplayMetrics().density;
                float leftPx = Float.parseFloat(left) % pageWidth * density;
                if (readerConfig.isLandscape) {
                    if (oddPageAdjusted && swipeRight && pageCount == currentPage) {
                        leftPx = leftPx + pageWidth * density / 2.0f;
                    } else if (oddPageAdjusted && !swipeRight && pageCount == currentPage) {
                        leftPx = leftPx - pageWidth * density / 2.0f;
                    }
                }

                float topPx = Float.parseFloat(top) * density;
                float widthPx = Float.parseFloat(width) * density;
                float heightPx = Float.parseFloat(height) * density;
                float lineHeight = pageLayout.getLineHeight() / density;
                boolean topOffset = topPx > pageHeight / density;
                EventBus.getDefault().post(new ImageOpenEvent(src, topPx, leftPx, widthPx, heightPx, lineHeight, topOffset));
                imagePending = false;
            }
        }

        @JavascriptInterface
        public void turnPage(String direction) {
            Integer.parseInt(direction);
        }

        ReaderJsBridge() {
        }
    }

    /**
     * Carries the save arguments so writeHtmlFile runs on its own thread.
     */
    public class HtmlSaveThread extends Thread {
        int bookId;
        int chapterIndex;
        String document;
        String charset;

        public HtmlSaveThread(int bookId, int chapterIndex, String document, String charset) {
            this.bookId = bookId;
            this.chapterIndex = chapterIndex;
            this.document = document;
            this.charset = charset;
        }

        @Override
        public void run() {
            writeHtmlFile(bookId, chapterIndex, document, charset);
        }
    }

    /**
     * Replaces "epubx_<chapter>.html" in the book's directory. An unknown charset name raises an
     * IOException subclass, which is caught and printed like write failures.
     */
    private void writeHtmlFile(int bookId, int chapterIndex, String html, String charset) {
        try {
            File file = FilePaths.getBookFile(bookId, "epubx_" + chapterIndex + ".html");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), false), charset);
            writer.write(html);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflowable books always load. Image and fixed-page books load only their recorded chapter,
     * with the chapter base URL so relative resources resolve.
     */
    private void loadChapterHtml(int chapterIndex, boolean addExtraParam) {
        boolean isLocalHtml = readerView.isImageEpub() || readerView.isFixedPage();
        if (webView != null && (chapterIndex == readerConfig.recordChapter && isLocalHtml || !readerView.isImageEpub() && !readerView.isFixedPage())) {
            EPubXState state = readerConfig;
            String html = readerView.buildChapterHtml(chapterIndex, state.bookId, addExtraParam, state.searchKeyword, pageLayout);
            String url = readerView.getChapterBaseUrl(chapterIndex);
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Image and fixed-page books only: back to the first page and reload.
     */
    public void refreshPage() {
        if (!readerView.isImageEpub() && !readerView.isFixedPage()) return;

        resetPageIndex();
        reportProgress(chapterIndex);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
     * without the leading '#'.
     */
    public void setStatusBarColor(String color) {
        int c = Color.parseColor(color);
        activity.setReaderBackground(c);
    }

    public void changeFontColor2(String color) {
        if (webView == null) return;
        String js = "javascript:changeFontColor('" + color + "')";
        webView.loadUrl(js);
    }

    /**
     * Stores the base metrics in pageLayout first, so a later reload uses the same values. Scripts
     * are sent only after the initial load, and the heading-style metrics follow at fontSize + 2.
     */
    public void setFontSize2(boolean initialLoad, int fontSize) {
        if (webView == null) return;
        float lineHeight = computeLineHeight(fontSize);
        float paragraphHeight = computeParagraphHeight(fontSize);
        pageLayout.setFontSize(fontSize);
        pageLayout.setLineHeight(lineHeight);
        pageLayout.setParagraphHeight(paragraphHeight);

        if (!initialLoad) {
            String js = "javascript:setFontLineHeight('" + lineHeight + "')";
            webView.loadUrl(js);
            js = "javascript:setParagraphHeight('" + paragraphHeight + "')";
            webView.loadUrl(js);
            js = "javascript:setFontSize('" + fontSize + "')";
            webView.loadUrl(js);
        }
        applyFontMetrics(initialLoad, fontSize);
    }

    /**
     * Applies the configured font color and passes the background color to the host.
     */
    private void applyBackground(String color) {
        if (webView == null) return;
        changeFontColor2(readerConfig.fontColor);
        setStatusBarColor(color);
    }

    public void clearWebViewLayer() {
        webView.clearSelection(false);
    }

    /**
     * Uses the spacing argument rather than readerConfig.lineSpacing, and updates only the base
     * line and paragraph heights. For spacing 2.5 at fontSize 18 the values are 31.66 and 24. The
     * Hx metrics and font size are not resent.
     */
    public void setLineSpacing(float spacing) {
        if (webView == null) return;
        int fontSize = readerConfig.fontSize;
        float lineHeight;
        float paragraphHeight;
        int diff = (fontSize - 14) / 2;
        if (spacing == 1.5f) {
            lineHeight = (float) (0.67 * diff + 5.0) + fontSize;
            paragraphHeight = (float) (diff * 0.92 + 10.0);
        } else if (spacing == 2.0f) {
            lineHeight = (float) (1.33 * diff + 11.0) + fontSize;
            paragraphHeight = (float) (diff * 0.92 + 10.0);
        } else if (spacing == 2.5f) {
            lineHeight = (float) (1.33 * diff + 11.0) + fontSize;
            paragraphHeight = (float) (diff * 2.5 + 19.0);
        } else {
            lineHeight = diff * 1.0f + 8.0f + fontSize;
            paragraphHeight = (float) (diff * 0.92 + 10.0);
        }
        pageLayout.setFontSize(fontSize);
        pageLayout.setLineHeight(lineHeight);
        pageLayout.setParagraphHeight(paragraphHeight);
        String js = "javascript:setFontLineHeight('" + lineHeight + "')";
        webView.loadUrl(js);
        js = "javascript:setParagraphHeight('" + paragraphHeight + "')";
        webView.loadUrl(js);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one.
     */
    private void initHandler() {
        handler = new Handler();
    }

    public void handleNoteMenu(int type) {
        webView.setActionMode(type);
    }

    public int getCurrentChapter() {
        return chapterIndex;
    }

    /**
     * Prepares a reload. Mode 4 uses −1 as a placeholder page, so applyPageCount derives the page
     * from progress. Progress carries over only for the recorded chapter.
     */
    public void setModeAndPage(int navMode) {
        resetPage();
        this.navMode = navMode;
        currentPage = navMode == 4 ? -1 : (readerConfig.isLandscape ? 2 : 1);
        this.progress = chapterIndex == readerConfig.recordChapter ? readerConfig.recordProgress : 0.0f;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Pending delayed script calls are removed first, so none reach the WebView after it is
     * destroyed. The view is detached from its parent before destroy, and webView is nulled so the
     * null-checked methods become no-ops.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        resetReaderState();
        if (webView != null) {
            webView.clearSelection(false);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void resetReaderState() {
        this.altFocused = false;
        this.altText = "";
        this.lastAltText = "";
        resetPage();
        this.chapterIndex = 1;
        this.statTag = 1;
        this.layoutMode = 1;
        this.navMode = 3;
        this.pageLoaded = false;
        this.chapterText = "";
        this.notifyPageChange = true;
        this.jsReady = false;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setNavSource(int navSource) {
        this.turnSource = navSource;
    }

    /**
     * Types 1–3 and 5–7 set one of the WebView's generic font families; type 4 does nothing. Any
     * other type applies a custom font through the page: it resets to the first page, suppresses
     * chapter-changed events, restores search focus from the config and maps known family names to
     * page font names. It then re-measures after 3000 ms, since a new font changes the layout.
     */
    public void setFontFamily2(int type, String family) {
        if (webView == null) return;
        if (type == 1) {
            webView.getSettings().setStandardFontFamily(family);
        } else if (type == 2) {
            webView.getSettings().setFantasyFontFamily(family);
        } else if (type == 3) {
            webView.getSettings().setFixedFontFamily(family);
        } else if (type != 4) {
            if (type == 5) {
                webView.getSettings().setCursiveFontFamily(family);
            } else if (type == 6 || type == 7) {
                webView.getSettings().setSerifFontFamily(family);
            } else {
                notifyPageChange = false;
                resetPageIndex();
                String customFontName;
                if (hasAltFocus) {
                    altFocused = !readerConfig.searchKeyword.isEmpty();
                    altText = readerConfig.searchAltTag;
                    lastAltText = altText;
                }
                pageLayout.setFontFamily(family);
                boolean builtInFont = readerView.isBuiltInFont(family);
                if (builtInFont) {
                    if (family.contains("simkai") || family.contains("SIMKAI")) {
                        customFontName = "epubx_simkai";
                    } else if (family.contains("ssjt") || family.contains("SSJT")) {
                        customFontName = "epubx_simsun";
                    } else if (family.contains("simyou") || family.contains("SIMYOU")) {
                        customFontName = "epubx_simyou";
                    } else {
                        customFontName = "";
                    }
                    String js = "javascript:setFontFamily('" + customFontName + "')";
                    webView.loadUrl(js);
                } else {
                    if (family.contains("simkai") || family.contains("SIMKAI")) {
                        customFontName = "epubx_simkai";
                    } else if (family.contains("ssjt") || family.contains("SSJT")) {
                        customFontName = "epubx_simsun";
                    } else if (family.contains("simyou") || family.contains("SIMYOU")) {
                        customFontName = "epubx_simyou";
                    } else {
                        customFontName = "";
                    }
                    String js = "javascript:setFontFamily('" + customFontName + "')";
                    webView.loadUrl(js);
                }
                scheduleMeasure(3000);
            }
        }
    }

    private void resetPage() {
        resetPageState();
    }

    /**
     * Clearing bookmarkId and the range makes showPage and initPageRange reload them on the next
     * display.
     */
    private void resetPageState() {
        this.currentPage = 0;
        this.pageCount = 1;
        this.pageOffset = 0;
        this.bookmarkId = 0;
        this.firstPage = 0;
        this.lastPage = 0;
    }

    /**
     * Landscape starts at 2 because currentPage names the second column of a spread.
     */
    private void resetPageIndex() {
        resetPage();
        currentPage = readerConfig.isLandscape ? 2 : 1;
    }

    /**
     * Direction 1 moves forward and 0 moves back, by two in landscape; other values change
     * nothing. There is no bounds check, so callers check the range and undo the move when it
     * leaves it.
     */
    private void shiftPage(int direction) {
        if (bookmarkId != 0) {
            if (direction == 1) {
                pageOffset = readerConfig.isLandscape ? pageOffset + 2 : pageOffset + 1;
            } else if (direction == 0) {
                pageOffset = readerConfig.isLandscape ? pageOffset - 2 : pageOffset - 1;
            }
        }
        if (direction == 1) {
            currentPage = readerConfig.isLandscape ? currentPage + 2 : currentPage + 1;
        } else if (direction == 0) {
            currentPage = readerConfig.isLandscape ? currentPage - 2 : currentPage - 1;
        }
    }

    /**
     * 1 turns forward and 2 turns back; other values are ignored.
     */
    public void turnPage2(int direction) {
        if (direction == 1) {
            turnToNext();
        } else if (direction == 2) {
            turnToPrev();
        }
    }

    /**
     * Moves forward when the chapter is ready. Past the last page the move is undone and
     * ChapterTurnEvent direction 1 asks for the next chapter: landscape page 10 of 10 tries 12,
     * returns to 10 and posts.
     */
    private void turnToNext() {
        if (pageLoaded) {
            shiftPage(1);
            if (currentPage > 0 && currentPage <= pageCount) {
                showPage(currentPage);
            } else {
                shiftPage(0);
                EventBus.getDefault().post(new ChapterTurnEvent(chapterIndex, 1, turnSource));
            }
        }
    }

    /**
     * Before the first page the move is undone. Only chapters above 1 post ChapterTurnEvent
     * direction 2; in chapter 1 nothing happens.
     */
    private void turnToPrev() {
        if (pageLoaded) {
            shiftPage(0);
            if (currentPage > 0 && currentPage <= pageCount) {
                showPage(currentPage);
            } else {
                shiftPage(1);
                if (chapterIndex > 1) {
                    EventBus.getDefault().post(new ChapterTurnEvent(chapterIndex, 2, turnSource));
                }
            }
        }
    }

    /**
     * Night uses the configured font color on black. Day forces black text and the configured
     * background.
     */
    public void setNightMode(boolean isNight) {
        if (webView == null) return;
        if (isNight) {
            applyBackground("#000000");
            pageLayout.setNightMode(true);
        } else {
            changeFontColor2("#000000");
            setStatusBarColor(readerConfig.bgColor);
            pageLayout.setNightMode(false);
        }
    }

    /**
     * Without book-wide pages or a valid page it only posts the page event. Otherwise it loads the
     * chapter range once, reports the spread offset to the fragment and posts the event.
     */
    public void recordProgress(int bookmarkId) {
        if (bookmarkId <= 0 || currentPage <= 0) {
            reportCurrentPage(navMode);
            return;
        }
        initPageRange(bookmarkId);
        fragment.onProgress(readerConfig.isLandscape, pageOffset, bookmarkId);
        postPageStatistic(navMode);
    }

    /**
     * Runs once until resetPageState clears the range. A missing range counts as pages 1..1.
     * pageCount is only ever raised to the range size, never lowered: a range of 40..49 gives at
     * least 10.
     */
    private void initPageRange(int bookmarkId) {
        if (firstPage != 0 || lastPage != 0) return;
        ChapterPageRange range = readerView.getChapterRange(chapterIndex);
        if (range != null) {
            firstPage = range.getStartPage();
            lastPage = range.getEndPage();
        } else {
            firstPage = lastPage = 1;
        }
        this.bookmarkId = bookmarkId;
        int computedCount = lastPage - firstPage + 1;
        pageCount = computedCount > pageCount ? computedCount : pageCount;
        updatePageOffset();
    }

    /**
     * The starting progress is the saved one for the recorded chapter and 1.0 for the chapter just
     * before it, which opens at its end; any other chapter starts at 0. Screen sizes are stored in
     * dp.
     */
    private void initPageState(Context context, int chapterIndex, EPubXState state) {
        String notesJson = buildNotesJson(readerConfig.chapterNotes, this.chapterIndex);
        int recordChapter = state.recordChapter;
        float pageProgress = chapterIndex == recordChapter ? state.recordProgress
                : chapterIndex == recordChapter - 1 ? 1.0f : 0.0f;
        pageLayout = new PageLayoutInfo(state.fontSize, state.lineSpacing, state.fontFamily, state.nightMode, pageProgress, pageCount, notesJson);
        pageWidth = DensityUtil.px2dp(context, state.screenWidth);
        pageHeight = DensityUtil.px2dp(context, state.screenHeight);
        layoutMode = readerView.getLayoutMode();
        if (readerView.isFixedPage() || readerView.isImageEpub()) {
            notifyPageChange = false;
        }
    }

    /**
     * readerView.getChapterPage gives the starting page, where 0, and −1 without progress, mean
     * the first page. −1 with progress switches to mode 4, and −2 also restores the search focus
     * and tag from the config.
     */
    private void initChapter(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        this.bookmarkId = this.readerView.getTotalPages();
        if (bookmarkId > 0) {
            ChapterPageRange range = readerView.getChapterRange(chapterIndex);
            if (range != null) {
                pageCount = range.getEndPage() - range.getStartPage() + 1;
            }
        }

        progress = this.chapterIndex == readerConfig.recordChapter ? readerConfig.recordProgress : 0;
        statTag = readerConfig.statisticType;
        this.currentPage = readerView.getChapterPage(chapterIndex);
        if (currentPage == 0 || currentPage == -1 && progress == 0) {
            currentPage = readerConfig.isLandscape ? 2 : 1;
        } else if (currentPage == -1 && progress != 0) {
            navMode = 4;
        } else if (currentPage == -2) {
            navMode = 4;
            altFocused = !readerConfig.searchKeyword.isEmpty();
            hasAltFocus = altFocused;
            altText = readerConfig.searchAltTag;
            lastAltText = altText;
        }
    }

    /**
     * Only the first ChapterNotes entry for the chapter is used. A JSONException stops that
     * chapter's items but keeps those already added. With no notes the result is "[]", which
     * callers check before pushing notes to the page.
     */
    private static String buildNotesJson(List<ChapterNotes> notes, int chapterIndex) {
        JSONArray array = new JSONArray();

        for (ChapterNotes chapterNote : notes) {
            if (chapterNote.chapterNum != chapterIndex) continue;

            try {
                for (NoteItem item : chapterNote.notes) {
                    JSONObject obj = new JSONObject();
                    obj.put("noteId", item.id);
                    obj.put("noteAltTag", item.altTag);
                    obj.put("noteColor", item.color);
                    obj.put("noteStartPos", item.startPos);
                    obj.put("noteEndPos", item.endPos);
                    array.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        return array.toString();
    }
}
