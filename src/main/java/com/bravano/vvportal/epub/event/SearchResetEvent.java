/*
 * An immutable flag event; shouldClear returns the constructor's value unchanged.
 */
package com.bravano.vvportal.epub.event;

/**
 * Asks the page fragments to drop their search highlights.
 */
public class SearchResetEvent {
    private final boolean clear;

    public SearchResetEvent(boolean clear) {
        this.clear = clear;
    }

    public boolean shouldClear() {
        return clear;
    }
}
