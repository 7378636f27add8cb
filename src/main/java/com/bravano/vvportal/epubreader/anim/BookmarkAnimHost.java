/*
 * The callback contract for BookmarkAnimator, which calls showLeftBookmark and then
 * onBookmarkAnimEnd when a step's delay has elapsed.
 */
package com.bravano.vvportal.epubreader.anim;

/**
 * The reader that plays the bookmark animation: told when it has run, and when its bookmark
 * ribbon shows or goes.
 */
public interface BookmarkAnimHost {
    void onBookmarkAnimEnd();

    void showLeftBookmark(boolean show);
}
