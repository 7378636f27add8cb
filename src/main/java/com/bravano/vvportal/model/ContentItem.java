/*
 * Holds one user message and classifies its attachment. A Book instance means a single book, a VIP
 * type code means membership goods, and no attachment means a text-only message.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.util.BookTypes;

import java.io.Serializable;

/**
 * One message of the user's message list: its texts, read state, and the book or book list it
 * refers to (its attachment).
 */
public class ContentItem implements Serializable {

    public int messageId;
    /** 1 a single book, 2 a book list, 3 asks for a download, 4 asks for login. */
    public int type;
    /** 1 when opening the message counts it as read. */
    public int actionType;
    public String title;
    public String content;
    /** Link the message opens. */
    public String extra;
    /** Raw data the message carries for its action. */
    public String payload;
    /** Seconds since the epoch. */
    public long time;
    /** 2 once read. */
    public int readState;
    public BookInfo attachment;

    /** The attachment is a single book. */
    public boolean hasBook() {
        // instanceof is false for null, so a message without an attachment is not a book. It tests
        // the class rather than the type code, so a ChapterInfo attachment never counts.
        return attachment instanceof Book;
    }

    /** The attachment is VIP membership goods. */
    public boolean isVipGoods() {
        // The null check comes first because the type code is read from the attachment.
        return attachment != null && BookTypes.isVip(attachment.type);
    }

    public boolean isTextOnly() {
        return attachment == null;
    }
}
