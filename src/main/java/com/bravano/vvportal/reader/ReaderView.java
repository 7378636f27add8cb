/*
 * Declares the reader's page view on top of PageView: opening an EPUB, sizing, rendering pages
 * into a WebView, and answering chapter, page, text, URL and table-of-contents queries. In
 * ReaderViewImpl, setViewSize must come first, since it creates the objects every other call
 * delegates to.
 */
package com.bravano.vvportal.reader;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.PageView;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;

import java.util.ArrayList;

public interface ReaderView extends PageView {
    void setViewSize(int i, int i2);

    /**
     * Opens the EPUB file. layoutType: 0 as the file declares, 1 reflowable, 2 fixed pages, 3 image
     * pages; pageDirection: 0 as the file declares, 2 pages one below the other.
     */
    void initBook(String filePath, int layoutType, int pageDirection, int spreadType);

    Bitmap loadImage(String str);

    WebResourceResponse interceptRequest(String str, String str2, int i);

    void loadToc(int i, ArrayList<ChapterTitle> arrayList);

    void saveNote(String str, String str2, String str3, String str4);

    boolean isImageEpub();

    void destroy();

    int getFoundChapter();

    boolean isBuiltInFont(String str);

    void findChapterByFile(String str);

    /**
     * In ReaderViewImpl the argument is a book-wide page and the result holds the 1-based chapter,
     * the page within it and the chapter's page count.
     */
    ChapterPageRange getPageRange(int i);

    /**
     * Chapter arguments here, in getChapterRange and in findPageRange are 1-based in
     * ReaderViewImpl.
     */
    int getChapterPageCount(int i);

    ChapterPageRange getChapterRange(int i);

    String getChapterBaseUrl(int i);

    String getChapterPath(int i);

    String getChapterUrl(int i);

    String getChapterTitle(int i);

    String getChapterAnchor(int i);

    String getPageText(int i);

    boolean isFixedPage();

    void setup(String str, String str2, boolean z, boolean z2, WebView webView, int i, int i2, float f, String str3, boolean z3, int i3, boolean z4, int i4, int i5);

    String buildChapterHtml(int chapterIndex, int i, boolean z, String str, PageLayoutInfo pageLayoutInfo);

    String getAnchorHtml(int chapterIndex, String str, boolean z, String str2, PageLayoutInfo pageLayoutInfo);

    int computeTotalPages(int i, int i2, float f, String str, boolean z, int i3);

    void applyTextSize(int i, float f);

    void startCompute(boolean z);

    int countChapters();

    int getLayoutMode();

    int getTotalPages();

    int getChapterPage(int i);

    boolean isFixedLayout();

    void setFontFamily(String str);

    ChapterPageRange findPageRange(int chapterIndex, float f);

    void applyLineSpacing(int i, float f);

    void release();
}
