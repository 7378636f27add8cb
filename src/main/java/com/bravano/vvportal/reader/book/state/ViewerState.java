/*
 * Holds the whole state of an open page book viewer, shared by reference among its activity,
 * pages, toolbar, search and media service. prepareViewer fills the layout fields from the screen
 * size and the book, and sets the start page from lastPage. applyTrial then limits pageCount for
 * unbought trial books. The page fragments decode pagePathFormat files for pages 1..pageCount at
 * pageWidth × pageHeight, and the toolbar reads bookmarks, autoPlay and mediaPaused from it.
 */
package com.bravano.vvportal.reader.book.state;

import android.graphics.Point;

import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.viewer.questionbank.data.bean.AnswerRecord;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The state of a page book viewer (pdf-like books): the book and its files, the pages, spread and
 * zoom state, the search, the page media and the question bank. The book, its ids and the reading
 * record come from MaterialRecordHolder. Shared by the viewer's activity, pages, toolbar, search
 * and media service.
 */
public class ViewerState extends MaterialRecordHolder {
    /** The user's answers, by question id. */
    public HashMap<String, AnswerRecord> answerMap;
    /** Page of the link audio being played. */
    public int audioPageNo;
    /** Play the book's media when it opens. */
    public boolean autoPlay;
    /** The user switched the background music off. */
    public boolean bgmClosed;
    public File bookFile;
    public String bookIdentifier;
    /** The book being searched. */
    public BookInfo bookInfo;
    public int bookNo;
    public String bookPath;
    public int bookType;
    /** Bookmarked page ids. */
    public ArrayList<Integer> bookmarks;
    public ArrayList<TocItem> catalog;
    public int catalogBookId;
    public int categoryId;
    public int companyId;
    /** The cover is shown alone in spread mode. */
    public boolean coverSinglePage;
    public int currentPage;
    public boolean excludeLast;
    public String fileName;
    /** Left page of the spread on screen. */
    public int firstPage;
    public boolean fitWidth;
    public boolean fixedFlagEnabled;
    public float focusX;
    public float focusY;
    public boolean forcePortrait;
    /** Link highlight styles of the book, by kind of link. */
    public HashMap<Integer, HighlightStyle> highlightStyles;
    /** Highlight data by page id. */
    public HashMap<Integer, String> highlights;
    public boolean ignoreScale;
    /** A page flip of the zoom view is being animated. */
    public boolean isAnimating;
    public boolean isRestoring;
    public boolean isSpreadMode;
    public boolean isTrial;
    public boolean isUpDownMode;
    /** Search keyword. */
    public String keyword;
    public boolean landscapeCover;
    public int lastLayout;
    /**
     * The start page the reading record gives; prepareViewer raises it to at least 1.
     */
    public int lastPage;
    public int layoutMode;
    public int leftRightFlag;
    /** 0 starts link audio over after the last one. */
    public int linkAudioLoop;
    /** Play state to restore for the page media. */
    public int mediaPage;
    /** Ids of the pages that carry media. */
    public ArrayList<Integer> mediaPages;
    public boolean mediaPaused;
    public boolean menuOpen;
    public boolean needLogin;
    public boolean noRecord;
    public float offsetX;
    public float offsetY;
    public int openMode;
    public int orientationMode;
    /** 0 starts the outside audio source over at its end. */
    public int outsideUrlLoop;
    /**
     * The pages that may be shown, set by applyTrial; page fragments skip any page above it.
     */
    public int pageCount;
    public int pageCountShown;
    /**
     * The book's page total before the trial limit; applyTrial reads it, so it must be set first.
     */
    public int pageDisplay;
    /** Question results by page. */
    public HashMap<Integer, Boolean> pageFlags;
    public float pageHeight;
    public int pageIndex;
    public int pageLayoutA;
    public int pageLayoutB;
    /** The links of the book's pages (its links file), by page id; the media service plays from them. */
    public HashMap<Integer, PageLinks> pageLinks = new HashMap<>();
    public float pageLeft;
    public int pageMin;
    public float pageOffset;
    /** Format of a page image path, with the page number as argument. */
    public String pagePathFormat;
    public boolean pageSizeFits;
    public float pageTop;
    public boolean pageTurnEnabled;
    /**
     * Set to the screen width by prepareViewer; pages are decoded at this width.
     */
    public float pageWidth;
    public String pdfDownloadUrl;
    public float pivotX;
    public float pivotY;
    public int playingPageId;
    public ArrayList<QuestionObj> questionBank;
    /** Stored answers by question id. */
    public HashMap<Integer, String> questionResults;
    public int savedPage;
    public float scale;
    public boolean scrolled;
    /** Where the zoomed page is scrolled to, in zoomed pixels. */
    public float scrollX;
    public float scrollY;
    public boolean searchPanelShown;
    public boolean searchVisible;
    /** Right page of the spread on screen. */
    public int secondPage;
    /** The series the book belongs to. */
    public BookInfo series;
    public int sourceType;
    public boolean toolBarOpen;
    public int totalPages;
    public int trialPage;
    public int upDownFlag;
    /** The user's saved reader states, by key. */
    public HashMap<String, String> userState;
    public float viewHeight;
    public int viewSource;
    public float viewWidth;
    public float viewportHeight;
    public boolean zoomEnabled;
    public boolean zoomLocked;
    /** Zoom steps a double tap cycles through. */
    public float[] zoomScales;

    /**
     * Called by the book opener once the book's record is read: the pages to show and where their
     * files are, the page and view sizes for a screen of the given size, the start page and the
     * trial limit.
     */
    public void prepareViewer(Point screen) {
        // book must already be set, or this line throws.
        bookType = book.bookType;
        // The page images are unpacked into the book's folder as 1.jpg, 2.jpg ...
        pagePathFormat = new File(bookPath, "%d.jpg").getAbsolutePath();
        // A tablet shows two facing pages side by side; pageWidth is then the width of the spread.
        isSpreadMode = DeviceUtil.isTablet();
        // All sizes start at the full screen and scale at 1, the unzoomed page.
        viewWidth = screen.x;
        viewHeight = screen.y;
        viewportHeight = screen.y;
        pageWidth = screen.x;
        pageHeight = screen.y;
        scale = 1f;
        // Pages count from 1, as the reading record counts them; the start page is the first shown.
        savedPage = currentPage = firstPage = Math.max(1, lastPage);
        // applyTrial reads book and pageDisplay, so pageDisplay must hold the page total before
        // prepareViewer runs.
        applyTrial();
    }

    /**
     * Takes the trial limit from the book (as stored, or as the server last told it): an unbought
     * book open for trial shows its trialCount pages and then trialPage, which is masked; the
     * pages after it are not shown.
     */
    public void applyTrial() {
        // A trial book that is purchased is shown in full.
        isTrial = book.isTrial() && !book.isPurchased();
        trialPage = book.trialCount + 1;
        // With trialCount 5, trialPage is 6: a 100-page trial book gets pageCount 6, while a
        // 4-page book keeps 4.
        pageCount = isTrial ? Math.min(pageDisplay, trialPage) : pageDisplay;
    }

    /** The book offers its PDF file for download. */
    public boolean isDownloadAllowed() {
        // A null or empty URL means no download.
        return pdfDownloadUrl != null && !pdfDownloadUrl.isEmpty();
    }
}
