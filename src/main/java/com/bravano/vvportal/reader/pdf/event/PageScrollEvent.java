/*
 * Event carrying a single flag: true while the pdf pager scrolls, false once it stops.
 */
package com.bravano.vvportal.reader.pdf.event;

/**
 * Whether the pdf pager is being scrolled.
 */
public class PageScrollEvent {
    public final boolean scrolling;

    public PageScrollEvent(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
