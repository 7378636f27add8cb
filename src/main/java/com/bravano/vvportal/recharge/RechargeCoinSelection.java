/*
 * Immutable wrapper around a single chosen RechargeCoinItem.
 */
package com.bravano.vvportal.recharge;

public class RechargeCoinSelection {
    public final RechargeCoinItem coin;

    public RechargeCoinSelection(RechargeCoinItem coin) {
        this.coin = coin;
    }
}
