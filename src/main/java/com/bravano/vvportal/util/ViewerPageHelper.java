/*
 * Picks the page number a viewer reports from its ViewerState, preferring the first page of the
 * shown spread.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.reader.book.state.ViewerState;

/**
 * The page a viewer is on, as questions and links count it.
 */
public class ViewerPageHelper {

    /**
     * The first page of the spread shown; with a single cover the cover spread is page 0 and
     * a spread's first page is its left one.
     */
    public static int computePage(boolean coverSinglePage, ViewerState state) {
        // A negative firstPage means none was set, so currentPage is used instead.
        if (state.firstPage >= 0) {
            return state.firstPage;
        }
        return coverSinglePage && state.currentPage == 0 ? 0 : state.currentPage;
    }
}
