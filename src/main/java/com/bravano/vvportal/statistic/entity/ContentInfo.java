/*
 * Wraps one MediaItem2 and turns its fields into strings for a statistic record; a caller builds
 * it, calls parse(), then reads the three getters.
 */
package com.bravano.vvportal.statistic.entity;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.BookTypes;

/**
 * The content fields a content-view statistic record carries for a lesson media item: the
 * content type and, for an item that opens another book, the sub type and id of that book.
 * {@link #parse()} fills them; until then they are empty.
 */
public class ContentInfo {

    private final MediaItem2 item;
    /**
     * Empty strings rather than null, so the getters never return null.
     */
    private String contentType = "";
    private String subType = "";
    private String subId = "";

    public ContentInfo(MediaItem2 item) {
        this.item = item;
    }

    /**
     * Reads item again on every call, so a later parse picks up changes, and a non-linked item
     * resets subType and subId to empty. Example: type 2 linked to book 15 gives "2", TYPE_BOOK as
     * text, and "15".
     */
    public void parse() {
        contentType = String.valueOf(item.type);
        if (item.isLinkedBook()) {
            subType = String.valueOf(BookTypes.TYPE_BOOK);
            subId = String.valueOf(item.linkedBookId);
        } else {
            subType = "";
            subId = "";
        }
    }

    public String getContentType() {
        return contentType;
    }

    public String getSubType() {
        return subType;
    }

    public String getSubId() {
        return subId;
    }
}
