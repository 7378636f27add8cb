/*
 * Carries a bookmark's place as four public mutable ints, so one instance can be refilled by set()
 * and reused.
 */
package com.bravano.vvportal.epubx.activity.model;

/**
 * Where a bookmark sits: chapter, page in the chapter, page count of the book and the page in the
 * book. Filled with set() and handed to the book store to delete that bookmark.
 */
public class BookmarkPosition {
    public int chapterId;
    public int chapterPage;
    public int totalPages;
    public int bookPage;

    /**
     * Overwrites all four fields at once, so no value from an earlier position survives.
     */
    public void set(int chapterId, int chapterPage, int totalPages, int bookPage) {
        this.chapterId = chapterId;
        this.chapterPage = chapterPage;
        this.totalPages = totalPages;
        this.bookPage = bookPage;
    }
}
