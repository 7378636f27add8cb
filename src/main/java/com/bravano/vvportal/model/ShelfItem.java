/*
 * Pairs a shelf type code with the item. The item may be a Book or a ChapterInfo, since both are
 * BookInfo.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * An item of the bookshelf: a single book or a series (type), and the item itself.
 */
public class ShelfItem implements Serializable {
    public int type;
    public BookInfo item;
}
