/*
 * An immutable message naming the chapter and highlight tag of the note whose editing was
 * abandoned, plus the deletion flag.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted when the note editor is closed without saving. trueDel says the note was deleted, and the
 * page fragment of that chapter then removes its highlight.
 */
public class CancelEditNoteEvent {
    private final int chapterNum;
    /**
     * Tag of the note's highlight within that chapter, which the page fragment matches.
     */
    private final String altTag;
    private final boolean trueDel;

    public CancelEditNoteEvent(int chapterNum, String altTag, boolean trueDel) {
        this.chapterNum = chapterNum;
        this.altTag = altTag;
        this.trueDel = trueDel;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public String getAltTag() {
        return altTag;
    }

    public boolean isTrueDel() {
        return trueDel;
    }
}
