/*
 * An immutable pair of ints fixed in the constructor. getVisiblePageText returns the first
 * argument and getVisiblePageAudio the second, so posters must pass them in that order.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by EPubXActivity once the page count is known: the chapter on screen and the book's total
 * page count, which each page fragment records as its progress.
 */
public class ShowBookPageEvent {
    private final int visiblePageText;
    private final int visiblePageAudio;

    public ShowBookPageEvent(int visiblePageText, int visiblePageAudio) {
        this.visiblePageText = visiblePageText;
        this.visiblePageAudio = visiblePageAudio;
    }

    public int getVisiblePageText() {
        return visiblePageText;
    }

    public int getVisiblePageAudio() {
        return visiblePageAudio;
    }
}
