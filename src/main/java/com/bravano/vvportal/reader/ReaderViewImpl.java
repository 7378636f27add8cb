/*
 * Maps ReaderView calls onto one ReaderContent, which holds the opened EPUB, one PageRenderer,
 * which lays out pages, and the ReaderModel, which gives page targets and totals. Calls are meant
 * to come in the order setViewSize, initBook, setup. destroy resets both objects and drops the
 * cached page-file list, while release touches only the renderer. Chapter numbers arrive 1-based
 * and are lowered by one before they reach the renderer.
 */
package com.bravano.vvportal.reader;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterRange;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;
import com.bravano.vvportal.reader.engine.PageRenderer;
import com.bravano.vvportal.reader.engine.ReaderContent;
import com.bravano.vvportal.util.HtmlTextUtils;
import com.stsepub.EpubToc;

import java.util.ArrayList;

/**
 * Delegates to ReaderContent and PageRenderer. Until setViewSize runs, most methods return neutral
 * defaults ("", 0, null or false) instead of throwing.
 */
public class ReaderViewImpl implements ReaderView {

    /**
     * The constructor registers this view with the model, and getTotalPages and getChapterPage are
     * answered by the model rather than the renderer.
     */
    private final ReaderModel model;
    private ReaderContent content = null;
    private PageRenderer renderer = null;
    /**
     * Built by the first setup call that has content and reused until destroy clears it, so later
     * setup arguments that choose pages have no effect.
     */
    private ArrayList<String> pageFiles = null;

    public ReaderViewImpl(ReaderModel model) {
        this.model = model;
        model.attachView(this);
    }

    /**
     * Scans the chapter ranges in renderer order and stops at the first one that contains page.
     * Example: chapterIndex 2, startPage 10, endPage 14 and page 12 give chapter 3, page 3 (12 -
     * 10 + 1). A null range or no match returns the default-constructed range.
     */
    @Override
    public ChapterPageRange getPageRange(int page) {
        ChapterPageRange range = new ChapterPageRange();
        if (renderer != null) {
            int count = renderer.getChapterCount();
            for (int i = 0; i < count; i++) {
                ChapterRange cr = renderer.getChapterRange(i);
                if (cr == null) return range;
                int p = cr.startPage;
                if (page >= p && page <= cr.endPage) {
                    range.set(cr.chapterIndex + 1, page - p + 1, cr.pageCount);
                    break;
                }
            }
        }
        return range;
    }

    @Override
    public boolean isBuiltInFont(String family) {
        return content != null && content.hasFont(family);
    }

    @Override
    public ChapterPageRange findPageRange(int chapter, float offset) {
        if (renderer != null) {
            int count = renderer.getPageCount(chapter - 1);
            if (count > 0) {
                // map the offset to a page number clamped to 1..count
                int p = Math.round((offset * count * 5 + 2) / 5);
                if (p < 1) p = 1;
                else if (p > count) p = count;
                return new ChapterPageRange(chapter, p, count);
            }
        }
        return null;
    }

    @Override
    public void setFontFamily(String family) {
        if (renderer != null)
            renderer.setFontFamily(family);
    }

    @Override
    public boolean isImageEpub() {
        return content != null && content.isImageEpub();
    }

    @Override
    public int getTotalPages() {
        return model.getTotalPages();
    }

    @Override
    public int getFoundChapter() {
        // Returns -1 before setViewSize instead of 0.
        return content != null ? content.getFoundChapter() : -1;
    }

    @Override
    public ChapterPageRange getChapterRange(int chapter) {
        if (renderer != null) {
            // Here the second and third constructor values are the chapter's start and end pages,
            // not a page and a count as in findPageRange.
            ChapterRange cr = renderer.getChapterRange(chapter - 1);
            if (cr != null)
                return new ChapterPageRange(chapter, cr.startPage, cr.endPage);
        }
        return null;
    }

    @Override
    public String getChapterTitle(int chapterIndex) {
        return content != null ? content.getChapterTitle(chapterIndex) : "";
    }

    @Override
    public String getChapterUrl(int chapterIndex) {
        return content != null ? content.getChapterUrl(chapterIndex) : "";
    }

    @Override
    public String getChapterAnchor(int page) {
        return content != null ? content.getPageAnchor(page) : "";
    }

    @Override
    public int getChapterPageCount(int chapter) {
        return renderer != null ? renderer.getPageCount(chapter - 1) : 0;
    }

    @Override
    public boolean isFixedPage() {
        return content != null && content.isFixedPage();
    }

    /**
     * Same call as applyTextSize; both pass size and spacing to renderer.applyTextStyle.
     */
    @Override
    public void applyLineSpacing(int textSize, float lineSpacing) {
        if (renderer != null)
            renderer.applyTextStyle(textSize, lineSpacing);
    }

    @Override
    public boolean isFixedLayout() {
        return content != null && content.isFixedLayout();
    }

    @Override
    public void onShow() {

    }

    @Override
    public int getLayoutMode() {
        // Layout mode 1 is reported before setViewSize.
        return content != null ? content.getLayoutMode() : 1;
    }

    @Override
    public int countChapters() {
        return content != null ? content.getChapterCount() : 0;
    }

    @Override
    public int getChapterPage(int chapter) {
        return model.getChapterTargetPage(chapter);
    }

