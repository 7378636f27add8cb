/*
 * An immutable page request: all seven constructor arguments are final, and receivers read the
 * chapter, page, anchor, mode and the two flags through getters.
 */
package com.bravano.vvportal.epub.event;

/**
 * Asks the page fragments to show a page of a chapter: the page (itemPos), the anchor to focus
 * (markTitle), the book's total page count, the navigation mode (mark), whether the user asked for
 * it (fromScroll) and whether it comes from a search or note, whose anchor is then focused (fromNote).
 */
public class TurnPageEvent {
    private final int chapterNum;
    private final int itemPos;
    private final String markTitle;
    private final int totalPages;
    private final int mark;
    private final boolean fromScroll;
    private final boolean fromNote;

    /**
     * Argument order matters here. mark follows totalPages, and the booleans come as fromScroll
     * then fromNote, so swapping either pair silently changes the meaning.
     */
    public TurnPageEvent(int chapterNum, int itemPos, String markTitle, int totalPages, int mark,
            boolean fromScroll, boolean fromNote) {
        this.chapterNum = chapterNum;
        this.itemPos = itemPos;
        this.markTitle = markTitle;
        this.totalPages = totalPages;
        this.mark = mark;
        this.fromScroll = fromScroll;
        this.fromNote = fromNote;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getItemPos() {
        return itemPos;
    }

    public String getMarkTitle() {
        return markTitle;
    }

    public int getMark() {
        return mark;
    }

    public boolean isFromScroll() {
        return fromScroll;
    }

    public boolean isFromNote() {
        return fromNote;
    }
}
