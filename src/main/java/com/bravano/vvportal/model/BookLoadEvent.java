/*
 * Carries one channel entry's display texts, counters and visibility flags, and tells what a tap
 * on it leads to. It leads to a book when book is set or itemType is a book code, to a media item
 * when mediaItem is set, and to a standalone page when no store item id is present. Most int flags
 * such as showAuthor or upVisible are passed through unchanged; only countValue, refreshable and
 * itemId are interpreted by the methods here.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.BookTypes;

import java.io.Serializable;

/**
 * One news or web entry of a channel (an article, a service page, a media item): its texts and
 * counters, how it is laid out, and the book or item it opens.
 */
public class BookLoadEvent implements Serializable {

    /** How a news entry is laid out: cover left, right or on top, or text only. */
    public enum LayoutType {
        TEXT, LEFT, RIGHT, TOP
    }

    public int id;
    /** Item type, one of the BookTypes.TYPE_* codes. */
    public int type;
    public int itemId;
    public int itemType;
    public int bookId;
    public String name;
    public String title;
    public String desc;
    public String author;
    public String url;
    public String coverUrl;
    public String courseToken;
    /** Length of the entry's audio in seconds, as text. */
    public String duration;
    public long publishTime;
    /** 1 LEFT, 2 RIGHT, 3 TOP, anything else TEXT. */
    public int layoutType;
    public int showAuthor;
    public int showTime;
    public int showCount;
    public int countValue;
    public int commentCount;
    public int shareCount;
    public int shareVisible;
    public int upVisible;
    public int upCount;
    public boolean upSelected;
    public boolean upped;
    public int recordId;
    public int newsId;
    public int newsColumnId;
    public int serviceId;
    public int serviceType;
    /** 1 when the page may be reloaded from its title bar. */
    public int refreshable;
    public String payTitle;
    public int payType;
    public String price;
    public Book book;
    public MediaItem2 mediaItem;

    /** Web entries share their own url instead of asking the server for a share url. */
    public static boolean isWebUrlType(int type) {
        // Static, so a caller can check a type code before any event exists; only TYPE_LINK
        // qualifies.
        return type == BookTypes.TYPE_LINK;
    }

    public boolean hasCount() {
        // Zero and negative values both read as no count.
        return countValue > 0;
    }

    /** Opens a book of the store. */
    public boolean isReadable() {
        // True even when book is null, as long as itemType is a book code, so callers must not
        // assume book is set.
        return book != null || BookTypes.isBook(itemType);
    }

    /** Opens a media item. */
    public boolean isPlayable() {
        return mediaItem != null;
    }

    public boolean isRefreshable() {
        // Only exactly 1 enables it; 0, 2 or any other value does not.
        return refreshable == 1;
    }

    /** Not backed by an item of the store, so it opens without item id and type. */
    public boolean isStandalone() {
        // Both an unset itemId of 0 and a negative one count as standalone.
        return itemId <= 0;
    }
}
