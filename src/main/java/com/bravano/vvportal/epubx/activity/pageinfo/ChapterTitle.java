/*
 * Holds one contents entry in reading order. Every field is final except title, which can be
 * replaced after construction.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

import java.io.Serializable;

/**
 * An entry of an EPUB's table of contents as the reader lists it: its place in reading order,
 * the chapter it opens, its title, the anchor in the chapter and its depth.
 */
public class ChapterTitle implements Serializable {
    public final int bookId;
    public final int playOrder;
    /** The chapter the entry opens, from 1. */
    public final int index;
    public String title;
    public final String anchor;
    /**
     * The depth of the entry in the contents; its range is not checked here.
     */
    public final int level;

    public ChapterTitle(int bookId, int playOrder, int index, String title, String anchor, int level) {
        this.bookId = bookId;
        this.playOrder = playOrder;
        this.index = index;
        this.title = title;
        this.anchor = anchor;
        this.level = level;
    }
}
