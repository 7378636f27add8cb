/*
 * Immutable once built; both fields are final and public.
 */
package com.bravano.vvportal.loading.state;

/**
 * A book was closed; reopen asks the loading screen to open it again.
 */
public class BookClosedEvent {
    public final int bookId;
    public final boolean reopen;

    /**
     * The one-argument form is the same as passing reopen false.
     */
    public BookClosedEvent(int bookId) {
        this.bookId = bookId;
        this.reopen = false;
    }

    public BookClosedEvent(int bookId, boolean reopen) {
        this.bookId = bookId;
        this.reopen = reopen;
    }
}
