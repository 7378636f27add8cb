/*
 * Holds one bookmark as an immutable value; every field is final, so changing a bookmark means
 * building a new one.
 */
package com.bravano.vvportal.epubx.activity.model;

/**
 * A bookmark in an epub: its chapter, its position (page progress scaled by 100000), a tag
 * ("epubx_book_mark" marks a transient mark kept while a page is re-laid out), whether it was set in
 * single- or double-page mode, and when it was set (seconds).
 */
public class Bookmark implements java.io.Serializable {
    public final int chapterId;
    /**
     * Example: a page progress of 0.5 is stored as 50000.
     */
    public final int position;
    public final String tag;
    public final int singleType;
    public final int time;

    public Bookmark(int chapterId, int position, String tag, int singleType, int time) {
        this.chapterId = chapterId;
        this.position = position;
        this.tag = tag;
        this.singleType = singleType;
        this.time = time;
    }
}
