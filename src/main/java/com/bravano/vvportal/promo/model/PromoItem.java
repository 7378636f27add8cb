/*
 * Holds one promo record, which is either an income with full item details (kind 1) or a checkout
 * with only a buy time and price (kind 2), depending on which constructor is used. formatFields
 * turns the stored seconds and price into display strings; those strings stay null until it runs,
 * as the DAOs do on load. compareTo orders newer records first. isDownloadable requires a
 * supported item type and also a PDF or EPUB book type.
 */
package com.bravano.vvportal.promo.model;

import com.bravano.vvportal.util.BookTypes;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoItem implements Comparable<PromoItem> {

    /**
     * Defaults to 1, so the full constructor yields an income; only the checkout constructor sets
     * 2.
     */
    public int kind = 1;

    public int itemId;
    public String itemIdentify;
    public int companyId;
    public String companyIdentify;
    public String itemName;
    public String itemCover;
    public int itemType;
    public int itemBookType;
    public long buyTime;
    public String dateString;
    public String timeString;
    public String priceString;
    public String buyerName;
    public double price;

    public PromoItem(int itemId, String itemIdentify, int companyId, String companyIdentify, String itemName,
                     String itemCover, int itemType, int itemBookType, long buyTime,
                     String buyerName, double price) {
        this.itemId = itemId;
        this.itemIdentify = itemIdentify;
        this.companyId = companyId;
        this.companyIdentify = companyIdentify;
        this.itemName = itemName;
        this.itemCover = itemCover;
        this.itemType = itemType;
        this.itemBookType = itemBookType;
        this.buyTime = buyTime;
        this.buyerName = buyerName;
        this.price = price;
    }

    // Checkout record: only the time and the price are known
    public PromoItem(long buyTime, double price) {
        this.kind = 2;
        this.buyTime = buyTime;
        this.price = price;
    }

    @Override
    public int compareTo(PromoItem o) {
        // Negates the natural order so that larger buy times sort first. For buy times 200 and
        // 100, compareTo returns -1 for the 200 record.
        return -Long.compare(this.buyTime, o.buyTime);
    }

    public void formatFields(SimpleDateFormat sdfDate, SimpleDateFormat sdfTime, DecimalFormat df) {
        // Multiplies by 1000 because Date takes milliseconds. A buyTime of 1,000,000 seconds
        // becomes 1,000,000,000 ms, and the multiplication happens in long arithmetic.
        Date date = new Date(buyTime * 1000);
        this.dateString = sdfDate.format(date);
        this.timeString = sdfTime.format(date);
        this.priceString = df.format(this.price);
    }

    public boolean isSupportedType() {
        return BookTypes.isSupported(itemType);
    }

    public boolean isCheckout() {
        return kind == 2;
    }

    public boolean isIncome() {
        return kind == 1;
    }

    public boolean isDownloadable() {
        return isSupportedType() && (BookTypes.isPdf(itemBookType) || BookTypes.isEpub(itemBookType));
    }
}
