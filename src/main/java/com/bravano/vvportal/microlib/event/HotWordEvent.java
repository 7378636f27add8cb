/*
 * Carries whether a keyword was added and the page number; the constructor sets both.
 */
package com.bravano.vvportal.microlib.event;

/**
 * Posted when a search keyword was added to the history; the saved lists are reloaded on it.
 */
public class HotWordEvent {
    public boolean added;
    public int page;

    public HotWordEvent(boolean added, int page) {
        this.added = added;
        this.page = page;
    }
}
