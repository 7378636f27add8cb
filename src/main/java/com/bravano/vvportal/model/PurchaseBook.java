/*
 * Classifies one purchase-list row by its type code alone. Every check delegates to BookTypes, so
 * itemType, itemKind and itemCode play no part in them.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.util.BookTypes;

import java.io.Serializable;

/**
 * One entry of the purchase list: what was bought (book, book list or membership), how to open
 * it, and the purchase record it belongs to.
 */
public class PurchaseBook implements Serializable {

    /** Item type, one of the BookTypes.TYPE_* codes; TYPE_BLANK for a placeholder row. */
    public int type;
    public int itemType;
    public int itemId;
    public int itemKind;
    public int itemCode;
    public int bookId;
    public int bookIndex;
    public int bookType;
    public String bookName;
    public String bookPath;
    public int seriesId;
    public String name;
    public String author;
    public int companyId;
    public String identifier;
    public String coverVersion;
    /** The bought book itself, when it is stored locally. */
    public BookInfo info;

    public boolean isBook() {
        return BookTypes.isBook(type);
    }

    public boolean isBooklist() {
        return BookTypes.isSeries(type);
    }

    public boolean isVip() {
        return BookTypes.isVip(type);
    }

    /** A bought book opens directly. */
    public boolean isOpenable() {
        // Returns isBook unchanged, so changing what counts as a book changes both.
        return isBook();
    }

    /** A bought book list opens its series page in the store. */
    public boolean isStoreAction() {
        // Returns isBooklist unchanged, so it follows BookTypes.isSeries.
        return isBooklist();
    }

    public boolean isPlaceholder() {
        return BookTypes.isBlankType(type);
    }
}
