/*
 * Works out and shows the prices of a period-goods selection by passing through to ViewUtils:
 * calculateDiscount reorders the pair getPeriodPrices returns, and updatePriceViews fills a
 * current-price view and a struck-through original-price view.
 */
package com.bravano.vvportal.util;

import android.content.res.Resources;
import android.widget.TextView;

import com.bravano.vvportal.model.PeriodGoods;

/**
 * Prices of a lesson selection.
 */
public class PriceUtil {

    /** [0] the discounted unit price (the price itself when there is no discount), [1] the price. */
    public static double[] calculateDiscount(PeriodGoods goods) {
        double[] prices = ViewUtils.getPeriodPrices(goods);
        // getPeriodPrices gives {price, current}, so swapping them puts the current price first;
        // for example, price 100 with discount 80 becomes {80, 100}.
        return new double[]{prices[1], prices[0]};
    }

    /** With a discount the original price shows struck through; without (0) only the price shows. */
    public static void updatePriceViews(Resources res, TextView originalView, TextView realView,
                                        double originalPrice, double discountPrice) {
        // A discount of 0 or less falls back to the original price, and setOriginalPrice then
        // hides the original view because the two prices are equal.
        double real = discountPrice > 0 ? discountPrice : originalPrice;
        ViewUtils.setCurrentPrice(res, realView, real);
        ViewUtils.setOriginalPrice(res, originalView, originalPrice, real);
    }
}
