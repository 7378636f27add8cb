/*
 * Keeps the given Book in a final field, set once in the constructor.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;

public class InfoWrapper {
    public final Book info;

    public InfoWrapper(Channel status, Book info) {
        this.info = info;
    }
}