    @Override
    public void setup(String pageUrl, String baseUrl, boolean horzPages, boolean adjust, WebView wv, int page, int width, float ratio, String bookFont, boolean preProcess, int bookFontId, boolean unassociated, int top, int bottom) {
        // Does nothing before setViewSize. renderer is used without a check because setViewSize
        // creates it along with content.
        if (content != null) {
            if (pageFiles == null) {
                pageFiles = new ArrayList<>();
                ArrayList<String> pages = content.getPageFiles();
                // With preProcess set and bookFontId below the page count, only the first
                // bookFontId files are kept: 20 pages and bookFontId 5 keep pages 0 to 4.
                // Otherwise the list from content is used as it is, which may be null.
                if (preProcess && pages != null && bookFontId < pages.size()) {
                    for (int i = 0; i < pages.size() && i < bookFontId; i++) {
                        String val = pages.get(i);
                        pageFiles.add(val);
                    }
                } else {
                    pageFiles = pages;
                }
            }
            // The renderer lays the chapters out in the book's layout mode.
            int chapterIdx = content.getLayoutMode();
            renderer.setContent(unassociated, content);
            renderer.render(wv, page, pageFiles, chapterIdx, horzPages, adjust, width, ratio, bookFont, top, bottom, pageUrl);
        }
    }

    @Override
    public Bitmap loadImage(String url) {
        return content != null ? content.loadImage(url) : null;
    }

    @Override
    public WebResourceResponse interceptRequest(String url, String fileName, int rid) {
        return content != null ? content.interceptResource(url, fileName, rid) : null;
    }

    @Override
    public String getChapterBaseUrl(int page) {
        // Appends the page's file name to the base URL; a null or empty name gives the bare base
        // URL. getChapterPath does the same with the file base URL.
        if (content == null) return "";
        String page_file = content.getPageFile(page);
        if (page_file == null || page_file.isEmpty())
            return content.getBaseUrl();
        return content.getBaseUrl() + page_file;
    }

    @Override
    public String getChapterPath(int page) {
        if (content == null) return "";
        String page_file = content.getPageFile(page);
        if (page_file == null || page_file.isEmpty())
            return content.getFileBaseUrl();
        return content.getFileBaseUrl() + page_file;
    }

    @Override
    public String getPageText(int page) {
        return content == null ? "" : content.getPageText(page);
    }

    @Override
    public void startCompute(boolean recompute) {
        if (renderer != null) renderer.startCompute(recompute);
    }

    @Override
    public String buildChapterHtml(int chapter, int page, boolean preRender, String tocUrl, PageLayoutInfo info) {
        return content != null ? content.getPageHtml(chapter, page, preRender, false, tocUrl, info) : "";
    }

    @Override
    public String getAnchorHtml(int chapter, String anchor, boolean preRender, String tocUrl, PageLayoutInfo info) {
        return content != null ? content.getAnchorHtml(chapter, anchor, preRender, false, tocUrl, info) : "";
    }

    @Override
    public int computeTotalPages(int bookId, int textSize, float lineSpacing, String fontFamily, boolean doublePage, int chapterCount) {
        return renderer != null ? renderer.computeTotalPages(bookId, textSize, lineSpacing, fontFamily, doublePage, chapterCount) : 0;
    }

    @Override
    public void loadToc(int bookId, ArrayList<ChapterTitle> list) {
        // Each EpubToc's text is rewritten in place. Present text is resolved and normalized;
        // missing text becomes a chapter label numbered by its position (i + 1). Titles are
        // appended to the caller's list without clearing it.
        if (content == null) return;
        ArrayList<EpubToc> toc = content.getTocList();
        if (toc != null) {
            for (int i = 0; i < toc.size(); i++) {
                EpubToc epubToc = toc.get(i);
                if (epubToc.m_szText != null) {
                    epubToc.m_szText = HtmlTextUtils.normalizeTitle(content.resolveTocText(epubToc.m_szText));
                } else
                    epubToc.m_szText = "第" + (i + 1) + "章";

                ChapterTitle title = new ChapterTitle(bookId, epubToc.m_nPlayOrder, epubToc.m_nChapter, epubToc.m_szText, epubToc.m_szAnchor, epubToc.m_nLevel);
                list.add(title);
            }
        }
    }

    @Override
    public void applyTextSize(int textSize, float lineSpacing) {
        if (renderer != null)
            renderer.applyTextStyle(textSize, lineSpacing);
    }

    @Override
    public void setViewSize(int width, int height) {
        // Width and height count only on the first call; later calls keep the existing objects,
        // even after destroy.
        if (content == null) content = new ReaderContent(width, height);
        if (renderer == null) renderer = new PageRenderer();
    }

    @Override
    public void initBook(String filePath, int layoutType, int pageDirection, int spreadType) {
        // A file that fails to open is logged as an IOException, not thrown. Before setViewSize
        // the call does nothing.
        if (content != null && !content.open(filePath, layoutType, pageDirection)) {
            com.bravano.vvportal.logs.LogFiles.logError(new java.io.IOException("EPUB not readable: " + filePath));
        }
    }

    @Override
    public void destroy() {
        // Resets both objects but keeps them, so a later setViewSize creates nothing new; clearing
        // pageFiles makes the next setup rebuild it.
        if (content != null)
            content.reset();
        if (renderer != null)
            renderer.reset();
        pageFiles = null;
    }

    @Override
    public void saveNote(String data, String fileName, String path, String time) {
        if (content != null)
            content.saveNote(data, fileName, path, time);
    }

    @Override
    public void findChapterByFile(String fileName) {
        if (content != null)
            content.findChapterByFile(fileName);
    }

    @Override
    public void release() {
        if (renderer != null)
            renderer.release();
    }

    @Override
    public void onHide() {

    }
}
