/*
 * Holds one Book in a final field, fixed at construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;

public class InfoHolder {
    public final Book info;

    public InfoHolder(Book info) {
        this.info = info;
    }
}
