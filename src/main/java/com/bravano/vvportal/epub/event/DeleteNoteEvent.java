/*
 * An immutable message: the chapter number and the tag together pick out the highlight to remove,
 * and the list position is stored with them.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted from the note dialogue when a note is deleted; the page fragment of that chapter removes
 * the note's highlight.
 */
public class DeleteNoteEvent {
    private final int chapterNum;
    private final String altTag;
    private final int itemPosition;

    public DeleteNoteEvent(int chapterNum, String altTag, int itemPosition) {
        this.chapterNum = chapterNum;
        this.altTag = altTag;
        this.itemPosition = itemPosition;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public String getAltTag() {
        return altTag;
    }
}
