/*
 * An immutable action code plus a chapter number. The action picks one of the listed behaviours
 * and the chapter names the page it applies to; for example, action 3 with chapter 4 refreshes
 * chapter 4 and blanks the others.
 */
package com.bravano.vvportal.epub.event;

/**
 * Tells the page fragments what to do with their page's audio: 1 blank the chapter's page if
 * needed, 2 refresh it, 3 refresh it and blank every other chapter.
 */
public class SwitchWebviewAudioEvent {
    private final int action;
    private final int chapterNum;

    public SwitchWebviewAudioEvent(int action, int chapterNum) {
        this.action = action;
        this.chapterNum = chapterNum;
    }

    public int getAction() {
        return action;
    }

    public int getChapterNum() {
        return chapterNum;
    }
}
