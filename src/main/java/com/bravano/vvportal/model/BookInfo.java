/*
 * Holds the shared fields of every store item and derives its state from them. isAvailable
 * combines the charge code, the purchase flag and the trial flag, and isSeries hands the type code
 * to BookTypes. No method here changes a field. Being Serializable, an item can be written out
 * whole, including its period goods and paid lesson ids; that works because PeriodGoods is
 * Serializable too.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.util.BookTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What every item of the store has in common, whether a book ({@link Book}) or a series, chapter
 * or goods entry ({@link ChapterInfo}): its ids, kind, charge and purchase state.
 */
public class BookInfo implements Serializable {

    public int id;
    /** Id of the book this item stands for; equals id for a plain book. */
    public int bookId;
    /** Item type, one of the BookTypes.TYPE_* codes. */
    public int type;
    /** Book format, one of the BookTypes.FORMAT_* codes. */
    public int bookType;
    public int itemId;
    public int catalogId;
    /** The category the item is filed under, as the server names it (categoryId). */
    public int categoryId;
    public int chapterId;
    public int companyId;
    public String companyIdentifier;
    public String identifier;
    public String code;
    public String name;
    public String cover;
    public String description;
    /** One of the BookTypes.CHARGE_* codes. */
    public int chargeType;
    /** One of the BookTypes.PAY_* codes. */
    public int payType;
    public double price;
    /** Set when the user may read this item for trial only. */
    public boolean isTrial;
    /** Whether the user owns this item; set from the server's authorization answer. */
    public boolean purchased;
    /** 0 not downloaded, 1 downloading, 2 paused, 3 downloaded. */
    public int downloadState;
    /** Statistic content type code sent with view and read records. */
    public int statType;
    /** Percent of the download done. */
    public int downloadProgress;
    /**
     * Left null unless a caller sets it, and nothing in this class reads it, so users of the field
     * must check for null themselves.
     */
    public PeriodGoods periodGoods;
    /** Ids (as text) of the lessons the user bought one by one. */
    public List<String> paidLessonIds = new ArrayList<>();

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isFree() {
        return chargeType == BookTypes.CHARGE_FREE;
    }

    /** Readable now: free, bought, or open for trial. */
    public boolean isAvailable() {
        // Any one of the three is enough. A paid item with purchased false but isTrial true still
        // counts as readable.
        return isFree() || isPurchased() || isTrial;
    }

    /** The category the item is filed under (its category link lists that category's books). */
    public int getCategory() {
        return categoryId;
    }

    public boolean isSeries() {
        // Delegates to BookTypes, so which type codes count as a series is decided there, not by
        // this class.
        return BookTypes.isSeries(type);
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getStatType() {
        return statType;
    }
}
