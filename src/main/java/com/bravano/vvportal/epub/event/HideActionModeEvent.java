/*
 * An immutable event whose chapter number is fixed at construction and picks out which chapter's
 * page the request is meant for.
 */
package com.bravano.vvportal.epub.event;

/**
 * Asks the page fragment of a chapter to drop its text selection layer.
 */
public class HideActionModeEvent {
    private final int chapterNum;
    private final boolean hide;

    public HideActionModeEvent(int chapterNum, boolean hide) {
        this.chapterNum = chapterNum;
        this.hide = hide;
    }

    public int getChapterNum() {
        return chapterNum;
    }
}
