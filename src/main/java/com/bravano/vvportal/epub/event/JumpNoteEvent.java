/*
 * An immutable pair of a chapter id and an anchor string, set once at construction.
 * NoteListFragment posts it with a note's chapterNum and altTag when that note's row is tapped.
 */
package com.bravano.vvportal.epub.event;

/**
 * Asks EPubXActivity to jump to a note: its chapter and the note's anchor tag.
 */
public class JumpNoteEvent {
    private final int chapterId;
    private final String anchor;

    public JumpNoteEvent(int chapterId, String anchor) {
        this.chapterId = chapterId;
        this.anchor = anchor;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getAnchor() {
        return anchor;
    }
}
