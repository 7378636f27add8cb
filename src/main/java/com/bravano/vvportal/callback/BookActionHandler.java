/*
 * Implemented by the host page, which receives the tapped book in authorizeBook and decides
 * whether it opens.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;

/**
 * Opens a book that was tapped in a detail or search page, once its goods tell whether the user
 * may open it.
 */
public interface BookActionHandler {

    void authorizeBook(Book book);
}
