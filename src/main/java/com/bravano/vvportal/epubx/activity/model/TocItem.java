/*
 * Holds one contents entry as an immutable, serializable pair of chapter and anchor.
 */
package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/**
 * An entry of an epub's table of contents: the chapter it opens and the anchor inside that chapter
 * (empty for the chapter start).
 */
public class TocItem implements Serializable {
    public final int chapterId;
    public final String anchor;

    public TocItem(int chapterId, String anchor) {
        this.chapterId = chapterId;
        this.anchor = anchor;
    }
}
