/*
 * Immutable message carrying the bought book's id and its purchase type to subscribers once a
 * purchase finishes.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * A purchase of a book finished.
 */
public class BuyNotifyEvent {
    public final int bookId;
    public final int purchaseType;

    public BuyNotifyEvent(int bookId, int purchaseType) {
        this.bookId = bookId;
        this.purchaseType = purchaseType;
    }
}
