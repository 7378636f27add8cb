/*
 * setContent and render hand over the content, the hidden web view and the style. startCompute
 * then tries counts stored in SharedPreferences under a key made of every style setting. Without
 * them, chapters are laid out one at a time: measureNext loads chapter measured.size() + 1,
 * MeasureClient.onPageFinished reads its scroll size, pagesOf turns that into pages, and
 * measureNext goes on until chapterLimit chapters are counted. A generation number, bumped by
 * every cancel, and a tag written into each loaded page let the answers of an abandoned run be
 * dropped.
 */
package com.bravano.vvportal.reader.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.epub.event.ComputeEvent;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterRange;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;
import com.bravano.vvportal.epubx.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Counts the pages of an EPUB for a given text style and screen: each chapter is laid out, as
 * the reader lays it out, in a web view kept out of sight, and its laid-out size gives its page
 * count (columns as wide as the page, or screens as high as it). The counts are kept per style,
 * so a style used before is known at once. When all chapters are counted, a ComputeEvent tells
 * the reader the book's page total; a page of the book can then be found in its chapter.
 */
public class PageRenderer {

    private static final String PREFS = "epubx_page_counts";

    private ReaderContent content;
    private WebView webView;
    /** The counts are not kept across runs (a preview). */
    private boolean previewMode;
    private int bookId;
    /**
     * 1 lays pages across as columns; 2 stacks them downward, so pagesOf divides by height instead
     * of width.
     */
    private int layoutMode = 1;
    private boolean doublePage;
    private int textSize;
    private float lineSpacing;
    private String fontFamily = "";
    /** Page size in dp (CSS pixels). */
    private int width;
    private int height;
    /** How many chapters are counted (the book's, or the preset count of a book with an end page). */
    private int chapterLimit;
    /** Pages of each chapter (index chapter - 1) for the current style; empty until known. */
    private final ArrayList<Integer> chapterPages = new ArrayList<>();
    /** The counts made so far by a running computation. */
    private final ArrayList<Integer> measured = new ArrayList<>();
    /**
     * True from the start of a measuring run until its last chapter is counted or cancel runs;
     * onPageFinished ignores every load while it is false.
     */
    private boolean computing;
    /** Tells the answers of an abandoned computation from those of the running one. */
    private int generation;

    /** The content the pages come from. */
    public void setContent(boolean previewMode, ReaderContent content) {
        this.previewMode = previewMode;
        this.content = content;
    }

