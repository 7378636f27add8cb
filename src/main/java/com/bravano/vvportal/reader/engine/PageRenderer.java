package com.bravano.vvportal.reader.engine;

import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.pageinfo.ChapterRange;

import java.util.ArrayList;

/**
 * Lays the chapters of an EPUB out as pages in a web view: the chapter is loaded into the view,
 * split into pages (columns as wide as the view, or screens as high as it) and turned by
 * scrolling. It keeps how many pages each chapter has, so a page of the book can be found in its
 * chapter.
 */
public class PageRenderer {

    private ReaderContent content;
    private WebView webView;
    private int pageWidth = 1;
    private boolean horizontal = true;
    private boolean nightMode;
    /** Pages of each chapter (index chapter - 1); 1 until the chapter has been laid out. */
    private final ArrayList<Integer> chapterPages = new ArrayList<>();
    private int currentChapter = 1;

    /** The content the pages come from; a new book starts with fresh page counts. */
    public void setContent(boolean unassociated, ReaderContent content) {
        if (this.content != content || unassociated) {
            chapterPages.clear();
        }
        this.content = content;
        int chapters = content.getTotalPages();
        while (chapterPages.size() < chapters) chapterPages.add(1);
    }

    public int getChapterCount() {
        return chapterPages.size();
    }

    public int getPageCount(int chapterIndex) {
        return chapterIndex >= 0 && chapterIndex < chapterPages.size() ? chapterPages.get(chapterIndex) : 0;
    }

    /** Where chapter chapterIndex (from 0) lies in the book's pages (from 1); null past the book. */
    public ChapterRange getChapterRange(int chapterIndex) {
        if (chapterIndex < 0 || chapterIndex >= chapterPages.size()) return null;
        int start = 1;
        for (int i = 0; i < chapterIndex; i++) start += chapterPages.get(i);
        return new ChapterRange(chapterIndex, start, chapterPages.get(chapterIndex));
    }

    /**
     * Shows chapter (from 1) in the web view.
     *
     * @param horzPages pages side by side (columns) rather than one below the other
     */
    public void render(WebView wv, int chapter, ArrayList<String> pageFiles, int columns, boolean horzPages,
                       boolean adjust, int width, float ratio, String bookFont, int top, int bottom, String pageUrl) {
        webView = wv;
        currentChapter = chapter;
        horizontal = horzPages;
        pageWidth = Math.max(1, width / Math.max(1, columns));
        String html = content.getPageHtml(chapter, 1, columns > 1, false, "", null);
        wv.loadDataWithBaseURL(pageUrl != null && !pageUrl.isEmpty() ? pageUrl : content.getBaseUrl(), html,
                "text/html", "UTF-8", null);
        if (nightMode) applyNightMode();
    }

    /**
     * Counts the pages of the chapter shown now from its laid-out size and stores it.
     *
     * @param height    the height of a page
     * @param direction 0 pages side by side, else one below the other
     */
    public int paginate(int height, int paddingTop, float bookFont, String fontStyle, boolean userStyles, int direction) {
        if (webView == null) return 0;
        int pages;
        if (direction == 0) {
            int contentWidth = Math.max(webView.getWidth(), computeScrollRange());
            pages = Math.max(1, (int) Math.ceil(contentWidth / (double) pageWidth));
        } else {
            int contentHeight = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
            pages = Math.max(1, (int) Math.ceil((contentHeight + paddingTop) / (double) Math.max(1, height)));
        }
        if (currentChapter >= 1 && currentChapter <= chapterPages.size()) {
            chapterPages.set(currentChapter - 1, pages);
        }
        return pages;
    }

    private int computeScrollRange() {
        return webView.getWidth() + webView.getScrollX();
    }

    /** Turns to page (from 1) of the chapter shown, offset a share of a page further. */
    public void jumpToPage(boolean animate, int page, float offset) {
        if (webView == null) return;
        int index = Math.max(0, page - 1);
        if (horizontal) {
            webView.scrollTo((int) ((index + offset) * pageWidth), 0);
        } else {
            webView.scrollTo(0, (int) ((index + offset) * webView.getHeight()));
        }
    }

    /** Marks the selected text with the style (a highlight colour) in the page's script. */
    public void highlightSelection(boolean keep, int noteId, String style) {
        if (webView == null) return;
        webView.evaluateJavascript("javascript:highlightSelection('" + escape(style) + "'," + noteId + "," + keep + ");", null);
    }

    public void setNightMode(boolean dark) {
        nightMode = dark;
        applyNightMode();
    }

    private void applyNightMode() {
        if (webView == null) return;
        String js = nightMode
                ? "document.body.style.backgroundColor='#000000';document.body.style.color='#666666';"
                : "document.body.style.backgroundColor='';document.body.style.color='';";
        webView.evaluateJavascript("javascript:" + js, null);
    }

    /** Sets the text size (percent of normal) and keeps the reader at the same share of the chapter. */
    public void changeFontSize(boolean relayout, boolean animate, int position, float fontPercent) {
        if (webView == null) return;
        webView.evaluateJavascript("javascript:document.body.style.fontSize='" + fontPercent + "%';", null);
        if (relayout) {
            jumpToPage(animate, position, 0f);
        }
    }

    /** A new book: the page counts start again. */
    public void reset() {
        chapterPages.clear();
        currentChapter = 1;
    }

    /** Lets go of the web view. */
    public void release() {
        webView = null;
        content = null;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
