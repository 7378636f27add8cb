/*
 * Holds the open book's state as public mutable fields. The opener fills them, and the reader, its
 * pages and its panels read and write them directly. prepareReader must run after the opener has
 * set the file, the saved place, the settings, the notes and the fonts, because it copies those
 * into the names the reader uses. applyTrial then derives the trial limit and the end page from
 * the inherited book.
 */
package com.bravano.vvportal.epubx.activity.state;

import com.bravano.vvportal.epubx.activity.model.Bookmark;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.reader.MaterialRecordHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the EPUB reader keeps about the open book, built by the book opener
 * (BookOpenPresenter) and handed to the reader and its pages and panels: the files, where the
 * reader is, the reading settings, the notes, bookmarks and contents, the trial limits and the
 * state of the reader's panels.
 */
public class EPubXState extends MaterialRecordHolder {

    // ---- files ----
    /** The folder of the reader's fonts. */
    public String rootPath;
    /** The EPUB the reader opens (set by prepareReader). */
    public String filePath;
    public String bookFilePath;
    public String epubFilePath;
    /** The folder of the open file. */
    public String bookPath;
    public String baseName;
    /** Extra book data handed to the reader with the file. */
    public String bookData;
    public String bookName;
    public int companyId;
    public int catalogId;
    public int catalogBookId;
    public int channelId;
    public int sourceType;
    public BookInfo series;
    /** How the book was opened, for the statistics. */
    public int openFrom;
    public int statisticType;
    /** Id of this reading session, for the statistics. */
    public long readSessionId = System.currentTimeMillis() / 1000;

    // ---- layout ----
    public int layoutType;
    public int pageDirection;
    public int spreadType;
    public boolean doublePage;
    public boolean doublePageDisabled;
    public boolean hasEndPage;
    public boolean pairFirstPage;
    public boolean isLandscape;
    public boolean isTablet;
    public int screenWidth;
    public int screenHeight;
    public int marginH;
    public int topBarHeight;
    public int bottomBarHeight;
    public int turnMode;

    // ---- where the reader is ----
    public int pageIndex;
    public float pageOffset;
    public int pageTotal;
    public boolean noRecord;
    public int readingChapter;
    public int totalChapters;
    public int presetChapterCount;
    /** Page counts of the chapters known before the layout is computed. */
    public ArrayList<Integer> presetPages = new ArrayList<>();
    public float chapterProgress;
    public int recordChapter;
    public float recordProgress;
    public int currentChapterNum;
    public int chapterCount;

    // ---- reading settings ----
    public int theme;
    public String fontName;
    public int fontSize;
    public int textSize;
    public float lineHeight;
    public float lineSpacing;
    public String fontFamily;
    public String fontFileName;
    public boolean nightMode;
    public int backgroundColor;
    public String bgColor;
    public String textColor;
    public String fontColor;
    public int brightness;
    public int brightnessMode;
    /** Where the reader's fonts are downloaded from. */
    public String resourceBase;
    public ArrayList<FontBean> fontList = new ArrayList<>();
    /** The same list as fontList, as the font page names it. */
    public ArrayList<FontBean> fontBeans;

    // ---- notes, bookmarks, contents ----
    public ArrayList<ChapterNotes> notes = new ArrayList<>();
    /** The notes of the book by chapter (the same list as notes). */
    public List<ChapterNotes> chapterNotes;
    public boolean notesChanged;
    public ArrayList<Bookmark> bookmarks = new ArrayList<>();
    public boolean bookmarked;
    public ArrayList<TocItem> tocItems = new ArrayList<>();
    public ArrayList<ChapterTitle> chapterTitles = new ArrayList<>();
    public ArrayList<ChapterTitle> menuChapters = new ArrayList<>();

    // ---- search ----
    public String searchKeyword = "";
    public String pendingKeyword = "";
    public String searchFocus;
    public String searchAltTag = "";
    public int searchChapter;
    public boolean searchShown;
    public boolean searchPanelShown;

    // ---- panels ----
    public boolean toolbarShown;
    public boolean progressShown;
    public boolean settingBarShown;
    public boolean actionMenuShown;
    public boolean selecting;

    // ---- access ----
    public boolean loggedIn;
    /** Only the first trialChapterCount chapters may be read. */
    public boolean isTrial;
    public int trialChapterCount;

    /**
     * Called once the files and notes are known: the reader opens the chosen file, and the lists
     * the panels use are shared.
     */
    public void prepareReader() {
        filePath = bookFilePath;
        // No path, or a bare name with no parent, gives an empty bookPath. Otherwise the folder
        // ends with a separator: /data/books/a.epub gives /data/books/.
        File parent = bookFilePath == null ? null : new File(bookFilePath).getParentFile();
        bookPath = parent == null ? "" : parent.getAbsolutePath() + File.separator;
        // These assign the same list objects, not copies, so a later change through either name
        // shows in both.
        chapterNotes = notes;
        fontBeans = fontList;
        // The opener gives the saved place and the reading settings under its own names.
        readingChapter = recordChapter = Math.max(pageIndex, 1);
        chapterProgress = recordProgress = pageOffset;
        fontFamily = fontName;
        textSize = fontSize;
        lineSpacing = lineHeight;
        // The mask drops the alpha byte, so 0xFF336699 becomes "#336699". Masking also keeps a
        // negative int to six hex digits.
        bgColor = String.format("#%06X", 0xFFFFFF & backgroundColor);
        fontColor = textColor;
        isTablet = DeviceUtil.isTablet();
        // userId is inherited from MaterialRecordHolder; 0 or below counts as logged out.
        loggedIn = userId > 0;
        // Without a book, the name, company and trial fields keep their previous values and
        // applyTrial is skipped, since it reads book without a check.
        if (book != null) {
            bookName = book.name;
            companyId = book.companyId;
            applyTrial();
        }
    }

    /**
     * Takes the trial limit from the book (as stored, or as the server last told it): an unbought
     * book open for trial shows its trialCount chapters and then the reader's end page, which
     * offers the login or the purchase.
     */
    public void applyTrial() {
        // Requires book to be set. A purchased book is never treated as a trial.
        isTrial = book.isTrial() && !book.isPurchased();
        trialChapterCount = book.trialCount;
        // EPubXPagerAdapter adds its end page only when this is true.
        hasEndPage = isTrial;
        // Example: a trial with trialCount 3 sets presetChapterCount to 3. A book that is not a
        // trial leaves presetChapterCount as it was.
        if (isTrial) {
            presetChapterCount = trialChapterCount;
        }
    }
}
