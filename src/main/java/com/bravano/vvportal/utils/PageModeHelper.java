/*
 * Either value set to single page is enough for single-page reading; for example, bookMode 0 with
 * storedMode 1 gives true.
 */
package com.bravano.vvportal.utils;

/**
 * Decides the page mode of a book from its two mode values (as set on the book and as stored).
 */
public class PageModeHelper {

    /** Mode value of single-page reading. */
    private static final int SINGLE_PAGE = 1;

    public static boolean isSinglePage(int bookMode, int storedMode) {
        return bookMode == SINGLE_PAGE || storedMode == SINGLE_PAGE;
    }
}
