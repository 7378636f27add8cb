package com.bravano.vvportal.reader.contract;

/**
 * The chapters of the EPUB reader as its pages see them.
 */
public interface ChapterContract {

    /** The reader's chapter state, handed to a page by its host. No page reads from it yet. */
    interface ChapterState {
    }
}
