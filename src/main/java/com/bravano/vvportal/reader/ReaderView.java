package com.bravano.vvportal.reader;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.PageView;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;

import java.util.ArrayList;

/**
 * Reading surface contract. Chapter arguments are 1-based in the position methods but are passed
 * to the engine as 0-based.
 */
public interface ReaderView extends PageView {
    void initialize(int i, int i2);

    Bitmap loadImage(String str);

    WebResourceResponse interceptResource(String str, String str2, int i);

    void loadToc(int i, ArrayList<ChapterTitle> arrayList);

    void saveNote(String str, String str2, String str3, String str4);

    boolean isLoaded();

    void reset();

    int getChapterIndex();

    boolean containsAnchor(String str);

    void addBookmark(String str);

    ChapterPageRange locatePage(int i);

    int getChapterPages(int i);

    ChapterPageRange getChapterStartPosition(int i);

    String getPageUrl(int i);

    String getPageFileUrl(int i);

    String getChapterUrl(int i);

    String getChapterTitle(int i);

    String getPageAnchor(int i);

    String getPageText(int i);

    boolean isReady();

    /**
     * The arguments are positional; ReaderViewImpl shows what each one means.
     */
    void renderPage(String str, String str2, boolean z, boolean z2, WebView webView, int i, int i2, float f, String str3, boolean z3, int i3, boolean z4, int i4, int i5);

    String getPageHtml(int chapterIndex, int i, boolean z, String str, PageLayoutInfo pageLayoutInfo);

    String getAnchorHtml(int chapterIndex, String str, boolean z, String str2, PageLayoutInfo pageLayoutInfo);

    int paginate(int i, int i2, float f, String str, boolean z, int i3);

    void changeFontSize(int i, float f);

    void setNightMode(boolean z);

    int getTotalPages();

    int getScale();

    int getChapterCount();

    int getModelPageCount(int i);

    boolean isLandscape();

    void highlightSelection(String str);

    ChapterPageRange getPagePosition(int chapterIndex, float f);

    void jumpToPage(int i, float f);

    void release();
}
