/*
 * An immutable event built once for each selection, with every field final and assigned in the
 * constructor.
 */
package com.bravano.vvportal.epub.event;

import android.webkit.WebView;

/**
 * Posted by the reader page when text is selected: the selection, its range and where the menu
 * goes. EPubXActivity offers the selected passage for sharing; a fresh selection has no user note
 * yet, so getNote() gives null, which the share screen accepts.
 */
public class TextSelectEvent {
    private final boolean show;
    /**
     * A reference to the live view, not a copy, so any holder of the event keeps that WebView
     * reachable.
     */
    private final WebView webView;
    private final int chapterNum;
    private final String text;
    private final String range;
    /**
     * The menu position is stored with y first, matching the constructor's argument order (menuY
     * before menuX), so callers must pass y and then x.
     */
    private final int menuY;
    private final int menuX;

    public TextSelectEvent(boolean show, WebView webView, int chapterNum, String text, String range,
            int menuY, int menuX) {
        this.show = show;
        this.webView = webView;
        this.chapterNum = chapterNum;
        this.text = text;
        this.range = range;
        this.menuY = menuY;
        this.menuX = menuX;
    }

    /** The selected passage, which the share screen takes in its first slot. */
    public String getColor() {
        return text;
    }

    /** The user's own note on the selection; none exists yet. */
    public String getNote() {
        return null;
    }
}
