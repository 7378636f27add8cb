/*
 * An immutable page report, built once for each page that is shown, with every value final and
 * read back through getters.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when it shows a page: the page's number in the book and in its
 * chapter, the chapter's page count, the chapter, a text label for the page, whether the user turned
 * to it, and the navigation mode.
 */
public class PageProgressEvent {
    private final int bookPage;
    /**
     * bookPage places the page in the whole book, while currentPage and pageCount place it within
     * chapterId's chapter. A receiver can derive chapter progress as currentPage / pageCount, so
     * page 5 of 10 is half of the chapter.
     */
    private final int currentPage;
    private final int pageCount;
    private final int chapterId;
    private final String label;
    private final boolean userNav;
    private final int navMode;

    public PageProgressEvent(int bookPage, int currentPage, int pageCount, int chapterId,
            String label, boolean userNav, int navMode) {
        this.bookPage = bookPage;
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.chapterId = chapterId;
        this.label = label;
        this.userNav = userNav;
        this.navMode = navMode;
    }

    public int getBookPage() {
        return bookPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getLabel() {
        return label;
    }
}
