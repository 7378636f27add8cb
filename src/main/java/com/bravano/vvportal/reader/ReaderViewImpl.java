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
 * Delegates to ReaderContent and PageRenderer. Until initialize runs, most methods return neutral
 * defaults ("", 0, null or false) instead of throwing.
 */
public class ReaderViewImpl implements ReaderView {

    private final ReaderModel model;
    private ReaderContent content = null;
    private PageRenderer renderer = null;
    private ArrayList<String> pageFiles = null;

    public ReaderViewImpl(ReaderModel model) {
        this.model = model;
        // Registers with the model while the constructor is still running, so the model gets this
        // view before its fields are initialized.
        model.attachView(this);
    }

    @Override
    public ChapterPageRange locatePage(int page) {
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
    public boolean containsAnchor(String anchor) {
        return content != null && content.containsAnchor(anchor);
    }

    @Override
    public ChapterPageRange getPagePosition(int chapter, float offset) {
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
    public void highlightSelection(String style) {
        if (renderer != null)
            renderer.highlightSelection(true, -1, style);
    }

    @Override
    public boolean isLoaded() {
        return content != null && content.isLoaded();
    }

    @Override
    public int getChapterCount() {
        return model.getChapterCount();
    }

    @Override
    public int getChapterIndex() {
        return content != null ? content.getChapterIndex() : 0;
    }

    @Override
    public ChapterPageRange getChapterStartPosition(int chapter) {
        if (renderer != null) {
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
    public String getPageAnchor(int page) {
        return content != null ? content.getPageAnchor(page) : "";
    }

    @Override
    public int getChapterPages(int chapter) {
        return renderer != null ? renderer.getPageCount(chapter - 1) : 0;
    }

    @Override
    public boolean isReady() {
        return content != null && content.isReady();
    }

    @Override
    public void jumpToPage(int page, float offset) {
        if (renderer != null)
            renderer.jumpToPage(true, page, offset);
    }

    @Override
    public boolean isLandscape() {
        return content != null && content.isLandscape();
    }

    @Override
    public void onShow() {

    }

    @Override
    public int getScale() {
        return content != null ? content.getScale() : 1;
    }

    @Override
    public int getTotalPages() {
        return content != null ? content.getTotalPages() : 0;
    }

    @Override
    public int getModelPageCount(int chapter) {
        return model.getChapterPageCount(chapter);
    }

    @Override
    public void renderPage(String pageUrl, String baseUrl, boolean horzPages, boolean adjust, WebView wv, int page, int width, float ratio, String bookFont, boolean preProcess, int bookFontId, boolean unassociated, int top, int bottom) {
        if (content != null) {
            if (pageFiles == null) {
                pageFiles = new ArrayList<>();
                ArrayList<String> pages = content.getPageFiles();
                if (preProcess && pages != null && bookFontId < pages.size()) {
                    for (int i = 0; i < pages.size() && i < bookFontId; i++) {
                        String val = pages.get(i);
                        pageFiles.add(val);
                    }
                } else {
                    pageFiles = pages;
                }
            }
            // The scale value is what gets passed as the renderer's chapter index argument.
            int chapterIdx = content.getScale();
            renderer.setContent(unassociated, content);
            renderer.render(wv, page, pageFiles, chapterIdx, horzPages, adjust, width, ratio, bookFont, top, bottom, pageUrl);
        }
    }

    @Override
    public Bitmap loadImage(String url) {
        return content != null ? content.loadImage(url) : null;
    }

    @Override
    public WebResourceResponse interceptResource(String url, String fileName, int rid) {
        return content != null ? content.interceptResource(url, fileName, rid) : null;
    }

    @Override
    public String getPageUrl(int page) {
        if (content == null) return "";
        String page_file = content.getPageFile(page);
        if (page_file == null || page_file.isEmpty())
            return content.getBaseUrl();
        return content.getBaseUrl() + page_file;
    }

    @Override
    public String getPageFileUrl(int page) {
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
    public void setNightMode(boolean dark) {
        if (renderer != null) renderer.setNightMode(dark);
    }

    @Override
    public String getPageHtml(int chapter, int page, boolean preRender, String tocUrl, PageLayoutInfo info) {
        return content != null ? content.getPageHtml(chapter, page, preRender, false, tocUrl, info) : "";
    }

    @Override
    public String getAnchorHtml(int chapter, String anchor, boolean preRender, String tocUrl, PageLayoutInfo info) {
        return content != null ? content.getAnchorHtml(chapter, anchor, preRender, false, tocUrl, info) : "";
    }

    @Override
    public int paginate(int height, int paddingTop, float bookFont, String fontStyle, boolean userStyles, int direction) {
        return renderer != null ? renderer.paginate(height, paddingTop, bookFont, fontStyle, userStyles, direction) : 0;
    }

    @Override
    public void loadToc(int bookId, ArrayList<ChapterTitle> list) {
        if (content == null) return;
        ArrayList<EpubToc> toc = content.getTocList();
        if (toc != null) {
            for (int i = 0; i < toc.size(); i++) {
                EpubToc epubToc = toc.get(i);
                if (epubToc.m_szText != null) {
                    // Titles are rewritten in the shared TOC objects themselves, so repeat calls
                    // process text that has already been normalized.
                    epubToc.m_szText = HtmlTextUtils.normalizeTitle(content.resolveTocText(epubToc.m_szText));
                } else
                    epubToc.m_szText = "第" + (i + 1) + "章";

                ChapterTitle title = new ChapterTitle(bookId, epubToc.m_nPlayOrder, epubToc.m_nChapter, epubToc.m_szText, epubToc.m_szAnchor, epubToc.m_nLevel);
                list.add(title);
            }
        }
    }

    @Override
    public void changeFontSize(int position, float fontPercent) {
        if (renderer != null)
            renderer.changeFontSize(true, false, position, fontPercent);
    }

    @Override
    public void initialize(int width, int height) {
        // Objects are created lazily and only once; later sizes are ignored until the content is
        // replaced.
        if (content == null) content = new ReaderContent(width, height);
        if (renderer == null) renderer = new PageRenderer();
    }

    @Override
    public void reset() {
        if (content != null)
            content.reset();
        if (renderer != null)
            renderer.reset();
    }

    @Override
    public void saveNote(String data, String fileName, String path, String time) {
        if (content != null)
            content.saveNote(data, fileName, path, time);
    }

    @Override
    public void addBookmark(String bookmark) {
        if (content != null)
            content.addBookmark(bookmark);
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
