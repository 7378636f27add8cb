/*
 * An immutable pair of a chapter id and a focus string, fixed in the constructor, that places the
 * tapped hit in the book.
 */
package com.bravano.vvportal.epub.event;

/**
 * A tap on a search hit: its chapter and the anchor to focus.
 */
public class SearchHitClickEvent {
    private final int chapterId;
    private final String focusData;

    public SearchHitClickEvent(int chapterId, String focusData) {
        this.chapterId = chapterId;
        this.focusData = focusData;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getFocusData() {
        return focusData;
    }
}
