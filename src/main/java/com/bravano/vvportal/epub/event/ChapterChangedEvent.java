/*
 * An immutable pair of chapter id and show flag, both fixed at construction and read back
 * unchanged.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when it starts (show) or finishes (not show) loading a chapter;
 * EPubXActivity shows or hides its progress view for the chapter being read.
 */
public class ChapterChangedEvent {
    private final int chapterId;
    private final boolean show;

    public ChapterChangedEvent(int chapterId, boolean show) {
        this.chapterId = chapterId;
        this.show = show;
    }

    public int getChapterId() {
        return chapterId;
    }

    public boolean isShow() {
        return show;
    }
}
