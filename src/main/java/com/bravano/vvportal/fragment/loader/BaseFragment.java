/*
 * The saved list row and the restore flags live here. onCreate reads the row from saved state and
 * sets all four flags to whether the page was re-created. onSaveInstanceState writes the row back.
 * The setters only record non-negative rows, and the getters all return the same value.
 */
package com.bravano.vvportal.fragment.loader;

import android.os.Bundle;

/**
 * A page with a list (personal-centre pages, the book set page) that comes back to the row it was scrolled to when the page is
 * re-created: the page records the row as the user scrolls, the row is kept with the saved state, and after a
 * re-creation the restore flag tells the page to scroll there once its data is shown. The pages name the same
 * record and flag differently, so each name is offered.
 */
public abstract class BaseFragment extends com.bravano.vvportal.BaseFragment {
    private static final String KEY_SCROLL_POSITION = "KEY_LIST_SCROLL_POSITION";

    /** The list row to come back to. */
    private int scrollPosition;
    /** True when the page was re-created from saved state, so its list goes back to the recorded row. */
    protected boolean restorePosition;
    protected boolean restoreScroll;
    protected boolean needScroll;
    protected boolean scrollToSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean restored = savedInstanceState != null;
        if (restored) {
            // A bundle without the key gives row 0.
            scrollPosition = savedInstanceState.getInt(KEY_SCROLL_POSITION, 0);
        }
        // The four flags always hold the same value, and nothing here clears them after the scroll
        // is done.
        restorePosition = restored;
        restoreScroll = restored;
        needScroll = restored;
        scrollToSaved = restored;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when no row was recorded, in which case the value is 0.
        outState.putInt(KEY_SCROLL_POSITION, scrollPosition);
    }

    protected void setScrollPosition(int position) {
        // A list scrolled to its very end reports NO_POSITION (-1) for the last complete row; the last record stays.
        if (position >= 0) {
            scrollPosition = position;
        }
    }

    protected void saveScrollPosition(int position) {
        setScrollPosition(position);
    }

    protected void saveFirstVisiblePosition(int position) {
        setScrollPosition(position);
    }

    protected int getScrollPosition() {
        return scrollPosition;
    }

    protected int getSavedScrollPosition() {
        return scrollPosition;
    }

    protected int getSavedPosition() {
        return scrollPosition;
    }
}
