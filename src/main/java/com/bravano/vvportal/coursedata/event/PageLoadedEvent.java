/*
 * An immutable value: all three fields are final and are set once in the constructor.
 */
package com.bravano.vvportal.coursedata.event;

/**
 * The text of a course card page once read: its index and the html of the page and of the facing page
 * (null when absent or unreadable).
 */
public class PageLoadedEvent {
    public final int pageIndex;
    public final String firstPage;
    public final String secondPage;

    public PageLoadedEvent(int pageIndex, String firstPage, String secondPage) {
        this.pageIndex = pageIndex;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
    }
}
