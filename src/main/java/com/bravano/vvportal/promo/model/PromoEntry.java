/*
 * Models one row of the promotion list; the constructor used decides whether the row is a month
 * header or an entry, and sets group to match.
 */
package com.bravano.vvportal.promo.model;

/**
 * A row of the promotion list: either a month header (title, number of entries and the month's
 * income and checkout totals) or one income or checkout entry.
 */
public class PromoEntry {

    /** {@link #group} of a header row; entry rows have {@link #TYPE_ITEM}. */
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_ITEM = 1;

    public int group;
    public PromoItem item;
    public String title;
    public int count;
    public String amount;
    public String total;

    /**
     * An entry row only sets item, so title, count, amount and total stay null or 0.
     */
    public PromoEntry(PromoItem item) {
        this.group = TYPE_ITEM;
        this.item = item;
    }

    /**
     * A header row leaves item null, so code that reads item must check group first.
     */
    public PromoEntry(String title, int count, String amount, String total) {
        this.group = TYPE_HEADER;
        this.title = title;
        this.count = count;
        this.amount = amount;
        this.total = total;
    }
}
