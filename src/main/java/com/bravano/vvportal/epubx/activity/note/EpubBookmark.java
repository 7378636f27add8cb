/*
 * Holds one bookmark row as plain mutable fields filled one by one. It is Serializable, so it can
 * travel in a Bundle.
 */
package com.bravano.vvportal.epubx.activity.note;

import java.io.Serializable;

/**
 * A bookmark in an EPUB book (a row of epub_bookmark): the chapter and position it marks, its
 * label, whether it marks a single page, and when it was set.
 */
public class EpubBookmark implements Serializable {
    public int chapterId;
    public int position;
    public String tag;
    public int singleType;
    /** Seconds since the epoch. */
    public int time;
}
