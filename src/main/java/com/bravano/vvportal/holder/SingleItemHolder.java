/*
 * Stores one BookLoadEvent in a mutable field, taken from the constructor's first argument.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.multimedia.model.MediaItem2;

public class SingleItemHolder {
    public BookLoadEvent item;

    public SingleItemHolder(BookLoadEvent item, Book book, MediaItem2 lesson) {
        this.item = item;
    }
}
