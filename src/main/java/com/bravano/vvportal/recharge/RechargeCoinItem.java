/*
 * A serializable coin package whose identity rests on id alone, and selected starts false because
 * the constructor leaves it unset.
 */
package com.bravano.vvportal.recharge;

import java.io.Serializable;

/**
 * One coin package of the recharge page: how many coins for which price, and whether it is the
 * selected one. Two items are the same package when their ids are equal.
 */
public class RechargeCoinItem implements Serializable {
    public int id;
    public int coins;
    /** The price as a decimal string, the form RechargePriceButton shows. */
    public String price;
    public boolean selected;

    public RechargeCoinItem(int id, int coins, String price) {
        this.id = id;
        this.coins = coins;
        this.price = price;
    }

    /**
     * equals and hashCode both use only id, so two items with id 3 but different prices or
     * selected flags are equal, and a list or set search finds the one already shown.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RechargeCoinItem && ((RechargeCoinItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
