/*
 * Holds one Book in a mutable public field that callers can reassign.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;

public class PayInfoHolder {
    public Book info;

    public PayInfoHolder(Book info) {
        this.info = info;
    }
}
