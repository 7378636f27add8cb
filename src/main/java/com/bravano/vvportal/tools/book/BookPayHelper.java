/*
 * One null-tolerant check: a null book counts as not owned.
 */
package com.bravano.vvportal.tools.book;

import com.bravano.vvportal.model.Book;

/**
 * Whether the user owns a whole book (bought, or free): then all of its lessons count.
 */
public class BookPayHelper {

    public static boolean isPurchased(Book book) {
        return book != null && (book.isPurchased() || book.isFree());
    }
}
