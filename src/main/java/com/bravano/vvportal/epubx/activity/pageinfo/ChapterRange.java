/*
 * Records one chapter's span of pages, with its end derived from its start and page count.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

/**
 * Where a chapter lies in the book's page numbering: its index, its first and last page and its
 * number of pages.
 */
public class ChapterRange {
    public final int chapterIndex;
    public final int startPage;
    public final int endPage;
    public final int pageCount;

    public ChapterRange(int chapterIndex, int startPage, int pageCount) {
        this.chapterIndex = chapterIndex;
        this.startPage = startPage;
        this.pageCount = pageCount;
        // A chapter always covers at least one page. Start 10 with 5 pages ends at 14; start 10
        // with 0 pages ends at 10, while pageCount stays 0.
        this.endPage = startPage + Math.max(pageCount, 1) - 1;
    }
}
