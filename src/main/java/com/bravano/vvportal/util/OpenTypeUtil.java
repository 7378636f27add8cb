/*
 * Forwards the book to ViewUtils.getPayMode, so the open types are exactly the values that method
 * returns.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.model.Book;

/**
 * How a tapped book cover opens: 0 directly (free or bought), 1 via the store page (a guest
 * signs in there), 2 via the book manager, which leads to its detail and purchase.
 */
public class OpenTypeUtil {

    public static int getOpenType(Book book) {
        return ViewUtils.getPayMode(book);
    }
}
