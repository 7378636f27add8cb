/*
 * Implemented by the bookshelf page, so the main activity can drive it without knowing its class.
 */
package com.bravano.vvportal.callback;

/**
 * The bookshelf page as the main activity sees it: reload, or open a book that waited for it.
 */
public interface BookshelfCallback {

    void refresh();

    void openPendingBook(boolean flagSet, int bookId, boolean flag);
}
