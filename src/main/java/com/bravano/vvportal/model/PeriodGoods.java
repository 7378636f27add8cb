/*
 * Holds one period goods entry's prices and 0/1 sale flags, and turns them into booleans.
 * Ownership needs both the purchase flag and a period that is open-ended or ends in the future,
 * checked against the clock on each call. Each flag method tests for exactly 1, so 0, the default
 * and any other value read as off.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * Goods that sell a book or course for a period (or part by part): its prices, its sale options,
 * and whether the user holds it and for how long.
 */
public class PeriodGoods implements Serializable {

    public int id;
    public int goodsId;
    public double price;
    public double discountPrice;
    public double originalPrice;
    public double teamBuyPrice;
    public int teamBuyCount;
    /** 1 when the goods can be tried before buying. */
    public int trial;
    /** 1 when the goods is only sold, never given free. */
    public int onlySale;
    /** 1 when single lessons of the goods can be bought. */
    public int partBuy;
    /** 1 when the media start playing on opening. */
    public int autoPlay;
    /** Whether the user bought these goods. */
    public boolean purchased;
    /** End of the bought period in milliseconds; 0 for a period without end. */
    public long endTime;

    public boolean isPurchased() {
        return purchased;
    }

    /** The bought period has not ended. */
    public boolean isPeriodValid() {
        // Example: an endTime of 0 is valid forever, while an endTime one second in the past is
        // not, even if purchased is true.
        return endTime == 0 || endTime > System.currentTimeMillis();
    }

    /** Bought and still inside its period. */
    public boolean isActive() {
        return purchased && isPeriodValid();
    }

    public boolean isAvailable() {
        // Tests trial only; purchase and period play no part.
        return trial == 1;
    }

    public boolean isOnlySale() {
        return onlySale == 1;
    }

    public boolean isTeamBuy() {
        // Any positive teamBuyCount enables team buying; teamBuyPrice is not checked.
        return teamBuyCount > 0;
    }

    public boolean isPartBuy() {
        return partBuy == 1;
    }

    public boolean isPartBuyEnabled() {
        // isPartBuyEnabled and isPartPurchase both return isPartBuy, so all three always agree.
        return isPartBuy();
    }

    public boolean isPartPurchase() {
        return isPartBuy();
    }

    public boolean isAutoPlay() {
        return autoPlay == 1;
    }
}
