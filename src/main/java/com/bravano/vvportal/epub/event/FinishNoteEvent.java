/*
 * An immutable note record whose nine values are set once in the constructor; several getters
 * return the same field under a second name, so chapter, tag, colour index and end position each
 * have two ways to be read.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted when the note editor is finished. EditNoteFragment fills it; the page fragment reads the
 * chapter and tag, EPubXActivity the whole note. The note id is the highlight colour index, and the
 * end position is stored as the note's percent.
 */
public class FinishNoteEvent {
    private final int chapterNum;
    private final int noteId;
    private final String altTag;
    private final int startPos;
    private final int endPos;
    /**
     * Colour string, stored apart from the colour index held in noteId.
     */
    private final String color;
    private final String autoNote;
    private final String userNote;
    private final boolean trueDel;

    public FinishNoteEvent(int chapterNum, int noteId, String altTag, int startPos, int endPos,
            String color, String autoNote, String userNote, boolean trueDel) {
        this.chapterNum = chapterNum;
        this.noteId = noteId;
        this.altTag = altTag;
        this.startPos = startPos;
        this.endPos = endPos;
        this.color = color;
        this.autoNote = autoNote;
        this.userNote = userNote;
        this.trueDel = trueDel;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    /**
     * Same value as getChapterNum.
     */
    public int getChapterId() {
        return chapterNum;
    }

    public String getAltTag() {
        return altTag;
    }

    /**
     * Returns the tag, the same value as getAltTag.
     */
    public String getParagraphId() {
        return altTag;
    }

    public int getColorIndex() {
        return noteId;
    }

    public int getStartOffset() {
        return startPos;
    }

    public int getPercent() {
        return endPos;
    }

    public String getColor() {
        return color;
    }

    /**
     * The automatic note text.
     */
    public String getText() {
        return autoNote;
    }

    /**
     * The text the user wrote.
     */
    public String getNote() {
        return userNote;
    }
}
