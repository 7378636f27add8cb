/*
 * Extends BookInfo, so it keeps the shared ids, charge and purchase state. It adds what a grouping
 * entry needs: display texts, prices, series links, a tap target, and the books and entries it
 * groups. Its three lists start empty and stay non-null unless a caller replaces them.
 */
package com.bravano.vvportal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a channel or series that is not a single book: a series, chapter, special page or
 * goods entry. It holds the books it groups, its news/web entries, and where a tap leads
 * (its target or url).
 */
public class ChapterInfo extends BookInfo {

    public String title;
    public String url;
    public String label;
    public String coverKey;
    public String imageName;
    public String intro;
    public String coverName;
    public String bookFolder;
    public int bookFormat;
    /**
     * oriPrice and curPrice sit beside the inherited price; no method here picks between them.
     */
    public double oriPrice;
    public double curPrice;
    public int seriesId;
    public int seriesType;
    /** BookTypes.STATE_VALID when the entry may be shown. */
    public int state;
    public int pageIndex;
    public int newCount;
    /** Set when the entry is a collection, shown as a list even with a single entry. */
    public boolean collection;
    public int targetId;
    public int targetOwnerId;
    public String targetIdentifier;
    public int targetType;
    /**
     * books holds Book objects and items holds news/web entries. The two lists are independent and
     * may both be filled.
     */
    public ArrayList<Book> books = new ArrayList<>();
    public List<BookLoadEvent> items = new ArrayList<>();
    /** Ids (as text) of the books of this series. */
    public List<String> itemIds = new ArrayList<>();

    public boolean isCollection() {
        return collection;
    }
}
