/*
 * An immutable triple fixed at construction; the receiver reads the chapter being left, the
 * direction and the source of the turn.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when paging runs past the first or last page of its chapter. turnType
 * 1 goes to the next chapter, 2 to the previous; moveType is the page-turn source (1 locks paging until
 * the jump is done).
 */
public class ChapterTurnEvent {
    private final int chapterId;
    private final int turnType;
    private final int moveType;

    public ChapterTurnEvent(int chapterId, int turnType, int moveType) {
        this.chapterId = chapterId;
        this.turnType = turnType;
        this.moveType = moveType;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getTurnType() {
        return turnType;
    }

    public int getMoveType() {
        return moveType;
    }
}