    /**
     * The reader hands over the web view to lay chapters out in, and the style and size of its
     * pages.
     */
    public void render(WebView wv, int bookId, ArrayList<String> pageFiles, int layoutMode, boolean doublePage,
                       boolean doublePageDisabled, int textSize, float lineSpacing, String fontFamily, int width,
                       int height, String bookData) {
        this.bookId = bookId;
        this.layoutMode = layoutMode;
        // A spread is used only when asked for and not disabled; pagesOf then halves the page
        // width and rounds each chapter up to an even count.
        this.doublePage = doublePage && !doublePageDisabled;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        this.fontFamily = fontFamily == null ? "" : fontFamily;
        this.width = width;
        this.height = height;
        // The number of chapter files handed over here is how many chapters are measured, until
        // computeTotalPages sets it again.
        this.chapterLimit = pageFiles != null ? pageFiles.size() : 0;
        // Settings and MeasureClient are applied only when a different web view arrives, so
        // repeated render calls with the same view keep its client.
        if (webView != wv) {
            webView = wv;
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new MeasureClient());
        }
    }

    public int getChapterCount() {
        return chapterPages.size();
    }

    public int getPageCount(int chapterIndex) {
        return chapterIndex >= 0 && chapterIndex < chapterPages.size() ? chapterPages.get(chapterIndex) : 0;
    }

    /** Where chapter chapterIndex (from 0) lies in the book's pages (from 1); null past the counted chapters. */
    public ChapterRange getChapterRange(int chapterIndex) {
        if (chapterIndex < 0 || chapterIndex >= chapterPages.size()) return null;
        int start = 1;
        // The start is 1 plus the pages of all earlier chapters: counts [4, 6, 3] put chapter
        // index 2 at start 11, with 3 pages.
        for (int i = 0; i < chapterIndex; i++) start += chapterPages.get(i);
        return new ChapterRange(chapterIndex, start, chapterPages.get(chapterIndex));
    }

    /**
     * Takes the style the pages are counted for and gives the book's page total when the counts
     * of that style are known (0 when they must be computed, see startCompute).
     */
    public int computeTotalPages(int bookId, int textSize, float lineSpacing, String fontFamily, boolean doublePage,
                                 int chapterCount) {
        this.bookId = bookId;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        this.fontFamily = fontFamily == null ? "" : fontFamily;
        this.doublePage = doublePage;
        this.chapterLimit = chapterCount;
        // Cleared first, so the chapter queries answer nothing until stored counts load or a
        // computation ends.
        chapterPages.clear();
        return loadCounts() ? total(chapterPages) : 0;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily == null ? "" : fontFamily;
    }

    public void applyTextStyle(int textSize, float lineSpacing) {
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Counts the pages of every chapter for the current style; a ComputeEvent brings the total.
     * Counts already known for the style are reported at once. With recompute a computation that
     * is running starts over (the style changed under it).
     */
    public void startCompute(boolean recompute) {
        if (computing && !recompute) return;
        // Every start bumps the generation, so the answers of any earlier run are dropped even
        // when stored counts end this call.
        cancel();
        if (loadCounts()) {
            EventBus.getDefault().post(new ComputeEvent(total(chapterPages)));
            return;
        }
        // Without a web view, content, chapters or page size, no run starts and no ComputeEvent is
        // posted.
        if (webView == null || content == null || chapterLimit <= 0 || width <= 0 || height <= 0) return;
        computing = true;
        measured.clear();
        measureNext(generation);
    }

    private void measureNext(int gen) {
        if (!computing || gen != generation || webView == null) return;
        // Once every chapter is counted, the new counts replace chapterPages in one step, are
        // stored for the style, and their sum is posted.
        if (measured.size() >= chapterLimit) {
            computing = false;
            chapterPages.clear();
            chapterPages.addAll(measured);
            saveCounts();
            EventBus.getDefault().post(new ComputeEvent(total(chapterPages)));
            return;
        }
        int chapter = measured.size() + 1;
        // textSize is in pixels while the page is laid out in CSS pixels, so it is converted to dp
        // first.
        int fontSize = DensityUtil.px2dp(webView.getContext(), textSize);
        PageLayoutInfo info = new PageLayoutInfo(fontSize, lineSpacing, fontFamily, false, 0f, 1, "[]");
        String html = content.getPageHtml(chapter, bookId, doublePage, false, "", info);
        // The document carries the run and chapter it was loaded for.
        html = html + "<script>window.measureTag='" + gen + ":" + chapter + "';</script>";
        webView.loadDataWithBaseURL(content.getChapterUrl(chapter), html, "text/html", "UTF-8", null);
    }

    /** Pages of the chapter laid out now, from its laid-out size (CSS pixels). */
    private int pagesOf(String size) {
        // Example: layout 1 with a spread and width 800 gives pages 400 wide; a laid-out width of
        // 1900 gives ceil(4.75) = 5, which is raised to 6 below.
        int pageSize = layoutMode == 2 ? height : (doublePage ? width / 2 : width);
        int laidOut;
        try {
            // Quotes are stripped before parsing; anything that can't be parsed counts as 0, and
            // so as one page.
            laidOut = (int) Double.parseDouble(size.replace("\"", ""));
        } catch (NumberFormatException e) {
            laidOut = 0;
        }
        // Every chapter gets at least one page, even when empty, and pageSize is held at 1 or more
        // so the division never fails.
        int pages = Math.max(1, (int) Math.ceil(laidOut / (double) Math.max(1, pageSize)));
        // A spread shows two pages, so a chapter ends on a whole spread.
        if (doublePage && layoutMode != 2 && pages % 2 == 1) pages++;
        return pages;
    }

    private static int total(ArrayList<Integer> counts) {
        int sum = 0;
        for (int c : counts) sum += c;
        return sum;
    }

    private String styleKey() {
        // Every setting that changes the count is in the key, so a change finds no stored counts
        // rather than stale ones; loadCounts also checks chapterLimit against the stored length.
        return bookId + "|" + width + "x" + height + "|" + layoutMode + "|" + textSize + "|" + lineSpacing + "|"
                + fontFamily + "|" + doublePage + "|" + chapterLimit;
    }

    /** The counts kept for the current style, into chapterPages; false when there are none. */
    private boolean loadCounts() {
        // Previews are never read from or written to the preferences; a missing page size or
        // chapter count also means no counts.
        if (previewMode || width <= 0 || height <= 0 || chapterLimit <= 0) return false;
        SharedPreferences prefs = BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(styleKey(), null);
        if (stored == null) return false;
        String[] parts = stored.split(",");
        // A stored list of another length, or any entry that is not a number, counts as absent,
        // and the chapters are measured again.
        if (parts.length != chapterLimit) return false;
        ArrayList<Integer> counts = new ArrayList<>();
        try {
            for (String part : parts) counts.add(Integer.parseInt(part));
        } catch (NumberFormatException e) {
            return false;
        }
        chapterPages.clear();
        chapterPages.addAll(counts);
        return true;
    }

    private void saveCounts() {
        if (previewMode) return;
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < chapterPages.size(); i++) {
            if (i > 0) value.append(',');
            value.append(chapterPages.get(i));
        }
        BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(styleKey(), value.toString()).apply();
    }

    /** Any running computation stops; its answers are dropped. */
    private void cancel() {
        computing = false;
        generation++;
        if (webView != null) webView.stopLoading();
    }

    /** A new book: the counts start again and the content and web view are let go. */
    public void reset() {
        cancel();
        chapterPages.clear();
        measured.clear();
        // Unlike release, reset also drops the counts and both references, so setContent and
        // render must come again before the next computation.
        webView = null;
        content = null;
    }

    /** The reader lets go of its pages (closing, or before a new style): the computation stops. */
    public void release() {
        cancel();
    }

    /** Serves the book's files to the hidden web view and measures each chapter once it is laid out. */
    private class MeasureClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            ReaderContent c = content;
            WebResourceResponse response = c != null ? c.interceptResource(null, request.getUrl().toString(), 0) : null;
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!computing) return;
            // Fixed now, before the asynchronous script runs, so the answer stays tied to the run
            // and chapter of this load.
            final int gen = generation;
            final int chapter = measured.size() + 1;
            String size = layoutMode == 2 ? "document.body.scrollHeight" : "document.body.scrollWidth";
            // The loaded page answers with its size only while its tag names this run and chapter;
            // a page still loading for an older run or chapter answers null.
            String js = "window.measureTag === '" + gen + ":" + chapter + "' ? " + size + " : null";
            view.evaluateJavascript(js, value -> {
                // Checked again here because the answer arrives later: a run that was cancelled,
                // restarted or already past this chapter ignores it.
                if (!computing || gen != generation || measured.size() + 1 != chapter) return;
                // A null answer is not counted; the chapter waits for the load that carries its
                // tag.
                if (value == null || "null".equals(value)) return;
                measured.add(pagesOf(value == null ? "" : value));
                measureNext(gen);
            });
        }
    }
}
