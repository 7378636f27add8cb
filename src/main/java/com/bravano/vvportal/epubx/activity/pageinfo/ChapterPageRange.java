/*
 * Describes a target place in the book. It is built or refilled through setters that each change
 * only some fields and leave the rest as they were.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

/**
 * A place in an epub: a chapter with a page range (or one page, as start page) and an optional
 * anchor to focus. A chapter id of 0 means no place was found.
 */
public class ChapterPageRange {
    private int chapterId;
    private int startPage;
    private int endPage;
    private String anchor;

    /**
     * The chapter stays 0, so a default instance reports isInvalid() as true until a setter gives
     * it a chapter.
     */
    public ChapterPageRange() {
        this.anchor = "";
    }

    public ChapterPageRange(int chapterId, int startPage) {
        this.chapterId = chapterId;
        this.startPage = startPage;
        this.anchor = "";
    }

    /**
     * Both pages stay 0; only the chapter and the anchor carry meaning.
     */
    public ChapterPageRange(int chapterId, String anchor) {
        this.chapterId = chapterId;
        this.anchor = anchor;
    }

    public ChapterPageRange(int chapterId, int startPage, int endPage) {
        this.chapterId = chapterId;
        this.startPage = startPage;
        this.endPage = endPage;
        this.anchor = "";
    }

    /**
     * Leaves the anchor as it was, so an anchor set earlier stays with the new pages.
     */
    public void set(int chapterId, int startPage, int endPage) {
        this.chapterId = chapterId;
        this.startPage = startPage;
        this.endPage = endPage;
    }

    /**
     * Leaves endPage and the anchor unchanged.
     */
    public void setPage(int chapterId, int startPage) {
        this.chapterId = chapterId;
        this.startPage = startPage;
    }

    /**
     * Leaves both pages unchanged.
     */
    public void setAnchor(int chapterId, String anchor) {
        this.chapterId = chapterId;
        this.anchor = anchor;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * Returns the same field as getChapterId.
     */
    public int getChapterIndex() {
        return chapterId;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public String getAnchor() {
        return anchor;
    }

    public boolean isInvalid() {
        // Any id of 0 or below counts as invalid, not just 0.
        return chapterId <= 0;
    }

    /** Moves an odd start page on to the following page, the right half of a spread. */
    public void shiftForward() {
        // Neither parity nor bounds are checked here; the caller decides when the page is odd.
        startPage++;
    }

    /** Moves an odd start page back to the preceding page. */
    public void shiftBackward() {
        startPage--;
    }
}
