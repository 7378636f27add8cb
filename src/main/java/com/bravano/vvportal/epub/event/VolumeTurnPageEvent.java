/*
 * An immutable chapter number and direction code. getPosition returns the code as the poster set
 * it; for example, 2 asks for the previous page.
 */
package com.bravano.vvportal.epub.event;

/**
 * A page turn by volume key for a chapter: 1 next page, 2 previous page.
 */
public class VolumeTurnPageEvent {
    private final int chapterNum;
    private final int position;

    public VolumeTurnPageEvent(int chapterNum, int position) {
        this.chapterNum = chapterNum;
        this.position = position;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getPosition() {
        return position;
    }
}
