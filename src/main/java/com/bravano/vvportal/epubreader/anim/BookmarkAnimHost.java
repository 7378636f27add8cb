package com.bravano.vvportal.epubreader.anim;

/**
 * The reader that plays the bookmark animation: told when it has run.
 */
public interface BookmarkAnimHost {
    void onBookmarkAnimEnd();
}
