/*
 * An immutable pair of book id and state; OfflineController posts state 3 when a book download
 * finishes.
 */
package com.bravano.vvportal.download.event;

/**
 * The download state of a book changed.
 */
public class BookDownloadEvent {
    public final int bookId;
    public final int state;

    public BookDownloadEvent(int bookId, int state) {
        this.bookId = bookId;
        this.state = state;
    }
}
