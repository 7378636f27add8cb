package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;

/**
 * Opens a book that was tapped in a detail or search page.
 */
public interface BookActionHandler {

    void onBookClick(Book book);
}
