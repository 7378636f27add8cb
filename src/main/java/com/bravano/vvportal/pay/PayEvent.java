/*
 * Carries the id and type of a paid book or course, stored as given without any checking.
 */
package com.bravano.vvportal.pay;

/**
 * Posted when a book or course was paid for; bookId and bookType name what was bought.
 */
public class PayEvent {
    public int bookId;
    public int bookType;

    public PayEvent(int bookId, int bookType) {
        this.bookId = bookId;
        this.bookType = bookType;
    }
}
